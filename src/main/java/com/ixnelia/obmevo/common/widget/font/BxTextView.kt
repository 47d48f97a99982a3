/*
 * Reads a weight style from the XML attributes and maps it through TextScaleMapper to a stroke
 * width. Before each draw, a positive width is applied to the text paint with FILL_AND_STROKE,
 * which renders the text bolder. Without attributes, or when the mapped value is not above zero,
 * drawing is unchanged.
 */
package com.ixnelia.obmevo.common.widget.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixnelia.obmevo.common.widget.R
import fontscale.TextScaleMapper

class BxTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {
    private var strokeWidth = -1f

    init {
        attrs?.apply {
            val typedArray = context.obtainStyledAttributes(this, R.styleable.BxTextView)
            // -1 is passed to the mapper when the attribute is missing. Draw's positive check then
            // decides whether any stroke is applied.
            val weightStyle = typedArray.getInteger(R.styleable.BxTextView_bx_text_weight, -1)
            strokeWidth = TextScaleMapper.getScaleForStyle(weightStyle)
            typedArray.recycle()
        }
    }

    override fun draw(canvas: Canvas) {
        if (strokeWidth > 0) {
            paint.strokeWidth = strokeWidth
            paint.style = Paint.Style.FILL_AND_STROKE
        }
        super.draw(canvas)
    }
}
