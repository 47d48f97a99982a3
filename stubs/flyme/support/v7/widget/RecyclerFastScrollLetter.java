// Stand-in for the Flyme UI toolkit's flyme.support.v7.widget.RecyclerFastScrollLetter (not served): a letter
// bar beside a RecyclerView; a touch at a fraction of its height scrolls to the position the adapter names.
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public class RecyclerFastScrollLetter extends TextView {

    /** Implemented by the adapter of the list: maps a fraction of the bar's height to a letter and a position. */
    public interface LetterAdapter {
        int getPositionForFraction(float fraction);

        String getLetterForFraction(float fraction);
    }

    private RecyclerView recyclerView;
    private Map<String, String> backgroundColorSet;

    public RecyclerFastScrollLetter(Context context) {
        this(context, null);
    }

    public RecyclerFastScrollLetter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** Background color (#rrggbb text) of the shown letter, by letter. */
    public void setBackgroundColorSet(Map<String, String> backgroundColorSet) {
        this.backgroundColorSet = backgroundColorSet;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof LetterAdapter) || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                scrollToFraction(event.getY() / getHeight());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Scrolls the list to the item the adapter gives for this fraction and shows its letter. */
    public void scrollToFraction(float fraction) {
        LetterAdapter adapter = (LetterAdapter) recyclerView.getAdapter();
        String letter = adapter.getLetterForFraction(fraction);
        setText(letter);
        String color = backgroundColorSet != null ? backgroundColorSet.get(letter) : null;
        if (color != null) {
            setBackgroundColor(Color.parseColor(color));
        }
        recyclerView.scrollToPosition(adapter.getPositionForFraction(fraction));
    }
}
