// Stand-in for the update component's receiver helper (renamed package update, not served): while a screen is
// started, a finished download of the new version is announced to the user.
package update;

import android.app.Activity;
import android.widget.Toast;

import java.util.Map;
import java.util.WeakHashMap;

import updater.StateListener;
import updater.UpdateChecker;

public class UpdateReceiverHelper {
    private static final Map<Activity, StateListener> REGISTERED = new WeakHashMap<>();

    public static void register(Activity activity) {
        StateListener listener = new StateListener() {
            @Override
            public void onUpdateStateChanged(int state, boolean downloading) {
                if (state == 5) {
                    activity.runOnUiThread(() -> Toast.makeText(activity,
                            com.meizu.update.component.R.string.mzuc_manual_install_new_version, Toast.LENGTH_LONG).show());
                }
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        };
        REGISTERED.put(activity, listener);
        UpdateChecker.registerListener(activity, listener);
    }

    public static void unregister(Activity activity) {
        StateListener listener = REGISTERED.remove(activity);
        if (listener != null) UpdateChecker.unregisterListener(activity, listener);
    }
}
