package net.renretix.tomato;

import com.umeng.socialize.media.l;

/**
 * 重要：请勿删除该类。
 */
public class WBShareActivity extends l {
}
