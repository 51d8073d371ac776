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

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
