/*
 * The provider account that UserAccountManager.login sends under "userSns". ApiClient.toJson
 * writes every field under its own name, null when unset. expiresIn is held as a string, so it
 * goes out as a JSON string, not a number. openId and accessToken are the only fields with
 * getters.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

/**
 * A user's account at a sign-in provider.
 */
public class EtUserSns implements Serializable {
    private String openId;
    private String accessToken;
    private String expiresIn;
    private String nick;
    private String avatar;
    private String intro;
    private Integer registerMethod;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setRegisterMethod(Integer registerMethod) {
        this.registerMethod = registerMethod;
    }
}
