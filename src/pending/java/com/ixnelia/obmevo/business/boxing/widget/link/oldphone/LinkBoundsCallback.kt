package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.n_2
import app.fileselect.DeviceScreenState

class LinkBoundsCallback(private val linkChange: DeviceScreenState) {
    fun reportBounds(layoutCoordinates: LayoutCoordinates) {
        val bounds = n_2.c(layoutCoordinates)
        // The phone position is updated only when f() is zero or negative. Any positive value
        // skips the update.
        if (bounds.f() > 0) {
            return
        }
        linkChange.updatePhonePosition(
            bounds.f().toInt(),
            bounds.i().toInt(),
            bounds.k().toInt(),
            bounds.e().toInt()
        )
    }
}
