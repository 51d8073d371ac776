package net.renretix.tomato.storage.prefs;

import android.content.Context;

/**
 * How far the first launch went; 1 or more means data of the old tomato.db may be waiting.
 */
public class LaunchPrefs {
    public static final String FILE = "net.renretix.tomato.launch";
    public static final String KEY_INIT_STEP = "init.step";

    public static int getInitStep(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(KEY_INIT_STEP, 0);
    }
}
