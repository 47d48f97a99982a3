/*
 * Shows one arrow image that slides sideways each time start is called. The three-argument
 * constructor inflates the layout, then setup reads the shift distance from resources and builds
 * an AnimatorSet for the arrow; start makes the arrow visible and runs that set. The set first
 * moves the arrow from 0 to +shift, pauses, then moves it from -shift back to 0, so the arrow
 * leaves on one side and comes back in from the other.
 */
package com.meizu.datamigration.ui;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meizu.common.interpolator.PathInterpolatorCompat;
import com.meizu.datamigration.R;

public class ArrowMoveView extends RelativeLayout {
    PathInterpolatorCompat forwardInterpolator;
    PathInterpolatorCompat returnInterpolator;
    /**
     * The other two constructors delegate here, so the layout is always inflated before setup
     * looks up the arrow view by id.
     */
    public ArrowMoveView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        LayoutInflater.from(context).inflate(R.layout.single_arrow_move_layout, this, true);
        setup(context);
    }

    public ArrowMoveView(Context context) {
        this(context, null);
    }

    public ArrowMoveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * These are only defaults; setup replaces both with the dimension value before any animator is
     * built.
     */
    private float negativeShift = -130;
    private float shift = 130;

    private void setup(Context context){
        forwardInterpolator = new PathInterpolatorCompat(0.33f, 0.0f, 0.33f, 1.0f);
        returnInterpolator = new PathInterpolatorCompat(0.66f, 0.0f, 0.66f, 1.0f);
        int pixelOffset = context.getResources().getDimensionPixelOffset(R.dimen.migration_connect_arrow_shift);
        negativeShift = - pixelOffset;
        shift = pixelOffset;
        arrow = new ArrowItem();
        arrow.arrowImage = (ImageView)findViewById(R.id.item_arrow);
        // This must run after shift and negativeShift are assigned, because ValueAnimator.ofFloat
        // captures its end values when it is created.
        arrow.animator = createArrowAnimator(arrow.arrowImage);
    }

    private AnimatorSet createArrowAnimator(final View target){
        AnimatorSet set = new AnimatorSet();
        ValueAnimator forward = ValueAnimator.ofFloat(0.0f, shift);
        forward.setDuration(720);
        forward.setInterpolator(returnInterpolator);
        forward.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float)animator.getAnimatedValue();
                target.setTranslationX(value);
            }
        });


        // This starts 500 ms after forward ends. During that pause the arrow rests at +shift, then
        // it jumps to -shift and glides back to 0 over 1240 ms, so one run takes 720 + 500 + 1240
        // = 2460 ms.
        ValueAnimator backward = ValueAnimator.ofFloat(negativeShift, 0.0f);
        backward.setDuration(1240);
        backward.setStartDelay(500);
        backward.setInterpolator(forwardInterpolator);
        backward.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float)animator.getAnimatedValue();
                target.setTranslationX(value);
            }
        });

        set.play(forward).before(backward);

        return set;
    }

    /**
     * Each call runs the same AnimatorSet that setup built.
     */
    public void start(){
        arrow.show();
    }

    private class ArrowItem {
        public ImageView arrowImage;
        public AnimatorSet animator;

        public void show(){
            arrowImage.setVisibility(VISIBLE);
            animator.start();
        }
    }

    private ArrowItem arrow;
}
