// Stand-in for the Flyme UI toolkit's flyme.support.v7.widget.TwoStateTextView (not served): the
// "select all" text of a multi-choice bar, which shows "select all" or "deselect all" from its counts.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TwoStateTextView extends AppCompatTextView {
    private int totalCount;
    private int selectedCount;
    private CharSequence selectAllText = "Select all";
    private CharSequence deselectAllText = "Deselect all";

    public TwoStateTextView(Context context) {
        this(context, null);
    }

    public TwoStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateText();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        updateText();
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        updateText();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /** The second state is on when every item is selected. */
    public boolean isAllSelected() {
        return totalCount > 0 && selectedCount >= totalCount;
    }

    private void updateText() {
        setText(isAllSelected() ? deselectAllText : selectAllText);
    }
}
