package com.ixnelia.obmevo.base.common.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows toasts from any thread by posting the Toast to a new main-looper Handler, so each call
 * returns before the toast appears. toastMsg and both showShortText overloads differ only in
 * parameter type and order; showLongText uses the long duration.
 */
object ToastUtils {

    fun showLongText(text: CharSequence, ctx: Context) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ctx, text, Toast.LENGTH_LONG).show()
        }
    }


    fun showShortText(context: Context, text: CharSequence) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun toastMsg(msg: String, ctx: Context) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }
    }

    fun showShortText(text: CharSequence, ctx: Context) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show()
        }
    }
}
