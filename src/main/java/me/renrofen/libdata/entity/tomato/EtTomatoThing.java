/*
 * Holds one thing, stored in ThingRepository's tomatoThing table and sent by RealtimeSync. Each
 * field maps by name to a column and a JSON key. uuid decides between updating and inserting, and
 * status, sequence and syncStatus are stored as INTEGER.
 */
package me.renrofen.libdata.entity.tomato;

import java.io.Serializable;

/**
 * A thing (task) that tomatoes are spent on; localId is its local row id.
 */
public class EtTomatoThing implements Serializable {
    /**
     * ThingRepository.write fills this from the row id only when a save inserts the row. It is
     * never written as a column value, and query reads the localId column back into it.
     */
    private Long localId;
    private String uuid;
    private String teamId;
    private String projectUuid;
    private String creatorId;
    private String content;
    private Integer status;
    private Long sequence;
    /**
     * RealtimeSync sets this to 0 after the server accepts the thing.
     */
    private Integer syncStatus;
    private Integer recordStatus;

    public Long getLocalId() {
        return localId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getProjectUuid() {
        return projectUuid;
    }

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getSequence() {
        return sequence;
    }

    public void setSequence(Long sequence) {
        this.sequence = sequence;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }
}
