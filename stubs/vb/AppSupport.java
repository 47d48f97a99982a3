// Stand-in for the vendor statistics SDK's app support provider (not served): carries the
// application context the SDK reads app details from.
package vb;

import android.content.Context;

public final class AppSupport {

    private final Context context;

    private AppSupport(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppSupport create(Context context) {
        return new AppSupport(context);
    }

    public Context getContext() {
        return context;
    }
}
