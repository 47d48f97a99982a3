/*
 * Bundles the transfer server and notification manager as the ExTransferDependencies that
 * ExSenderActivity binds into its view model, adding nothing of its own.
 */
package com.ixnelia.obmevo.business.boxing.widget.exchange.sender

import app.notification.TransferNotificationManager
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.ExTransferDependencies
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.TransferServer

class ExSenderTransfer(
    transferServer: TransferServer,
    notificationSender: TransferNotificationManager
) : ExTransferDependencies(
    transferServer,
    notificationSender
)
