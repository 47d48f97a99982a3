/*
 * Draws a centred button label and, in state 1, two small circles after it that slide right and
 * fade in turn on a looping 1243 ms cycle. playBounce adds a one-off sideways shake to the label
 * and dots together. setState starts and cancels the looping set; attach and detach restart or
 * stop it. The animators update shared fields (dot offsets, dot paint alphas, bounceOffset) that
 * onDraw reads, and the offset animator's invalidate drives the redraws. A touch listener and
 * setEnabled recolour an accent paint for the pressed, released and disabled looks.
 */
package com.meizu.datamigration.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.appcompat.widget.AppCompatButton;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;

import interpolator.CubicBezierInterpolator;

public class DotAnimButton extends AppCompatButton {
    /**
     * Built on the first playBounce call and reused after that; null until then.
     */
    public AnimatorSet bounceAnimator;
    /**
     * Sideways shift in pixels added to the label and dots in state 1; the bounce moves it through
     * 0, 24, -17, 5, -6 and back to 0.
     */
    public int bounceOffset = 0;
    public Paint accentPaint;
    public Paint textPaint;
    /**
     * 0 draws the label alone and 1 adds the dots; setState accepts no other value.
     */
    public int state;
    /**
     * Both offsets get the same 0 to 20 px value from the looping offset animator, so the dots
     * slide together.
     */
    public float firstDotOffset;
    public float secondDotOffset;
    public Paint firstDotPaint;
    public Paint secondDotPaint;
    public AnimatorSet dotsAnimator;
    public int cachedTextColor;
    public Context context;

