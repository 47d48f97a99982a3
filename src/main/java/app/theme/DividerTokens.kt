/*
 * Divider styling: a 1 dp line in the OutlineVariant role.
 */
package app.theme

import androidx.compose.ui.unit.Dp

object DividerTokens {
    val color = ColorRole.OutlineVariant
    val thickness = Dp(1f)
}
