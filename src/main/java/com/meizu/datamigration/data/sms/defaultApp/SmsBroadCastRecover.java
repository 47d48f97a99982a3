/*
 * Broadcast receiver whose constructor and onReceive are both empty, so every intent delivered to
 * it is ignored.
 */
package com.meizu.datamigration.data.sms.defaultApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsBroadCastRecover extends BroadcastReceiver {
    public SmsBroadCastRecover() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
