/*
 * Provides the IBxSupport service that the router exposes at /boxing/bxSupport. It answers with
 * the status bar height, a theme-derived resource id and a ready-made install dialog.
 */
package com.ixnelia.obmevo.business.boxing.support

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import com.alibaba.android.arouter.facade.annotation.Route
import com.gyf.immersionbar.ImmersionBar
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.common.widget.theme.*
import com.ixnelia.obmevo.router.provider.IBxSupport
import flyme.support.v7.app.AlertDialog

@Route(path = "/boxing/bxSupport")
class BxSupport : IBxSupport {
    /**
     * ImmersionBar measures the status bar height in pixels for the given context.
     */
    override fun getSupportStatus(context: Context): Int {
        return ImmersionBar.getStatusBarHeight(context)
    }

    override fun createDialog(
        context: Context,
        isIos: Boolean,
        isFinishSelf: Boolean,
        listener: DialogInterface.OnClickListener?
    ): Dialog {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.dialog_layout_install_qrcode, null)
        // show() builds the dialog and also displays it, so callers get a dialog that is already
        // on screen. A tap on the positive button goes to listener, which may be null.
        return AlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setView(layoutView)
            .setButtonStyle(Color.WHITE, getLayoutVariant())
            .setPositiveButton(R.string.installed_mover, listener)
            .show()
    }

    override fun getSupportVersion(): Int {
        return getBackIconResId()
    }
}
