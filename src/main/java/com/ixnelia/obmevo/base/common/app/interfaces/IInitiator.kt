/*
 * Contract for an init step that receives the Application instance.
 */
package com.ixnelia.obmevo.base.common.app.interfaces

import android.app.Application

interface IInitiator {
    fun onAppInit(app: Application)
}
