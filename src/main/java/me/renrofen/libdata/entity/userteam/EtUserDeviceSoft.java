package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

/**
 * The app as installed on a user's device.
 */
public class EtUserDeviceSoft implements Serializable {
    private String userId;
    private String deviceId;
    private Integer softCode;
    private Integer softVersionCode;
    private String softTag;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getSoftCode() {
        return softCode;
    }

    public void setSoftCode(Integer softCode) {
        this.softCode = softCode;
    }

    public Integer getSoftVersionCode() {
        return softVersionCode;
    }

    public void setSoftVersionCode(Integer softVersionCode) {
        this.softVersionCode = softVersionCode;
    }

    public String getSoftTag() {
        return softTag;
    }

    public void setSoftTag(String softTag) {
        this.softTag = softTag;
    }
}
