package action;

import android.content.Context;

/**
 * An item of a grouping action (system settings) that stands for one sub-action: selecting the
 * item selects that action, and its name and size are the action's.
 */
public class ActionWrapperItem extends ActionItem {

    private final ActionBase action;

    public ActionWrapperItem(Context context, ActionBase action) {
        super(context);
        this.action = action;
        this.itemName = action.getName();
    }

    public ActionBase getAction() {
        return action;
    }

    @Override
    public String getDisplayName() {
        return action.getName();
    }
}
