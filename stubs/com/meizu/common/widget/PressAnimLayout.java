// Stand-in for the Flyme common widget com.meizu.common.widget.PressAnimLayout (not served): a frame that
// shrinks a little while pressed and passes its enabled state to its children.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class PressAnimLayout extends FrameLayout {
    public PressAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && isEnabled()) {
            setScaleX(0.95f);
            setScaleY(0.95f);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setScaleX(1f);
            setScaleY(1f);
        }
        return super.dispatchTouchEvent(event);
    }
}
