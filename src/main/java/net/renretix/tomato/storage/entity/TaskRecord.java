/*
 * Holds one thing row, with a setter for each column. Only uid, content, thingStatus and order can
 * be read back; the other values stay inside the object.
 */
package net.renretix.tomato.storage.entity;

/**
 * A thing row of the old tomato.db, as ThingDaoImpl.fromCursor reads it.
 */
public class TaskRecord {
    /**
     * id is a primitive long, so a bean whose id was never set reads as 0.
     */
    private long id;
    private String uid;
    private String serverId;
    private String creatorId;
    private String content;
    private int thingStatus;
    /**
     * order is a primitive long that has a getter, so a bean built without setOrder reports 0.
     */
    private long order;
    private int syncStatus;
    private int recordStatus;
    /**
     * The two times are kept as Strings here, while Tomato stores its times as longs.
     */
    private String createTime;
    private String updateTime;

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public int getThingStatus() {
        return thingStatus;
    }

    public void setThingStatus(int thingStatus) {
        this.thingStatus = thingStatus;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
