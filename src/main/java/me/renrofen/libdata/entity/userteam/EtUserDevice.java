/*
 * Describes a device for UserAccountManager.upload, which sends it under the key "device" through
 * ApiClient.toJson. All seven fields are strings, and each becomes a JSON key of the same name,
 * null when unset. There are only setters, so the object is read back only by reflection.
 */
package me.renrofen.libdata.entity.userteam;

import java.io.Serializable;

/**
 * A device a user signs in on.
 */
public class EtUserDevice implements Serializable {
    private String userId;
    private String deviceId;
    private String deviceName;
    private String deviceCountry;
    private String deviceLanguage;
    private String osName;
    private String osVersion;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceCountry(String deviceCountry) {
        this.deviceCountry = deviceCountry;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.deviceLanguage = deviceLanguage;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
