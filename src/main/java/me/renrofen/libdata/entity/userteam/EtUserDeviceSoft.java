/*
 * Sent by UserAccountManager.upload under "deviceSoft" next to the device. Its userId and deviceId
 * keys have the same names as in EtUserDevice. softCode and softVersionCode go out as JSON numbers
 * and softTag as a string.
 */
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSoftCode(Integer softCode) {
        this.softCode = softCode;
    }

    public void setSoftVersionCode(Integer softVersionCode) {
        this.softVersionCode = softVersionCode;
    }

    public void setSoftTag(String softTag) {
        this.softTag = softTag;
    }
}
