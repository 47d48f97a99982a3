/*
 * Keeps Compose state for home-screen privacy consent: whether the policy dialog must be shown,
 * and a callback to run once consent exists. Assign onAgreed before calling loadPolicyState or
 * setPolicyAgreed, because both invoke it directly.
 */
package com.ixnelia.obmevo.business.boxing.widget.home

import android.annotation.SuppressLint
import androidx.compose.runtime.mutableStateOf
import com.ixnelia.obmevo.base.common.app.BaseViewModel
import com.ixnelia.obmevo.business.boxing.ui.base.PermissionActivity
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper

class HomeViewModel : BaseViewModel("HomeViewModel") {
    @SuppressLint("StaticFieldLeak")
    var activity: PermissionActivity? = null
    val showPolicyDialog = mutableStateOf(false)
    val policyAgreed = mutableStateOf(false)
    var onAgreed: () -> Unit = {}

    fun loadPolicyState() {
        logInfo("fetchData")
        val isPrivacyAgreed = PrivacyPolicyHelper.instance.isPrivacyAgreed()
        // The dialog flag is set only while consent is missing.
        showPolicyDialog.value = !isPrivacyAgreed
        if (isPrivacyAgreed) {
            onAgreed.invoke()
        }
        logInfo("fetchData finished")
    }

    /**
     * Saves the choice; refusing stores false and does not invoke onAgreed.
     */
    fun setPolicyAgreed(agree: Boolean) {
        PrivacyPolicyHelper.instance.setPrivacyAgreed(agree)
        if (agree) {
            onAgreed.invoke()
        }
    }
}
