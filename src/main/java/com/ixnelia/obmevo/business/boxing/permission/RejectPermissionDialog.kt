/*
 * Shows a full-screen PermissionX rationale dialog listing permissions the user has refused for
 * good, with two buttons that run optional caller callbacks. onCreate inflates the layout, fills a
 * vertical list with readable labels and wires both buttons. Each button runs its callback and
 * then dismisses the dialog. show sizes the window to the display and styles the system bars the
 * same way the single-permission dialog does.
 */
package com.ixnelia.obmevo.business.boxing.permission

import adapter.PermissionListAdapter
import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.theme.*
import com.permissionx.guolindev.dialog.RationaleDialog
import permission.PermissionLabels

/**
 * 权限被永久拒绝时的提示弹窗
 *
 * 全面屏适配
 */
class RejectPermissionDialog(
    val activity: Activity,
    val data: List<String>,
    val positiveClick: (() -> Unit)?,
    val negativeClick: (() -> Unit)?,
) : RationaleDialog(activity, getDialogThemeResId()) {

    /**
     * Lazily found, so these must only be read after setContentView in onCreate.
     */
    private val leftButton by lazy {
        findViewById<TextView>(R.id.btn_left)!!
    }
    private val btnRight by lazy {
        findViewById<TextView>(R.id.btn_right)!!
    }

    override fun getNegativeButton(): View {
        return leftButton
    }

    /**
     * Returns the caller's list as given, duplicates included; only the displayed labels are
     * deduplicated.
     */
    override fun getPermissionsToRequest(): List<String> {
        return data
    }

    override fun getPositiveButton(): View {
        return btnRight
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(
            R.layout.dialog_reject_permission_bx
        )
        val rv = findViewById<RecyclerView>(R.id.rv)!!
        if (rv != null) {
            // Each permission maps to its label, or to itself when it has none, and distinct drops
            // repeats, so two permissions sharing a label make one row.
            rv.adapter = PermissionListAdapter(context, data.map { permission ->
                PermissionLabels.getPermissionLabel(context, permission) ?: permission
            }.distinct())
            rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
        btnRight.setOnClickListener {
            // Inside the listener lambda, this is the dialog, which the handler may dismiss.
            handlePositiveClick(this, it)
        }
        leftButton.setOnClickListener {
            handleNegativeClick(this, it)
        }
    }

    /**
     * Runs the positive callback first, if any, then dismisses only while the dialog is still
     * showing, so a callback that already dismissed it causes no second dismiss.
     */
    private fun handlePositiveClick(dialog: RejectPermissionDialog, view: View) {
        positiveClick?.invoke()
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Same order as the positive path: the optional negative callback, then a dismiss guarded by
     * isShowing.
     */
    private fun handleNegativeClick(dialog: RejectPermissionDialog, view: View) {
        negativeClick?.invoke()
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun applyFullscreenWindow(window: android.view.Window) {
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
            window.statusBarColor = android.graphics.Color.TRANSPARENT
            window.navigationBarColor = android.graphics.Color.TRANSPARENT
        }
        val decorView = window.decorView
        decorView.fitsSystemWindows = true
        decorView.systemUiVisibility = android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    override fun show() {
        // Skips showing for a finishing or destroyed activity. Otherwise, after super.show, the
        // window is sized to the full display and the bars are made transparent on Android 10 and
        // later.
        if (activity.isFinishing) {
            return
        }
        if (activity.isDestroyed) {
            return
        }
        super.show()
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels
        val window = window ?: return
        val layoutParams = window.attributes
        layoutParams.width = width
        layoutParams.height = height
        window.attributes = layoutParams
        applyFullscreenWindow(window)
    }
}
