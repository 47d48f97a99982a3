package fallback;

import android.content.Context;
import android.os.Handler;

import com.meizu.datamigration.meizu.R;

import java.lang.ref.WeakReference;

import action.ActionBase;
import app.batch.BatchInfo;
import app.batch.ItemInfo2;

/**
 * A kind this version does not know (sent by a newer peer): nothing to send, and whatever
 * arrives for it is only counted.
 */
public class UnknownAction extends ActionBase {

    public UnknownAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        actionType = 767;
        nameResId = R.string.action_name_default;
        name = context.getString(nameResId);
        selected = false;
    }

    @Override
    public boolean runTask() {
        onPrepareResult(actionType);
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
}
