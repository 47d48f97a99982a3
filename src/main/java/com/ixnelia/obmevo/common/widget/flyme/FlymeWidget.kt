/*
 * Wraps the Meizu MzButton view for Compose through AndroidView so that Compose screens can show a
 * native button. FlymeButton builds and styles the view once, in the factory. Later recompositions
 * only push enable and text through update, so changes to any other parameter after first
 * composition do not reach the view. FlymeNormalButton and FlymeTextButton forward to it with
 * preset defaults, and dpToPx turns the padding values from dp into pixels.
 */
package com.ixnelia.obmevo.common.widget.flyme

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.meizu.common.widget.MzButton
import com.ixnelia.obmevo.common.widget.R

/**
 * width and height are raw LayoutParams values: pixels, or WRAP_CONTENT or MATCH_PARENT. A
 * backgroundDrawableId of -1 leaves the button with no background.
 */
@Composable
fun FlymeButton(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    text: String,
    animEnable: Boolean,
    enable: Boolean,
    horizontalPaddingDp: Int = 28,
    verticalPaddingDp: Int = 9,
    textSize: Int = 17,
    textColor: Int = Color.WHITE,
    @DrawableRes backgroundDrawableId: Int,
    onClick: () -> Unit = {},
) {
    AndroidView(
        factory = { context ->
            MzButton(context).apply {
                setText(text)
                setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    textSize.toFloat()
                )
                setTextColor(textColor)
                // If the new view already has layoutParams they are changed in place; otherwise
                // the elvis branch creates fresh ones.
                layoutParams = layoutParams?.apply {
                    this.width = width
                    this.height = height
                } ?: ViewGroup.LayoutParams(
                    width,
                    height
                )
                // Clearing the state list animator stops the view from animating its elevation
                // when its state changes.
                stateListAnimator = null
                // For example, 9 dp at density 1.5 gives 13.5, which dpToPx truncates to 13 px.
                val verticalPaddingPx = dpToPx(context, verticalPaddingDp)
                val horizontalPaddingPx = dpToPx(context, horizontalPaddingDp)
                setPadding(
                    horizontalPaddingPx,
                    verticalPaddingPx,
                    horizontalPaddingPx,
                    verticalPaddingPx
                )
                setPressAnimationEnabled(animEnable)
                this.isEnabled = enable
                Log.i("FlymeWidget", "backgroundDrawableId:$backgroundDrawableId")
                // -1 means no background drawable
                background = if (backgroundDrawableId != -1) {
                    ContextCompat.getDrawable(context, backgroundDrawableId)
                } else {
                    null
                }
                setOnClickListener {
                    onClick()
                }
                // Long text stays on one line and is cut with an ellipsis at the end.
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
            }
        }, update = {
            it.isEnabled = enable
            it.setText(text)
        }
    )
}

/**
 * applyDimension scales dp by the display density, and toInt truncates toward zero instead of
 * rounding.
 */
fun dpToPx(context: Context, dp: Int): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp.toFloat(),
        context.resources.displayMetrics
    ).toInt()
}

@Composable
fun FlymeNormalButton(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    text: String,
    animEnable: Boolean,
    enable: Boolean = true,
    horizontalPaddingDp: Int = 28,
    verticalPaddingDp: Int = 9,
    textSize: Int = 17,
    textColor: Int = Color.WHITE,
    @DrawableRes backgroundDrawableId: Int = R.drawable.mz_btn_corner_light_bg,
    onClick: () -> Unit = {},
) {
    // width is passed by position as the first argument. height is not forwarded, so it takes
    // FlymeButton's WRAP_CONTENT default.
    FlymeButton(width, text = text, animEnable = animEnable, enable=enable, horizontalPaddingDp = horizontalPaddingDp, verticalPaddingDp = verticalPaddingDp, textSize = textSize, textColor = textColor, backgroundDrawableId = backgroundDrawableId, onClick = onClick)
}

@Composable
fun FlymeTextButton(
    width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    text: String,
    animEnable: Boolean = false,
    enable: Boolean = true,
    horizontalPaddingDp: Int = 28,
    verticalPaddingDp: Int = 9,
    textSize: Int = 17,
    textColor: Int =  Color.WHITE,
    @DrawableRes backgroundDrawableId: Int = R.drawable.mz_btn_corner_light_bg,
    onClick: () -> Unit = {},
) {
    // Passing -1 makes FlymeButton set no background drawable, so only the text is drawn.
    FlymeButton(width, text = text, animEnable = animEnable, enable=enable, horizontalPaddingDp = horizontalPaddingDp, verticalPaddingDp = verticalPaddingDp, textSize=textSize, textColor = textColor, backgroundDrawableId = -1, onClick = onClick)
}
