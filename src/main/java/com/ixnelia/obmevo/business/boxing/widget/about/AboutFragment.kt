/*
 * Builds the About preference screen from XML and attaches click handlers. Four entries pass a
 * code and a title to PrivacyPolicyHelper.openPolicyPage, and one shows a consent-withdrawal
 * dialog. That dialog's message is spanned text with two clickable privacy-policy links, and its
 * button choice goes to RecallPermissionListener. The manual update preference is bound to the
 * activity in onStart and unbound in onStop, so it is attached only while the fragment is started.
 */
package com.ixnelia.obmevo.business.boxing.widget.about

import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceFragment
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.meizu.flyme.policy.sdk.PolicySdk
import com.meizu.update.component.preference.ManualUpdatePreference
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.common.widget.base.ClickThrottleListener
import com.ixnelia.obmevo.common.widget.theme.resolveColor
import flyme.support.v7.app.AlertDialog

class AboutFragment : PreferenceFragment() {
    private var updatePreference: ManualUpdatePreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.fragment_about)

        // findPreference returns null when a key is absent from the XML, and this assignment would
        // then throw. Each handler's lambda returns false after doing its work.
        preferenceScreen.findPreference("key_recall_privacy").onPreferenceClickListener = ClickThrottleListener {
            showRecallPrivacyDialog()
            false
        }

        preferenceScreen.findPreference("key_user_agreement").onPreferenceClickListener = ClickThrottleListener {
            PrivacyPolicyHelper.openPolicyPage(context, "picl", getString(R.string.user_agreement))
            false
        }

        preferenceScreen.findPreference("key_privacy_policy").onPreferenceClickListener = ClickThrottleListener {
            PrivacyPolicyHelper.openPolicyPage(context, "pp", getString(R.string.privacy_policy))
            false
        }

        preferenceScreen.findPreference("key_child_policy").onPreferenceClickListener = ClickThrottleListener {
            PrivacyPolicyHelper.openPolicyPage(context, "pcpi", getString(R.string.child_privacy_policy))
            false
        }

        preferenceScreen.findPreference("key_open_source_code_agreement").onPreferenceClickListener = ClickThrottleListener {
            PrivacyPolicyHelper.openPolicyPage(context, "tisl", getString(R.string.open_source_code_agreement))
            false
        }

        // as? leaves this null if the key is missing or has another type, and the lifecycle calls
        // below then do nothing.
        updatePreference = preferenceScreen.findPreference("update") as? ManualUpdatePreference
    }

    private fun showRecallPrivacyDialog() {
        try {
            val ppKey: Array<String> = arrayOf("pp")
            val title = getString(R.string.recall_privacy_policy)

            // Declared before the spans so their click handlers can capture it; it is set only
            // once showWithdrawalDialogRecord returns.
            var recallDialog: Dialog? = null
            // Kotlin's CharSequence.trim removes leading and trailing whitespace through
            // subSequence, which keeps the spans on the result.
            val recallProtocol = SpannableStringBuilder().apply {
                val tip1 = SpannableString(getString(R.string.recall_protocols_tip1))
                append(tip1)
                // ktlint-disable max-line-length
                // Each link gets its own span instance.
                fun privacyPolicySpan() = object : ClickableSpan() {
                    // Opens the privacy policy page, then dismisses the dialog; while recallDialog
                    // is still null, the safe call skips the dismiss.
                    override fun onClick(widget: View) {
                        PrivacyPolicyHelper.openPolicyPage(context, "pp", getString(R.string.privacy_policy))
                        (recallDialog as AlertDialog?)?.dismiss()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Colors the link with the theme's colorPrimary and removes the default
                        // underline.
                        ds.color = context.resolveColor(R.attr.colorPrimary)
                        ds.isUnderlineText = false
                    }
                }
                val tip2 = SpannableString(getString(R.string.home_policy_tip2))
                // The span covers the whole string, from 0 to its length; EXCLUSIVE_EXCLUSIVE
                // keeps text inserted at either edge outside the link.
                tip2.setSpan(privacyPolicySpan(), 0, tip2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                append(tip2)
                append(getString(R.string.recall_protocols_tp2))
                val tip2_2 = SpannableString(getString(R.string.home_policy_tip2))
                tip2_2.setSpan(privacyPolicySpan(), 0, tip2_2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                append(tip2_2)
                append(getString(R.string.recall_protocols_tip3))
            }.trim()
            // ktlint-enable max-line-length

            recallDialog = PolicySdk.showWithdrawalDialogRecord(
                context,
                title,
                recallProtocol,
                getString(R.string.cancel),
                getString(R.string.recall_agree),
                ppKey,
                "",
                RecallPermissionListener()
            )?.apply {
                // show is called only when the returned dialog isn't already showing, so it never
                // opens twice. A null return skips this block and leaves recallDialog null.
                if (!isShowing) {
                    show()
                }
            }

        } catch (e: Exception) {
            // Any exception while building or showing the dialog is only printed, and the screen
            // stays as it was.
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()

        // The hosting activity is bound each time the fragment starts; onStop unbinds it before
        // calling the superclass.
        updatePreference?.bindActivity(activity)
    }

    override fun onStop() {
        updatePreference?.unbindActivity()
        super.onStop()
    }
}
