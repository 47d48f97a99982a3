package app.theme

import units.Units

object SpaceTokens {
    /**
     * Spacing scale in dp: 0, 1, 3, 6, 8, 12.
     */
    val spaceNone = Units.dp(0f)
    val spaceXxs = Units.dp(1f)
    val spaceXs = Units.dp(3f)
    val spaceS = Units.dp(6f)
    val spaceM = Units.dp(8f)
    val spaceL = Units.dp(12f)
}
