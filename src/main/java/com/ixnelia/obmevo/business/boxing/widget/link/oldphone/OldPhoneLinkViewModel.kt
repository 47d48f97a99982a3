/*
 * Tracks an old-phone link as an int mode plus a boolean. Linked is mode 1 and unlinked is mode 0,
 * and connect and disconnect update both values together.
 */
package com.ixnelia.obmevo.business.boxing.widget.link.oldphone

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import app.fileselect.DeviceScreenState
import app.router.RouterNavigator

/**
 * 老机型的连接
 */
class OldPhoneLinkViewModel : BaseViewModel("BX-BOXING") {

    /**
     * Must be assigned before first read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var linkChange: DeviceScreenState
    val linkMode = mutableIntStateOf(0)
    val isConnected = mutableStateOf(false)

    companion object

    fun currentLinkMode(): Int = linkMode.intValue

    /**
     * True only for mode 1; any other value counts as unlinked.
     */
    fun isLinked(): Boolean {
        return currentLinkMode() == 1
    }

    fun disconnect() {
        linkMode.intValue = 0
        isConnected.value = false
    }

    fun connect() {
        linkMode.intValue = 1
        isConnected.value = true
    }

    /**
     * Opens the install-QR route with both flags false. The context must be an Activity.
     */
    fun openLinkPage(context: Context) {
        RouterNavigator.openInstallQr(context as Activity, false, false)
    }
}
