package com.ixnelia.obmevo.business.boxing.utils

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Ties a shown dialog to its screen: it is dismissed when the screen is destroyed. */
fun <T : Dialog> T.bindDialog(context: Context): T {
    (context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            if (isShowing) dismiss()
        }
    })
    return this
}

/** The boxing screens' dialog look: centred, bound to the screen's lifetime. */
fun <T : Dialog> applyDialogStyle(dialog: T, context: Context): T {
    dialog.window?.setGravity(Gravity.CENTER)
    return dialog.bindDialog(context)
}
