package net.renretix.tomato;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 重要：请勿删除该类。
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
