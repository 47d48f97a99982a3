/*
 * Fixed design values for cards. color aliases containerColor, so both are SurfaceVariant, and
 * most spacings are zero dp apart from the gap and the stroke.
 */
package app.theme

import androidx.compose.ui.unit.Dp

object CardTokens {
    val containerColor = ColorRole.SurfaceVariant
    val shape = CornerSize.CornerMedium
    val padding = SpaceTokens.spaceNone

    val iconSize = Dp(24f)
    val iconPadding = SpaceTokens.spaceNone

    val iconColor = ColorRole.Primary
    val color = containerColor
    val gap = SpaceTokens.spaceS

    val borderWidth = SpaceTokens.spaceNone
    val inset = SpaceTokens.spaceNone
    val strokeWidth = SpaceTokens.spaceXxs
}
