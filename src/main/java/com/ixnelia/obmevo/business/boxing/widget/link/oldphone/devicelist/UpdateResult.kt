/*
 * Tells whether an update removed any devices and whether it inserted any.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone.devicelist

data class UpdateResult(
    val hasRemoved: Boolean,
    val hasInserted: Boolean
)
