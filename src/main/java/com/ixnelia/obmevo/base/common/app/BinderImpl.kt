/*
 * Binder that carries a reference to the service that returned it.
 */
package com.ixnelia.obmevo.base.common.app

import android.app.Service
import android.os.Binder

class BinderImpl(var mService: Service? = null):Binder() {
}
