package settings;

import android.content.Context;
import android.os.Handler;

import com.meizu.datamigration.meizu.R;

import java.lang.ref.WeakReference;

import action.ActionBase;
import app.batch.BatchInfo;
import app.batch.ItemInfo2;

/**
 * The safe box (type 525): its files can only move while the user has opened it on the
 * receiving phone, which the peer reports; this host has no safe box, so nothing is listed.
 */
public class SettingsAction extends ActionBase {

    private boolean softBoxOpen;

    public SettingsAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        actionType = 525;
        sortOrder = R.drawable.action_settings;
        nameResId = R.string.action_name_settings;
        name = context.getString(nameResId);
        ready = false;
        selectedTotal = 0;
    }

    @Override
    public boolean runTask() {
        if (!ready) {
            onPrepareResult(actionType);
        }
        return true;
    }

    @Override
    public boolean handleTask(BatchInfo batch) {
        return true;
    }

    @Override
    public boolean handleEvent(ItemInfo2 itemInfo) {
        currentCount++;
        return true;
    }

    public boolean isSoftBoxConnected() {
        return softBoxOpen;
    }

    public void setSoftBoxOpenState(boolean open) {
        softBoxOpen = open;
    }
}
