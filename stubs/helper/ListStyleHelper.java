// Stand-in for the Flyme list style helper (helper.ListStyleHelper, not served): gives a list the
// toolkit's row style, a divider line between rows.
package helper;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class ListStyleHelper {

    public static void apply(RecyclerView list) {
        list.addItemDecoration(new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL));
    }
}
