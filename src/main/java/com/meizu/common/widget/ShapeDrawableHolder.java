/*
 * Wraps a GradientDrawable and keeps its color, corner radius, size and alpha in public fields so
 * callers can read them back. Each setter stores the value and pushes it straight into the
 * drawable. The padding offsets are only stored; nothing here applies them to the drawable.
 */
package com.meizu.common.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;

public class ShapeDrawableHolder {
    public int color;
    public float cornerRadius;
    public GradientDrawable drawable;
    public int height;
    public int width;
    public int paddingLeft;
    public int paddingTop;
    public int alpha;

    public ShapeDrawableHolder(GradientDrawable drawable) {
        this.drawable = drawable;
    }

    public GradientDrawable getDrawable() {
        return drawable;
    }

    public int getHeight() {
        return height;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getWidth() {
        return width;
    }

    public void setAlpha(int alpha) {
        // Alpha starts at 0, so calling setAlpha(0) on a new holder returns here without touching
        // the drawable's own alpha.
        if(this.alpha == alpha) {
            return;
        }
        this.alpha = alpha;
        this.drawable.setAlpha(alpha);
    }

    public void setColor(int color) {
        this.color = color;
        this.drawable.setColor(color);
        // The color is set both as the fill and as an SRC_IN filter, so the filter tints
        // everything the shape draws in that color.
        this.drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        this.drawable.setCornerRadius(cornerRadius);
    }

    public void setHeight(int height) {
        this.height = height;
        // The size uses the stored width, so setting height before width first sizes the drawable
        // to (0, height).
        this.drawable.setSize(this.width, height);
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
    }

    public void setWidth(int width) {
        this.width = width;
        // Both setters call setSize with both stored values, so the last setter called decides the
        // final size.
        this.drawable.setSize(this.width, this.height);
    }
}
