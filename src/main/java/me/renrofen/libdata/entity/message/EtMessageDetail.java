package me.renrofen.libdata.entity.message;

import java.io.Serializable;

/**
 * The body of a system message.
 */
public class EtMessageDetail implements Serializable {
    private String messageId;
    private String detail;

    public String getDetail() {
        return detail;
    }
}
