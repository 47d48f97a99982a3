/*
 * Shows the home screen's privacy-policy consent dialogs through PolicySdk, and checks with the
 * SDK whether the "pp" policy needs consent again. checkNewestPolicy runs the given callback only
 * when the SDK reports that consent must be renewed. showFirstPolicyDialog asks for first consent
 * and showNewestPolicyDialog asks for renewed consent. Each dialog's description mixes tip text in
 * a muted colour with a clickable span that opens the privacy policy page. Agreeing runs the
 * caller's onAgreed and dismisses the dialog; refusing finishes this activity for the first
 * dialog, or exits the app for the newest one.
 */
package com.ixnelia.obmevo.business.boxing.widget.home

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.meizu.flyme.policy.sdk.PolicySdk
import com.meizu.flyme.policy.sdk.dialog.PolicyPermissionDialogBuilder
import com.meizu.flyme.policy.sdk.util.PolicySdkToolsUtils
import com.ixnelia.obmevo.base.common.base.Services
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.PermissionActivity
import com.ixnelia.obmevo.business.boxing.utils.AppExitHelper
import com.ixnelia.obmevo.business.boxing.utils.PrivacyPolicyHelper
import com.ixnelia.obmevo.common.widget.theme.resolveColor
import flyme.support.v7.app.AlertDialog
import flyme.support.v7.app.PermissionDialogBuilder

open class HomeBaseActivity : PermissionActivity() {
    /**
     * Both of these inherited flags are set to false for this activity and for subclasses that do
     * not override them again.
     */
    override val isDoBackAction get() = false

    override val isErrorDialogEnabled get() = false

    /**
     * The result comes back in the SDK callback. onRegrant runs only when three things hold: the
     * request succeeded (code 0), the policy is reported as not the newest, and the regrant flag
     * is set. Any other combination, including a failed check or an already newest policy, is only
     * logged.
     */
    fun checkNewestPolicy(onRegrant: () -> Unit) {
        PolicySdk.checkNewestPolicy(
            Services.context,
            true,
            PolicySdkToolsUtils.getLanguage(),
            "pp"
        ) {
            if (it.code == 0 && !it.policyNewest && it.policyRegrantFlag) {
                logInfo("checkNewestPolicy, need regrant pp")
                onRegrant.invoke()
            } else {
                logError("checkNewestPolicy, skip with newest=${it.policyNewest}, data=${it.policyData}")
            }
        }
    }

    /**
     * Stays null until showFirstPolicyDialog runs. After that it lets dismissFirstDialog and the
     * agree branch of the listener close the same dialog.
     */
    private var firstDialog: Dialog? = null
    /**
     * Holds the dialog returned by the SDK so it can be shown right after it is built.
     */
    private var newestDialog: AlertDialog? = null

    /**
     * Does nothing if the first dialog has not been created yet.
     */
    fun dismissFirstDialog() {
        firstDialog?.dismiss()
    }

