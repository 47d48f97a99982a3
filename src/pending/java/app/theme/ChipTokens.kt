package app.theme

import units.Units

object ChipTokens {
    val color = ColorRole.Primary
    val height = Units.dp(48f)
    val corner = CornerSize.CornerNone
    val padding = Units.dp(4f)

    val containerColor = ColorRole.TertiaryContainer
    val surfaceColor = ColorRole.PrimaryContainer
    /**
     * Copies color, so it is also Primary.
     */
    val iconColor = color
    val accentColor = ColorRole.Tertiary
}
