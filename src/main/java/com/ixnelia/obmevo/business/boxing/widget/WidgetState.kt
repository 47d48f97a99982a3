package com.ixnelia.obmevo.business.boxing.widget

import androidx.compose.runtime.mutableStateOf

/**
 * Observable Compose flags that all start false; composables reading a value recompose when it
 * changes.
 */
class WidgetState {

    val privacyAgreed = mutableStateOf(false)
    val userAgreementRead = mutableStateOf(false)
    val childPolicyRead = mutableStateOf(false)
    val openSourceRead = mutableStateOf(false)
    val recallVisible = mutableStateOf(false)

    val updateAvailable = mutableStateOf(false)
    val protocolShown = mutableStateOf(false)
    val dialogDismissed = mutableStateOf(false)

    val loadingVisible = mutableStateOf(false)
    val errorShown = mutableStateOf(false)
    var statusText = mutableStateOf("")
    val breakDialogShown = mutableStateOf(false)


    // Clears every flag; statusText is left as it is.
    fun resetAll() {
        privacyAgreed.value = false
        userAgreementRead.value = false
        childPolicyRead.value = false
        openSourceRead.value = false
        recallVisible.value = false
        updateAvailable.value = false
        protocolShown.value = false
        dialogDismissed.value = false
        loadingVisible.value = false
        errorShown.value = false
        breakDialogShown.value = false
    }
}
