// Stand-in for the Flyme widget library's empty-page view (com.meizu.common.widget.MzPAGEmptyLayout),
// which plays a PAG animation above an empty list; here a plain frame that fades its content in.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MzPAGEmptyLayout extends FrameLayout {
    private long animatorDuration;

    public MzPAGEmptyLayout(Context context) {
        super(context);
    }

    public MzPAGEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatorDuration(long duration) {
        this.animatorDuration = duration;
    }

    public void playAnimation() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(animatorDuration).start();
    }
}
