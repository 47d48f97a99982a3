/*
 * Builds the modal alert dialogs for an update transfer: sending, interrupted, remote device not
 * supported, and stop. Each one is shown right away, passed through bindDialog with the caller's
 * context, and returned. Every public builder logs its own name first. All except the send dialog
 * are built inside logCatch, so a failure while building or showing is logged under this object's
 * tag and then rethrown. Button clicks go to small private listeners that call the caller's
 * lambda, except the stop dialog's cancel button, which dismisses the dialog itself.
 */
package com.ixnelia.obmevo.business.boxing.widget.update

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.utils.bindDialog
import com.ixnelia.obmevo.common.widget.theme.*
import com.ixnelia.obmevo.update.utils.LogHelper
import flyme.support.v7.app.AlertDialog
import logging.BaseLogger

/**
 * 弹窗
 */
object UpdateDialogs : BaseLogger("BX-DIALOG") {
    /** Runs a dialog builder; a failure is logged before it reaches the caller. */
    private fun <T> logCatch(block: () -> T): T = try {
        // On success the block's value is returned unchanged, so callers get the shown Dialog
        // directly.
        block()
    } catch (e: Exception) {
        logError("dialog failed: $e")
        // Rethrowing keeps the failure visible to the caller; the error log is the only added
        // effect.
        throw e
    }


    /**
     * 发送数据中 弹窗
     *
     * @param context 上下文
     * @param onPositiveClick 点击positive button回调
     * @param onNegativeClick 点击nagative button回调
     */
    fun showSendDialog(
        context: Context,
        onPositiveClick: () -> Unit,
        onNegativeClick: () -> Unit
    ): Dialog {
        logInfo("showSendDialog")

        // This builder is not wrapped in logCatch, so an exception here reaches the caller without
        // the dialog-failed error log.
        return AlertDialog.Builder(context)
            .setMessage(R.string.bx_tip_update_send)
            .setPositiveButton(R.string.send) { _, _ -> onPositiveClick() }
            .setButtonStyle(-1, getLayoutVariant())
            .setNegativeButton(R.string.cancel) { _, _ -> onNegativeClick() }
            .setCancelable(false)
            .show().bindDialog(context)
    }

    /**
     * 升级中断 弹窗
     *
     * @param context 上下文
     * @param onPositiveClick 点击positive button回调
     * @param onNegativeClick 点击nagative button回调
     */
    fun showBreakDialog(
        context: Context,
        isReceive: Boolean,
        onPositiveClick: () -> Unit,
        onNegativeClick: () -> Unit
    ): Dialog {
        logInfo("showBreakDialog")
        return logCatch {
            AlertDialog.Builder(context)
                .setMessage(
                    when {
                        // The flag picks the message side: showBreakDialog(ctx, true, ...) shows
                        // bx_tip_update_break_receive, and false shows bx_tip_update_break_send.
                        isReceive -> R.string.bx_tip_update_break_receive
                        else -> R.string.bx_tip_update_break_send
                    }
                )
                .setPositiveButton(R.string.bx_relink) { di, which ->
                    onBreakPositive(onPositiveClick, di, which)
                }
                .setButtonStyle(-1, getLayoutVariant())
                .setNegativeButton(R.string.cancel) { di, which ->
                    onBreakNegative(onNegativeClick, di, which)
                }
                .setCancelable(false)
                .show().bindDialog(context)
        }
    }

    /**
     * 升级中断 弹窗 positive button 的监听
     */
    private fun onBreakPositive(
        onPositiveClick: () -> Unit,
        di: DialogInterface,
        which: Int
    ) {
        // The di and which arguments are ignored; only the caller's lambda runs.
        onPositiveClick()
    }

    /**
     * 升级中断 弹窗 negative button 的监听
     */
    private fun onBreakNegative(
        onNegativeClick: () -> Unit,
        di: DialogInterface,
        which: Int
    ) {
        onNegativeClick()
    }

    /**
     * 对端设备不支持升级 弹窗
     *
     * @param context 上下文
     * @param onPositiveClick 点击positive button回调
     */
    fun showNotSupportUpdateDialog(
        context: Context,
        onPositiveClick: () -> Unit
    ): Dialog {
        logInfo("showNotSupportUpdateDialog")
        // This dialog has a single button and cannot be cancelled, so the acknowledge button is
        // the only way out.
        return logCatch {
            AlertDialog.Builder(context)
                .setMessage(R.string.remote_device_not_support_update)
                .setPositiveButton(R.string.know) { di, which ->
                    onNotSupportPositive(onPositiveClick, di, which)
                }
                .setButtonStyle(-1, getLayoutVariant())
                .setCancelable(false)
                .show().bindDialog(context)
        }
    }

    /**
     * 对端设备不支持升级 弹窗 positive button 的监听
     */
    private fun onNotSupportPositive(
        onPositiveClick: () -> Unit,
        di: DialogInterface,
        which: Int
    ) {
        onPositiveClick()
    }

    /**
     * 停止更新弹窗
     *
     * @param context 上下文
     * @param onPositiveClick 点击positive button回调
     */
    fun showStopDialog(
        context: Context,
        isReceive: Boolean,
        onPositiveClick: () -> Unit
    ): Dialog {
        logInfo("showStopDialog")
        // Unlike the other dialogs, this one never calls setCancelable(false), so it keeps the
        // builder's default cancelability. It also takes no negative callback.
        return logCatch {
            AlertDialog.Builder(context)
                .setMessage(
                    when {
                        isReceive -> R.string.bx_tip_update_stop_receive
                        else -> R.string.bx_tip_update_stop_send
                    }
                )
                .setPositiveButton(R.string.bx_update_apk_stop) { di, which ->
                    onStopPositive(onPositiveClick, di, which)
                }
                .setButtonStyle(-1, getLayoutVariant())
                .setNegativeButton(R.string.cancel) { di, which ->
                    onStopDismiss(di, which)
                }
                .show().bindDialog(context)
        }
    }

    /**
     * The positive click only forwards to the caller's lambda; the dialog interface and button
     * index go unused.
     */
    private fun onStopPositive(
        onPositiveClick: () -> Unit,
        di: DialogInterface,
        which: Int
    ) {
        onPositiveClick()
    }

    private fun onStopDismiss(di: DialogInterface, which: Int) {
        // Dismissal is wrapped so that an exception from dismiss is logged rather than thrown out
        // of the click handler.
        val result = runCatching { di.dismiss() }
        if (result.isFailure) {
            // This logs through LogHelper at info level rather than through this object's logger,
            // and the message carries the caught exception.
            LogHelper.logInfo("${result.javaClass.name},logCatch error:${result.exceptionOrNull()}")
        }
    }

}
