/*
 * A replacement span that draws the replaced characters spread evenly across a fixed-width box.
 * getSize always reports the builder's totalWidth, whatever the text. Each character is drawn in
 * its own slot of width totalWidth / charCount and centred using charWidth.
 */
package com.meizu.datamigration.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * The span used to display code.
 */
public class CodeBoxSpan extends ReplacementSpan {
    public float step;
    public float offset;
    public CodeBoxSpanBuilder mBuilder;

    public CodeBoxSpan(CodeBoxSpanBuilder builder) {
        mBuilder = builder;
        // Integer division, computed once from the builder. Example: totalWidth 300, charCount 6
        // gives step 50; with charWidth 20, offset is 15. A charCount of 0 throws
        // ArithmeticException.
        step = mBuilder.totalWidth / mBuilder.charCount;
        offset = step / 2 - mBuilder.charWidth / 2;
    }

    public int getTotalWidth() {

        return mBuilder.totalWidth;
    }



    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        final int count = end - start;
        float offsetX;
        for (int i = 0; i < mBuilder.charCount; i++) {
            offsetX = x + step * i;
            // Slots beyond the text length stay empty, and characters beyond charCount are never
            // drawn.
            if (i < count) {
                canvas.drawText(String.valueOf(text.charAt(start + i)), offsetX + offset, y, paint);
            }
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        return getTotalWidth();
    }

    public static class CodeBoxSpanBuilder {
        /*
         * character count
         */
        public int charCount;
        /*
         * code box total width
         */
        public int totalWidth;
        /*
         * character width
         */
        public float charWidth;
    }
}
