package com.meizu.datamigration.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Telephony;

import com.meizu.datamigration.data.sms.defaultApp.SmsActivity;
import com.meizu.datamigration.device.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The default-SMS set: the system finds the program as an SMS app (so the SMS restore can ask to
 * become the default one), and its SMS screen asks the system to change the default app.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultSmsAppTest {

    @Test
    public void offeredAsSmsAppAndAsksToBecomeDefault() {
        Application app = RuntimeEnvironment.getApplication();
        Device.Companion.startProviders(app);
        List<ResolveInfo> senders = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:10086")), 0);
        assertEquals(SmsActivity.class.getName(), senders.get(0).activityInfo.name);

        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, next.getAction());
        assertTrue(activity.isFinishing());
    }
}
