package com.meizu.datamigration.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceHelper {

    /**
     * A null typeface is only logged, and the TextView keeps its current font.
     */
    public static void applyFontFromAsset(Context context, TextView textView, String str) {
        Typeface create = Typeface.createFromAsset(context.getAssets(), str);
        if (create == null) {
            MigrationLog.logDebugTagged("TypefaceHelper", "Null typeface = " + str);
        } else {
            textView.setTypeface(create);
        }
    }

}
