/*
 * Service with no behaviour of its own; onBind returns null, so a client's bind gets no binder.
 */
package com.meizu.datamigration.data.sms.defaultApp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SmsService extends Service {
    public SmsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
