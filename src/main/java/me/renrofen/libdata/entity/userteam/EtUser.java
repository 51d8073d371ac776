package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

/**
 * A user as others see it.
 */
public class EtUser implements Serializable {
    private String id;
    private String nick;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
