/*
 * Inflates a status header and drives it: an icon, a fading background, a large value with a unit,
 * and tips text. setStatus maps 1, 2 and 3 onto the normal, success and failure layouts. Success
 * spins the icon and, only the first time, shrinks and fades the background. The value is shown
 * either as an animated file size through animateValue or as a percentage through setProcess.
 * setTips writes into the single-line or double-line tips depending on whether the failure layout
 * is visible, so it depends on setStatus having run first.
 */
package com.meizu.datamigration.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.TypefaceHelper;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.ChannelUtils;

import interpolator.CubicBezierInterpolator;

public class StateView extends RelativeLayout {
    public ImageView icon;
    public ImageView background;
    public TextView valueText;
    public RelativeLayout failLayout;

    /**
     * Set by the first showSuccess so the background fade plays once. showNormal makes the
     * background visible again but leaves this flag set, so later successes do not fade it.
     */
    public boolean tipsFaded;

    public Context context;

    public TextView tipsText;
    public TextView singleLineTips;
    public View doubleLineTips;
    public TextView scaleText;
    public Animation rotateAnimation;

    /**
     * Hides the background and double-line tips and shows the failure layout, which also makes
     * setTips write into singleLineTips.
     */
    public final void showFailure() {
        doubleLineTips.setVisibility(GONE);
        failLayout.setVisibility(VISIBLE);
        background.setVisibility(GONE);
        icon.setImageDrawable(ChannelUtils.getDrawable(context, R.drawable.dm_action_interrupt));
        setIconRotating(false);
    }

    public final void showNormal() {
        doubleLineTips.setVisibility(VISIBLE);
        failLayout.setVisibility(GONE);
        background.setVisibility(VISIBLE);
        icon.setImageDrawable(ChannelUtils.getDrawable(context, R.drawable.dm_action_normal));
        setIconRotating(false);
    }

    /**
     * The background is not touched here; the one-time fade hides it when the fade ends.
     */
    public final void showSuccess() {
        doubleLineTips.setVisibility(VISIBLE);
        failLayout.setVisibility(GONE);
        icon.setImageDrawable(ChannelUtils.getDrawable(context, R.drawable.dm_action_normal));
        setIconRotating(true);

        if (!tipsFaded) {
            tipsFaded = true;
            playFadeOut();
        }
    }

    public StateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true adds the layout's children to this view, so the
        // findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.action_state_view_layout, this, true);
        this.context = context;

        icon = findViewById(com.meizu.datamigration.meizu.R.id.action_state_image);
        background = findViewById(R.id.action_background);
        valueText = findViewById(R.id.migration_base_header_value);
        scaleText = findViewById(R.id.migration_base_header_scale);
        tipsText = findViewById(R.id.migration_base_header_tips);

        doubleLineTips = findViewById(R.id.migration_base_header_double_line_tips);
        singleLineTips = findViewById(R.id.migration_base_header_single_line_tips);

        failLayout = findViewById(R.id.migration_base_header_fail_layout);
        tipsFaded = false;

        //默认使用数字字体
        TypefaceHelper.applyFontFromAsset(this.context, scaleText, "fonts/SFDIN-CondensedBold.otf");
        TypefaceHelper.applyFontFromAsset(this.context, valueText, "fonts/SFDIN-CondensedBold.otf");

        // getTextSize is in pixels, so the tips are capped at 48 px whatever size the layout set.
        if (tipsText.getTextSize() > 48) {
            tipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48);
        }
    }

    public void applyScaleFont() {
        TypefaceHelper.applyFontFromAsset(this.context, scaleText, "fonts/SFDIN-Bold.otf");
    }

    public void animateValue(final long from, final long to) {
        // An equal start and end returns at once, leaving the current text unchanged.
        final long difference = from - to;
        if (difference == 0) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(350);
        animator.setInterpolator(new CubicBezierInterpolator(0.01f, 0, 0.01f, 1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int position = (Integer)animation.getAnimatedValue();
                // The shown size starts at to and ends at from. With from 1000 and to 400, step 50
                // shows 400 + 50 * 600 / 100 = 700, and step 100 shows 1000. The long arithmetic
                // truncates.
                final FileUtils2.SizeInfo sizeInfo = FileUtils2.formatFileSizeFixed(to + position * difference / 100, true);
                valueText.setText(sizeInfo.value);
                scaleText.setText(sizeInfo.unit);
            }
        });
        animator.start();
    }

    public final void playFadeOut() {
        //效果核心代码：新建一个ScaleAnimation的Animation
        ScaleAnimation translateAnimation = new ScaleAnimation(1.0f, 0.67f, 1.0f, 0.67f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        translateAnimation .setRepeatCount(0); // 设置重复次数

        translateAnimation .setDuration(320);

        translateAnimation.setInterpolator(new PathInterpolator(0.33f,0,0.67f,1));

        AlphaAnimation alpha = new AlphaAnimation(1f,0);
        alpha.setRepeatCount(0);
        alpha.setDuration(320);

        // false lets each child keep its own interpolator instead of sharing one from the set.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(translateAnimation);
        set.addAnimation(alpha);

        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // View animations do not change the real visibility, so the background is hidden
                // once the fade ends to keep it from reappearing.
                background.setVisibility(GONE);
            }
        });

        //将Animation绑定到背景图上去
        background.startAnimation(set);
    }

    public final void setIconRotating(boolean rotating) {
        if(rotating) {
            // A rotation that has already started is left running, so repeated success calls do
            // not restart the spin.
            if(rotateAnimation != null && rotateAnimation.hasStarted()) {
                return;
            }

            //旋转动画
            rotateAnimation = new RotateAnimation(0.0f, 360.0f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            // One full turn every 7 seconds, repeating without end.
            rotateAnimation.setDuration(7000L);
            //匀速
            rotateAnimation.setInterpolator(new LinearInterpolator());

            icon.startAnimation(rotateAnimation);
        } else {
            icon.clearAnimation();
            // Cleared so the next call with true builds and starts a new rotation.
            rotateAnimation = null;
        }
    }

    public void setProcess(double process) {
        valueText.setText(FileUtils2.formatPercent(process));
        scaleText.setText("%");
    }

    public void setStatus(int status) {
        // Any value other than 1, 2 or 3 leaves the view unchanged.
        switch (status) {
        case 1:
            showNormal();
            break;
        case 2:
            showSuccess();
            break;
        case 3:
            showFailure();
            break;
        }
    }

    public void setTips(String tips) {
        // Routing follows the failure layout's visibility, so setStatus must come first for tips
        // to land in the visible field.
        if (failLayout.getVisibility() == VISIBLE) {
            singleLineTips.setText(tips);
        } else {
            tipsText.setText(tips);
        }
    }
}
