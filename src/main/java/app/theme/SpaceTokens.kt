/*
 * Spacing scale in dp, stepping 0, 1, 3, 6, 8 and 12.
 */
package app.theme

import androidx.compose.ui.unit.Dp

object SpaceTokens {
    val spaceNone = Dp(0f)
    val spaceXxs = Dp(1f)
    val spaceXs = Dp(3f)
    val spaceS = Dp(6f)
    val spaceM = Dp(8f)
    val spaceL = Dp(12f)
}
