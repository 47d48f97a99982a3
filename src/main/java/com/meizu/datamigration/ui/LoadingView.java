/*
 * Spins the image around its own center once every 780 ms, with no end, but only while mode is 1,
 * the view is visible and its window has focus. Visibility changes, focus changes and setMode all
 * go through updateAnimation, which either starts or cancels the one shared rotation.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class LoadingView extends ImageView {

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimation();
    }


    /**
     * Created once in initAnimation and reused for every start, so cancel and restart act on the
     * same object.
     */
    private Animation rotation;

    private void initAnimation() {
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(780);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotation = rotateAnim;
        setAnimation(rotation);
    }

    private int mode = 0;

    /**
     * Starts as true, so a view that never gets a focus callback can still spin once its mode is
     * set.
     */
    private boolean windowFocused = true;

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowFocused = hasWindowFocus;
        updateAnimation();
    }

    public void setMode(int mode) {
        this.mode = mode;
        updateAnimation();
    }

    /**
     * Checks this view's own visibility, not changedView's, so hiding only an ancestor leaves the
     * rotation running.
     */
    private void updateAnimation() {
        // Mode 1 rotates while the view is visible and its window has focus.
        if (mode == 1 && getVisibility() == View.VISIBLE && windowFocused) {
            startAnimation(rotation);
        } else {
            rotation.cancel();
        }
    }
}
