package com.ixnelia.obmevo.common.widget.utils

/**
 * Declared as fun interface, so callers can pass a lambda.
 */
fun interface LayoutBoundsListener {
    /**
     * 监听可见边界的变化
     *
     * @param height 总高度
     * @param top 上边距（相对屏幕）
     * @param bottom 下边距（相对屏幕）
     */
    fun onBoundsChanged(height: Int, top: Int, bottom: Int)
}
