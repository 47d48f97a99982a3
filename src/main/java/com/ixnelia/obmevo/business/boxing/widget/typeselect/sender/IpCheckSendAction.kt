/*
 * A send step that stops with a long toast when the shared event data has no address, and
 * otherwise calls proceedNext on the sender so the chain continues.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.ToastUtils
import com.ixnelia.obmevo.business.boxing.R
import report.BoxingViewModel

class IpCheckSendAction : SendAction {
    override suspend fun execute(sender: BoxingSender) {
        when {
            // A null event value also counts as a missing address, so the chain stops here too.
            BoxingViewModel.eventLiveData.value?.address == null -> {
                ToastUtils.showLongText(ResourceUtils.getString(R.string.not_found_ip), Services.context)
            }
            else -> {
                sender.proceedNext()
            }
        }
    }
}
