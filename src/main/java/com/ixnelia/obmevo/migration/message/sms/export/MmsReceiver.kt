/*
 * Declares a BroadcastReceiver subclass whose onReceive override is called with each broadcast
 * delivered to it.
 */
package com.ixnelia.obmevo.migration.message.sms.export

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MmsReceiver :BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        TODO("Not yet implemented")
    }

}
