package com.ixnelia.obmevo.business.boxing.utils

import android.content.Context
import com.ixnelia.obmevo.base.common.base.Services
import com.meizu.flyme.policy.sdk.PolicySdk

/**
 * The user's privacy consent and the policy pages. The pages are served from [policyBaseUrl], set by the
 * system property "bx.policy.url" (a local server in tests and runs on this machine).
 */
object PrivacyPolicyHelper {
    private const val PREFS = "bx_privacy"
    private const val KEY_AGREED = "privacy_agreed"

    val instance get() = this

    val appId = "YOUR_POLICY_APP_ID"
    val appKey = "YOUR_POLICY_APP_KEY"

    private val policyBaseUrl: String
        get() = System.getProperty("bx.policy.url", "http://127.0.0.1:8734/policy/")

    /** Policy id -> page: pp privacy policy, picl user agreement, pcpi children's policy, tisl open source. */
    val policyUrls: Map<String, String>
        get() = listOf("pp", "picl", "pcpi", "tisl").associateWith { "$policyBaseUrl$it.html" }

    private fun prefs() = Services.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun isPrivacyAgreed(): Boolean = prefs().getBoolean(KEY_AGREED, false)

    fun setPrivacyAgreed(agreed: Boolean) {
        prefs().edit().putBoolean(KEY_AGREED, agreed).apply()
    }

    fun openPolicy(context: Context, ids: String, title: String) {
        PolicySdk.openPolicyByMethod(context, true, title, ids)
    }

    fun openPolicyPage(context: Context?, ids: String, title: String) {
        context?.let { openPolicy(it, ids, title) }
    }
}
