/*
 * Groups the restore backend with the transfer server and notification sender passed to the base;
 * ExReceiverViewModel.bind reads restoreServer and notificationSender from it.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.receiver

import com.ixnelia.obmevo.business.boxing.widget.exchange.restore.RestoreBackend
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.ExTransferDependencies
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.TransferServer
import app.notification.TransferNotificationManager

class ReceiveSession(
    val restoreServer: RestoreBackend,
    transferServer: TransferServer,
    notificationSender: TransferNotificationManager
) : ExTransferDependencies(transferServer, notificationSender)
