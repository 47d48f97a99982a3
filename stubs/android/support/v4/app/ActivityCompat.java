// Stand-in for the pre-AndroidX support library's ActivityCompat (com.android.support, not part of
// this AndroidX build), which arouter-api 1.5.2 calls to start a routed activity. Hands on to
// androidx.core's ActivityCompat/ContextCompat, as Jetifier would in a Gradle build.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

public final class ActivityCompat {

    private ActivityCompat() {
    }

    public static void startActivity(Context context, Intent intent, Bundle options) {
        ContextCompat.startActivity(context, intent, options);
    }

    public static void startActivityForResult(Activity activity, Intent intent, int requestCode, Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
