package ui;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the current display.
 */
public class DensityUtils {
    public static float dpToPx(Context context, double dp) {
        return (float) (dp * context.getResources().getDisplayMetrics().density);
    }
}