    /**
     * Always returns false, so the normal press and click handling still runs. It only switches
     * the accent colour to the pressed shade on ACTION_DOWN and back on ACTION_UP, and ignores
     * touches while the button is not clickable.
     */
    public View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!DotAnimButton.this.isClickable()) {
                return false;
            }

            DotAnimButton.this.cachedTextColor = DotAnimButton.this.getCurrentTextColor();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                accentPaint.setColor(DeviceUtil.getColor(context, R.color.mz_theme_color_blue_pressed));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                accentPaint.setColor(DeviceUtil.getColor(context, R.color.mz_theme_color_blue));
            }
            invalidate();
            return false;
        }
    };

    public DotAnimButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public DotAnimButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Keeps onDraw from being skipped, since everything visible comes from drawLabelAndDots.
        setWillNotDraw(false);
        initPaints();
        createFadeAnimator();
    }

    public final void initPaints() {
        setGravity(17);
        cachedTextColor = getResources().getColor(R.color.white);
        this.accentPaint = new Paint();
        accentPaint.setShader(null);
        accentPaint.setAntiAlias(true);
        accentPaint.setColor(DeviceUtil.getColor(context, R.color.mz_theme_color_blue));
        accentPaint.setStyle(Paint.Style.FILL);
        cachedTextColor = getCurrentTextColor();
        // textPaint is the view's own text paint, so setting its colour changes what the TextView
        // itself uses. The dot paints are copies that start with the same colour and antialiasing.
        textPaint = getPaint();
        textPaint.setColor(cachedTextColor);
        firstDotPaint = new Paint(textPaint);
        secondDotPaint = new Paint(textPaint);

        setLayerType(View.LAYER_TYPE_SOFTWARE, textPaint);

        // Starts in state 0, with the dots animator not yet running.
        state = 0;
        setClickable(true);
        setEnabled(true);
        setOnTouchListener(touchListener);

        invalidate();
    }

    // Alpha of the first dot over one 1243 ms animation cycle
    public final int computeFirstDotAlpha(int progress) {
        // Progress counts milliseconds into the cycle. The first dot is hidden for 0–160 ms, then
        // rises at 255/83 (about 3.072) per ms until 243, holds 255 until 1160, and falls to 0 at
        // 1243. For example, 200 gives (200 - 160) × 3.072 = 122.9, which truncates to 122.
        // Anything outside 0–1243 returns 255.
        if (progress >= 0 && progress <= 160) {
            return 0;
        } else if (160 < progress && progress <= 243) {
            return (int) ((double) (progress - 160) * 3.072289156626506);
        } else if (243 < progress && progress <= 1160) {
            return 255;
        } else if (1160 < progress && progress <= 1243) {
            return (int) ((double)(progress - 1243) * -3.072289156626506);
        } else {
            return  255;
        }
    }

    // Alpha of the second dot over one 1243 ms animation cycle
    public final int computeSecondDotAlpha(int progress) {
        // Runs 160 ms ahead of the first dot: it rises during 0–83, holds 255 until 1000, falls to
        // 0 by 1083 and stays hidden until 1243. For example, 1050 gives (1050 - 1083) × -3.072 =
        // 101.4, which truncates to 101. Out-of-range input returns 255.
        if (progress >= 0 && progress <= 83) {
            return (int) ((double) progress * 3.072289156626506);
        } else if (83 < progress && progress <= 1000) {
            return 255;
        } else if (1000 < progress && progress <= 1083) {
            return (int) ((double)(progress - 1083) * -3.072289156626506);
        } else if (1083 < progress && progress <= 1243) {
            return 0;
        } else {
            return  255;
        }
    }

    public final void createFadeAnimator() {
        // Slides both dots from 0 to 20 px each cycle. Its invalidate is the per-frame redraw for
        // both the position and the alpha changes, because the alpha listener below does not
        // invalidate.
        ValueAnimator fadeValueAnimator = ValueAnimator.ofFloat(0.0F, 20.0F);
        fadeValueAnimator.setInterpolator(CubicBezierInterpolator.create(0.11F, 0.0F, 0.12F, 1.0F));
        fadeValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float offset = (float) valueAnimator.getAnimatedValue();
                firstDotOffset = offset;
                secondDotOffset = offset;
                invalidate();
            }
        });
        fadeValueAnimator.setDuration(1243L);
        fadeValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        fadeValueAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Counts 0 to 1243 over the same 1243 ms and also repeats forever, so each value serves as
        // the millisecond position passed to both alpha functions.
        final ValueAnimator alphaValueAnimator = ValueAnimator.ofInt(0, 1243).setDuration(1243L);

        alphaValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int timeCount = (int) alphaValueAnimator.getAnimatedValue();
                int firstDotAlpha = computeFirstDotAlpha(timeCount);
                int secondDotAlpha = computeSecondDotAlpha(timeCount);
                firstDotPaint.setAlpha(firstDotAlpha);
                secondDotPaint.setAlpha(secondDotAlpha);
            }
        });
        alphaValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Both dots are transparent when the run starts and again when it ends, and a
                // cancel from setState(0) or detaching also ends it.
                firstDotPaint.setAlpha(0);
                secondDotPaint.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                firstDotPaint.setAlpha(0);
                secondDotPaint.setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        alphaValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        alphaValueAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // Both looping animators run as one set, so a single start or cancel controls them
        // together.
        dotsAnimator = new AnimatorSet();
        dotsAnimator.play(fadeValueAnimator).with(alphaValueAnimator);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawLabelAndDots(canvas);
    }

    public final void drawLabelAndDots(Canvas canvas) {
        // This baseline puts the text's vertical middle at the canvas middle. Ascent is negative
        // and descent positive, so with height 100, ascent -30 and descent 10 the baseline is 50 -
        // (-15 + 5) = 60.
        float centerY = canvas.getHeight() / 2 - (textPaint.ascent() / 2 + textPaint.descent() / 2);
        CharSequence charText = getText();
        String text = charText == null ? "" : charText.toString();
        float textWidth = textPaint.measureText(text);
        // state 0 draws only the label, state 1 adds the animated dots
        switch (state) {
            case 0:
                // Left edge that centres the measured label; a width of 300 and a text width of
                // 100 give x = 100.
                canvas.drawText(text, (getMeasuredWidth() - textWidth) / 2, centerY, textPaint);
                break;
            case 1:
                canvas.drawText(text, (getMeasuredWidth() - textWidth) / 2 + bounceOffset, centerY, textPaint);

                // (width + textWidth) / 2 is the label's right edge. The dots have radius 4 and
                // sit 4 and 24 px past that edge, plus the shared slide offset and bounceOffset so
                // they move with the label. With width 300 and text width 100, the first dot
                // starts at x = 204.
                canvas.drawCircle((getMeasuredWidth() + textWidth) / 2 + 4 + firstDotOffset + bounceOffset, centerY, 4, firstDotPaint);
                canvas.drawCircle((getMeasuredWidth() + textWidth) / 2 + 24 + secondDotOffset + bounceOffset, centerY, 4, secondDotPaint);
                break;
            default:
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.cachedTextColor = this.getCurrentTextColor();
        // When disabled, the accent paint takes the disabled background colour; when enabled, it
        // returns to theme blue.
        if (enabled) {
            accentPaint.setColor(DeviceUtil.getColor(context, R.color.mz_theme_color_blue));
        } else {
            accentPaint.setColor(DeviceUtil.getColor(context, R.color.wa_button_disabled_background));
        }
    }

    public void playBounce() {
        // The bounce set is built once and reused. A call while it is running does nothing, and a
        // later call plays it again from the start.
        if (this.bounceAnimator == null) {
            Interpolator easeInOut = CubicBezierInterpolator.create(0.33F, 0.0F, 0.66F, 1.0F);

            ValueAnimator bounce1 = ValueAnimator.ofInt(0, 24);
            bounce1.setInterpolator(easeInOut);
            bounce1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bounceOffset = ((int) valueAnimator.getAnimatedValue());
                }
            });
            bounce1.setDuration(128L);
            ValueAnimator bounce2 = ValueAnimator.ofInt(24, -17);
            bounce2.setInterpolator(easeInOut);
            bounce2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bounceOffset = ((int) valueAnimator.getAnimatedValue());
                }
            });
            bounce2.setStartDelay(128L);
            bounce2.setDuration(128L);
            ValueAnimator bounce3 = ValueAnimator.ofInt(-17, 5);
            bounce3.setInterpolator(easeInOut);
            bounce3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bounceOffset = ((int) valueAnimator.getAnimatedValue());
                }
            });
            bounce3.setStartDelay(256L);
            bounce3.setDuration(160L);
            ValueAnimator bounce4 = ValueAnimator.ofInt(5, -6);
            bounce4.setInterpolator(easeInOut);
            bounce4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bounceOffset = ((int) valueAnimator.getAnimatedValue());
                }
            });
            bounce4.setStartDelay(416L);
            bounce4.setDuration(160L);
            ValueAnimator bounce5 = ValueAnimator.ofInt(-6, 0);
            bounce5.setInterpolator(easeInOut);
            bounce5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bounceOffset = ((int) valueAnimator.getAnimatedValue());
                }
            });
            bounce5.setStartDelay(586L);
            bounce5.setDuration(176L);

            this.bounceAnimator = new AnimatorSet();
            // The set starts all five steps at once, but their start delays chain them: 0–128 ms
            // goes 0→24, 128–256 goes →-17, 256–416 goes →5, 416–576 goes →-6, and 586–762 settles
            // back at 0.
            this.bounceAnimator.play(bounce1).with(bounce2).with(bounce3).with(bounce4).with(bounce5);
        }

        if (!this.bounceAnimator.isRunning()) {
            this.bounceAnimator.start();
        }

    }

    public void setState(int state) {
        // Asking for the current state returns early, so a running animation is not restarted or
        // cancelled twice.
        if (this.state == state) {
            return;
        }
        // The old and new states print run together, for example "setState = 01" for 0 to 1.
        MigrationLog.logDebugTagged("DotAnimButton", String.format("setState = %s%s", this.state, state));
        // Only 1 and 0 change the state; any other value leaves the state and animation as they
        // are but still invalidates.
        switch (state) {
            case 1:
                this.state = state;
                dotsAnimator.start();
                break;
            case 0:
                this.state = state;
                dotsAnimator.cancel();
                break;
            default:
                break;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The state survives detaching, so a button still in state 1 resumes its dots when it is
        // attached again. The running check stops an active set from being restarted.
        if (state == 1 && !dotsAnimator.isRunning()) {
            dotsAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless loop while the view is off-window; cancelling also resets both dot
        // alphas to 0 through the end callback.
        dotsAnimator.cancel();
        super.onDetachedFromWindow();
    }

}
