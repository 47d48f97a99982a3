package com.ixnelia.obmevo.business.boxing.service

import obmevo.device.LinkMode

/**
 * Payload for the init message, unpacked on the link thread and passed to initManager.
 */
data class InitMgrMsgInfo(
    val linkMode: LinkMode,
    val isServer: Boolean,
    val port: Int,
    val isCheckApkProto: Boolean
)
