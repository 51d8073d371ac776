/*
 * Holds one tomato row, with a setter for each column. Only tomatoType and tomatoStatus have
 * getters, so every other value set here stays inside the object.
 */
package net.renretix.tomato.storage.bean;

/**
 * A tomato row of the old tomato.db, as TomatoDao.cursorToTomato reads it.
 */
public class Tomato {
    /**
     * id is a primitive long, so a bean whose id was never set reads as 0, not null.
     */
    private long id;
    private String tomatoUid;
    private String serverId;
    private String creatorId;
    private String thingUid;
    private long beginTime;
    private long endTime;
    /**
     * tomatoType and tomatoStatus are the only fields other code can read back from this bean.
     */
    private int tomatoType;
    private int tomatoStatus;
    private int quality;
    private int syncStatus;
    private int recordStatus;
    /**
     * createTime and updateTime are longs here but Strings in TaskRecord, so code that copies
     * times between the two beans has to convert them.
     */
    private long createTime;
    private long updateTime;

    public void setId(long id) {
        this.id = id;
    }

    public void setTomatoUid(String tomatoUid) {
        this.tomatoUid = tomatoUid;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setThingUid(String thingUid) {
        this.thingUid = thingUid;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getTomatoType() {
        return tomatoType;
    }

    public void setTomatoType(int tomatoType) {
        this.tomatoType = tomatoType;
    }

    public int getTomatoStatus() {
        return tomatoStatus;
    }

    public void setTomatoStatus(int tomatoStatus) {
        this.tomatoStatus = tomatoStatus;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
