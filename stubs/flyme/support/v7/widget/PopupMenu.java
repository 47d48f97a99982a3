// Stand-in for the Flyme UI toolkit's flyme.support.v7.widget.PopupMenu (not served): the AppCompat popup menu.
package flyme.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends androidx.appcompat.widget.PopupMenu {
    public interface OnMenuItemClickListener extends androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener {
    }

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public PopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }
}
