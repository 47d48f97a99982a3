/*
 * Fixed design values for tabs: Primary for the active and base colors, SurfaceVariant when
 * inactive, a 4 dp indicator and padding, and square corners.
 */
package app.theme

import androidx.compose.ui.unit.Dp

object TabTokens {
    val containerColor = ColorRole.TertiaryContainer
    val activeColor = ColorRole.Primary

    val accentColor = ColorRole.Tertiary
    val surfaceColor = ColorRole.PrimaryContainer
    val color = ColorRole.Primary
    val inactiveColor = ColorRole.SurfaceVariant
    val padding = Dp(4f)

    val indicatorHeight = Dp(4f)
    val cornerShape = CornerSize.CornerNone
    val indicatorShape = CornerSize.CornerNone
}
