// Stand-in for the Flyme toolkit's drag-select helper (ah.DragSelectHelper): while the user drags
// across a multi-choice list, it scrolls the list when the finger is near its top or bottom edge.
package ah;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DragSelectHelper {
    private final RecyclerView list;
    private int autoScrollSpeed;

    public DragSelectHelper(RecyclerView list) {
        this.list = list;
    }

    public void setAutoScrollSpeed(int speed) {
        this.autoScrollSpeed = speed;
    }

    /** Starts watching the list's touches; called once the list is laid out. */
    public void init() {
        final int edge = list.getHeight() / 8;
        list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    if (e.getY() < edge) {
                        rv.scrollBy(0, -autoScrollSpeed / 10);
                    } else if (e.getY() > rv.getHeight() - edge) {
                        rv.scrollBy(0, autoScrollSpeed / 10);
                    }
                }
                return false;
            }
        });
    }
}
