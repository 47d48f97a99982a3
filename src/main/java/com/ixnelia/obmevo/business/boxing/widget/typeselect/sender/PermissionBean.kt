/*
 * Tracks whether one permission type is granted both locally and on the remote side, and exposes
 * the combined result as Compose state. The init block sets the local flag from the runtime check
 * and the remote flag from the posted device info, then syncPermission combines them into
 * hasPermissionGranted. grantLocal and grantRemote flip one flag only, so the combined state
 * changes on a later syncPermission or doIfGranted call.
 */
package com.ixnelia.obmevo.business.boxing.widget.typeselect.sender

import androidx.annotation.StringRes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import logging.BaseLogger as Logger
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.business.boxing.R
import report.BoxingViewModel

data class PermissionBean(
    val type: PermissionSender = PermissionSender.NONE,
    @StringRes
    val permissionDescId: Int = R.string.data_loading,
    var hasPermissionGranted: MutableState<Boolean> = mutableStateOf(false),
    var localPermissionGranted: Boolean = false,
    var remotePermissionGranted: Boolean = false,
) : Logger("BX-BOXING") {
    fun getPermissionDesc() = ResourceUtils.getString(permissionDescId)

    init {
        when {
            type.permissions.isNullOrEmpty() -> {
                // A type with no permissions counts as granted at once, without touching the local
                // or remote flags.
                hasPermissionGranted.value = true
            }

            else -> {
                localPermissionGranted = type.isTypeGranted()
                // The remote flag is set only when device info has been posted; otherwise it stays
                // false, and the combined state stays false.
                BoxingViewModel.postCallLiveData.value?.let { deviceInfo ->
                    remotePermissionGranted = when(type) {
                        PermissionSender.CONTACT -> deviceInfo.permissionContact
                        PermissionSender.SMS -> deviceInfo.permissionSms
                        PermissionSender.CALL -> deviceInfo.permissionCall
                        PermissionSender.CALENDAR -> deviceInfo.permissionCalendar
                        else -> {
                            logWarn("permissionSync, init not found ${type.name}")
                            // Any type outside the four mapped ones counts as granted remotely, so
                            // only the local check decides.
                            true
                        }
                    }
                }
                syncPermission()
            }
        }
    }

    fun doIfGranted(job: () -> Unit) {
        // The flags are combined again first, so a grant made through grantLocal or grantRemote
        // takes effect before the check.
        syncPermission()
        if (hasPermissionGranted.value) {
            logInfo("permissionSync, doUpdateJob")
            job()
        }
    }

    fun grantLocal(prepareLoad: () -> Unit) {
        localPermissionGranted = true
        prepareLoad()
    }

    fun grantRemote(prepareLoad: () -> Unit) {
        remotePermissionGranted = true
        prepareLoad()
    }

    // A type that needs permissions can only skip the check once both sides granted them
    fun canSkipCheck(): Boolean {
        if (!type.permissions.isNullOrEmpty()) {
            if (type.permissions.isNullOrEmpty() || !hasPermissionGranted.value) {
                return false
            }
        }
        return true
    }

    fun syncPermission() {
        // Both flags must be true: local true and remote false gives false.
        hasPermissionGranted.value = localPermissionGranted && remotePermissionGranted
        logInfo("permissionSync, ${type.name}, local: ${localPermissionGranted}, remote: ${remotePermissionGranted}")
    }
}
