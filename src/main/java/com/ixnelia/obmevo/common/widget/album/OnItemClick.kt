package com.ixnelia.obmevo.common.widget.album

/**
 * Event of an album grid item: its position and the message (e.g. a CheckResult).
 */
typealias OnItemClick = (Int, Any?) -> Unit
