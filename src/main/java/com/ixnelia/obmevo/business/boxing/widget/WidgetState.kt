/*
 * Holds Compose observable flags that decide which dialog is visible, plus a status text.
 * Composables reading these states recompose when a value changes, and resetAll hides every dialog
 * at once.
 */
package com.ixnelia.obmevo.business.boxing.widget

import androidx.compose.runtime.mutableStateOf

/**
 * Nothing ties the flags together, so several can be true at the same time; callers decide which
 * dialog wins.
 */
class WidgetState {

    val locationPermissionDialogShown = mutableStateOf(false)
    val wlanPermissionDialogShown = mutableStateOf(false)
    val linkErrorDialogShown = mutableStateOf(false)
    val linkGuideDialogShown = mutableStateOf(false)
    val restartWlanDialogShown = mutableStateOf(false)

    val wlanConflictDialogShown = mutableStateOf(false)
    val smsPermissionDialogShown = mutableStateOf(false)
    val bluetoothDialogShown = mutableStateOf(false)

    val backHomeDialogShown = mutableStateOf(false)
    val loadingDialogShown = mutableStateOf(false)
    var statusText = mutableStateOf("")
    val breakDialogShown = mutableStateOf(false)


    // Clears every flag; statusText is left as it is.
    fun resetAll() {
        locationPermissionDialogShown.value = false
        wlanPermissionDialogShown.value = false
        linkErrorDialogShown.value = false
        linkGuideDialogShown.value = false
        restartWlanDialogShown.value = false
        wlanConflictDialogShown.value = false
        smsPermissionDialogShown.value = false
        bluetoothDialogShown.value = false
        backHomeDialogShown.value = false
        loadingDialogShown.value = false
        breakDialogShown.value = false
    }
}
