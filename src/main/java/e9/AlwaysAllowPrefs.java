/*
 * Reads and writes one boolean in the app's default shared preferences; it reads false until
 * setAlwaysAllow stores a value.
 */
package e9;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlwaysAllowPrefs {

    public static boolean isAlwaysAllow(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("is_permission_alwayAllow", false);
    }

    public static void setAlwaysAllow(Context context, boolean alwaysAllow) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory value at once, so a following isAlwaysAllow call sees it.
        sp.edit().putBoolean("is_permission_alwayAllow", alwaysAllow).apply();
    }

}
