// Stand-in for the QQ SDK (sign-in and share service, not served by any registry).
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK (a sign-in and share service, not served here). login and shareToQzone
 * start QQ's app for a result; onActivityResultData turns the answer that comes back into the
 * listener's call: RESULT_OK with a JSON "response" is a completion (a sign-in answer also holds
 * the user's profile, kept in the token for UserInfo), RESULT_CANCELED a cancel, anything else an
 * error with error_code and error_message.
 */
public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_LOGIN = "com.tencent.open.LOGIN";
    public static final String ACTION_SHARE_QZONE = "com.tencent.open.SHARE_QZONE";
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static Tencent current;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        current = new Tencent(appId);
        return current;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("appId", token.getAppId()).putExtra("scope", scope);
        start(activity, intent, REQUEST_LOGIN, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(ACTION_SHARE_QZONE).setPackage(QQ_PACKAGE)
                .putExtra("appId", token.getAppId()).putExtras(params);
        start(activity, intent, REQUEST_QZONE_SHARE, listener);
    }

    private static void start(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
        }
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public QQToken getQQToken() {
        return token;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("response")) {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response"));
                if (requestCode == REQUEST_LOGIN && current != null) {
                    current.token.setProfile(response);
                }
                listener.onComplete(response);
            } catch (Exception e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        } else {
            listener.onError(new UiError(data == null ? -6 : data.getIntExtra("error_code", -6),
                    data == null ? "no answer" : data.getStringExtra("error_message"), null));
        }
        return true;
    }
}
