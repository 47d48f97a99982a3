/*
 * Draws a circular status indicator: a dashed inner circle always, and around it either a solid
 * ring or rotating gradient arcs chosen by status, with two centered text views for a message and
 * a percentage. initPaints sets up the paints and adds the text views once at construction.
 * onSizeChanged derives the center, arc bounds and sweep gradient from the current size.
 * dispatchDraw paints the rings before the children so the text lies on top. setProgress and
 * setMsg fill and show their text view, while setStatus only stores a value for the next draw.
 */
package com.meizu.datamigration.backup.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.meizu.R;

public class TopView extends FrameLayout {

    /**
     * Static, so all instances share it and each new TopView overwrites it during initPaints.
     */
    public static int[] gradientColors;
    /**
     * Stops for the four gradient colors: start to end over the first half, end held until 0.51,
     * then back to start.
     */
    public float[] gradientPositions;

    /**
     * Rotation offset in degrees read by the arc-drawing case of dispatchDraw; setProgress does
     * not change it.
     */
    public float progress = 0L;
    public String progressText = "0";
    public Paint dashPaint;
    public Paint arcPaint;
    public SweepGradient sweepGradient;
    public float centerX;
    public float centerY;
    public RectF arcBounds;
    /**
     * Selects what dispatchDraw paints around the dashed circle: 1 and 2 draw a full ring in a
     * fixed color, 3 draws the rotating gradient arcs, any other value only the dashed circle.
     */
    public int status;
    public Matrix rotationMatrix;
    public TextView progressView;
    public TextView msgView;

