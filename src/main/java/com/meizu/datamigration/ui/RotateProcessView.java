/*
 * Draws a circular progress indicator: a background bitmap, with a foreground bitmap shown only
 * inside a pie-shaped clip that starts at the top and sweeps clockwise by the current angle.
 * setProcess stores the angle and setShowProces turns the foreground on or off. Both call
 * invalidate, so onDraw rebuilds the clip path on the next frame.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.datamigration.R;

/**
 * Shows progress as a sweeping arc drawn over a background bitmap.
 */

public class RotateProcessView extends View {
    private Bitmap backgroundBitmap, foregroundBitmap;
    private Paint paint;
    private Path arcPath;
    private Context context;
    private int sweepAngle;
    // whether to show process.
    // if false, show background
    private boolean showProcess;

    public RotateProcessView(Context context) {
        this(context, null);
    }

    public RotateProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Both bitmaps are decoded once and later drawn unscaled from the top-left corner, while
        // the clip is computed from the view's own size.
        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.action_header_process_bg);
        foregroundBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.action_header_process_fg);
        paint = new Paint();
        paint.setColor(Color.RED);
        arcPath = new Path();
        showProcess = false;
    }

    /**
     * set process
     * @param process range from 0 to 100
     */
    public void setProcess(int process) {
        // Integer arithmetic truncates: 50 gives 180 degrees, and 33 gives 11880 / 100 = 118. The
        // value is used as given.
        sweepAngle = process * 360 / 100;
        invalidate();
    }

    private void buildSweepPath(int start, int sweep) {
        arcPath.reset();

        // Half the width is both the centre coordinate and the radius, while the arc below uses
        // the full width and height, so the straight edges meet the arc when the view is square.
        int width = getWidth() >> 1;
        arcPath.moveTo(width, width);
        // Angles run clockwise from the positive x axis because y grows downward; start 270 gives
        // cos 0 and sin -1, the point (width, 0) at top centre.
        arcPath.lineTo(
                (float) (width + width * Math.cos(start * Math.PI / 180)),
                (float) (width + width * Math.sin(start * Math.PI / 180)));
        arcPath.lineTo(
                (float) (width + width * Math.cos((start + sweep) * Math.PI / 180)),
                (float) (width + width * Math.sin(((start + sweep) * Math.PI / 180))));

        RectF oval = new RectF(0, 0, getWidth(), getHeight());
        // The arc forms its own contour, and close() joins its ends by a chord; together with the
        // lines from the centre it outlines the sector used as the clip.
        arcPath.addArc(oval, start, sweep);
        arcPath.close();
    }

    /**
     * if true, show process. else, show background.
     * @param isShow whether to show the process
     */
    public void setShowProces(boolean isShow) {
        showProcess = isShow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showProcess) {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
            // save/restore keeps the clip from affecting later drawing on this canvas.
            canvas.save();

            buildSweepPath(270, sweepAngle);
            canvas.clipPath(arcPath);
            canvas.drawBitmap(foregroundBitmap, 0, 0, null);
            canvas.restore();
        } else {
            canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        }
    }
}
