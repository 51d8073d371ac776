/*
 * Keeps the running tomato's uuid in its own private preferences file. Storing "" marks that none
 * runs, and setTomatoUuid applies its write in the background.
 */
package net.renretix.tomato.storage.prefs;

import android.content.Context;

/**
 * The uuid of the running tomato, "" when none runs.
 */
public class TomatoUuidPrefs {
    private static final String FILE = "net.renretix.tomato.timing";
    private static final String KEY = "tomato.uuid";

    public static String getTomatoUuid(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void setTomatoUuid(Context context, String uuid) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY, uuid).apply();
    }
}
