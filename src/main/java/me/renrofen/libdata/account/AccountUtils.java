/*
 * Keeps the user and team ids in a private SharedPreferences file named after the package.
 * saveAccount writes both together with apply(), so the disk write happens later, but the getters
 * see the new values at once.
 */
package me.renrofen.libdata.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's ids, empty before a login.
 */
public class AccountUtils {
    private static final String PREFS = "me.renrofen.libdata.account";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return prefs(context).getString("userId", "");
    }

    public static String getTeamId(Context context) {
        return prefs(context).getString("teamId", "");
    }

    public static void saveAccount(Context context, String userId, String teamId) {
        prefs(context).edit().putString("userId", userId).putString("teamId", teamId).apply();
    }
}
