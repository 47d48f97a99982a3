/*
 * Fixed chip design values: 48 dp height, 4 dp padding and square corners. iconColor follows
 * color, which is Primary.
 */
package app.theme

import androidx.compose.ui.unit.Dp

object ChipTokens {
    val color = ColorRole.Primary
    val height = Dp(48f)
    val corner = CornerSize.CornerNone
    val padding = Dp(4f)

    val containerColor = ColorRole.TertiaryContainer
    val surfaceColor = ColorRole.PrimaryContainer
    val iconColor = color
    val accentColor = ColorRole.Tertiary
}