    /**
     * Joins three pieces: the opening tip, the policy link and the closing tip. Both tips get
     * colorOnSurfaceVariant over their full length, while the middle piece carries
     * PrivacyPolicySpan, so only that part is tappable. SPAN_EXCLUSIVE_EXCLUSIVE stops each span
     * from growing over text inserted at its edges.
     */
    private fun buildPolicyText(context: Context): CharSequence {
        val builder = SpannableStringBuilder()
        val part1 = SpannableString(context.getString(R.string.home_policy_first_tip_1)).apply {
            setSpan(
                ForegroundColorSpan(
                    context.resolveColor(
                        R.attr.colorOnSurfaceVariant
                    )
                ), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        builder.append(part1)
        val part2 = SpannableString(context.getString(R.string.home_policy_tip2)).apply {
            setSpan(PrivacyPolicySpan(context), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.append(part2)
        val part3 = SpannableString(context.getString(R.string.home_policy_first_tip_2)).apply {
            setSpan(
                ForegroundColorSpan(
                    context.resolveColor(
                        R.attr.colorOnSurfaceVariant
                    )
                ), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        builder.append(part3)
        return builder
    }

    /**
     * Asks the SDK for the first-consent dialog, using the app name as title, the spanned text
     * from buildPolicyText and the policy id "pp". The dialog is stored in firstDialog before it
     * is shown, so the listener can reach it. Agreeing runs onAgreed before dismissing. Declining
     * finishes this activity without calling onAgreed.
     */
    fun showFirstPolicyDialog(context: Context, onAgreed: (() -> Unit)?) {
        logInfo("showFirstDialog")
        val permissionCalendar = context.getString(R.string.policy_calendar)
        val permissionCallLog = context.getString(R.string.policy_call_log)
        val permissionContact = context.getString(R.string.policy_contact)
        val permissionLocation = context.getString(R.string.policy_location)
        val permissionSms = context.getString(R.string.policy_sms)
        val permissionStorage = context.getString(R.string.policy_storage)
        val permissionApp = context.getString(R.string.policy_app)
        val permissionWlan = context.getString(R.string.policy_wlan)
        val permissionCamera = context.getString(R.string.policy_camera)
        val permissionReadPhoneState = context.getString(R.string.policy_read_phone_state)
        val permissionDescCalendar = context.getString(R.string.policy_calendar_desc)
        val permissionDescCallLog = context.getString(R.string.policy_call_log_desc)
        val permissionDescContact = context.getString(R.string.policy_contact_desc)
        val permissionDescLocation = context.getString(R.string.policy_location_desc)
        val permissionDescSms = context.getString(R.string.policy_sms_desc)
        val permissionDescStorage = context.getString(R.string.policy_storage_desc)
        val permissionDescApp = context.getString(R.string.policy_app_desc)
        val permissionDescWlan = context.getString(R.string.policy_wlan_desc)
        val permissionDescCamera = context.getString(R.string.policy_camera_desc)
        val permissionDescReadPhoneState = context.getString(R.string.policy_read_phone_state_desc)
        val title = context.getString(R.string.app_name)
        val desc = buildPolicyText(context)
        firstDialog = PolicySdk.showCustomPolicyDialogRecord(
            context,
            false,
            arrayOf(),
            arrayOf(),
            title,
            "",
            desc,
            arrayOf("pp"),
            "",
            object : PolicyPermissionDialogBuilder.OnPermissionClickListener {
                override fun onPermissionClick(
                    dialog: DialogInterface,
                    alwaysDeny: Boolean,
                    allow: Boolean
                ) {
                    logInfo("showFirstDialog, allow=$allow")
                    if (allow) {
                        onAgreed?.invoke()
                        firstDialog?.dismiss()
                    } else {
                        finish()
                    }
                }

            }
        )
        firstDialog?.show()
    }

    /**
     * Link span that opens the policy for the ids it was given, under the privacy-policy title. It
     * is drawn in colorPrimary with no underline, so it stands out from the muted tip text around
     * it.
     */
    private class PolicyLinkSpan(private val context: Context, private val ids: String) :
        ClickableSpan() {
        override fun onClick(widget: View) {
            val title = context.getString(R.string.privacy_policy)
            PrivacyPolicyHelper.instance.openPolicy(context, ids, title)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = context.resolveColor(R.attr.colorPrimary)
            ds.isUnderlineText = false
        }
    }

    /**
     * Builds a two-part description: the update tip in a muted colour, followed by a link to
     * policy "pp". It passes this to the SDK's newest-policy dialog together with the exit and
     * agree button labels, then stores and shows the result. Agreeing runs onAgreed and dismisses
     * through the listener's dialog argument, which may be null. Declining exits the whole app
     * through AppExitHelper, not just this activity.
     */
    fun showNewestPolicyDialog(context: Context, onAgreed: (() -> Unit)?) {
        logDebug("showNewestDialog")
        val title = context.getString(R.string.app_name)
        val ids = arrayOf("pp")
        val builder = SpannableStringBuilder()
        val part1 = SpannableString(context.getString(R.string.policy_update_tip1)).apply {
            setSpan(
                ForegroundColorSpan(context.resolveColor(R.attr.colorOnSurfaceVariant)),
                0,
                length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        builder.append(part1)
        val part2 = SpannableString(context.getString(R.string.home_policy_tip2)).apply {
            setSpan(PolicyLinkSpan(context, "pp"), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.append(part2)
        val desc = builder
        newestDialog = PolicySdk.showNewestDialog(
            context,
            "",
            title,
            ids,
            true,
            desc,
            context.getString(R.string.exit),
            context.getString(R.string.agree),
            object : PermissionDialogBuilder.OnPermissionClickListener {
                override fun onPermissionClick(
                    dialog: DialogInterface?,
                    alwaysDeny: Boolean,
                    allow: Boolean
                ) {
                    logInfo("showNewestDialog, allow=$allow")
                    if (allow) {
                        onAgreed?.invoke()
                        dialog?.dismiss()
                    } else {
                        AppExitHelper.instance.exitApp()
                    }
                }

            }
        )
        newestDialog?.show()
    }

    /**
     * Looks the same as PolicyLinkSpan but is fixed to policy id "pp"; the first-consent text from
     * buildPolicyText uses it.
     */
    private class PrivacyPolicySpan(private val context: Context) : ClickableSpan() {
        override fun onClick(widget: View) {
            val title = context.getString(R.string.privacy_policy)
            PrivacyPolicyHelper.instance.openPolicy(context, "pp", title)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = context.resolveColor(R.attr.colorPrimary)
            ds.isUnderlineText = false
        }
    }
}
