/*
 * Renders two tinted sine-wave layers, each painted once into a view-sized bitmap that becomes a
 * BitmapShader repeating sideways and clamped vertically. onSizeChanged rebuilds both shaders, so
 * nothing is drawn before the view has a size. onDraw fills a circle or square with each layer's
 * paint, front layer first and behind layer over it, after placing the shader through a shared
 * matrix scaled by shaderScaleX about the water level and translated by the layer's shift. The
 * shift setters invalidate only on change, and showWave decides whether anything is filled.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class DoubleWaveView extends View {
    private boolean showWave;
    /**
     * Each layer owns its own paint and shader; the constructor creates both paints, while the
     * shaders only appear in initWaveShaders.
     */
    private WaveParams frontWave;
    private WaveParams behindWave;
    public static final int DEFAULT_FRONT_WAVE_COLOR = Color.parseColor("#0cFFFFFF");
    public static final int DEFAULT_BEHIND_WAVE_COLOR = Color.parseColor("#0cFFFFFF");
    public static final ShapeType DEFAULT_SHAPE_TYPE = ShapeType.SQUARE;
    private Paint borderPaint;
    /**
     * Reused by drawWaveShape for both layers; setScale resets it each time, so no transform
     * carries over from one layer to the next.
     */
    private Matrix matrix = new Matrix();
    private ShapeType shapeType = DEFAULT_SHAPE_TYPE;
    public enum ShapeType {CIRCLE, SQUARE};

    public DoubleWaveView(Context context) {
        this(context, null);
    }

    public DoubleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontWave = new WaveParams();
        frontWave.waveColor = DEFAULT_FRONT_WAVE_COLOR;
        frontWave.paint = new Paint();
        behindWave = new WaveParams();
        behindWave.waveColor = DEFAULT_BEHIND_WAVE_COLOR;
        behindWave.paint = new Paint();
    }
    private void initWaveShaders() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawWave(canvas,frontWave);
        // REPEAT tiles the one-period bitmap sideways so any shift still covers the shape, and
        // CLAMP stretches the edge rows vertically.
        frontWave.shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        frontWave.paint.setShader(frontWave.shader);

        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        drawWave(canvas,behindWave);
        behindWave.shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        behindWave.paint.setShader(behindWave.shader);
    }

    /**
     * Also sets param.shaderScaleX as angularWidth divided by the view width in float, so an
     * angularWidth of 720 on a 360-pixel view gives 2.
     */
    private void drawWave(Canvas canvas,WaveParams param) {
        int width = getWidth();
        // Radians per pixel, so x from 0 to width spans one full period; with width 360, i = 90
        // gives sin(π/2) = 1 and y = waterLevel + amplitudeHeight.
        double scaleX = (Math.PI * 2) / width;
        param.shaderScaleX = (float) param.angularWidth / width;

        Paint wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStrokeWidth(1);
        wavePaint.setColor(param.waveColor);

        int beginX = 0;
        int beginY = 0;

        // Draw one sine period across the width, filling below the curve
        int waveEndX = width + 1;
        int waveEndY = 1 + getHeight();
        for (int i = beginX; i < waveEndX; i++) {
            double y = param.waterLevel
                    + param.amplitudeHeight
                    * Math.sin(i * scaleX);
            // Each 1-pixel vertical line runs from the curve down past the bottom edge, so every
            // column is filled below the wave.
            canvas.drawLine(beginX + i, (float) y, beginX + i, beginY
                    + waveEndY, wavePaint);
        }
    }

    public int getFrontWaveShift() {
        return frontWave.shift;
    }

    public void setFrontWaveShift(int frontWaveShift) {
        if (frontWave.shift != frontWaveShift) {
            frontWave.shift = frontWaveShift;
            invalidate();
        }
    }

    public int getBehindWaveShift() {
        return behindWave.shift;
    }

    public void setBehindWaveShift(int behindWaveShift) {
        if (behindWave.shift != behindWaveShift) {
            behindWave.shift = behindWaveShift;
            invalidate();
        }
    }
    @Override
    protected void onDraw(Canvas canvas) {
        drawWaveShape(canvas, frontWave);
        drawWaveShape(canvas, behindWave);
    }

    private void drawWaveShape(Canvas canvas, WaveParams waveParam) {
        // Clearing the paint's shader on this path keeps wave content off the paint; the next
        // check reattaches it once drawing resumes.
        if(!showWave || waveParam.shader == null) {
            waveParam.paint.setShader(null);
            return;
        }
        if(waveParam.paint.getShader() == null) {
            waveParam.paint.setShader(waveParam.shader);
        }
        // Scales horizontally around the pivot (0, waterLevel) with no vertical change, then
        // slides the pattern by shift pixels.
        matrix.setScale(waveParam.shaderScaleX,1,0,waveParam.waterLevel);
        matrix.postTranslate(waveParam.shift,0);
        waveParam.shader.setLocalMatrix(matrix);

        // With no border paint the stroke width is 0, so no border is drawn and the fill reaches
        // the view edges.
        float strokeWidth = borderPaint == null ? 0 : borderPaint.getStrokeWidth();

        switch (shapeType) {
            case CIRCLE:
                if(strokeWidth > 0) {
                    canvas.drawCircle(getWidth() / 2f,getHeight() / 2f,(getWidth() - strokeWidth) / 2f - 1,borderPaint);
                }

                // The radius depends on width only, so the circle is sized by the horizontal
                // extent and centred vertically.
                float radius = getWidth() / 2f - strokeWidth;
                canvas.drawCircle(getWidth() / 2f,getHeight() / 2f,radius,waveParam.paint);
                break;
            case SQUARE:
                if(strokeWidth > 0) {
                    // The border rect is inset by half the stroke so the stroke, centred on that
                    // outline, stays inside the view.
                    canvas.drawRect(strokeWidth / 2f,strokeWidth / 2f,getWidth() - strokeWidth / 2f - 0.5f,getHeight() - strokeWidth / 2f - 0.5f,borderPaint);
                }
                canvas.drawRect(strokeWidth,strokeWidth,getWidth() - strokeWidth,getHeight() - strokeWidth,waveParam.paint);
                break;
            default:
                break;
        }
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
    }

    private class WaveParams {
        public int amplitudeHeight;
        public int angularWidth;
        public int waterLevel;
        public int waveColor;
        public float shaderScaleX;
        public BitmapShader shader;
        private Paint paint;
        private int shift;

        @Override
        public String toString() {
            return "mAmplitudeHeigth = " + amplitudeHeight + ";"
                   + "mAngularWidth = " + angularWidth + ";"
                   + "mWaterLevel = " + waterLevel + ";"
                   + "mWaveColor = " + waveColor + ";";
        }
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
        invalidate();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initWaveShaders();
    }
}
