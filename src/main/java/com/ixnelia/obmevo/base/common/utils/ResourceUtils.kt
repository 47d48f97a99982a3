/*
 * Resolves string resources through a process-wide Context; app must be assigned before either
 * getString call or access throws.
 */
package com.ixnelia.obmevo.base.common.utils

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object ResourceUtils {
    lateinit var app: Context

    @JvmStatic
    fun getString(id: Int): String {
        return app.getString(id)
    }

    @JvmStatic
    fun getString(id: Int, data: String, state: String): String {
        return app.getString(id, data, state)
    }
}
