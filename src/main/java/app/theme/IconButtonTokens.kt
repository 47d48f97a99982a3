/*
 * Fixed design values for icon buttons: a 40 dp size, a 24 dp icon and full corners. selectedColor
 * and pressedColor chain to checkedColor (Primary), and hoverColor follows disabledColor
 * (OnSurfaceVariant).
 */
package app.theme

import androidx.compose.ui.unit.Dp

object IconButtonTokens {
    val checkedColor = ColorRole.Primary
    val size = Dp(40f)
    val shape = CornerSize.CornerFull
    val selectedColor = checkedColor

    val iconSize = Dp(24f)
    val pressedColor = selectedColor

    val disabledColor = ColorRole.OnSurfaceVariant
    val focusColor = ColorRole.OnSurfaceVariant
    val color = ColorRole.OnSurface
    val activeColor = ColorRole.Primary

    val hoverColor = disabledColor
    val inactiveColor = ColorRole.OnSurfaceVariant
}
