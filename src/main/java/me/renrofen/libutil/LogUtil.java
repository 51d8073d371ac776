package me.renrofen.libutil;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "Tomato";

    /**
     * Logs the parts joined by spaces.
     */
    public static void log(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part).append(' ');
        }
        Log.d(TAG, sb.toString().trim());
    }
}
