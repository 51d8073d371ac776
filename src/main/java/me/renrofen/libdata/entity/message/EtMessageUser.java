package me.renrofen.libdata.entity.message;

import java.io.Serializable;

/**
 * One user's state of a message: status 1 is read.
 */
public class EtMessageUser implements Serializable {
    private String messageId;
    private String userId;
    private Integer status;

    public String getMessageId() {
        return messageId;
    }

    public Integer getStatus() {
        return status;
    }
}
