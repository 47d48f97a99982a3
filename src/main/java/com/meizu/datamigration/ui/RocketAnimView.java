/*
 * Draws a rocket bitmap that slides upward into or out of place, driven by a status code and a
 * progress value that the caller supplies. The bitmap is decoded in the first pre-draw pass and
 * freed on detach, and onAttachedToWindow registers for a new decode when it is missing. Status 1
 * brings the rocket up from one height below its spot, status 2 carries it up to one height above,
 * and any other status draws it still.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.meizu.datamigration.R;

public class RocketAnimView extends AppCompatImageView implements ViewTreeObserver.OnPreDrawListener{

  private Bitmap rocketBitmap;
  private float progress;
  /**
   * The default of 0 draws the rocket still.
   */
  private int rocketStatus;

  public RocketAnimView(Context context) {
    this(context, null);
  }

  public RocketAnimView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RocketAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  protected void init() {
    getViewTreeObserver().addOnPreDrawListener(this);
  }

  @Override
  public boolean onPreDraw() {
    rocketBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dm_rocket);
    getViewTreeObserver().removeOnPreDrawListener(this);
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();
    // At progress 0 the rocket sits one height below the origin, and at 1 exactly on it; with a
    // 120 px bitmap at progress 0.5 it is drawn at y 60.
    if(rocketStatus == 1) {
      canvas.translate(0, -progress * rocketBitmap.getHeight());
      canvas.drawBitmap(rocketBitmap, 0, rocketBitmap.getHeight(), null);
    }else if(rocketStatus == 2) {
      // Here progress 0 is the rest spot and 1 is a full height above it.
      canvas.translate(0, -progress * rocketBitmap.getHeight());
      canvas.drawBitmap(rocketBitmap, 0, 0, null);
    }else {
      canvas.drawBitmap(rocketBitmap, 0, 0, null);
    }
    canvas.restore();
  }

  public void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  public void setRocketStatus(int rocketStatus) {
    // There is no invalidate here, so the new status shows on the next redraw, such as the one
    // setProgress requests.
    this.rocketStatus = rocketStatus;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // After a detach the bitmap is null, so registering again brings a new decode; removing first
    // keeps a single registration.
    if(rocketBitmap == null){
      getViewTreeObserver().removeOnPreDrawListener(this);
      getViewTreeObserver().addOnPreDrawListener(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if(rocketBitmap!=null){
      rocketBitmap.recycle();
      rocketBitmap = null;
    }
  }
}
