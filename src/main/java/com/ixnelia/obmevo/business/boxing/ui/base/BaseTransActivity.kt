/*
 * Base for transfer screens that turns link loss into one subclass hook. onCreate registers the
 * link receiver, a push callback and a low-storage watcher, and onDestroy unregisters the receiver
 * and the push callback. A cancel push message or a FAILED link state both end in onLinkLost. Low
 * free storage cancels the transfer through resetLink and shows a dialog.
 */
package com.ixnelia.obmevo.business.boxing.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.analytics.TransferEventReporter
import message.PushMessage
import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.FreeStorageListener
import com.ixnelia.obmevo.business.boxing.widget.typeselect.sender.SpaceCheckViewModel
import com.ixnelia.obmevo.business_base.link.manager.PusherManager
import com.ixnelia.obmevo.common.widget.viewmodel.ShareVmManager
import report.BoxingViewModel
import push.MessageHandler
import link.LinkStatus

abstract class BaseTransActivity : PermissionActivity() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var lowStorageChecker: SpaceCheckViewModel
    private var messageListener: MessageHandler? = null
    /**
     * Starts true and becomes false only when the link state turns FAILED; isDoBackAction reports
     * it.
     */
    protected var active = true

    /**
     * Left for subclasses to read; here it only becomes false, together with active, on FAILED.
     */
    protected var reconnectable: Boolean = true

    override val isDoBackAction: Boolean get() {
        return active
    }

    /**
     * Default cancel path, also used by the low-storage listener: pushes cancelTransferMessage
     * through PusherManager, then stops the migration service.
     */
    open fun resetLink() {
        PusherManager.push(MessageTemplates.cancelTransferMessage)
        stopMigrationService()
    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLinkReceiver()
        keepScreenOn()
        messageListener = object : MessageHandler {

            override fun handle(msg: PushMessage): ByteArray? {
                logInfo("收到推送消息 " + msg)
                // The subclass sees every message, including a cancel, before onLinkLost runs for
                // it.
                onPushMessage(msg)
                if (msg.code == MessageTemplates.cancelTransferMessage.code) {
                    onLinkLost()
                }
                return null
            }
        }
        // The same stored instance is removed in onDestroy.
        PusherManager.registerMsgCallback(messageListener!!)

        // The shared SpaceCheckViewModel is bound to this activity and then used as the owner of a
        // ViewModelProvider with the application factory; the field holds the instance from that
        // provider.
        lowStorageChecker = ShareVmManager.getViewModel(
            SpaceCheckViewModel::class.java.canonicalName!!
        ).apply {
            bind(this@BaseTransActivity)
        }.run {
            val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(ShareVmManager.application)
            ViewModelProvider(this, factory).get(SpaceCheckViewModel::class.java)
        }
        lowStorageChecker.startLowStorageCheck()
        lowStorageChecker.lowStorageListener = object : FreeStorageListener {
            override fun onFreeStorage(freeStorage: Long) {
                logError("onSysLow, free: $freeStorage(${freeStorage.toSizeUnit()})")
                // Cancels the transfer first, then shows the low-storage dialog.
                resetLink()
                lowStorageChecker.showSysLowStorageDialog()
            }

        }
    }

    override fun onDestroy() {
        unregisterLinkReceiver()
        messageListener?.run { PusherManager.removeMsgCallback(this) }
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        // Paired with onBackground in onStop, so each stop and restart brackets one stretch of
        // background time.
        TransferEventReporter.accumulateBackgroundTime()
    }

    override fun onStop() {
        super.onStop()
        TransferEventReporter.onBackground()
    }

    abstract fun onPushMessage(msg: PushMessage)

    override fun onStateChanged(fromState: LinkStatus?, toState: LinkStatus?) {
        super.onStateChanged(fromState, toState)
        logInfo("LinkViewModel.status change:${BoxingViewModel.currentState}")
        // Only FAILED counts as loss; other transitions are just logged.
        if(toState== LinkStatus.FAILED){
            logError("on status unliked")
            active=false
            reconnectable=false
            onLinkLost()
        }
    }

    abstract fun onLinkLost()
}
