/*
 * Shared push-message templates, each with a matching id and code from 1 to 7 and type CON or NON.
 * Every property uses Kotlin's default synchronized lazy, so it is built on first access and that
 * one instance is returned afterwards. The sixth entry is left as a builder rather than a built
 * message.
 */
package com.ixnelia.obmevo.business.boxing.app

import message.MessageType
import message.PushMessage

object MessageTemplates {

    val cancelTransferMessage: PushMessage by lazy {
        PushMessage.newBuilder().setId(1).setAction("push").setCode(1)
            .setType(MessageType.CON).build()
    }

    val waitStartMessage: PushMessage by lazy {
        PushMessage.newBuilder().setId(2).setAction("push").setCode(2)
            .setType(MessageType.NON).build()
    }

    val waitEndMessage: PushMessage by lazy {
        PushMessage.newBuilder().setId(3).setAction("push").setCode(3)
            .setType(MessageType.NON).build()
    }

    val spaceVolumeMessage: PushMessage by lazy {
        PushMessage.newBuilder()
            .setId(4)
            .setAction("push")
            .setCode(4)
            .setType(MessageType.CON).build()
    }

    /**
     * 终止同步
     */
    val terminateSyncSignMessage: PushMessage by lazy {
        PushMessage.newBuilder()
            .setId(5)
            .setAction("terminateSyncSign")
            .setCode(5)
            .setType(MessageType.CON).build()
    }

    /**
     * Exposes an unbuilt builder, a single shared instance, so callers must complete it and call
     * build themselves.
     */
    val permissionRequestBuilder: PushMessage.Builder by lazy {
        PushMessage.newBuilder()
            .setId(6)
            .setAction("permissionRequest")
            .setCode(6)
            .setType(MessageType.NON)
    }

    val permissionReplyMessage: PushMessage by lazy {
        PushMessage.newBuilder()
            .setId(7)
            .setAction("permissionReply")
            .setCode(7)
            .setType(MessageType.NON).build()
    }
}
