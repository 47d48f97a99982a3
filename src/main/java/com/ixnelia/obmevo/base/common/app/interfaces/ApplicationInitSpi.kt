/*
 * Init hook that receives a context and whether this is the main process.
 */
package com.ixnelia.obmevo.base.common.app.interfaces

import android.content.Context

interface ApplicationInitSpi {
    fun onInit(context: Context, isMainProcess: Boolean)
}
