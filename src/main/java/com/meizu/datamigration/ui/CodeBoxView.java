/*
 * Paints a row of four translucent rounded boxes. Sizes, spacing, corner radius and colour are
 * read once from resources in the constructor and reused by every draw. The Paint and the RectF
 * are fields, so onDraw allocates nothing.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.ChannelUtils;

public class CodeBoxView extends View {
  public int lineColor;
  public int lineWidth;
  public int boxPitch;
  public int boxWidth;
  public int boxHeight;
  public int boxCorners;
  public Paint boxPaint;
  public Drawable boxBackground;
  public RectF boxRect = new RectF();

  public CodeBoxView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CodeBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    lineColor = ChannelUtils.getColor(context, R.color.migration_sender_code_box);
    lineWidth = context.getResources().getDimensionPixelOffset(R.dimen
        .migration_sender_code_box_line_width);
    // Adding lineWidth makes up for the stroke, which reaches half a line width outside each
    // rectangle. The visible gap between neighbours therefore equals the configured spacing.
    boxPitch = context.getResources().getDimensionPixelOffset(R.dimen
        .migration_sender_code_box_space) + lineWidth;
    boxWidth = context.getResources().getDimensionPixelOffset(R.dimen
        .migration_sender_code_box_width);
    boxHeight = context.getResources().getDimensionPixelOffset(R.dimen
        .migration_sender_code_box_height);
    boxCorners = context.getResources().getDimensionPixelOffset(R.dimen
        .migration_sender_code_box_corners);
    boxBackground = ChannelUtils.getDrawable(context, R.drawable
        .migration_sender_code_box);
    boxPaint = new Paint();
    //设置画笔的颜色
    boxPaint.setColor(lineColor);
    //设置画笔的粗细
    boxPaint.setStrokeWidth(lineWidth);

    boxPaint.setAntiAlias(true);
    boxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    // Alpha 65 out of 255 replaces the alpha that setColor took from lineColor, so the boxes draw
    // at about a quarter opacity. It has to come after setColor, which would otherwise reset it.
    int alpha = 65;
    boxPaint.setAlpha(alpha);
  }

  // Draws four rounded boxes side by side, separated by boxPitch.
  @Override
  public void onDraw(Canvas canvas) {
    // Each box is a quarter of boxWidth minus one pitch, and the first starts half a pitch in,
    // which centres the row within boxWidth. With boxWidth 400 and pitch 20, w is 80 and the boxes
    // span 10–90, 110–190, 210–290 and 310–390, leaving 10 on the right as on the left.
    int w = boxWidth / 4 - boxPitch;
    int l = boxPitch / 2;
    for (int i = 0; i < 4; i++) {
      boxRect.left = l;
      boxRect.top = 0;
      boxRect.right = l + w;
      boxRect.bottom = boxHeight;
      canvas.drawRoundRect(boxRect, boxCorners, boxCorners, boxPaint);
      l = l + w + boxPitch;
    }
  }
}
