/*
 * Loads a font from the app's assets by path and applies it to a TextView, logging the path
 * instead when no typeface is produced.
 */
package com.meizu.datamigration.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceHelper {

    public static void applyFontFromAsset(Context context, TextView textView, String fontPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        if (typeface == null) {
            MigrationLog.logDebugTagged("TypefaceHelper", "Null typeface = " + fontPath);
        } else {
            textView.setTypeface(typeface);
        }
    }

}
