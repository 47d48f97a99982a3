package app.theme

import units.Units

object DividerTokens {
    val color = ColorRole.OutlineVariant
    /**
     * One dp, the same value as SpaceTokens.spaceXxs.
     */
    val thickness = Units.dp(1f)
}
