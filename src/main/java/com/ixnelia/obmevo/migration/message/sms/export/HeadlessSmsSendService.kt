/*
 * Declares an Android Service subclass that overrides onBind for clients that bind to it.
 */
package com.ixnelia.obmevo.migration.message.sms.export

import android.app.Service
import android.content.Intent
import android.os.IBinder

class HeadlessSmsSendService :Service() {

    override fun onBind(intent: Intent): IBinder? {
        TODO("Return the communication channel to the service.")
    }
}
