/*
 * Hosts the sending side of an exchange. On first creation it reads the selected types, work list
 * and app list from binders in the intent's "bundle" extra. It then starts a BoxingTransferServer
 * with isServer = false and the serverIp and transToken extras. Once that server is up, it binds
 * an ExSenderTransfer into ExSenderViewModel and starts sending. The activity-scoped view model
 * holds the transfer state, so a recreated activity that finds it already bound skips setup.
 * Terminate pushes, link loss and back presses go through the view model to stop the server, set
 * FAILURE or leave the page.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.sender

import android.os.Bundle
import app.boxing.RestoreState
import app.transfer.group.TransGroup
import app.notification.TransferNotificationManager
import message.PushMessage
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.business.boxing.ui.base.BaseTransActivity
import com.ixnelia.obmevo.common.widget.base.setBxContent
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.BoxingTransferServer
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.TransferServer
import com.ixnelia.obmevo.business.boxing.widget.typeselect.TypeSelectBean
import com.ixnelia.obmevo.common.widget.utils.activityViewModel
import com.ixnelia.obmevo.common.widget.utils.clearViewModel
import com.ixnelia.obmevo.migration.base.AppDataSelectBean
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.business.boxing.app.MessageTemplates
import screen.ScreenOnHelper
import report.BoxingViewModel
import token.TransToken
import app.fileselect.DataBinder

@Route(path = "/boxing/exSender")
class ExSenderActivity : BaseTransActivity() {

    /**
     * Lazy, so activityViewModel is resolved only on first access, in onCreate after
     * super.onCreate or in onBackPressed.
     */
    private val viewModelLazy = lazy {
        activityViewModel(ExSenderViewModel::class.java)
    }

    override val isErrorDialogEnabled: Boolean = false

    override fun onReleaseInForeground() {
        super.onReleaseInForeground()
    }

    override fun onBackPressed() {
        logInfo("onBackPressed")
        // A true result means the view model consumed the back press and the page stays open.
        val handled = viewModel.checkAndMarkLoading()
        if (handled) {
            logInfo("sendViewModel handled")
            return
        }
        logInfo("exit page")
        // Leaving drops the shared view model and stops the migration service before finishing.
        clearViewModel(ExSenderViewModel::class.java)
        stopMigrationService()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading typeModels unpacks a binder from the intent; if that throws, the page finishes
        // and returns before any content or server is set up.
        runCatching {
            logInfo("typeModels = $typeModels")
        }.onFailure {
            logError("app process recycled, back to home")
            finish()
            return
        }
        setBxContent {
            ExSenderContent()
        }
        // A bound view model means setup already ran, so the server is not started a second time.
        if (viewModel.isBound()) {
            logInfo("may invoke from activity back restart")
        } else {
            typeModels?.let {
                viewModel.buildTransferItemsFromModels(it)
            }
            val serverIp = intent.getStringExtra("serverIp")
            val transToken = intent.getSerializableExtra("transToken") as? TransToken
            logError("serverIp :$serverIp,serverInfo:${BoxingViewModel.eventLiveData.value}}")
            // Both extras are required; if either is missing, no server starts and the state
            // becomes FAILURE.
            if (serverIp != null && transToken != null) {
                // 1. Start Server
                BoxingTransferServer.startServer(
                    context = this,
                    taskId = taskId,
                    isServer = false,
                    serverIp = serverIp,
                    transToken = transToken
                ) { server, _ ->
                    onTransferServerStarted(server)
                }
            } else {
                logError("start server fai, serverIp = $serverIp, transToken = $transToken")
                viewModel.changeState(RestoreState.FAILURE)
            }
        }
        // Every state event re-applies the keep-screen-on helper.
        viewModel.getStateEvent().observe(this@ExSenderActivity) { _ ->
            ScreenOnHelper.keepOn(this@ExSenderActivity)
        }

    }

    override fun onResume() {
        super.onResume()
        viewModel.notifyViewStop()
    }

    override fun onPushMessage(msg: PushMessage) {
        // Only the terminate message is handled; other pushes are ignored.
        if (msg.type == MessageTemplates.terminateSyncSignMessage.type) {
            viewModel.stopServer(true, true, "receive user terminate push")
            viewModel.changeState(RestoreState.FAILURE)
        }
    }

    override fun onLinkLost() {
        viewModel.stopServer(true, true, "unlink")
        stopMigrationService()
        // Only a transfer still GOING is turned into FAILURE; a state that is already settled is
        // left as it is.
        if (viewModel.getStateSnapshot() == RestoreState.GOING) {
            viewModel.changeState(RestoreState.FAILURE)
        }
    }
    /**
     * Like typeModels and workList, returns null when the bundle or binder is absent; the cast to
     * DataBinder is unchecked.
     */
    private fun getAppList():List<AppDataSelectBean>?{
        return intent.getBundleExtra("bundle")?.getBinder("appList")?.let {
            (it as DataBinder<List<AppDataSelectBean>>).data
        }
    }
    private val viewModel by viewModelLazy

    /**
     * Custom getter, so the intent is re-read on every access.
     */
    private val typeModels: List<TypeSelectBean>?
        get() {
            return intent.getBundleExtra("bundle")?.getBinder("typeModels")?.let {
                (it as DataBinder<List<TypeSelectBean>>).data
            }
        }

    private val workList: List<TransGroup<FileBean>>?
        get() {
            return intent.getBundleExtra("bundle")?.getBinder("workList")?.let {
                (it as DataBinder<List<TransGroup<FileBean>>>).data
            }
        }

    private fun onTransferServerStarted(server: TransferServer) {
        logInfo("transfer server started")
        val notification = TransferNotificationManager
        // The notification session starts first, and bind precedes startSending so sending runs
        // with these dependencies.
        notification.startSession(false)
        val dependencies = ExSenderTransfer(server, notification)
        viewModel.bind(dependencies)
        viewModel.startSending(workList, getAppList())
    }

}