    public TopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        dashPaint = new Paint();
        arcPaint = new Paint();
        initPaints(context);
    }

    /**
     * Converts dp to pixels and adds half a pixel away from zero so an int cast rounds to nearest;
     * for example, 1.33 dp at density 3 gives 3.99 + 0.5 = 4.49, cast to 4.
     */
    public final float dpToPx(float dp) {
        return (dp >= 0 ? +0.5f : -0.5f) + dp *
                getContext().getResources().getDisplayMetrics().density;
    }

    public final void initPaints(Context context) {
        rotationMatrix = new Matrix();
        gradientColors = new int[]{
                context.getResources().getColor(R.color.start),
                context.getResources().getColor(R.color.end),
                context.getResources().getColor(R.color.end),
                context.getResources().getColor(R.color.start)
        };
        // When SimCardUtils.isPolestar() is true the palette is replaced, keeping the same start,
        // end, end, start pattern.
        if (SimCardUtils.isPolestar()) {
            gradientColors = new int[]{
                    context.getResources().getColor(R.color.fd_sys_color_primary_polestar),
                    context.getResources().getColor(R.color.PoleStar_9),
                    context.getResources().getColor(R.color.PoleStar_9),
                    context.getResources().getColor(R.color.fd_sys_color_primary_polestar)
            };
        }
        gradientPositions = new float[]{ 0f, 0.5f, 0.51f, 1f };


        // The message view is added before the progress view, so in this FrameLayout the progress
        // text is drawn over the message where they overlap.
        initMsgView();
        initProgressView();

        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(dpToPx(12));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(dpToPx(1.33f));
        // Intervals are in pixels, not dp: 5 on, 12 off, starting 1 pixel into the pattern.
        DashPathEffect dash = new DashPathEffect(new float[]{5, 12}, 1);
        dashPaint.setPathEffect(dash);
        dashPaint.setColor(getContext().getResources().getColor(R.color.black_10));
    }

    public final void initMsgView() {
        msgView = new TextView(getContext());

        // Fixed width of 100 dp, centered in the frame, so long messages are held to that width.
        LayoutParams msgLayoutParams = new LayoutParams((int) dpToPx(100), LayoutParams.WRAP_CONTENT);
        msgLayoutParams.gravity = Gravity.CENTER;

        msgView.setLayoutParams(msgLayoutParams);
        msgView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        msgView.setTextSize(16);

        Typeface tf = Typeface.create("SFDIN-medium", Typeface.NORMAL);
        msgView.setTypeface(tf);
        msgView.setTextColor(getResources().getColor(R.color.black_90));
        msgView.setVisibility(View.INVISIBLE);

        msgView.setIncludeFontPadding(false);
        msgView.setPadding(0, 0, 0, 0);

        // From Android O the message shrinks from 16 sp down to 12 sp in 1 sp steps to fit; older
        // versions keep the fixed 16 sp size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            msgView.setAutoSizeTextTypeUniformWithConfiguration(12, 16, 1,
                    TypedValue.COMPLEX_UNIT_SP);
        }
        addView(msgView);
    }

    public final void initProgressView() {
        progressView = new TextView(getContext());

        LayoutParams progressLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLayoutParams.gravity = Gravity.CENTER;
        progressView.setLayoutParams(progressLayoutParams);
        progressView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        // Stays hidden until setProgress gives it text.
        progressView.setVisibility(View.INVISIBLE);

        addView(progressView);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The dashed circle is drawn in every status before the ring, and super.dispatchDraw runs
        // last so the children appear above both.
        canvas.drawCircle(centerX, centerY, dpToPx(67.785f), dashPaint);
        switch (status) {
            case 2:
                arcPaint.setShader(null);
                arcPaint.setColor(getContext().getResources().getColor(
                        R.color.top_cycle_failded_background));
                canvas.drawCircle(centerX, centerY, dpToPx(81), arcPaint);
                break;
            case 1:
                arcPaint.setShader(null);
                arcPaint.setColor(getContext().getResources().getColor(
                        R.color.top_cycle_success_background));
                if (SimCardUtils.isPolestar()) {
                    arcPaint.setColor(getContext().getResources().getColor(
                            R.color.fd_sys_color_primary_polestar));
                }
                canvas.drawCircle(centerX, centerY, dpToPx(81), arcPaint);
                break;
            case 3:
                // The gradient turns with the arcs so its colors stay fixed relative to them.
                // Example: progress 0 gives start -45, so the first arc covers -45 to 135 degrees,
                // its copy under the 180-degree canvas rotation covers 135 to 315 with the same
                // coloring, and the last 45-degree arc covers 90 to 135. Needs sweepGradient and
                // arcBounds from onSizeChanged.
                rotationMatrix.setRotate((progress + -45) % 360, centerX, centerY);
                sweepGradient.setLocalMatrix(rotationMatrix);
                arcPaint.setShader(sweepGradient);
                canvas.drawArc(arcBounds,
                        (progress + -45) % 360, 180,
                        false, arcPaint);

                // save and restore confine the 180-degree rotation to the second arc.
                canvas.save();
                canvas.rotate(180, centerX, centerY);
                canvas.drawArc(arcBounds,
                        (progress + -45) % 360, 180,
                        false, arcPaint);
                canvas.restore();

                canvas.drawArc(arcBounds,
                        (progress + 90) % 360, 45,
                        false, arcPaint);
                break;
            default:
                break;
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Returns the last value given to setProgress as plain digits, or "0" before any call.
     */
    public String getProgress() {
        return progressText;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int availableWidth = getWidth() - paddingLeft - paddingRight;
        int availableHeight = getHeight() - paddingBottom - paddingTop;

        // Calculate the center coordinates
        centerX = paddingLeft + availableWidth / 2;
        // Both halves are integer divisions before widening to float, so an odd size rounds down;
        // e.g. width 301 with no padding gives centerX 150.
        centerY = paddingTop + availableHeight / 2;

        // Rebuilt on each size change because the sweep center depends on the view's size; the
        // stops pair with gradientColors one to one.
        sweepGradient = new SweepGradient(centerX, centerY, gradientColors, gradientPositions);

        // The arcs use the whole padded area as their oval, so each stroke is centered on that
        // edge.
        arcBounds = new RectF(
                paddingLeft,
                paddingTop,
                getWidth() - paddingRight,
                getHeight() - paddingBottom);
    }

    /**
     * Shows the message text; nothing in this view hides it again afterward.
     */
    public void setMsg(String msg) {
        msgView.setText(msg);
        msgView.setVisibility(View.VISIBLE);
    }

    public void setProgress(int progress) {
        SpannableString spannableString;
        // The percent sign goes after the number in left-to-right layouts and before it otherwise,
        // each part styled by its own span. For 45 in LTR the text is "45%": the number span
        // covers 0 to 3 and the percent span 2 to 3.
        if (getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
            spannableString = new SpannableString(progress + "%");
            TextAppearanceSpan largeNumSpan = new TextAppearanceSpan(getContext(),
                    R.style.top_view_progress_num_font);
            spannableString.setSpan(largeNumSpan,
                    0, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextAppearanceSpan smallPercentSpan = new TextAppearanceSpan(getContext(),
                    R.style.top_view_progress_percent_font);
            spannableString.setSpan(smallPercentSpan,
                    spannableString.length()-1, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString("%" + progress);
            TextAppearanceSpan percentSpan = new TextAppearanceSpan(getContext(),
                    R.style.top_view_progress_percent_font);
            spannableString.setSpan(percentSpan,
                    0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextAppearanceSpan largeNumSpan = new TextAppearanceSpan(getContext(),
                    R.style.top_view_progress_num_font);
            spannableString.setSpan(largeNumSpan,
                    1, spannableString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Stores the digits alone, without the sign, for getProgress; the float field progress,
        // hidden here by the parameter, is left as it is.
        progressText = String.valueOf(progress);
        progressView.setText(spannableString);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the status only; nothing here requests a redraw, so it takes effect on the next
     * dispatchDraw.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
