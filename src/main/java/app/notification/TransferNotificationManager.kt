/*
 * Turns transfer and restore events into one shared status notification on the "ExChange" channel.
 * startSession resets the flags, picks sender or receiver wording, fetches the system
 * NotificationManager and registers for foreground changes. It must run before any event or
 * onRelease, because both use that manager. Transfer callbacks and restore state changes set the
 * prepared, succeeded, failed and going flags. The notify methods build a notification and post it
 * through postNotification, which skips a tag equal to the last one posted. onRelease cancels the
 * notification and unregisters the listener.
 */
package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.SystemClock
import logging.BaseLogger
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreListener2
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.adapter.TransferCallback
import com.ixnelia.obmevo.business.boxing.widget.notification.BxNotificationActivity
import com.ixnelia.obmevo.common.widget.utils.AppForegroundTracker
import com.ixnelia.obmevo.common.widget.utils.ForegroundListener
import boxing.progress.ExProcess
import app.boxing.RestoreState

/** 这个类用来管理所有和传输/接收关联的通知，对外提供了：语义清晰的业务相关接口。 */
object TransferNotificationManager : BaseLogger("BX-BOXING", "BxNotificationManager"),
    TransferCallback,
    RestoreListener2,
    ForegroundListener {

    /**
     * Assigned only in startSession, so posting or onRelease before a session has started finds
     * this lateinit unset.
     */
    private lateinit var notificationManager: NotificationManager
    private var failed = false
    /**
     * True while the restore state is GOING. onStateChanged rewrites it on every change for a
     * receiver.
     */
    private var going = false
    /**
     * True when this device receives. It selects the receive wording and gates all restore
     * handling.
     */
    private var receiver = false
    private var prepared = false
    private var succeeded = false

    private val enabled = true
    /**
     * Tag of the last posted notification. postNotification drops a repeat of it, and startSession
     * clears it so the first post of a session goes through.
     */
    private var lastTag = ""
    private val channelId = "ExChange"
    private val channelName = "ExChange"
    /**
     * Every notification here uses this one id, so each post replaces the previous one instead of
     * stacking.
     */
    private val notificationId = 11
    private val activityClass = BxNotificationActivity::class.java

    override fun onTransferPrepared(process: ExProcess) {
        super.onTransferPrepared(process)
        prepared = true
        logInfo("onTransferPrepared")
        notifyTransferStart()
    }

    override fun onTransferSuccess() {
        super.onTransferSuccess()
        logInfo("onTransferSuccess")
        succeeded = true
        // For a receiver, transfer success is only half the job. If restore is already GOING, the
        // restore-in-progress notice is shown; otherwise restore success is reported at once.
        if (receiver) {
            if (!going) {
                logInfo("onTransferSuccess->notify restoreSuccess")
                notifyRestoreSuccess()
            } else {
                notifyRestoreStart()
            }
        } else {
            notifyTransferSuccess()
        }
    }

    override fun onTransferFailure() {
        super.onTransferFailure()
        failed = true
        logInfo("onTransferFailure")
        notifyTransferFailure()
    }

    override fun onRelease() {
        super.onRelease()
        if (enabled) {
            notificationManager.cancel(notificationId)
        }
        AppForegroundTracker.removeListener(this)
    }

    override fun onStateChanged(from: RestoreState, to: RestoreState) {
        super<RestoreListener2>.onStateChanged(from, to)
        // Senders have no restore phase, so restore states are ignored for them.
        if (!receiver) return

        // Updated before the succeeded check, so onBackground, notifyRestoreBroken and
        // refreshNotification see the current restore phase even before the transfer succeeds.
        going = to == RestoreState.GOING
        // Restore results are shown only after the transfer itself succeeded. GOING and any other
        // state post nothing here.
        if (succeeded) {
            when (to) {
                RestoreState.SUCCESS -> {
                    logInfo("onRestoreStateChanged->notify restoreSuccess")
                    notifyRestoreSuccess()
                }

                RestoreState.FAILURE -> {
                    notifyRestoreFailure()
                }

                else -> {}
            }
        }
    }

    private var lastPostTime = 0L
    private val timeoutMillis = 3000
    private val maxRetries = 8

    fun postNotification(sendId: String, notification: Notification) {
        if (!enabled) {
            return
        }
        // Example: two notifyTransferStart calls in a row post once, since both use the tag
        // "receiveStart" or "sendStart".
        if (sendId == lastTag) return

        lastTag = sendId
        lastPostTime = SystemClock.elapsedRealtime()

        notificationManager.notify(notificationId, notification)
    }

    fun buildNotification(title: String, desc: String = ""): Notification {
        // From Android O on, notifications need a channel, so the builder takes the channel id
        // that createChannel registers.
        val builder: Notification.Builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder(Services.context, channelId)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(Services.context)
        }
        // Tapping the notification opens the activity class. Request code 0 and the same intent
        // are used on every build.
        val pendingIntent = PendingIntent.getActivity(
            Services.context,
            0,
            Intent(Services.context, activityClass),
            PendingIntent.FLAG_IMMUTABLE
        )

        builder.setSmallIcon(R.drawable.ic_app_notification)
            .setContentTitle(title)
            .setPriority(Notification.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)

        // A blank desc leaves the content text unset, so only the title shows. The receiver branch
        // of notifyTransferSuccess passes no desc.
        if (!desc.isBlank()) {
            builder.setContentText(desc)
        }

        return builder.build()
    }

    /** 说明：创建一个通知渠道 */
    fun createChannel(context: Context) {
        val nm =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels do not exist below O, so nothing is created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            nm.createNotificationChannel(channel)
        }
    }

    fun startForegroundNotification(service: Service) {
        // The foreground notification uses the same id, so later posts replace its content.
        // lastTag becomes the service class name, which no notify method uses, so the next notify
        // always posts.
        val tag = service::class.java.simpleName
        lastTag = tag
        service.startForeground(
            notificationId,
            buildNotification(
                ResourceUtils.getString(R.string.change_server),
                ResourceUtils.getString(R.string.hot_wifi_running)
            )
        )
    }

    /**
     * Call at the start of each session, before any callback. It clears every flag and the last
     * tag so the new session's first notifications are not treated as repeats.
     */
    fun startSession(isReceiver: Boolean) {
        prepared = false
        succeeded = false
        failed = false
        going = false

        lastTag = ""
        lastPostTime = 0

        receiver = isReceiver
        notificationManager =
            Services.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        AppForegroundTracker.addListener(this)
    }

    /**
     * Cancels through a manager taken from the given context, so it does not depend on
     * startSession having run.
     */
    fun cancelNotification(context: Context) {
        val nm =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.cancel(notificationId)
    }

    fun notifyTransferStart() {
        logInfo("notifyTransStart")
        if (receiver) {
            postNotification(
                "receiveStart", buildNotification(
                    ResourceUtils.getString(R.string.in_exchange),
                    ResourceUtils.getString(R.string.data_receiving)
                )
            )
        } else {
            postNotification(
                "sendStart", buildNotification(
                    ResourceUtils.getString(R.string.in_exchange),
                    ResourceUtils.getString(R.string.data_sending)
                )
            )
        }
    }

    fun notifyTransferSuccess() {
        logInfo("notifyTransSuccess")
        if (receiver) {
            postNotification(
                "receiveSuc",
                buildNotification(
                    ResourceUtils.getString(R.string.data_transfer_suc),
                )
            )
        } else {
            postNotification(
                "sendSuc", buildNotification(
                    ResourceUtils.getString(R.string.send_suc),
                    ResourceUtils.getString(R.string.data_send_finished)
                )
            )
        }
    }

    fun notifyTransferFailure() {
        postNotification(
            "transFai", buildNotification(
                ResourceUtils.getString(R.string.transfer_finished),
                ResourceUtils.getString(R.string.data_transfer_fai)
            )
        )
    }

    /**
     * Warns the user when the app leaves the foreground, unless the session failed or is finished
     * (succeeded with restore not GOING). Example: a receiver whose restore is GOING still gets
     * the warning, while a sender after success does not.
     */
    override fun onBackground() {
        if (failed) return
        if (succeeded && !going) return

        notifyToBackground()
    }

    fun notifyToBackground() {
        postNotification(
            "toBackground", buildNotification(
                ResourceUtils.getString(R.string.keep_foreground_tip1) + ResourceUtils.getString(R.string.app_name) + ResourceUtils.getString(
                    R.string.keep_foreground_tip2
                )
            )
        )
    }

    fun notifyRestoreStart() {
        postNotification(
            "restoreStart",
            buildNotification(
                ResourceUtils.getString(R.string.data_in_restoring),
                ResourceUtils.getString(R.string.finished_and_restoring)
            )
        )
    }

    fun notifyRestoreSuccess() {
        postNotification(
            "restoreSuccess", buildNotification(
                ResourceUtils.getString(R.string.restore_suc),
                ResourceUtils.getString(R.string.restore_has_finished)
            )
        )
    }

    /**
     * Uses the same texts as the transfer failure but its own tag, so it still posts right after
     * notifyTransferFailure.
     */
    fun notifyRestoreFailure() {
        postNotification(
            "restoreFailure",
            buildNotification(
                ResourceUtils.getString(R.string.transfer_finished),
                ResourceUtils.getString(R.string.data_transfer_fai)
            )
        )
    }

    fun notifyRestoreBroken() {
        // Posts only for a receiver whose restore is GOING after the transfer succeeded.
        if (receiver && succeeded && going) {
            postNotification(
                "restoreFai", buildNotification(
                    ResourceUtils.getString(R.string.restore_fai),
                    ResourceUtils.getString(R.string.restore_broken)
                )
            )
        }
    }

    /**
     * Reposts the current phase: transfer in progress, or restore in progress. Nothing is posted
     * after a failure or once finished. Because the tags repeat, it only posts if a different
     * notification came in between.
     */
    fun refreshNotification() {
        if (failed) return
        if (prepared && !succeeded) {
            notifyTransferStart()
        } else if (succeeded && going) {
            notifyRestoreStart()
        }
    }
}
