/*
 * Static UI helpers for dialogs, unit conversion, font-scale checks, press animation and screen
 * traits. Each helper reads its state from the given context or view at call time, and they share
 * no state beyond constants.
 */
package app.action.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

public class UiUtils {
    private static final String TAG = "UiUtils";

    private static final float LEVEL_7_SCALE = 1.7f;

    /**
     * Shows a two-button dialog for a network failure. Cancel just closes it, and the positive
     * button opens the Wi-Fi settings through the same context, so that context must be able to
     * host a dialog.
     */
    public static void showNetworkErrorDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.migration_icloud_network_failed)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.migration_app_configure_network,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent networkIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                context.startActivity(networkIntent);
                            }
                        }).show();
    }

    /**
     * dp转换为px
     */
    public static int dpToPx(Context context, float dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. Example: 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 字体缩放不小于LEVEL_7_SCALE时返回true
     */
    public static boolean isLargeFontMode(Context context) {
        boolean isOldMode = false;
        Resources resources = context.getResources();
        // Without resources the method returns false.
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            float fontScale = configuration.fontScale;
            // The threshold is inclusive, so a scale of exactly 1.7 counts.
            isOldMode = (fontScale >= LEVEL_7_SCALE);
            if (isOldMode) {
                MigrationLog.logDebugTagged(TAG, " isOldMode >= LEVEL_7_SCALE");
            }
        }
        return isOldMode;
    }

    /**
     * 字体缩放大于targetSize时，按比例缩小TextView的字体
     */
    public static void setLimitedTextSize(float targetSize, TextView tv) {
        if (tv == null) {
            return;
        }
        Configuration configuration = tv.getResources().getConfiguration();
        float fontScale = configuration.fontScale;
        // Scales the size by targetSize divided by fontScale, so the effective scale drops to
        // targetSize. Example: 40 px text at font scale 2.0 with a target of 1.5 becomes 40 × 1.5
        // / 2.0 = 30 px. The method starts from the current size, so a second call shrinks the
        // text again.
        if (fontScale > targetSize) {
            float currentSize = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSize * targetSize / fontScale);
        }
    }

    /**
     * Grows the view to scale while it is pressed and brings it back on release; the touch still
     * reaches the view's own click handling.
     */
    public static void applyPressScale(final float scale, View view) {
        // Replaces any touch listener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.animate().scaleX(scale).scaleY(scale).setDuration(100).start();
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                }
                return false;
            }
        });
    }

    /** A tablet-sized screen: smallest width of 600dp or more. */
    public static boolean isTabletLayout(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The screen has a display cutout (notch) over the activity's window. */
    public static boolean hasNotch(android.app.Activity activity) {
        android.view.WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Insets are null before the decor view is attached, and that case reports no notch.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
