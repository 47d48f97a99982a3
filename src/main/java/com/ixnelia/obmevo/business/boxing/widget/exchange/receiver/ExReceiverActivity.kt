/*
 * Receiving side of a transfer. On a fresh start it reads serverIp and transToken from the intent
 * and starts a BoxingTransferServer. Once both the transfer server and RestoreManager's restore
 * server exist, they are bound into a ReceiveSession on ExReceiverViewModel. Push messages, link
 * loss and back presses are forwarded to that view model, whose restore state also decides error
 * dialogs and interruption. A registered push handler answers free-storage queries, and the
 * sender's permission lists are requested locally before replying.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.receiver

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.boxing.RestoreState
import message.PushMessage
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.base.common.utils.BaseTypeUtils
import com.ixnelia.obmevo.base.common.utils.StorageUtils
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business.boxing.service.MigrationService
import com.ixnelia.obmevo.business.boxing.ui.base.BaseTransActivity
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreManager
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.BoxingTransferServer
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.PermissionSyncViewModel
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.common.widget.utils.activityViewModel
import com.ixnelia.obmevo.common.widget.utils.clearViewModel
import com.ixnelia.obmevo.common.widget.utils.componentViewModel
import com.ixnelia.obmevo.common.widget.utils.AppForegroundTracker
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.TransferServer
import app.analytics.TransferEventReporter
import app.notification.TransferNotificationManager
import screen.ScreenOnHelper
import push.MessageHandler
import token.TransToken
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Route(path = "/boxing/exReceive")
class ExReceiverActivity : BaseTransActivity() {

    /**
     * onBackPressed clears this view model explicitly, and onCreate uses isBound() to tell whether
     * it already holds a session.
     */
    private val receiveViewModel: ExReceiverViewModel by lazy {
        activityViewModel(ExReceiverViewModel::class.java)
    }

    /**
     * Assigned only inside the startServer callback and null before that callback runs.
     */
    private var migrationService: MigrationService? = null

    private val senderViewModel: PermissionSyncViewModel by lazy {
        componentViewModel(PermissionSyncViewModel::class.java)
    }

    override fun onReleaseInForeground() {
        super.onReleaseInForeground()
    }

    override val isErrorDialogEnabled: Boolean
        get() {
            // Error dialogs appear only while the restore is still in INIT.
            return receiveViewModel.getStateSnapshot() == RestoreState.INIT
        }

    override fun onBackPressed() {
        // A random id tags the log lines, so the start, interception and end of one press can be
        // matched.
        val uuid = UUID.randomUUID()
        logInfo("onBackPressed $uuid")
        // When checkAndMarkLoading returns true, the press is swallowed and the activity stays
        // open. Otherwise the view model is cleared, the service is stopped and the activity
        // finishes, in that order.
        if (receiveViewModel.checkAndMarkLoading()) {
            logInfo("onBackPressed intercepted $uuid")
            return
        }
        clearViewModel(ExReceiverViewModel::class.java)
        stopMigrationService()
        finish()
        logInfo("onBackPressed end $uuid")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored activity whose view model has no bound session finishes at once rather than
        // rebuilding.
        if (savedInstanceState != null && !receiveViewModel.isBound()) {
            finish()
            return
        }
        setBxContent { ExReceiverContent() }

        // Only an unbound view model starts a server, so a recreated activity with a bound session
        // skips this block.
        if (!receiveViewModel.isBound()) {
            val serverIp = intent.getStringExtra("serverIp")
            val transToken = intent.getSerializableExtra("transToken") as? TransToken
            // Both extras are required. A token of the wrong type becomes null through the safe
            // cast and also aborts before any server starts.
            if (serverIp == null || transToken == null) {
                logError("start server fai, serverIp = $serverIp, transToken = $transToken")
                stopMigrationService()
                finish()
                return
            }
            BoxingTransferServer.startServer(
                this,
                taskId,
                true,
                serverIp,
                transToken
            ) { server: TransferServer, linkService: MigrationService ->
                migrationService = linkService

                // The session is bound only inside this nested callback, because ReceiveSession
                // needs the transfer server from the outer callback and the restore server from
                // this one.
                RestoreManager.bind(this) { restoreServer ->
                    receiveViewModel.bind(
                        ReceiveSession(
                            restoreServer = restoreServer,
                            transferServer = server,
                            notificationSender = TransferNotificationManager.apply {
                                startSession(true)
                            }
                        )
                    )
                    receiveViewModel.cancelTransfer()
                }

            }
        }
        // Registered here and unregistered by the same code in onDestroy, so free-space queries
        // are answered for the activity's lifetime.
        PusherManager.registerReceiver(
            MessageTemplates.spaceVolumeMessage.code,
            spaceListener
        )

        // 清除屏幕常亮
        receiveViewModel.getStateEvent().observe(this) {
            ScreenOnHelper.clearScreenOn(this)
        }

        // A successful transfer sets transSuccess and keeps the screen on unless the activity is
        // already finishing or destroyed. Any exception here is logged, not thrown.
        receiveViewModel.transferSuccessLiveData.observe(this) {
            transSuccess = true
            try {
                logInfo("receiveVm.transSuccessLiveData keep isDestroyed: ${this.isDestroyed} and isFinishing:${this.isFinishing}")
                if (!this.isDestroyed && !this.isFinishing) {
                    ScreenOnHelper.keepOn(this)
                }
            } catch (e: Exception) {
                logError("transSuccessLiveData:$e")
            }
        }

        // replyFromRemote is passed as the completion block of requestListedPermissions, so the
        // reply to the sender follows the local request.
        senderViewModel.remoteListCallback = { remotePermissionList ->
            // Handle the permission list from the sender
            logDebug("permissionSync, handleRequest")
            requestListedPermissions(remotePermissionList) {
                senderViewModel.replyFromRemote()
            }
        }
    }

    /**
     * Removes the handler registered in onCreate before the base teardown runs.
     */
    override fun onDestroy() {
        PusherManager.unregisterCode(MessageTemplates.spaceVolumeMessage.code)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        receiveViewModel.notifyViewStop()

    }

    override fun onStart() {
        super.onStart()
        // Paired with onPageStop under the same page name in onStop.
        TransferEventReporter.onPageStart("activity_wait_receive")
    }

    override fun onStop() {
        super.onStop()
        TransferEventReporter.onPageStop("activity_wait_receive")
        logInfo("foreground = ${AppForegroundTracker.isForeground()}")
    }

    /**
     * Only three codes are handled, and any other code is ignored. A cancel push stops the server
     * without removing listeners or terminating, then marks the session interrupted.
     */
    override fun onPushMessage(msg: PushMessage) {
        when (msg.code) {
            MessageTemplates.waitStartMessage.code -> {
                receiveViewModel.beginWait()
                return
            }

            MessageTemplates.waitEndMessage.code -> {
                receiveViewModel.cancelWaiting()
                return
            }

            MessageTemplates.cancelTransferMessage.code -> {
                receiveViewModel.stopServer(
                    removeListener = false,
                    terminate = false,
                    reason = "receive user terminate push"
                )
                receiveViewModel.notifyInterrupted()
                return
            }
        }
    }

    /**
     * Stops the server, sets reinstallState to true and stops the service. Only a restore in GOING
     * is marked interrupted. Screen-on is cleared on the main thread only when no success was
     * seen, so a finished transfer keeps the screen awake.
     */
    override fun onLinkLost() {
        logInfo("onUnlinked")
        receiveViewModel.stopServer(
            removeListener = false,
            terminate = false,
            reason = "unlinked"
        )
        receiveViewModel.reinstallState.value = true
        stopMigrationService()
        if (receiveViewModel.getStateSnapshot() == RestoreState.GOING) {
            receiveViewModel.notifyInterrupted()
        }
        lifecycleScope.launch(Dispatchers.Main) {
            logInfo("clearScreenOn isTranSuccess:$transSuccess")
            if (transSuccess.not()) {
                ScreenOnHelper.clearScreenOn(this@ExReceiverActivity)
            }
        }
    }

    /**
     * Written only by the transferSuccessLiveData observer and read in onLinkLost. It is never
     * reset to false within one instance.
     */
    private var transSuccess = false

    /**
     * Replies to the space-volume push with current free storage encoded by long2Bytes. The !!
     * makes a null encoding throw.
     */
    private val spaceListener = object : MessageHandler {
        override fun handle(msg: PushMessage): ByteArray {
            val spaceVolume = StorageUtils.getFreeStorage()
            logError("push space volume:$spaceVolume")
            return BaseTypeUtils.long2Bytes(spaceVolume)!!
        }
    }
}
