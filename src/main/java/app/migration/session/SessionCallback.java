/*
 * A callback class whose methods all have empty bodies, so a subclass overrides only the session
 * events it needs, from item, progress and status updates to action lifecycle and stop or finish
 * notices.
 */
package app.migration.session;

import action.ActionBase;
import app.batch.ItemInfo2;

public class SessionCallback {
    public void onItemUpdate(int type, ItemInfo2 info) {}
    
    public void onProgressUpdate(int progress) {}
    
    public void onCountChange(int count) {}
    
    public void onStatusChange(int status) {}
    
    public void onError(int error) {}

    public void onStart() {}
    
    public void onStopped(int reason, boolean needSync) {}
    
    public void onFinish() {}
    
    public void onPauseCallback() {}
    
    public void onResumeCallback() {}

    public void onActionStart(ActionBase action) {}
    
    public void onActionFailed(ActionBase action) {}
    
    public void onActionCancelled(ActionBase action) {}
    
    public void onActionComplete(ActionBase action) {}

    public void onActionAdd(ActionBase action) {}

    public void onBackupDataReady(int type) {}

    public void onDefaultSmsChanged(int state) {}
}
