/*
 * Holds the application and one ShareVmStoreOwner per name, created on first request and returned
 * again for that name.
 */
package com.ixnelia.obmevo.common.widget.viewmodel

import android.app.Application

object ShareVmManager {

    lateinit var application: Application
    private val viewModels = HashMap<String, ShareVmStoreOwner>()

    fun init(app: Application) {
        application = app
    }

    fun getViewModel(vm: String): ShareVmStoreOwner {
        return viewModels.getOrPut(vm) {
            ShareVmStoreOwner()
        }
    }
}
