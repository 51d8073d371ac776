package me.renrofen.libdata.entity.message;

import java.io.Serializable;

/**
 * A system message.
 */
public class EtMessage implements Serializable {
    private String id;
    private String title;
    private Long createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }
}
