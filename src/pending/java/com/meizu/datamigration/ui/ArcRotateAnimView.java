/*
 * Runs a repeating sequence of an arrow slide and then three icons that move on arc animations
 * while their drawables rotate. startAnimation posts message 2, which starts the ArrowMoveView and
 * schedules message 1 for 1280 ms later; message 1 starts all three RotateItems, each held back by
 * its own offset. When the last item, offset 544 ms, ends its arc, it posts message 2 again after
 * 240 ms, so the cycle repeats without further calls. One cycle takes 1280 + 544 + 1280 + 240 =
 * 3344 ms.
 */
package com.meizu.datamigration.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.meizu.common.interpolator.PathInterpolatorCompat;
import com.meizu.datamigration.R;

import java.util.ArrayList;

public class ArcRotateAnimView extends RelativeLayout {
    public ArcRotateAnimView(Context context) {
        this(context, null);
    }

    public ArcRotateAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcRotateAnimView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        LayoutInflater.from(context).inflate(R.layout.arc_rotate_anim_layout, this, true);
        // The layout must hold an ArrowMoveView with this id and three ImageViews whose drawables
        // are RotateDrawables, or the casts fail.
        arrowView = (ArrowMoveView) findViewById(R.id.arrow_move_view);

        // Read before the items are built, because createArcAnimation captures these values.
        centerX = getResources().getDimensionPixelOffset(R.dimen.migration_main_rotate_translate_center_x);
        centerY = getResources().getDimensionPixelOffset(R.dimen.migration_main_rotate_translate_center_y);
        radius = getResources().getDimensionPixelOffset(R.dimen.migration_main_rotate_translate_radius);

        items = new ArrayList<RotateItem>();
        ImageView view = (ImageView) findViewById(R.id.arc_rotate_anim_phone);
        items.add(new RotateItem(view));
        view = (ImageView) findViewById(R.id.arc_rotate_anim_photo);
        // The offsets 0, 272 and 544 ms stagger the three icons on the same path.
        items.add(new RotateItem(view, 272));
        view = (ImageView) findViewById(R.id.arc_rotate_anim_sms);
        RotateItem item = new RotateItem(view, 544);
        // Only the item that starts last restarts the cycle, so the loop goes on only after every
        // icon has ended: at 1280, 1552 and 1824 ms after message 1.
        item.setRestartOnEnd(true);
        items.add(item);
    }

    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    for (RotateItem item : items) {
                        item.start();
                    }
                    break;

                case 2:
                    arrowView.start();
                    animHandler.sendMessageDelayed(animHandler.obtainMessage(1), 1280);
                    break;
            }
        }
    };

    public void startAnimation() {
        animHandler.obtainMessage(2).sendToTarget();
    }

    private ArrowMoveView arrowView;
    private ArrayList<RotateItem> items;
    private int centerX, centerY, radius;

    private class RotateItem {
        ImageView imageView;
        RotateDrawable rotateDrawable;
        ValueAnimator levelAnimator;
        private ArcAnimation arcAnimation;
        private boolean restartOnEnd = false;

        public RotateItem(ImageView view) {
            this(view, 0);
        }

        public RotateItem(ImageView view, long delay) {
            imageView = view;
            rotateDrawable = (RotateDrawable)((ImageView)view).getDrawable();
            arcAnimation = createArcAnimation(view, delay);
            levelAnimator = createLevelAnimator(rotateDrawable, delay);
        }

        private ArcAnimation createArcAnimation(final View view, long delay){
            // Every item gets the same center, radius, 190, sweep of 160, interpolator and 1280 ms
            // duration, so the items differ only by start offset.
            ArcAnimation animation = new ArcAnimation(view, centerX, centerY, radius, 190);
            animation.setSweepAngle(160);
            animation.setInterpolator(new PathInterpolatorCompat(0.33f, 0.0f, 1f, 1f));
            animation.setDuration(1280);
            animation.setStartOffset(delay);
            // The icon shows only while its arc runs and is set to GONE at the end, so it stays
            // hidden between cycles.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(GONE);
                    if (restartOnEnd){
                        // A 240 ms pause before the arrow and the next round start.
                        animHandler.sendMessageDelayed(animHandler.obtainMessage(2), 240);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return animation;
        }
        private ValueAnimator createLevelAnimator(final RotateDrawable drawable, long delay){
            // RotateDrawable maps levels 0 to 10000 onto its configured from-to degrees, so this
            // turns the icon through that whole range with the same 1280 ms and delay as the arc.
            ValueAnimator levelAnimator = ValueAnimator.ofInt(0, 10000);
            levelAnimator.setInterpolator(new PathInterpolatorCompat(0.333f, 0.0f, 0.667f, 1.0f));
            levelAnimator.setDuration(1280);
            levelAnimator.setStartDelay(delay);
            levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int value = (Integer)animator.getAnimatedValue();
                    drawable.setLevel(value);
                }
            });
            return levelAnimator;
        }

        /**
         * Both animations start here; the delays set at construction create the stagger, so
         * message 1 can start every item at the same moment.
         */
        public void start(){
            imageView.startAnimation(arcAnimation);
            levelAnimator.start();
        }

        public void setRestartOnEnd(boolean restart){
            restartOnEnd = restart;
        }
    }
}
