package net.renretix.tomato;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * The WeChat SDK's entry, registered at start; AcLogin sends its requests through it.
     */
    public static IWXAPI wxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        wxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
        wxApi.registerApp(WEIXIN_APP_ID);
    }
}
