package blacklist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the packages whose data must not be migrated (the app blacklist) across restarts.
 */
public final class BlackListManager {

    private static BlackListManager instance;
    private final SharedPreferences prefs;

    private BlackListManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("migration_blacklist", Context.MODE_PRIVATE);
    }

    public static synchronized BlackListManager getInstance(Context context) {
        if (instance == null) {
            instance = new BlackListManager(context);
        }
        return instance;
    }

    public void saveBlackList(Set<String> packages) {
        Set<String> copy;
        synchronized (packages) {
            copy = new HashSet<>(packages);
        }
        prefs.edit().putStringSet("packages", copy).apply();
    }

    public Set<String> getBlackList() {
        return new HashSet<>(prefs.getStringSet("packages", new HashSet<>()));
    }
}
