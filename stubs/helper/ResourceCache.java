// Stand-in for the Flyme resource cache (helper.ResourceCache, not served): keeps the icons a detail
// list loads (e.g. the app icons read from package archives) until the screen releases them.
package helper;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class ResourceCache {
    private static final ResourceCache INSTANCE = new ResourceCache();

    private final Map<String, Drawable> icons = new HashMap<>();

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    public synchronized Drawable get(String key) {
        return icons.get(key);
    }

    public synchronized void put(String key, Drawable icon) {
        icons.put(key, icon);
    }

    public synchronized void release() {
        icons.clear();
    }
}
