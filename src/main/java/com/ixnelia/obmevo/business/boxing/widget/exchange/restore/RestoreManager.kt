/*
 * Client-side handle to the bound RestoreService. bind() connects to the service and passes a
 * RestoreManager to the caller, which forwards restore requests to the service. Each request's
 * callback is wrapped: events are re-posted to the main thread, a 60-minute timeout is armed, and
 * after the first completion or error any later progress, error or completion is dropped and the
 * wrapper is removed from MigrationManager. unbind releases MigrationManager, clears pending
 * main-thread posts including all timeouts, and unbinds the connection.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.restore

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import app.result.AppConfig2
import app.result.ErrorCode
import app.result.MigrationManager
import boxing.progress.BoxingFileGroup
import com.ixnelia.obmevo.base.common.app.BinderImpl
import com.ixnelia.obmevo.business.boxing.service.RestoreService
import com.ixnelia.obmevo.migration.base.FileBean
import com.ixnelia.obmevo.migration.base.MigrationCallback
import com.ixnelia.obmevo.migration.utils.AppUtils2
import logging.BaseLogger

class RestoreManager(
    private val context: Context,
    private val connection: ServiceConnection,
    private val service: RestoreService,
) : BaseLogger("BX-BOXING"), RestoreBackend {

    /**
     * Every wrapper created by this manager shares this main-looper handler, so
     * removeCallbacksAndMessages(null) in unbind cancels every pending timeout and queued event
     * together.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun unbind() {
        MigrationManager.release()
        handler.removeCallbacksAndMessages(null)
        // Any exception from unbindService, such as for a connection no longer registered, is
        // swallowed, so repeated unbind calls do not throw.
        runCatching { context.unbindService(connection) }
    }

    override fun restoreAppData(group: BoxingFileGroup, callback: MigrationCallback) {
        logInfo("restoreAppData, $group")
        // Only special groups can be restored; any other group fails at once with
        // RESTORE_NOT_SUPPORTED, without contacting the service.
        if (group.isSpecialGroup()) {
            // In tar-archive mode the whole group goes to the service; otherwise the group becomes
            // a single FileBean at the app-data path for the package named by groupName.
            if (AppConfig2.isTarArchive()) {
                service.restoreGroup(group.toGroupBean(), RestoreCallbackWrapper(callback))
            } else {
                val file = FileBean(
                    AppUtils2.getAppDataPath(group.groupName),
                    group.totalSize,
                    group.groupName,
                    group.groupType
                )
                file.pkgName = group.groupName
                service.restoreFile(file, RestoreCallbackWrapper(callback))
            }
        } else {
            callback.onErrorOccurred(ErrorCode.RESTORE_NOT_SUPPORTED)
        }
    }

    override fun restoreFile(file: FileBean, callback: MigrationCallback) {
        service.restoreFile(file, RestoreCallbackWrapper(callback))
    }

    inner class RestoreCallbackWrapper(private val callback: MigrationCallback) :
        MigrationCallback {

        /**
         * This flag is read and written only inside handler posts on the main thread, so no
         * locking is used.
         */
        private var finished = false

        private val timeout = Runnable { onTimeout() }

        /**
         * The timer starts when the wrapper is created, not at onStart: 1000 * 60 * 60 = 3,600,000
         * ms.
         */
        init {
            // 最多处理 60 分钟
            handler.postDelayed(timeout, (1000 * 60 * 60).toLong())
        }

        /**
         * The timeout goes through onError, so it is posted again and handled by postError exactly
         * like a service error.
         */
        private fun onTimeout() {
            if (finished) return
            onError(1005, "restore time out")
        }

        /**
         * The first terminal event wins. For example, a completion arriving after a timeout error
         * is ignored.
         */
        private fun postError(manager: RestoreManager, code: Int, msg: String) {
            if (finished) return
            finished = true
            manager.handler.removeCallbacks(timeout)
            this.callback.onError(code, msg)
            MigrationManager.removeCallback(this)
        }

        private fun postProgress(inserted: Int, totalSize: Int, percent: Int) {
            if (finished) return
            this.callback.onInsertProgress(inserted, totalSize, percent)
        }

        private fun postComplete(manager: RestoreManager, failedCount: Int, totalCount: Int) {
            if (finished) return
            finished = true
            manager.handler.removeCallbacks(timeout)
            this.callback.onRestoreCompleted(failedCount, totalCount)
            MigrationManager.removeCallback(this)
        }

        /**
         * This does not check finished, so onStart is still forwarded after a terminal event.
         */
        private fun postStart() {
            this.callback.onStart()
        }

        override fun onInsertProgress(inserted: Int, totalSize: Int, percent: Int) {
            super.onInsertProgress(inserted, totalSize, percent)
            handler.post { postProgress(inserted, totalSize, percent) }
        }

        override fun onRestoreCompleted(failedCount: Int, totalCount: Int) {
            super.onRestoreCompleted(failedCount, totalCount)
            handler.post { postComplete(this@RestoreManager, failedCount, totalCount) }
        }

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
            handler.post { postError(this@RestoreManager, code, msg) }
        }

        override fun onStart() {
            super.onStart()
            handler.post { postStart() }
        }
    }

    companion object ServiceBinder {

        fun bind(context: Context, onBind: (RestoreBackend) -> Unit) {
            val connection = lazy {
                object : ServiceConnection {

                    /**
                     * The cast requires a BinderImpl wrapping a RestoreService, or it throws
                     * ClassCastException. Each connect builds a new RestoreManager holding this
                     * same connection for unbind.
                     */
                    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                        onBind(
                            RestoreManager(
                                context, this, (service as BinderImpl).mService as RestoreService
                            )
                        )
                    }

                    /**
                     * A disconnect is not reported to the caller.
                     */
                    override fun onServiceDisconnected(name: ComponentName?) {

                    }
                }
            }

            context.bindService(
                Intent(context, RestoreService::class.java),
                connection.value,
                Context.BIND_AUTO_CREATE,
            )
        }
    }
}
