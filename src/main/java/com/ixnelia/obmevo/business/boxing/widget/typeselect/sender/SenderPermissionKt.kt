/*
 * Asks PermissionUtils whether the sender's permission list is held, using the context from
 * Services.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.base.common.utils.PermissionUtils

fun PermissionSender.isTypeGranted() =
    PermissionUtils.hasPermissions(Services.context, permissions)
