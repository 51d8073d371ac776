/*
 * A message's id, title and creation time, as a Long. With no setters, its fields are filled by
 * name through reflection, as in ApiClient.fromJson.
 */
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

    public String getTitle() {
        return title;
    }

    public Long getCreatedAt() {
        return createdAt;
    }
}
