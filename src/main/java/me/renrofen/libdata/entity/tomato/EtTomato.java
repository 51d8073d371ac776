/*
 * Holds one tomato. ThingRepository stores it in its tomato table, and RealtimeSync sends it as a
 * sync row. Every field becomes a column and a JSON key of the same name, whether or not it has a
 * getter. It has no localId field, so saving one never reports its row id.
 */
package me.renrofen.libdata.entity.tomato;

import java.io.Serializable;

/**
 * A tomato: one timed work or rest period on a thing.
 */
public class EtTomato implements Serializable {
    /**
     * save, findOne and RealtimeSync read this field by reflection to find the matching row.
     */
    private String uuid;
    private String teamId;
    private String projectUuid;
    private String thingUuid;
    private String userId;
    /**
     * Stored in an INTEGER column and read back with getLong.
     */
    private Long startTime;
    private Long endTime;
    private Integer status;
    private Integer tomatoType;
    private Integer tomatoQuality;
    /**
     * RealtimeSync sets this to 0 once the server accepts the tomato, and then saves it again.
     */
    private Integer syncStatus;
    private Integer recordStatus;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setProjectUuid(String projectUuid) {
        this.projectUuid = projectUuid;
    }

    public String getThingUuid() {
        return thingUuid;
    }

    public void setThingUuid(String thingUuid) {
        this.thingUuid = thingUuid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getTomatoType() {
        return tomatoType;
    }

    public void setTomatoType(Integer tomatoType) {
        this.tomatoType = tomatoType;
    }

    public void setTomatoQuality(Integer tomatoQuality) {
        this.tomatoQuality = tomatoQuality;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }
}
