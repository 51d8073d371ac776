package me.renrofen.libdata.entity.message;

import java.io.Serializable;

/**
 * The body of a system message.
 */
public class EtMessageDetail implements Serializable {
    private String messageId;
    private String detail;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
