package action;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import item.ListItem;

public abstract class FileListAction extends FileActionBase {
    public List<ListItem> items2;

    /**
     * setItems runs inside this constructor, before any subclass field initializers, so
     * implementations may rely only on the list passed in.
     */
    public FileListAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        items2 = new ArrayList<ListItem>();
        setItems(items2);
    }

    /**
     * Linear scan that returns the first match, or null when no item has this id.
     */
    public ListItem findItemById(int id) {
        for (int i = 0, size = items2.size(); i < size; ++i) {
            if (items2.get(i).getId() == id) {
                return items2.get(i);
            }
        }
        return null;
    }

    public List<ListItem> getItems2() {
        return items2;
    }

    public abstract void setItems(List<ListItem> items);
}
