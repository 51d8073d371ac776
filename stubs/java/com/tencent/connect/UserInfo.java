// Stand-in for the QQ SDK (sign-in and share service, not served by any registry).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's user info call: it answers, on the main thread, the profile that
 * QQ's app gave with the sign-in; without a signed-in user it answers an error.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token.getOpenId() == null || token.getOpenId().isEmpty()) {
                    listener.onError(new UiError(100030, "not signed in", null));
                } else {
                    listener.onComplete(token.getProfile());
                }
            }
        });
    }
}
