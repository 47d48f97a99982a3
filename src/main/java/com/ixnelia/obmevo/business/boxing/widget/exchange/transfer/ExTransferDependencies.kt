package com.ixnelia.obmevo.business.boxing.widget.exchange.transfer

import app.notification.TransferNotificationManager
import com.ixnelia.obmevo.business.boxing.widget.exchange.transfer.base.server.TransferServer

/**
 * [ExTransferDependencies] 持有传输服务与通知发送器
 */
open class ExTransferDependencies(
    val transferServer: TransferServer,
    val notificationSender: TransferNotificationManager
)
