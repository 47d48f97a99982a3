/*
 * Builds three kinds of dialog, shows each at once and passes it through applyDialogStyle before
 * returning it: a link notice, a data-limit notice and a loading spinner. For the link notice,
 * buildLinkDialog inflates a layout whose text view holds the spanned string from buildLinkText.
 * That string has two colored segments that run the caller's callbacks through CodeLinkSpan and
 * InstallLinkSpan. The data-limit notice is shown only under a condition and returns null when
 * skipped. The object keeps no state of its own apart from its logger.
 */
package com.ixnelia.obmevo.business.boxing.widget.link

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.ixnelia.obmevo.base.common.utils.ResourceUtils
import com.ixnelia.obmevo.base.common.utils.SysUtils
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.utils.TetherDataLimitHelper
import com.ixnelia.obmevo.business.boxing.utils.applyDialogStyle
import com.ixnelia.obmevo.common.widget.theme.*
import com.ixnelia.obmevo.common.widget.theme.resolveColor
import flyme.support.v7.app.AlertDialog
import loading.LoadingDialog
import logging.BaseLogger

object LinkDialogs : BaseLogger("BX-DIALOG") {

    /**
     * Positive-button handler for the data-limit dialog; its only effect is a log line.
     */
    private fun onDataLimitAcknowledged(di: DialogInterface, i: Int) {
        logInfo("showDataLimitDialog click know")
    }

   /**
    * Returns the builder without showing it, so showLinkDialog decides when to show. Nullable
    * callbacks are wrapped in lambdas that do nothing when null, so each span always gets a
    * non-null action.
    */
   private fun buildLinkDialog(context: Context, clickCodeLink: (() -> Unit)?, clickInstall: (() -> Unit)?): AlertDialog.Builder {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_image_two_button, null)
        view.findViewById<TextView>(R.id.tv_content)!!.apply {
            text = buildLinkText(context, { clickCodeLink?.invoke() }, { clickInstall?.invoke() })
            // A TextView only sends taps to ClickableSpans when LinkMovementMethod is set; without
            // this line neither link would respond.
            movementMethod = LinkMovementMethod.getInstance()
        }
        return AlertDialog.Builder(context)
            .setTitle(R.string.link_toast_title)
            .setView(view)
            .setButtonStyle(-1, getLayoutVariant())
            .setPositiveButton(R.string.bx_already_know) { dialog, which -> ignoreClick(dialog, which) }
    }

    private fun ignoreClick(dialog: DialogInterface, which: Int) {}

    /**
     * CodeLinkSpan and InstallLinkSpan behave the same way. Each runs its optional action on a tap
     * and removes the underline after the superclass applies its default link styling.
     */
    private class CodeLinkSpan(private val action: (() -> Unit)?) : ClickableSpan() {
        override fun onClick(widget: View) {
            action?.invoke()
        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    private class InstallLinkSpan(private val action: (() -> Unit)?) : ClickableSpan() {
        override fun onClick(widget: View) {
            action?.invoke()
        }
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = false
        }
    }

    // Gray and blue parts alternate; each blue part is a clickable link.
    private fun buildLinkText(context: Context, clickCodeLink: (() -> Unit)?, clickInstall: (() -> Unit)?): SpannableString {
        val res = context.resources
        val gray1 = res.getString(R.string.link_toast_content_gray1)
        val blue1 = res.getString(R.string.link_toast_content_blue1)
        val gray2 = res.getString(R.string.link_toast_content_gray2)
        val blue2 = res.getString(R.string.link_toast_content_blue2)
        // Offsets come from plain string lengths. For example, with lengths 5, 4, 3 and 6, blue1
        // covers [5, 9), gray2 covers [9, 12) and blue2 covers [12, 18).
        val fullText = gray1 + blue1 + gray2 + blue2
        val blue1Start = gray1.length
        val blue1End = blue1Start + blue1.length
        val blue2Start = blue1End + gray2.length
        // The spans come in color and click pairs over the same ranges, so the clickable area
        // always matches the colored text.
        val s = SpannableString(fullText)
        s.setSpan(ForegroundColorSpan(context.resolveColor(R.attr.colorOnSurfaceVariant)), 0, blue1Start, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        s.setSpan(ForegroundColorSpan(context.resolveColor(R.attr.colorPrimary)), blue1Start, blue1End, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        s.setSpan(CodeLinkSpan(clickCodeLink), blue1Start, blue1End, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        s.setSpan(ForegroundColorSpan(context.resolveColor(R.attr.colorOnSurfaceVariant)), blue1End, blue2Start, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The second link runs to the end of the full text, so it covers blue2 and nothing after
        // it.
        s.setSpan(ForegroundColorSpan(context.resolveColor(R.attr.colorPrimary)), blue2Start, fullText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        s.setSpan(InstallLinkSpan(clickInstall), blue2Start, fullText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return s
    }

    /**
     * The dialog is already showing when it is returned, and the caller is responsible for
     * dismissing it.
     */
    fun showLinkDialog(context: Context, clickCodeLink: (() -> Unit)?, clickInstall: (() -> Unit)?): Dialog {
        logDebug("showSwitchP2PLoading")
        val rawDialog = buildLinkDialog(context, clickCodeLink, clickInstall).show()
        return applyDialogStyle(rawDialog, context)
    }

    /**
     * Returns null, and shows nothing, when the major version is not 8 or when the helper reports
     * no data limit for this content resolver; callers must handle null.
     */
    fun showDataLimitDialog(context: Context): Dialog? {
        logDebug("showDataLimitDialog")
        // Only shown on Flyme 8
        if (SysUtils.mFlymeVersionMajor != 8 || TetherDataLimitHelper.isNoDataLimit(context.contentResolver)) {
            return null
        }
        // Cancelable, so the user can also close it without the button.
        val rawDialog = AlertDialog.Builder(context)
            .setTitle(R.string.hotspot_toast_title)
            .setMessage(R.string.hotspot_toast_content)
            .setPositiveButton(R.string.know) { dialog, which -> onDataLimitAcknowledged(dialog, which) }
            .setCancelable(true).show()
        return applyDialogStyle(rawDialog, context)
    }

    /**
     * Not cancelable, so back cannot close it, and the caller must dismiss the returned dialog.
     * The style is applied after show(), as in the other two dialogs. The LoadingDialog itself is
     * what this method returns.
     */
    fun showSwitchP2PLoading(context: Context): Dialog {
        logDebug("showSwitchP2PLoading")
        return LoadingDialog(context).apply {
            setCancelable(false)
            setLoadingText(ResourceUtils.getString(R.string.wlan_initialization))
            // The safe call skips the gravity change if the dialog has no window.
            window?.setGravity(Gravity.CENTER)
            show()
            applyDialogStyle(this, context)
        }
    }
}
