// Stand-in for the Weibo SDK (sign-in and share service, not served by any registry).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK: keeps the last token in the app's preferences.
 */
public class AccessTokenKeeper {
    private static final String PREFS = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
               .putString("uid", token.getUid())
               .putString("access_token", token.getToken())
               .putLong("expires_in", token.getExpiresTime())
               .apply();
    }
}
