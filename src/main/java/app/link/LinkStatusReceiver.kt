/*
 * Listens for the link_status broadcast and turns its integer extra into a LinkStatus. It posts
 * any attached DeviceInfo to the view model's eventLiveData. It then stores the status as the view
 * model's current state and passes it to the onLinkChanged callback.
 */
package app.link

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import device.DeviceInfo
import link.LinkStateParser
import link.LinkStatus
import com.ixnelia.obmevo.base.logger.core.Logger3
import report.BoxingViewModel

internal class LinkStatusReceiver(
    private val onLinkChanged: (LinkStatus) -> Unit,
    private val linkViewModel: BoxingViewModel
) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // The -1 default is only for logging; parsing uses 0, so a missing extra logs -1 but
        // parses 0.
        Logger3.d(
            "BX-BOXING",
            TAG,
            "onReceive with action( status:${intent?.getIntExtra(EXTRA_LINK_STATUS, -1)})${intent?.action}"
        )
        // Null intents and any other action are ignored.
        when {
            intent == null -> return
            intent.action == ACTION_LINK_STATUS -> {
                val status = LinkStateParser.parse(
                    intent.getIntExtra(
                        EXTRA_LINK_STATUS,
                        0
                    )
                )
                // A serverInfo extra of another type makes this cast throw.
                val deviceInfo = intent.getSerializableExtra(EXTRA_LINKED_DEVICE_INFO) as DeviceInfo?
                if (deviceInfo != null) {
                    // postValue delivers on the main thread later, so observers may see it after
                    // the callback runs.
                    linkViewModel.eventLiveData.postValue(deviceInfo)
                }
                // The state is set before the callback, so the callback can read the new value.
                linkViewModel.currentState = status
                onLinkChanged.invoke(status)
            }
        }

    }

    companion object {
        private const val TAG = "LinkBroadcastReceiver"
        private const val ACTION_LINK_STATUS = "link_status"
        private const val EXTRA_LINK_STATUS = "connectStatus"
        private const val EXTRA_LINKED_DEVICE_INFO = "serverInfo"
    }
}
