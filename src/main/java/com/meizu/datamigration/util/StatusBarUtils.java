package com.meizu.datamigration.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Status bar helpers: dark (light-background) status bar icons through the system UI flags.
 */
public class StatusBarUtils {

    /** Dark status bar icons exist from Android 6.0 on. */
    public static boolean isDarkIconSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void setDarkIcon(Window window, boolean dark) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /** Dark or light status bar icons for the activity's window. */
    public static void applyStatusBarStyle(android.app.Activity activity, boolean darkIcon) {
        setDarkIcon(activity.getWindow(), darkIcon);
    }

    /** Sets the status bar color and its icon tone. */
    public static void setStatusBarMode(Window window, int color, boolean darkIcon) {
        window.setStatusBarColor(color);
        setDarkIcon(window, darkIcon);
    }
}
