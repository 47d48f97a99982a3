// Stand-in for the Flyme UI toolkit's flyme.support.v7.widget.MzRecyclerView (not served): an androidx
// RecyclerView with ListView-style item clicks and check states (choice modes, multi-choice action mode).
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

public class MzRecyclerView extends RecyclerView {

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;
    /** Multi-choice in an action mode that a long press or the first check starts. */
    public static final int CHOICE_MODE_MULTIPLE_MODAL = 4;
    /** Like {@link #CHOICE_MODE_MULTIPLE_MODAL}, but the action mode stays when nothing is checked. */
    public static final int CHOICE_MODE_MULTIPLE_MODAL_ALWAYS = 5;

    /** Adapter base of the toolkit's lists. */
    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        @Override
        public void onBindViewHolder(VH holder, int position) {
        }

        /** Whether the item at position can be tapped and checked. */
        public boolean isEnabled(int position) {
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    private int choiceMode = CHOICE_MODE_NONE;
    private final SparseBooleanArray checkStates = new SparseBooleanArray();
    private final LongSparseArray<Integer> checkedIdStates = new LongSparseArray<>();
    private int checkedItemCount;
    private OnItemClickListener onItemClickListener;
    private MultiChoiceModeListener multiChoiceModeListener;
    private ActionMode choiceActionMode;
    private boolean enableDragSelection;
    private final GestureDetector gestureDetector;

    public MzRecyclerView(Context context) {
        this(context, null);
    }

    public MzRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child == null) {
                    return false;
                }
                int position = getChildAdapterPosition(child);
                return position != NO_POSITION && performItemClick(child, position, getChildItemId(child));
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child == null || !isModal() || choiceActionMode != null) {
                    return;
                }
                int position = getChildAdapterPosition(child);
                if (position != NO_POSITION) {
                    setItemChecked(position, true);
                    child.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
                }
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                int position = getChildAdapterPosition(view);
                if (position != NO_POSITION) {
                    applyCheckState(view, checkStates.get(position));
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    private boolean isModal() {
        return choiceMode == CHOICE_MODE_MULTIPLE_MODAL || choiceMode == CHOICE_MODE_MULTIPLE_MODAL_ALWAYS;
    }

    private boolean hasStableIds() {
        return getAdapter() != null && getAdapter().hasStableIds();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        this.multiChoiceModeListener = listener;
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        if (choiceActionMode != null) {
            choiceActionMode.finish();
            choiceActionMode = null;
        }
        clearChoices();
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public void setEnableDragSelection(boolean enable) {
        this.enableDragSelection = enable;
    }

    /**
     * A tap on an item: in an action mode or a plain choice mode it toggles the item's check state,
     * otherwise the item click listener gets it.
     */
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = false;
        if ((isModal() && choiceActionMode != null) || choiceMode == CHOICE_MODE_MULTIPLE) {
            setItemChecked(position, !checkStates.get(position));
            if (choiceActionMode != null && choiceMode == CHOICE_MODE_MULTIPLE_MODAL && checkedItemCount == 0) {
                choiceActionMode.finish();
            }
            return true;
        } else if (choiceMode == CHOICE_MODE_SINGLE) {
            setItemChecked(position, true);
            handled = true;
        }
        if (onItemClickListener != null) {
            view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
            onItemClickListener.onItemClick(this, view, position, id);
            handled = true;
        }
        return handled;
    }

    public boolean isItemChecked(int position) {
        return choiceMode != CHOICE_MODE_NONE && checkStates.get(position);
    }

    public void setItemChecked(int position, boolean value) {
        if (choiceMode == CHOICE_MODE_NONE || position < 0) {
            return;
        }
        if (value && isModal() && choiceActionMode == null && multiChoiceModeListener != null) {
            choiceActionMode = startActionMode(new ModeCallback());
        }
        if (choiceMode == CHOICE_MODE_SINGLE) {
            clearChoices();
        }
        boolean old = checkStates.get(position);
        checkStates.put(position, value);
        long id = itemIdAt(position);
        if (hasStableIds()) {
            if (value) {
                checkedIdStates.put(id, position);
            } else {
                checkedIdStates.remove(id);
            }
        }
        if (old != value) {
            checkedItemCount += value ? 1 : -1;
        }
        updateOnScreenCheckedViews();
        if (choiceActionMode != null && multiChoiceModeListener != null && old != value) {
            multiChoiceModeListener.onItemCheckedStateChanged(choiceActionMode, position, id, value);
        }
    }

    /** Checks every item of the adapter. */
    public void checkedAll() {
        setAllChecked(true);
    }

    /** Unchecks every item of the adapter. */
    public void unCheckedAll() {
        setAllChecked(false);
    }

    private void setAllChecked(boolean value) {
        if (choiceMode == CHOICE_MODE_NONE || getAdapter() == null) {
            return;
        }
        if (value && isModal() && choiceActionMode == null && multiChoiceModeListener != null) {
            choiceActionMode = startActionMode(new ModeCallback());
        }
        int count = getAdapter().getItemCount();
        checkStates.clear();
        checkedIdStates.clear();
        if (value) {
            for (int i = 0; i < count; i++) {
                checkStates.put(i, true);
                if (hasStableIds()) {
                    checkedIdStates.put(itemIdAt(i), i);
                }
            }
        }
        checkedItemCount = value ? count : 0;
        updateOnScreenCheckedViews();
    }

    public void clearChoices() {
        checkStates.clear();
        checkedIdStates.clear();
        checkedItemCount = 0;
        updateOnScreenCheckedViews();
    }

    public int getCheckedItemCount() {
        return checkedItemCount;
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return choiceMode != CHOICE_MODE_NONE ? checkStates : null;
    }

    /** Ids of the checked items; needs an adapter with stable ids. */
    public long[] getCheckedItemIds() {
        if (choiceMode == CHOICE_MODE_NONE || !hasStableIds()) {
            return new long[0];
        }
        long[] ids = new long[checkedIdStates.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = checkedIdStates.keyAt(i);
        }
        return ids;
    }

    /** Adapter position of the first child on screen, or -1 when there is none. */
    /** The number of items in the list (ListView style). */
    public int getCount() {
        return getAdapter() == null ? 0 : getAdapter().getItemCount();
    }

    public int getFirstPosition() {
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(0));
    }

    /** Adapter position of the last child on screen, or -1 when there is none. */
    public int getLastPosition() {
        return getChildCount() == 0 ? NO_POSITION : getChildAdapterPosition(getChildAt(getChildCount() - 1));
    }

    private long itemIdAt(int position) {
        RecyclerView.Adapter<?> adapter = getAdapter();
        return adapter != null && adapter.hasStableIds() && position < adapter.getItemCount()
                ? adapter.getItemId(position) : NO_ID;
    }

    private void updateOnScreenCheckedViews() {
        for (int i = 0; i < getChildCount(); i++) {
            showCheckState(getChildAt(i));
        }
    }

    /** A row that comes on screen shows its item's check state. */
    @Override
    public void onChildAttachedToWindow(@NonNull View child) {
        super.onChildAttachedToWindow(child);
        showCheckState(child);
    }

    private void showCheckState(View child) {
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            applyCheckState(child, checkStates.get(position));
        }
    }

    /** Checks the row, or else its box (android.R.id.checkbox) and marks the row activated. */
    private static void applyCheckState(View view, boolean checked) {
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        } else {
            View box = view.findViewById(android.R.id.checkbox);
            if (box instanceof Checkable) {
                ((Checkable) box).setChecked(checked);
            }
            view.setActivated(checked);
        }
    }

    /** Hands the action mode on to the multi-choice listener and clears the choices when it ends. */
    private final class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return multiChoiceModeListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return multiChoiceModeListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return multiChoiceModeListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            multiChoiceModeListener.onDestroyActionMode(mode);
            choiceActionMode = null;
            clearChoices();
        }
    }
}
