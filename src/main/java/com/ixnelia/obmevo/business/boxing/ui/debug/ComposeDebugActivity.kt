/*
 * Debug screen, reachable through its router path, that shows one of two exchange screens driven
 * by the same receiver view model and places a button over them to switch between them. A
 * remembered boolean picks which screen is shown.
 */
package com.ixnelia.obmevo.business.boxing.ui.debug

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.business.boxing.ui.base.AppBaseActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.receiver.ExReceiverViewModel
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.ExRestoringContent
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.ExSuccessContent
import com.ixnelia.obmevo.common.widget.base.BxTextButton
import com.ixnelia.obmevo.common.widget.utils.activityViewModel

@Route(path = "/boxing/composeDebug")
class ComposeDebugActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Starts true, so the restoring screen shows first; remember keeps the value across
            // recompositions but not across activity recreation.
            val switch = remember {
                mutableStateOf(true)
            }
            val viewModel = activityViewModel(ExReceiverViewModel::class.java)
            if (switch.value) {
                ExRestoringContent(viewModel)
            } else {
                ExSuccessContent(transferVm = viewModel)
            }
            // Declared after the screen content, so it draws on top of it; filling the whole size
            // lets the button anchor to the bottom-start corner.
            Box(modifier = Modifier.fillMaxSize()) {
                BxTextButton(modifier = Modifier.align(Alignment.BottomStart), text = "switch", onclick = {
                    switch.value = !switch.value
                })
            }
        }
    }

    /**
     * Closes the activity directly instead of using the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }
}
