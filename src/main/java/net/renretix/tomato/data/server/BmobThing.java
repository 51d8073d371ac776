/*
 * Holds one thing as a BmobObject subclass: owner and uid strings, an order string, the content
 * text and two integer status codes. Each getter and setter only stores or returns its field
 * unchanged.
 */
package net.renretix.tomato.data.server;

import cn.bmob.v3.BmobObject;

/**
 * Things云端数据对象模型
 */
public class BmobThing extends BmobObject {

    private String userId;
    private String uId;
    private String thingOrder;
    private String content;
    /**
     * The status fields are boxed Integers, so an unset one reads back as null, and unboxing it
     * into an int throws a NullPointerException.
     */
    private Integer thingStatus;
    private Integer recordStatus;

    public String getContent() {
        return content;
    }

    public void setContent(String cOntent) {
        this.content = cOntent;
    }

    public String getuId() {
        return uId;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getThingOrder() {
        return thingOrder;
    }

    public void setThingOrder(String thingOrder) {
        this.thingOrder = thingOrder;
    }

    public Integer getThingStatus() {
        return thingStatus;
    }

    public void setThingStatus(Integer thingStatus) {
        this.thingStatus = thingStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
