/*
 * Fixed design values for buttons: color roles, corner size, type scale and dp sizes, most
 * spacings taken from SpaceTokens.
 */
package app.theme

import androidx.compose.ui.unit.Dp

object ButtonTokens {
    val color = ColorRole.Primary
    val shape = CornerSize.CornerFull
    val textColor = ColorRole.OnSurface
    val iconColor = ColorRole.OnPrimary

    val typography = TypeScale.LabelLarge
    val disabledTextColor = ColorRole.OnPrimary

    val iconSize = Dp(18f)
    val spacing = SpaceTokens.spaceNone
    val size = Dp(40f)
    val iconSpacing = SpaceTokens.spaceNone
    val strokeWidth = SpaceTokens.spaceXxs
    val contentPadding = SpaceTokens.spaceNone
    val borderWidth = SpaceTokens.spaceNone
    /**
     * Ripple, focus, hover, focused, hovered and disabled colors all chain back to iconColor, so
     * each resolves to OnPrimary. pressedColor instead follows textColor (OnSurface).
     */
    val rippleColor = iconColor
    val focusColor = rippleColor
    val hoverColor = focusColor
    val pressedColor = textColor
    val focusedColor = hoverColor
    val hoveredColor = focusedColor
    val disabledColor = hoveredColor
    val labelColor = ColorRole.OnSurface
}
