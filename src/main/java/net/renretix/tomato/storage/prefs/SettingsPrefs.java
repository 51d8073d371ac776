/*
 * Reads and writes the app's settings in one private SharedPreferences file, which every call
 * opens again through prefs. Writes use apply, so the disk write is queued in the background while
 * a read in the same process sees the new value at once. Durations are stored as minutes and
 * returned as milliseconds.
 */
package net.renretix.tomato.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import net.renretix.tomato.storage2.TomatoConstants;

/**
 * The settings that AcSettings shows, in the file and under the keys and defaults it reads.
 */
public class SettingsPrefs {
    private static final String FILE = "net.renretix.tomato.settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * The set length of a tomato type (1 work, 2 short rest, 3 long rest) in milliseconds.
     */
    public static long getDurationMillis(Context context, int tomatoType) {
        int minutes;
        // Any type other than short or long rest, including an unknown one, falls back to the work
        // duration.
        if (tomatoType == TomatoConstants.TYPE_SHORT_REST) {
            minutes = prefs(context).getInt("duration.short.rest", 5);
        } else if (tomatoType == TomatoConstants.TYPE_LONG_REST) {
            minutes = prefs(context).getInt("duration.long.rest", 20);
        } else {
            minutes = prefs(context).getInt("duration.work", 30);
        }
        // The 60000L literal makes the product a long. For example, the default 30 work minutes
        // gives 1,800,000 ms.
        return minutes * 60000L;
    }

    /**
     * saveInt accepts any key, so a duration is only used by getDurationMillis when it is saved
     * under one of the three keys read above.
     */
    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setAlertRing(Context context, boolean on) {
        prefs(context).edit().putBoolean("alert.ring", on).apply();
    }

    public static void setAlertVibrate(Context context, boolean on) {
        prefs(context).edit().putBoolean("alert.vibrate", on).apply();
    }

    public static void setScreenOn(Context context, boolean on) {
        prefs(context).edit().putBoolean("screen.on", on).apply();
    }

    public static boolean isScreenOn(Context context) {
        // Keeping the screen on is off until it is set.
        return prefs(context).getBoolean("screen.on", false);
    }

    public static void setCloseNet(Context context, boolean on) {
        prefs(context).edit().putBoolean("close.net", on).apply();
    }

    /**
     * {ring, vibrate}.
     */
    public static boolean[] getAlertStates(Context context) {
        // Both flags default to true. The order is fixed: index 0 is ring, index 1 is vibrate.
        return new boolean[]{prefs(context).getBoolean("alert.ring", true), prefs(context).getBoolean("alert.vibrate", true)};
    }

    /**
     * The chosen ringtone's uri, "" for the default notification sound.
     */
    public static String getRingTone(Context context) {
        // The empty default is returned until setRingTone has stored something.
        return prefs(context).getString("ring.tone", "");
    }

    public static void setRingTone(Context context, String uri) {
        prefs(context).edit().putString("ring.tone", uri).apply();
    }
}
