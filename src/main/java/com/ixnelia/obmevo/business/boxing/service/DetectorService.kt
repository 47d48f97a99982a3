/*
 * Runs as a foreground service with a notification. When it is destroyed while the app is no
 * longer running, it stops the migration service and ends the process. onCreate registers the
 * notification channel before startForeground. Notification id 1 is shared by startForeground and
 * the cancel in onTaskRemoved. onDestroy flushes logs before killing the process.
 */
package com.ixnelia.obmevo.business.boxing.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import com.ixnelia.obmevo.base.common.app.BaseService
import com.ixnelia.obmevo.base.common.utils.PackageUtils
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.logger.core.Logger2
import com.ixnelia.obmevo.business.boxing.R
import kotlin.system.exitProcess

class DetectorService : BaseService("BX-BOXING", "DetectorService", true) {

    /**
     * Serves both as the channel id and on the notification, so the two must match for the
     * notification to appear on Android 8 and later.
     */
    private val channelId = "DetectorService"
    private val appName by lazy {
        getString(R.string.app_name)
    }

    /**
     * 创建一条通知
     *
     * @return 创建的通知
     */
    private fun buildNotification(): Notification {
        val builder = Notification.Builder(this)
        builder.setSmallIcon(R.drawable.ic_app_notification)
            .setContentTitle(ResourceUtils.getString(R.string.cc_server))
            .setContentText(ResourceUtils.getString(R.string.cc_running))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId)
        }
        return builder.build()
    }

    override fun onCreate() {
        super.onCreate()

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel must exist before startForeground posts a notification on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_HIGH)
            )
        }

        val notificationId = 1

        startForeground(notificationId, buildNotification())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nothing is torn down while PackageUtils still reports the package as running.
        if (PackageUtils.isAppRunning(packageName)) {
            return
        }
        logInfo("App is killing server...")

        // Stop the migration service
        val migrationIntent = Intent(this, MigrationService::class.java)
        stopService(migrationIntent)

        // Stop this process (DetectorService)
        logInfo("App force stop server $packageName ...")
        // Logs are flushed, and 100 ms allowed, before the force stop and exitProcess end the
        // process and drop any lines still buffered; an interrupted sleep is only logged.
        Logger2.flush()

        try {
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            logError("error : $e")
        }

        PackageUtils.forceStopProgress(packageName)
        logInfo("App killing process...")
        PackageUtils.exitApp()
        exitProcess(0)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val processList = activityManager.runningAppProcesses

        processList.forEach {
            if (packageName == it.processName) {
                logError("app running")
            }
        }
        // The system will not recreate this service on its own after killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        logError("app exit")
        stopSelf()
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Must equal the id given to startForeground, so the foreground notification is the one
        // cancelled.
        val notificationId = 1
        notificationManager.cancel(notificationId)
    }
}
