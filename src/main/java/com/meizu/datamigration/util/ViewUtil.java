package com.meizu.datamigration.util;

import android.view.View;

/**
 * View helpers.
 */
public class ViewUtil {

    /** Puts a view back to its resting state: visible, opaque, unscaled and in place. */
    public static void resetView(View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(1f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setVisibility(View.VISIBLE);
    }
}
