package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import app.fileselect.DeviceScreenState

class LinkBoundsCallback(private val linkChange: DeviceScreenState) {
    fun reportBounds(layoutCoordinates: LayoutCoordinates) {
        val bounds = layoutCoordinates.boundsInRoot()
        // The phone position is updated only when left is zero or negative. Any positive value
        // skips the update.
        if (bounds.left > 0) {
            return
        }
        linkChange.updatePhonePosition(
            bounds.left.toInt(),
            bounds.top.toInt(),
            bounds.width.toInt(),
            bounds.height.toInt()
        )
    }
}
