/*
 * Keeps an ordered list of ListItem objects, hands it to the subclass through setItems during
 * construction, and looks items up by id.
 */
package action;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import item.ListItem;

public abstract class FileListAction extends FileActionBase {
    public List<ListItem> listItems;

    public FileListAction(Context context, WeakReference<Handler> handlerRef) {
        super(context, handlerRef);
        listItems = new ArrayList<ListItem>();
        // setItems runs inside this constructor, before any field initializers of the subclass
        // have run, so an implementation must not depend on its own fields being set yet.
        setItems(listItems);
    }

    /**
     * Linear scan; the first item with a matching id wins, and null means none matched.
     */
    public ListItem findItemById(int id) {
        for (int i = 0, size = listItems.size(); i < size; ++i) {
            if (listItems.get(i).getId() == id) {
                return listItems.get(i);
            }
        }
        return null;
    }

    public List<ListItem> getListItems() {
        return listItems;
    }

    public abstract void setItems(List<ListItem> items);
}
