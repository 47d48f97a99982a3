/*
 * Draws text in one of two ways. In state 0 it is laid out and centred with StaticLayout. In state
 * 1 it is drawn by hand, with two small circles after it that slide right and fade in turn on a
 * looping 1243 ms cycle. In state 1, text longer than 36 characters that contains a space is split
 * at its last space into two lines, and the dots follow the second line. setState starts and
 * cancels the animator set, whose listeners write the dot offsets and paint alphas that onDraw
 * reads.
 */
package com.meizu.datamigration.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import interpolator.CubicBezierInterpolator;

public class DotAnimTextView extends AppCompatTextView {
    /**
     * 0 lays the text out normally and 1 draws it by hand with the dots; setState accepts no other
     * value.
     */
    public int state;
    public float firstDotOffset;
    public float secondDotOffset;
    public Paint firstDotPaint;
    public Paint secondDotPaint;
    /**
     * Holds both the offset and the alpha animators, which loop until setState(0) cancels the set.
     */
    public AnimatorSet fadeAnimator;

    /**
     * Sideways shift added to the text and dots in state 1; it starts at 0 and this class never
     * changes it.
     */
    public int horizontalOffset = 0;

    public DotAnimTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotAnimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        initPaints();
        createFadeAnimator();
    }

    public final void initPaints() {
        // The dots take the text colour only once, here. The text itself gets its current colour
        // again on every draw, but the dots do not.
        int textColor = this.getPaint().getColor();
        firstDotPaint = new Paint();
        firstDotPaint.setAntiAlias(true);
        firstDotPaint.setColor(textColor);
        firstDotPaint.setTextSize(getResources().getDimension(R.dimen.mz_text_size_medium));
        secondDotPaint = new Paint();
        secondDotPaint.setAntiAlias(true);
        secondDotPaint.setColor(textColor);
        secondDotPaint.setTextSize(getResources().getDimension(R.dimen.mz_text_size_medium));

        state = 0;
        invalidate();
    }

    // Alpha of the first dot over one 1243 ms animation cycle
    public final int computeFirstDotAlpha(int progress) {
        // Hidden for 0–160 ms, rises by 255/83 per ms until 243, holds 255 until 1160, and falls
        // to 0 at 1243. Anything outside 0–1243 gives 255.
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
        // Leads the first dot by 160 ms: it rises over 0–83, holds until 1000, falls by 1083 and
        // stays hidden until 1243. For example, 40 gives 40 × 3.072 = 122.9, which truncates to
        // 122.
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
        // Both dots share this 0 to 20 px slide. Its invalidate is the per-frame redraw, because
        // the alpha listener does not invalidate.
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

        // Counts 0 to 1243 in step with the offset animator, and each value is used as the
        // millisecond position in the alpha functions.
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
                // The dots are transparent at the start and again at the end, and a cancel from
                // setState(0) also triggers the end.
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

        fadeAnimator = new AnimatorSet();
        fadeAnimator.play(fadeValueAnimator).with(alphaValueAnimator);
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawTextAndDots(canvas);
    }

    public final void drawTextAndDots(Canvas canvas) {
        Paint textPaint = this.getPaint();
        // Sets the current text colour again on every draw, before the text is measured and drawn.
        textPaint.setColor(this.getCurrentTextColor());
        // Baseline that centres a single line; split text is placed 32 px above and 28 px below
        // it.
        float centerY = canvas.getHeight() / 2 - (textPaint.ascent() / 2 + textPaint.descent() / 2);
        CharSequence charText = getText();
        float textWidth = 0.0F;
        String firstLineText = null, secondLineText = null;
        String text = "";
        if (charText != null) {
            text = charText.toString();
            // Long text is split into two lines at the last space
            if (charText.length() > 36 && text.lastIndexOf(" ") >= 0) {
                secondLineText = text.substring(text.lastIndexOf(" "));
                firstLineText = text.substring(0, text.lastIndexOf(" "));
                textWidth = textPaint.measureText(secondLineText);
            } else {
                textWidth = textPaint.measureText(text);
            }
        }
        // state 0 draws only the text, state 1 adds the animated dots
        switch (state) {
            case 0:
                TextPaint text2Paint = new TextPaint(textPaint);
                // StaticLayout wraps and centres the text across the canvas width, drawing from
                // the top; the split lines and centerY are not used in this branch.
                StaticLayout staticLayout = new StaticLayout(text, text2Paint, canvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
                staticLayout.draw(canvas);
                break;
            case 1:
                if (firstLineText != null) {
                    // Each line is centred on its own measured width. The dots use the second
                    // line's width, so they sit 4 and 24 px past its right edge, plus the slide
                    // offset.
                    canvas.drawText(firstLineText, (getMeasuredWidth() - textPaint.measureText(firstLineText)) / 2 + horizontalOffset, centerY - 32, textPaint);
                    canvas.drawText(secondLineText, (getMeasuredWidth() - textWidth) / 2 + horizontalOffset, centerY + 28, textPaint);

                    canvas.drawCircle((getMeasuredWidth() + textWidth) / 2 + 4 + firstDotOffset + horizontalOffset, centerY + 28, 4, firstDotPaint);
                    canvas.drawCircle((getMeasuredWidth() + textWidth) / 2 + 24 + secondDotOffset + horizontalOffset, centerY + 28, 4, secondDotPaint);
                } else {
                    canvas.drawText(text, (getMeasuredWidth() - textWidth) / 2 + horizontalOffset, centerY, textPaint);

                    canvas.drawCircle((getMeasuredWidth() + textWidth) / 2 + 4 + firstDotOffset + horizontalOffset, centerY, 4, firstDotPaint);
                    canvas.drawCircle((getMeasuredWidth() + textWidth) / 2 + 24 + secondDotOffset + horizontalOffset, centerY, 4, secondDotPaint);
                }
                break;
            default:
        }
    }

    /**
     * Asking for the current state returns early; only 0 and 1 change the state, starting or
     * cancelling the set.
     */
    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        // The old and new states print run together, for example "setState = 10" for 1 to 0.
        MigrationLog.logDebugTagged("DotAnimButton", String.format("setState = %s%s", this.state, state));
        switch (state) {
            case 1:
                this.state = state;
                fadeAnimator.start();
                break;
            case 0:
                this.state = state;
                fadeAnimator.cancel();
                break;
            default:
                break;
        }
        invalidate();
    }
}
