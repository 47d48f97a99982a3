/*
 * Fills the screen with a poster that reports its window bounds to DeviceScreenState. Inside, it
 * stacks nearby devices above paired devices, and both lists pass selections to the same
 * onDeviceSelect callback.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import device.DeviceInfo
import app.fileselect.DeviceScreenState

@Composable
fun ClientLinkPoster(
    viewModel: OldPhoneLinkViewModel,
    linkChange: DeviceScreenState,
    onDeviceSelect: (DeviceInfo) -> Unit
) {
    // The bounds are pushed on every layout pass, so DeviceScreenState always holds the current
    // window rectangle of the poster.
    Box(modifier = androidx.compose.ui.Modifier
        .fillMaxSize()
        .onGloballyPositioned { coordinates ->
            linkChange.setPosterRect(coordinates.boundsInWindow())
        }) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Bottom,
            modifier = androidx.compose.ui.Modifier.fillMaxSize()
        ) {
            Spacer(modifier = androidx.compose.ui.Modifier.height(20.dp))
            // Both lists have weight 1f, so they split the height left after the spacers equally.
            // With the Bottom arrangement, the 20dp and 180dp gaps stay fixed.
            DevicesList(
                viewModel = viewModel,
                modifier = androidx.compose.ui.Modifier.weight(1f),
                devicesProvider = { linkChange.getNearbyDevices() },
                onDeviceSelect = onDeviceSelect
            )
            Spacer(modifier = androidx.compose.ui.Modifier.height(180.dp))
            // The provider is a lambda, so the paired list is fetched when DevicesList calls it
            // rather than when this composable runs.
            DevicesList(
                viewModel = viewModel,
                modifier = androidx.compose.ui.Modifier.weight(1f),
                devicesProvider = { linkChange.getPairedDevices() },
                onDeviceSelect = onDeviceSelect
            )
        }
    }
}
