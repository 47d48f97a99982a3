/*
 * Draws an endlessly scrolling background. Two stacked copies of one bitmap shift down by progress
 * times the bitmap height, so when progress wraps from 1 back to 0 the picture lines up without a
 * jump. startScroll drives progress linearly once per second, repeating forever. The bitmap is
 * recycled and cleared on detach.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.meizu.datamigration.R;

public class RecoverBackgroundAnimView extends AppCompatImageView implements ViewTreeObserver.OnPreDrawListener {

  private Bitmap background;
  /**
   * Scroll offset as a fraction of one bitmap height, from 0 to 1.
   */
  private float progress;

  public RecoverBackgroundAnimView(Context context) {
    this(context, null);
  }

  public RecoverBackgroundAnimView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RecoverBackgroundAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  protected void init() {
    getViewTreeObserver().addOnPreDrawListener(this);
  }

  @Override
  public boolean onPreDraw() {
    background = BitmapFactory.decodeResource(getResources(), R.drawable.dm_recover_background);
    getViewTreeObserver().removeOnPreDrawListener(this);
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Covers draws that come after a detach has cleared the bitmap.
    if (background == null) {
      background = BitmapFactory.decodeResource(getResources(), R.drawable.dm_recover_background);
    }
    canvas.save();
    // For a 400 px bitmap at progress 0.25, the first copy spans 100 to 500 and the second spans
    // -300 to 100, so there is no gap.
    canvas.translate(0, progress * background.getHeight());
    canvas.drawBitmap(background, 0, 0, null);
    canvas.drawBitmap(background, 0, -background.getHeight(), null);
    canvas.restore();
  }

  public void startScroll() {
    Animation entry = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        progress = interpolatedTime;
        invalidate();
      }
    };
    entry.setDuration(1000);
    entry.setRepeatCount(Animation.INFINITE);
    // Linear timing keeps the scroll speed constant across the wrap.
    entry.setInterpolator(new LinearInterpolator());
    startAnimation(entry);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if(background!=null){
      background.recycle();
      // Clearing the field makes onDraw decode a new bitmap rather than draw the recycled one.
      background = null;
    }
  }
}
