/*
 * Carries one help entry's text and its two vote counts. Only the counts have setters, so the
 * other fields are filled by setting fields directly, as ApiClient.fromJson does by name.
 */
package me.renrofen.libdata.entity.help;

import java.io.Serializable;

/**
 * A help entry with its votes.
 */
public class EtHelp implements Serializable {
    private String id;
    private String title;
    private String detail;
    private Integer useful;
    private Integer useless;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public Integer getUseful() {
        return useful;
    }

    public void setUseful(Integer useful) {
        this.useful = useful;
    }

    public Integer getUseless() {
        return useless;
    }

    public void setUseless(Integer useless) {
        this.useless = useless;
    }
}
