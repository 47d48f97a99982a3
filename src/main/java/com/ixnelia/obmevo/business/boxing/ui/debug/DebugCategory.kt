package com.ixnelia.obmevo.business.boxing.ui.debug

/**
 * A titled section of the debug screen and the items it lists.
 */
class DebugCategory(val title: String, val items: List<DebugItem>)
