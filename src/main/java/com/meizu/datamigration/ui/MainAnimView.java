/*
 * Draws a layered illustration from seventeen decoded bitmaps and animates it in two stages. The
 * bitmaps and their density-scaled Layer positions are built in the first pre-draw pass.
 * startEntryAnimation drives progress from 0 to 1 over 800 ms, which slides, clips and raises the
 * static layers. When the entry ends, an endlessly repeating 1800 ms loop drives phase from 1 down
 * to 0 for the arrow and the two circles, which stay hidden while the entry runs. Detaching
 * recycles the bitmaps, and reattaching registers for a fresh decode.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.meizu.datamigration.R;

public class MainAnimView extends View implements ViewTreeObserver.OnPreDrawListener {

  private Bitmap[] bitmaps;
  /**
   * Entry value that runs from 0 to 1 once; each draw helper maps it to its own slide, clip or
   * rise.
   */
  private float progress;
  /**
   * Loop value that falls from 1 to 0 in every cycle; only the arrow and circle helpers read it.
   */
  private float phase;
  /**
   * True while the entry runs, which keeps the phase-driven arrow and circles off screen until the
   * loop starts.
   */
  private boolean animating;

  private RectF rect;
  private Path clipPath;

  private Paint paint;
  private float density;

  private Layer phoneFront;
  private Layer phoneBack;
  private Layer imageOne;
  private Layer imageTwo;
  private Layer imageThree;
  private Layer imageFour;
  private Layer imageFive;
  private Layer packageLayer;
  private Layer folderOne;
  private Layer folderTwo;
  private Layer docOne;
  private Layer docTwo;
  private Layer docThree;
  private Layer docFour;
  private Layer msgLayer;
  private Layer arrowLine;
  private Layer circleOne;
  private Layer circleTwo;

  public MainAnimView(Context context) {
    this(context, null);
  }

  public MainAnimView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MainAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  protected void init() {
    getViewTreeObserver().addOnPreDrawListener(this);
  }

  @Override
  public boolean onPreDraw() {
    // Decoding happens once per attach, because the listener removes itself at the end of this
    // method.
    bitmaps = new Bitmap[17];
    bitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_phone1);
    bitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_phone2);
    bitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_image1);
    bitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_image2);
    bitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_image3);
    bitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_image4);
    bitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_image5);
    bitmaps[7] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_package);
    bitmaps[8] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_msg);
    bitmaps[9] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_folder1);
    bitmaps[10] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_folder2);
    bitmaps[11] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_doc1);
    bitmaps[12] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_doc2);
    bitmaps[13] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_doc3);
    bitmaps[14] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_arrow_line);
    bitmaps[15] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_circle1);
    bitmaps[16] = BitmapFactory.decodeResource(getResources(), R.drawable.dm_main_circle2);

    // density must be set before any Layer is built, because the Layer constructor multiplies
    // every coordinate by it.
    density = getResources().getDisplayMetrics().density;
    // A four-argument layer takes offsetY as a third of offsetX, so at progress 1 drawLayer moves
    // phoneFront 58 dp left and about 19.3 dp down.
    phoneFront = new Layer(bitmaps[0], 60, 25, -58);
    phoneBack = new Layer(bitmaps[1], 68, 20, 59);
    imageOne = new Layer(bitmaps[2], 69, 79, -20);
    imageTwo = new Layer(bitmaps[3], 75, 79, -5);
    imageThree = new Layer(bitmaps[4], 74, 74, 9);
    imageFour = new Layer(bitmaps[5], 67, 38, 20);
    imageFive = new Layer(bitmaps[6], 72, 62, 52);
    packageLayer = new Layer(bitmaps[7], 64, 173);
    msgLayer = new Layer(bitmaps[8], 153, 178, 12);
    folderOne = new Layer(bitmaps[9], 141, 158);
    folderTwo = new Layer(bitmaps[10], 141, 165);
    docOne = new Layer(bitmaps[11], 144, 158);
    docTwo = new Layer(bitmaps[12], 148, 156);
    docThree = new Layer(bitmaps[13], 152, 150);
    // docFour reuses the docThree bitmap at a different position.
    docFour = new Layer(bitmaps[13], 156, 148);
    // The arrow gets explicit offsets of 203 dp and 66 dp, which drawFlying scales by phase.
    arrowLine = new Layer(bitmaps[14], 158, 68, 203, 66);
    circleOne = new Layer(bitmaps[15], 152.5F, 102);
    circleTwo = new Layer(bitmaps[16], 150, 98);

    paint = new Paint();
    paint.setAntiAlias(true);
    rect = new RectF();

    clipPath = new Path();
    // The corner coordinates are scaled by density, but the 10 px corner radii are not.
    clipPath.addRoundRect(density*58, density*102, density*155, density*140, 10, 10, Path.Direction.CW);

    // Returning true lets the current frame go ahead.
    getViewTreeObserver().removeOnPreDrawListener(this);
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawLayer(canvas, phoneBack);
    drawLayer(canvas, imageFive);
    drawLayer(canvas, imageFour);
    drawLayer(canvas, imageThree);
    drawLayer(canvas, imageTwo);
    drawLayer(canvas, imageOne);
    drawLayer(canvas, phoneFront);
    drawLayer(canvas, packageLayer);
    drawExpanding(canvas, folderOne);
    drawRising(canvas, docFour, 4);
    drawRising(canvas, docThree, 3);
    drawRising(canvas, docTwo, 2);
    drawRising(canvas, docOne, 1);
    drawRevealing(canvas, folderTwo);
    drawLayer(canvas, msgLayer);
    if (!animating){
      drawFlying(canvas, arrowLine);
      drawPulseScale(canvas, circleOne);
      drawPulseFade(canvas, circleTwo);
    }
  }

  private void drawLayer(Canvas canvas, Layer layer) {
    canvas.save();
    // At progress 0 the layer sits at (x, y); at 1 it is shifted by offsetX across and by offsetY
    // with its sign flipped.
    canvas.translate(progress * layer.offsetX, -progress * layer.offsetY);
    canvas.drawBitmap(layer.bitmap, layer.x, layer.y, null);
    canvas.restore();
  }

  /**
   * At progress 0 the bitmap is shifted left by half its width and down by a sixth of it, so only
   * the part overlapping its own bounds shows; at 1 the shift is zero.
   */
  private void drawExpanding(Canvas canvas, Layer layer) {
    canvas.save();
    rect.set(layer.x, layer.y, layer.x + layer.bitmap.getWidth(), layer.y + layer.bitmap.getHeight());
    canvas.clipRect(rect);
    float translate = (progress - 1) * layer.bitmap.getWidth() / 2;
    canvas.translate(translate, -translate/3);
    canvas.drawBitmap(layer.bitmap, layer.x, layer.y, null);
    canvas.restore();
  }

  private void drawRevealing(Canvas canvas, Layer layer) {
    canvas.save();
    // getWidth()/2 is integer division. For a 90 px bitmap the right edge goes from x+43 at
    // progress 0 to x+88 at progress 1, so the left half shows at once and the right half is
    // uncovered.
    float right = layer.x + layer.bitmap.getWidth()/2 + layer.bitmap.getWidth()/2 * progress - 2;
    rect.set(layer.x, layer.y, right, layer.y + layer.bitmap.getHeight());
    canvas.clipRect(rect);
    canvas.drawBitmap(layer.bitmap, layer.x, layer.y, null);
    canvas.restore();
  }

  private void drawRising(Canvas canvas, Layer layer, int order) {
    canvas.save();
    float bottom = layer.y + layer.bitmap.getHeight();
    if (order == 1) {
      // The front document is clipped to its top two-thirds, using integer math on the height.
      bottom = layer.y + layer.bitmap.getHeight() * 2/3;
    }
    rect.set(layer.x, layer.y, layer.x + layer.bitmap.getWidth(), bottom);
    canvas.clipRect(rect);

    // Motion starts at progress order*0.12 and lasts 1/(2*(5-order)). Order 1 runs from 0.12 to
    // about 0.245, and order 4 from 0.48 to 0.98. Before the start, the clamp holds the bitmap a
    // full height down, outside the clip.
    float translate = 1 - (progress - order * 0.12f) * 2 * (5 - order);
    if (translate > 1) translate = 1;
    if (translate < 0) translate = 0;
    canvas.translate(0, translate * layer.bitmap.getHeight());
    canvas.drawBitmap(layer.bitmap, layer.x, layer.y, null);
    canvas.restore();
  }

  private void drawFlying(Canvas canvas, Layer layer) {
    canvas.save();
    canvas.clipPath(clipPath);
    // The arrow moves from (-offsetX, +offsetY) at phase 1 to its rest spot at phase 0, visible
    // only inside the rounded rectangle.
    canvas.translate(-phase * layer.offsetX, phase * layer.offsetY);
    canvas.drawBitmap(layer.bitmap, layer.x, layer.y, paint);
    canvas.restore();
  }

  private void drawPulseScale(Canvas canvas, Layer layer) {
    // The circle is not drawn while phase is above 0.6.
    if (phase > 0.6f) {
      return;
    }
    canvas.save();
    float scale;
    float pivotX = layer.x + layer.bitmap.getWidth()/2;
    float pivotY = layer.y + layer.bitmap.getHeight()/2;
    // As phase falls, the scale grows from 0 at 0.6 to 1 at 0.35 and stays clamped at 1. Below
    // 0.05 it shrinks through phase*20 to 0.
    if (phase <= 0.05f) {
      scale = phase * 20;
    } else {
      scale = (0.6f-phase) * 4;
    }
    if (scale > 1) scale = 1;
    canvas.scale(scale, scale, pivotX, pivotY);
    canvas.drawBitmap(layer.bitmap, layer.x, layer.y, paint);
    canvas.restore();
  }

  private void drawPulseFade(Canvas canvas, Layer layer) {
    if (phase > 0.6f) {
      return;
    }
    canvas.save();
    // The scale stays 0, so nothing shows, when phase is at or below 0.1 or from 0.3 to 0.4.
    float scale = 0;
    float pivotX = layer.x + layer.bitmap.getWidth()/2;
    float pivotY = layer.y + layer.bitmap.getHeight()/2;
    if (phase > 0.4f) {
      // Each burst starts at half size and grows 3 per unit of falling phase, from 0.5 at 0.6 and
      // from 0.5 at 0.3, and is clamped to 1 near 0.4 and 0.1.
      scale = (0.6f-phase) * 3 + 0.5f;
    } else if (phase > 0.1f && phase < 0.3f) {
      scale = (0.3f-phase) * 3 + 0.5f;
    }
    if (scale > 1) scale = 1;
    canvas.scale(scale, scale, pivotX, pivotY);
    canvas.drawBitmap(layer.bitmap, layer.x, layer.y, paint);
    canvas.restore();
  }

  /**
   * Both setters invalidate, so the next onDraw reads the new value.
   */
  private void setProgress(float progress) {
    this.progress = progress;
    invalidate();
  }

  private void setPhase(float phase) {
    this.phase = phase;
    invalidate();
  }

  public void startEntryAnimation() {
    Animation entry = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        setProgress(interpolatedTime);
      }
    };
    entry.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        animating = true;
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // animating is cleared before the loop starts so the loop frames draw the arrow and
        // circles; starting the loop replaces this animation on the view.
        animating = false;
        animation.cancel();
        startLoopAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    entry.setDuration(800);
    startAnimation(entry);
  }

  private void startLoopAnimation() {
    Animation loop = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Inverting the time makes phase run from 1 down to 0 in each cycle.
        float progress = 1 - interpolatedTime;
        setPhase(progress);
      }
    };
    loop.setDuration(1800);
    loop.setRepeatCount(Animation.INFINITE);
    startAnimation(loop);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Removing before adding keeps a single registration, and the next pre-draw decodes fresh
    // bitmaps after a detach recycled the old ones.
    getViewTreeObserver().removeOnPreDrawListener(this);
    getViewTreeObserver().addOnPreDrawListener(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // There is nothing to free if no pre-draw pass has run.
    if (bitmaps == null) {
      return;
    }
    for (Bitmap b: bitmaps) {
      if (b != null){
        b.recycle();
      }
    }
  }

  /**
   * Holds one bitmap with its rest position and its drift, all in pixels; as an inner class it
   * reads the enclosing view's density.
   */
  class Layer {
    Bitmap bitmap;
    float x;
    float y;
    float offsetX;
    float offsetY;

    Layer(Bitmap bitmap, float x, float y) {
      this(bitmap, x, y, 0, 0);
    }

    Layer(Bitmap bitmap, float x, float y, float offsetX) {
      // The vertical drift defaults to a third of the horizontal one.
      this(bitmap, x, y, offsetX, offsetX/3F);
    }

    // Positions and offsets are given in dp and scaled to pixels here
    Layer(Bitmap bitmap, float x, float y, float offsetX, float offsetY) {
      this.bitmap = bitmap;
      this.x = x * density;
      this.y = y * density;
      this.offsetX = offsetX * density;
      this.offsetY = offsetY * density;
    }
  }
}
