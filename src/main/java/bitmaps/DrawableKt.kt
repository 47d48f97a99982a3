package bitmaps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Defaults to the intrinsic size, which Android reports as -1 when a drawable has none;
 * createBitmap rejects sizes of zero or less.
 */
inline fun Drawable.toBitmap(width: Int = intrinsicWidth, height: Int = intrinsicHeight, config: Bitmap.Config? = null): Bitmap {
    // Fast path if the Drawable is already a BitmapDrawable...
    if (this is BitmapDrawable) {
        // Special case: if the bitmap is null, we have an empty drawable...
        if (bitmap == null) {
            throw IllegalArgumentException("bitmap is null")
        }
        // If we don't need to change the config we can return the wrapped Bitmap directly
        if (config == null || bitmap.config == config) {
            // With matching size and config the drawable's own bitmap is returned, so callers must
            // not recycle or modify it.
            return if (width != bitmap.width || height != bitmap.height) {
                Bitmap.createScaledBitmap(bitmap, width, height, true)
            } else {
                bitmap
            }
        }
    }

    // Else, we need to create a new Bitmap...
    // Save the bounds, and then set the bounds to match our desired size
    val bounds: Rect = bounds
    // The fields are copied because bounds is the drawable's live Rect, which setBounds
    // overwrites.
    val left = bounds.left
    val top = bounds.top
    val right = bounds.right
    val bottom = bounds.bottom
    val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    setBounds(0, 0, width, height)
    draw(Canvas(bitmap))
    // Restore the bounds and return the Bitmap...
    setBounds(left, top, right, bottom)
    return bitmap
}
