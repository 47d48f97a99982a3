package app.fileselect

import androidx.compose.ui.geometry.Offset

/**
 * 用于动画中传递的动画属性
 */
data class CircleInfo(
    var cx: Float = 0f,
    var cy: Float = 0f,
    var radius: Float = 0f,
    var width: Int = 0,
    var height: Int = 0,
    var initOffsetX: Float = 0f,
    var initOffsetY: Float = 0f,
    var offset: Offset = Offset(0f, 0f),
)
