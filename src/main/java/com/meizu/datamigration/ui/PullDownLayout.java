/*
 * ScrollView, at least one screen tall, that the user drags downward by changing its top margin
 * inside a FrameLayout parent. onInterceptTouchEvent records where a touch starts, and
 * onTouchEvent turns downward movement into margin changes. On release, the view either animates
 * back to its first-measured margin or slides down to the screen height. After that slide ends,
 * the listener is told the pull-down finished, and drag state is cleared on every release.
 */
package com.meizu.datamigration.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.meizu.datamigration.util.Logger;

public class PullDownLayout extends ScrollView {
    private int originalTopMargin;
    /**
     * In dp; converted to pixels at release, for example 64 × 3.0 density gives 192 px.
     */
    private final int dragThreshold = 64;
    private int screenHeight;
    private float touchStartY;
    private int dragDistance;
    private int contentHeight;
    private boolean dragging = false;

    private PullDownChangedListener changedListener;

    public PullDownLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setupScreenHeight(context);
    }

    public PullDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setupScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        setMinimumHeight(screenHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure captures the original margin, so margins changed later by
        // dragging never become the rest position.
        if (contentHeight == 0) {
            contentHeight = getMeasuredHeight();
            originalTopMargin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw screen Y is used because the view itself moves while dragging, which would shift
        // view-local coordinates.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = e.getRawY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            touchStartY = 0;
            dragging = false;
            dragDistance = 0;
        }
        Logger.log("PullDownLayout", "mTouchStartY : " + touchStartY);

        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Logger.log("PullDownLayout", "MotionEvent : " + e.getAction() + ", getY : " + e.getRawY());
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Positive means downward from the touch start; for example, start 400 and current 550
            // gives 150.
            dragDistance = (int) (e.getRawY() - touchStartY);

            // Dragging latches on the first downward move and stays on until release, so upward
            // moves afterward still update the margin instead of scrolling.
            if (dragDistance > 0 && !dragging) {
                dragging = true;
            }

            if (dragging) {
                updateTopMargin(dragDistance);

                return true;
            } else {
                return super.onTouchEvent(e);
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            // With density 2.0 the threshold is 128 px: releasing at 150 dismisses, while
            // releasing at 100 springs back.
            if (dragDistance > dragThreshold * getResources().getDisplayMetrics().density) {
                animateDismiss();
            } else {
                resetPosition();
            }
            touchStartY = 0;
            dragging = false;
            dragDistance = 0;
        }

        return super.onTouchEvent(e);
    }

    /**
     * The parent must be a FrameLayout for this cast; distances of zero or less pin the margin at
     * its rest value so the view never rises above it.
     */
    private void updateTopMargin(int dragDistance) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (dragDistance > 0) {
            lp.topMargin = originalTopMargin + dragDistance;
        } else {
            lp.topMargin = originalTopMargin;
        }

        setLayoutParams(lp);
    }

    /**
     * Animates from the current margin back to rest without notifying the listener.
     */
    private void resetPosition() {
        layoutResizeAnimation(((FrameLayout.LayoutParams) getLayoutParams()).topMargin, originalTopMargin, false);
    }

    /**
     * Public, so callers can dismiss without a drag; moving the margin to the screen height pushes
     * the view below the visible area.
     */
    public void animateDismiss() {
        layoutResizeAnimation(((FrameLayout.LayoutParams) getLayoutParams()).topMargin, screenHeight, true);
    }

    // Animates the top margin; only the dismiss animation notifies the listener when it ends
    private void layoutResizeAnimation(float startY, float endY, boolean notifyListener) {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startY, endY);
        // Uses the system short animation duration with linear timing.
        valueAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) valueAnimator.getAnimatedValue();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                // Rounds up so partial pixels become whole margin values, for example 120.2
                // becomes 121.
                lp.topMargin = (int) Math.ceil(value);
                setLayoutParams(lp);
            }
        });
        if (notifyListener) {
            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationCancel(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // Always reports true, since this listener is attached only for the dismiss
                    // animation.
                    if (changedListener != null) {
                        changedListener.onPullDownChanged(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationStart(Animator arg0) {
                }
            });
        }
        valueAnimator.start();
    }

    public void setPullDownChangedListener(PullDownChangedListener l) {
        this.changedListener = l;
    }

    /**
     * Callback that receives the end of a dismiss slide.
     */
    public interface PullDownChangedListener {
        public void onPullDownChanged(boolean end);
    }
}
