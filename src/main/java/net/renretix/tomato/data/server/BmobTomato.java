/*
 * Holds one tomato as a BmobObject subclass for the cloud copy: its owner, the uid of the thing it
 * belongs to, its own uid, begin and end times, and four integer codes for type, quality, status
 * and record state. Each getter and setter only stores or returns the field, with no conversion or
 * checks.
 */
package net.renretix.tomato.data.server;

import cn.bmob.v3.BmobObject;

/**
 * 同步到云端的数据模型
 */
public class BmobTomato extends BmobObject {

    private String userId;
    private String thingUid;//所属事件的uid
    private String tomatoUid;//本模型对应的uid

    /**
     * Times are kept as Strings here and nothing in this class parses them, so whoever fills them
     * decides the text form.
     */
    private String beginTime;
    private String endTime;

    /**
     * Boxed Integers let a field stay unset as null; unboxing an unset one throws.
     */
    private Integer tomatoType;
    private Integer tomatoQuality;
    private Integer tomatoStatus;
    private Integer recordStatus;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getThingUid() {
        return thingUid;
    }

    public void setThingUid(String thingUid) {
        this.thingUid = thingUid;
    }

    public Integer getTomatoQuality() {
        return tomatoQuality;
    }

    public void setTomatoQuality(Integer tomatoQuality) {
        this.tomatoQuality = tomatoQuality;
    }

    public Integer getTomatoStatus() {
        return tomatoStatus;
    }

    public void setTomatoStatus(Integer tomatoStatus) {
        this.tomatoStatus = tomatoStatus;
    }

    public Integer getTomatoType() {
        return tomatoType;
    }

    public void setTomatoType(Integer tomatoType) {
        this.tomatoType = tomatoType;
    }

    public String getTomatoUid() {
        return tomatoUid;
    }

    public void setTomatoUid(String tomatoUid) {
        this.tomatoUid = tomatoUid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
