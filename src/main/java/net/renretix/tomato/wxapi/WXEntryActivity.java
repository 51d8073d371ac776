/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent hand the intent to the shared wxApi,
 * which calls back onReq or onResp. Both finish the activity, and only a SendAuth response
 * forwards its code and error code to AcLogin.
 */
package net.renretix.tomato.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import net.renretix.tomato.MyApplication;
import net.renretix.tomato.ui.AcLogin;

/**
 * Where the WeChat SDK delivers WeChat's answers; a sign-in answer goes on to AcLogin.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first created the activity.
        setIntent(intent);
        MyApplication.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            AcLogin.startWithWeixinCode(this, ((SendAuth.Resp) resp).code, resp.errCode);
        }
        finish();
    }
}
