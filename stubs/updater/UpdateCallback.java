// Stand-in for the Meizu update component's check callback (renamed package updater, not served).
package updater;

import com.meizu.update.UpdateInfo;

public interface UpdateCallback {
    /** retCode 0: the server answered; anything else: no answer. */
    void onCheckResult(int retCode, UpdateInfo info);
}
