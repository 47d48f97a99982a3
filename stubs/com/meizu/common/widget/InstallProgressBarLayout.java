// Stand-in for the Flyme widget library's install-style progress bar
// (com.meizu.common.widget.InstallProgressBarLayout): a horizontal progress bar of 0..100.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class InstallProgressBarLayout extends FrameLayout {
    private final ProgressBar bar;

    public InstallProgressBarLayout(Context context) {
        this(context, null);
    }

    public InstallProgressBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setProgress(int progress, boolean animate) {
        bar.setProgress(progress, animate);
    }

    public int getProgress() {
        return bar.getProgress();
    }

    /** Back to 0, no animation running. */
    public void reset() {
        bar.setProgress(0, false);
    }
}
