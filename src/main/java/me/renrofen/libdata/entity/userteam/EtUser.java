/*
 * Read-only holder of a user's id, nick and avatar. Its fields are filled by name through
 * reflection, as in ApiClient.fromJson.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

/**
 * A user as others see it.
 */
public class EtUser implements Serializable {
    private String id;
    private String nick;
    private String avatar;

    public String getNick() {
        return nick;
    }

    public String getAvatar() {
        return avatar;
    }
}
