/*
 * Draws a button's label itself and, in state 1, animates two small dots to the right of the label
 * that slide and fade. setupAnimators pairs two infinite 1243 ms animators in one AnimatorSet. One
 * moves both dots from 0 to 20 px and invalidates; the other sets each dot paint's alpha through
 * computeDot1Alpha and computeDot2Alpha. setState starts or cancels the set, detaching from the
 * window cancels it, and reattaching restarts it while the state is still 1. A touch listener and
 * setEnabled switch circlePaint between its normal, pressed and disabled colors.
 */
package com.meizu.datamigration.backup.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.meizu.R;

import android.view.animation.PathInterpolator;

public class DotAnimButton extends AppCompatButton {
    public DotAnimButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public DotAnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Clears the skip-draw flag so onDraw runs for this custom rendering.
        setWillNotDraw(false);
        initPaints();
        setupAnimators();
    }

    public Context context;

    public Paint circlePaint;

    /**
     * This is the TextView's own paint, so size and color changes made through the button reach
     * drawButton.
     */
    public volatile Paint textPaint;
    public int textOffset = 0;
    public Paint dot1Paint;
    public Paint dot2Paint;
    public float dot1Offset;
    public float dot2Offset;

    /**
     * 0 draws the plain centered label, and 1 draws the shifted label plus animated dots; any
     * other value draws nothing.
     */
    public int state;
    public int textColor;
    public AnimatorSet animatorSet;

    public final void initPaints() {
        setGravity(Gravity.CENTER);
        textColor = getResources().getColor(R.color.white);
        circlePaint = new Paint();
        circlePaint.setShader(null);
        circlePaint.setAntiAlias(true);

        circlePaint.setColor(context.getResources().getColor(R.color.mz_theme_color_blue));
        circlePaint.setStyle(Paint.Style.FILL);
        textColor = getCurrentTextColor();
        textPaint = getPaint();
        textPaint.setColor(textColor);
        // The dot paints copy the text paint's current settings but are independent afterwards, so
        // their alpha can change without fading the label.
        dot1Paint = new Paint(textPaint);
        dot2Paint = new Paint(textPaint);
        setLayerType(View.LAYER_TYPE_SOFTWARE, textPaint);
        state = 0;
        setClickable(true);
        setEnabled(true);
        // touchListener has a field initializer, which Java runs right after super(), so it is
        // already set when the constructor reaches this call.
        setOnTouchListener(touchListener);
        invalidate();
    }

    public final void setupAnimators() {
        final ValueAnimator dotAnims1 = ValueAnimator.ofFloat(0, 20);
        dotAnims1.setInterpolator(new PathInterpolator(0.11f, 0, 0.12f, 1));
        dotAnims1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (float) animation.getAnimatedValue();
                dot1Offset = offset;
                dot2Offset = offset;
                invalidate();
            }
        });
        dotAnims1.setDuration(1243);
        dotAnims1.setRepeatMode(ValueAnimator.RESTART);
        dotAnims1.setRepeatCount(ValueAnimator.INFINITE);

        // This animator has the same 1243 ms period as the movement animator, so its value is a
        // position in the shared cycle. Its listener only changes alpha and relies on the other
        // animator's invalidate to redraw.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 1243).setDuration(1243);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) valueAnimator.getAnimatedValue();
                int alpha1 = computeDot1Alpha(value);
                int alpha2 = computeDot2Alpha(value);
                dot1Paint.setAlpha(alpha1);
                dot2Paint.setAlpha(alpha2);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The dots start hidden. Cancelling a running ValueAnimator also calls
                // onAnimationEnd, so leaving state 1 hides them again.
                dot1Paint.setAlpha(0);
                dot2Paint.setAlpha(0);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                dot1Paint.setAlpha(0);
                dot2Paint.setAlpha(0);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);

        animatorSet = new AnimatorSet();
        animatorSet.play(dotAnims1).with(valueAnimator);
    }

    // 第一个点在一个 1243ms 周期内的透明度
    public final int computeDot1Alpha(int value) {
        int alpha;
        // Alpha is 0 for 0–160, rises over 161–243 by 3.0723 per unit (255/83), stays at 255
        // through 1160 and falls to 0 by 1243; values outside 0–1243 give 255. Example: 201 gives
        // (201-160)*3.0723 = 125.96, cast to 125.
        if (0 > value || value > 160) {
            if (160 < value && value <= 243) {
                alpha = (int) ((value - 160) * 3.072289156626506);
            } else if (243 < value && value <= 1160) {
                alpha = 255;
            } else if (1160 < value && value <= 1243) {
                alpha = (int) ((value - 1243) * -3.072289156626506);
            } else {
                alpha = 255;
            }
        } else {
            alpha = 0;
        }
        return alpha;
    }

    // 第二个点在一个 1243ms 周期内的透明度
    public final int computeDot2Alpha(int value) {
        int alpha;
        // Alpha rises over 0–83 (83 gives 255), stays at 255 through 1000, fades over 1001–1083
        // and stays 0 up to 1243; out-of-range values give 255. Dot 2 therefore appears and
        // disappears 160 units before dot 1.
        if (0 > value || value > 83) {
            if (83 < value && value <= 1000) {
                alpha = 255;
            } else if (1000 < value && value <= 1083) {
                alpha = (int) ((value - 1083) * -3.072289156626506);
            } else if (1083 < value && value <= 1243) {
                alpha = 0;
            } else {
                alpha = 255;
            }
        } else {
            alpha = (int) (value * 3.072289156626506);
        }
        return alpha;
    }

    public final void drawButton(Canvas canvas) {
        // Centers the glyphs vertically. Ascent is negative, so subtracting the mean of descent
        // and ascent puts the baseline below mid-height; height/2 uses integer division.
        float y = canvas.getHeight() / 2 - (textPaint.descent() / 2 + textPaint.ascent() / 2);
        CharSequence text = getText();
        if (text == null) {
            text = "";
        }
        float textWidth = textPaint.measureText(text.toString());
        switch (state) {
            case 0: {
                canvas.drawText(text.toString(), (getMeasuredWidth() - textWidth) / 2.0f, y, textPaint);
                break;
            }
            case 1: {
                canvas.drawText(text.toString(), (getMeasuredWidth() - textWidth) / 2.0f + textOffset, y, textPaint);
                // Dots of radius 4 start 4 and 24 px past the label's right edge, and both slide
                // right by the shared 0–20 offset.
                canvas.drawCircle((getMeasuredWidth() + textWidth) / 2.0f + 4.0f + dot1Offset + textOffset, y, 4f, dot1Paint);
                canvas.drawCircle((getMeasuredWidth() + textWidth) / 2.0f + 24.0f + dot2Offset + textOffset, y, 4f, dot2Paint);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawButton(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching cancels the set, so a view that returns to a window in state 1 starts the set
        // again here.
        if (state == 1 && !animatorSet.isStarted()) {
            animatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        animatorSet.cancel();
        super.onDetachedFromWindow();
    }

    // 按下和抬起时切换圆形背景的颜色，不消费事件以保留点击响应
    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isClickable()) {
                return false;
            }
            textColor = getCurrentTextColor();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                circlePaint.setColor(context.getResources().getColor(R.color.mz_theme_color_blue_pressed));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                circlePaint.setColor(context.getResources().getColor(R.color.mz_theme_color_blue));
            }
            invalidate();
            // Returning false lets the button's normal touch handling still receive the event and
            // fire clicks.
            return false;
        }
    };

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textColor = getCurrentTextColor();
        if (enabled) {
            circlePaint.setColor(context.getResources().getColor(R.color.mz_theme_color_blue));
        } else {
            circlePaint.setColor(context.getResources().getColor(R.color.mz_theme_color_blue_disabled));
        }
    }

    public void setState(int newState) {
        // A call with the current state returns early and does not restart the set. Values other
        // than 0 and 1 change nothing but still trigger a redraw.
        if (state == newState) {
            return;
        }
        Logger2.log("DotAnimButton", "setState = " + state + newState);
        switch (newState) {
            case 1:
                state = newState;
                animatorSet.start();
                break;
            case 0:
                state = newState;
                animatorSet.cancel();
                break;
            default:
                break;
        }
        invalidate();
    }
}
