/*
 * Routes service lifecycle calls to TransferNotificationManager: start cancels its notification,
 * and attachService asks it to start a foreground notification for the given service.
 */
package com.ixnelia.obmevo.business.boxing.service

import android.app.Service
import android.content.Context
import app.notification.TransferNotificationManager

object ServiceLauncher {
    fun start(context: Context) {
        TransferNotificationManager.cancelNotification(context)
    }

    fun attachService(service: Service) {
        TransferNotificationManager.startForegroundNotification(service)
    }
}
