package item;

import android.content.Context;

import action.ActionItem;

/**
 * A group header of a grouped file list (one folder): files carry the group's id in their index.
 */
public class ListItem extends ActionItem {

    private final int id;

    public ListItem(Context context, int id, String name) {
        super(context);
        this.id = id;
        this.itemName = name;
    }

    public int getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return itemName;
    }
}
