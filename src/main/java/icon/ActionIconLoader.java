package icon;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import helper.ResourceCache;

import action.ActionItem;

/**
 * Fills a detail row's icon: the item's own icon resource, or for an app package file the app's
 * icon read from the archive.
 */
public class ActionIconLoader {

    public static void loadIcon(Context context, ImageView view, ActionItem item) {
        if (item.iconResId != -1) {
            view.setImageResource(item.iconResId);
            return;
        }
        String path = item.fullPath;
        if (path != null && path.endsWith(".apk")) {
            Drawable cached = ResourceCache.getInstance().get(path);
            if (cached != null) {
                view.setImageDrawable(cached);
                return;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo app = info.applicationInfo;
                app.sourceDir = path;
                app.publicSourceDir = path;
                Drawable icon = app.loadIcon(pm);
                ResourceCache.getInstance().put(path, icon);
                view.setImageDrawable(icon);
            }
        }
    }
}
