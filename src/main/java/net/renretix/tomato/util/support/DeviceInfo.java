/*
 * Static helpers that read device and app facts: build fields, the default locale, package version
 * and manifest meta-data, and an id derived from hardware fields. getSerial, getMacAddress,
 * getImei and getAndroidId share one filter: a value becomes null if it is empty, all digits equal
 * to zero, a digit string too long for a long, or shorter than MIN_LENGTH. buildDeviceId hashes
 * build-field lengths and the serial into a UUID, so the same build gives the same id on each call
 * with nothing stored. The meta-data getters differ in what they return on failure: null,
 * "unknown" or 0.
 */
package net.renretix.tomato.util.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

import net.renretix.tomato.R;

public class DeviceInfo {
    /**
     * Returned by getSoftSource and getSoftTag only when the lookup throws.
     */
    private static final String UNKNOWN_VALUE = "unknown";
    /**
     * Identifiers shorter than this many characters are dropped as null.
     */
    private static int MIN_LENGTH = 8;

    public static String  getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }


    private static String getSerial() {
        String serial = null;
        try {
            // 获取设备序列号
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return serial;
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                serial = android.os.Build.SERIAL;
            }
            if (!TextUtils.isEmpty(serial)) {
                // All-digit strings are parsed: any string of zeros counts as absent. A digit
                // string beyond the long range makes parseLong throw, and the catch below turns
                // that into null.
                if (TextUtils.isDigitsOnly(serial)) {
                    Long serialLong = Long.parseLong(serial);
                    if (serialLong == 0) {
                        serial = null;
                    }
                }
            }
        } catch (Exception e) {
            serial = null;
        }
        // For example, a five-character serial "12345" becomes null.
        if (!TextUtils.isEmpty(serial) && serial.length() < MIN_LENGTH) {
            serial = null;
        }
        return serial;
    }

    /**
     * 获取mac地址
     */
    private static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
            // A MAC address written with colons is not all digits, so only the length check
            // applies; 17 characters pass it.
            if (!TextUtils.isEmpty(macAddress)) {
                if (TextUtils.isDigitsOnly(macAddress)) {
                    Long macLong = Long.parseLong(macAddress);
                    if (macLong == 0) {
                        macAddress = null;
                    }
                }
            }
        } catch (Exception ex) {
            macAddress = null;
        }
        if (!TextUtils.isEmpty(macAddress) && macAddress.length() < MIN_LENGTH) {
            macAddress = null;
        }
        return macAddress;
    }

    /**
     * 获取IMEI号
     */
    private static String getImei(Context context) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without the phone-state permission, and the
            // catch returns null.
            String imei = mTelephonyMgr.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                if (TextUtils.isDigitsOnly(imei)) {
                    Long imeiLong = Long.parseLong(imei);
                    if (imeiLong == 0) {
                        imei = null;
                    }
                }
            }
            if (!TextUtils.isEmpty(imei) && imei.length() < MIN_LENGTH) {
                imei = null;
            }
            return imei;
        } catch (Exception e) {
            // IMEI号获取出错
            return null;
        }
    }

    /**
     * 获取设备唯一标识码
     */
    public static String getDeviceUniqueId(Context context) {
        // The context is ignored, and the result is the same as buildDeviceId.
        return buildDeviceId();
    }

    private static String getAndroidId(Context context) {
        String androidId = null;
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                return androidId;
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (!TextUtils.isEmpty(androidId)) {
                if (TextUtils.isDigitsOnly(androidId)) {
                    Long androidIdLong = Long.parseLong(androidId);
                    if (androidIdLong == 0) {
                        androidId = null;
                    }
                }
            }
        } catch (Exception e) {
            androidId = null;
        }
        if (!TextUtils.isEmpty(androidId) && androidId.length() < MIN_LENGTH) {
            androidId = null;
        }
        return androidId;
    }

    public static boolean isSuspicious(String serial) {
        return false;
    }

    public static String getMetaData(Context context, String key) {
        // A null context or key returns null without any lookup.
        if (context == null || key == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String metaValue = null;
            // metaData is null when the manifest declares none, and getString returns null for a
            // missing key.
            if (ai != null && ai.metaData != null) {
                metaValue = ai.metaData.getString(key);
            }
            return metaValue;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    public static String getAppNameWithVersion(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        try {
            // If the version lookup fails, the plain app name is returned with no trailing space.
            appName = appName + " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {}

        return appName;
    }

    public static String getSoftSource(Context context) {
        String softSource = UNKNOWN_VALUE;
        try {
            // A null metaData throws NullPointerException, which is caught, so the result stays
            // "unknown". A missing key returns null, not "unknown".
            softSource = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("soft_source");
        } catch (Exception e) {
        }
        return softSource;
    }

    public static String getSoftTag(Context context) {
        String softTag = UNKNOWN_VALUE;
        try {
            softTag = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("soft_tag");
        } catch (Exception e) {
        }
        return softTag;
    }

    public static String getMetaDataSafe(Context context, String key) {
        String metaValue = null;
        try {
            // Every failure, including a null context or metaData, yields null.
            metaValue = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception ex) {
        }
        return metaValue;
    }

    public static Integer getVersionCode(Context context) {
        // Stays 0 when the package lookup fails.
        Integer versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    private static String generateUuid() {
        // Returns a new random UUID on each call.
        return UUID.randomUUID().toString();
    }

    public static String buildDeviceId() {
        // Each build field adds one digit, its length modulo 10. For example, a 12-character BOARD
        // adds "2" and a 7-character BRAND adds "7", after the leading "35".
        String     m_szDevIDShort = "35"
                +  (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
        String serial = null;

        String uniqueId;

        try {
            // SERIAL is read by reflection. A missing field or a null value throws, which sends
            // control to the fallback below. Each int hashCode is sign-extended into one 64-bit
            // half of the UUID.
            serial = Build.class.getField("SERIAL").get(null).toString();

            //使用硬件信息拼凑出来的15位号码
            uniqueId = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            // The low half is a fixed constant here, so the id depends only on the build-field
            // digits.
            uniqueId = new UUID(m_szDevIDShort.hashCode(), -905839116).toString();
        }
        return uniqueId;
    }

    public static String getDeviceCountry() {
        // Empty when the default locale has no country.
        return java.util.Locale.getDefault().getCountry();
    }

    public static String getDeviceLanguage() {
        return java.util.Locale.getDefault().getLanguage();
    }

    /**
     * The app's code on the server, the manifest meta-data soft_code; 0 when it cannot be read.
     */
    public static int getSoftCode(Context context) {
        // Bundle.getInt also gives 0 when the key is absent.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt("soft_code");
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getOsName() {
        return "Android";
    }
}
