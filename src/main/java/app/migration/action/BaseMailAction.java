/*
 * Base for mail actions that forwards every transfer request to an ActionCallback set through
 * setCallback, which must be set before sendCommand or sendMessageItem runs. The default
 * stopAction does nothing and isAvailable returns true, and subclasses may override both.
 */
package app.migration.action;

import android.content.Context;
import android.os.Handler;

import action.ActionBase;

import java.lang.ref.WeakReference;

public abstract class BaseMailAction extends ActionBase {
    public String backupFilePath = null;
    public ActionCallback callback = null;

    public BaseMailAction(Context context, WeakReference<Handler> ref) {
        super(context, ref);
    }

    @Override
    public void stopAction() {

    }

    public boolean isAvailable() {
        return true;
    }

    public void setCallback(ActionCallback mCallback) {
        this.callback = mCallback;
    }

    /**
     * Always asks the callback to notify, whereas sendMessageItem passes the caller's notifyHost
     * through unchanged.
     */
    @Override
    public void sendCommand(String path, String tobj, int actionType) {
        callback.requestTransfer(path, tobj, actionType, true);
    }

    @Override
    public void sendMessageItem(String desDir, String path, int requestCode, boolean notifyHost) {
        callback.requestTransfer(desDir, path, requestCode, notifyHost);
    }

    public interface ActionCallback {
        void requestTransfer(String path, String tobj, int actionType, boolean callback);

        void onFinished(int actionType, boolean result);
    }

}
