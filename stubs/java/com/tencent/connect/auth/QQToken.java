// Stand-in for the QQ SDK (sign-in and share service, not served by any registry).
package com.tencent.connect.auth;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK: the signed-in user's token, and the profile that QQ's app answered
 * the sign-in with.
 */
public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private JSONObject profile = new JSONObject();

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public JSONObject getProfile() {
        return profile;
    }

    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }
}
