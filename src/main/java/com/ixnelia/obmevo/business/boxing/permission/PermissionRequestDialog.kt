/*
 * Shows a full-screen PermissionX rationale dialog for one permission, naming it by its readable
 * label and offering cancel and open buttons. The library reads the buttons and the one-permission
 * list through the three overrides. onCreate inflates the layout and fills the texts. show sizes
 * the window to the display and makes the system bars transparent once the dialog is on screen.
 */
package com.ixnelia.obmevo.business.boxing.permission

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.theme.*
import com.permissionx.guolindev.dialog.RationaleDialog
import permission.PermissionLabels

/**
 * 权限被拒绝时的提示弹窗
 *
 * 全面屏适配
 */
class PermissionRequestDialog(
    val activity: Activity,
    val permission: String
) : RationaleDialog(activity, getDialogThemeResId()) {

    /**
     * Resolved on first use, so it must not be read before setContentView in onCreate, or
     * findViewById returns null and the !! throws; the same holds for the other three views.
     */
    private val titleView by lazy {
        findViewById<TextView>(R.id.text_title)!!
    }
    private val descView by lazy {
        findViewById<TextView>(R.id.text_desc)!!
    }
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
     * A fresh one-element list, so the dialog always covers exactly the permission it was built
     * for.
     */
    override fun getPermissionsToRequest(): List<String> {
        return mutableListOf(permission)
    }

    override fun getPositiveButton(): View {
        return btnRight
    }

    /**
     * The window draws its own bar backgrounds. On Android 10 and later the contrast scrims are
     * turned off and both bars made transparent, while fitsSystemWindows keeps the content clear
     * of them.
     */
    private fun applyFullscreenWindow(window: Window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.TRANSPARENT
        }
        val decorView = window.decorView
        decorView.fitsSystemWindows = true
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_check)
        // Falls back to the raw permission string when no label is known, so the title always
        // carries a name.
        val permissionName = PermissionLabels.getPermissionLabel(context, permission) ?: permission
        titleView.visibility = View.VISIBLE
        titleView.text = context.getString(R.string.please_open) + "”" + permissionName +
                "“" + context.getString(R.string.permission)
        descView.visibility = View.VISIBLE
        descView.text = context.getString(R.string.app_name) + context.getString(R.string.need_this_permission)
        leftButton.visibility = View.VISIBLE
        leftButton.text = context.getString(R.string.cancel)
        btnRight.visibility = View.VISIBLE
        btnRight.text = context.getString(R.string.to_open)
    }

    override fun show() {
        // Returns without showing when the host activity is finishing or destroyed, so no window
        // is added to an activity that is going away.
        if (activity.isFinishing) {
            return
        }
        if (activity.isDestroyed) {
            return
        }
        super.show()
        // The window takes the full display size: for a 1080 by 2340 pixel display, width 1080 and
        // height 2340.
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
