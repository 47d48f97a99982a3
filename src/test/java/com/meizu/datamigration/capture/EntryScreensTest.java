package com.meizu.datamigration.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.meizu.datamigration.device.Device;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.BootCompleteReceiver;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.ui.Html5Activity;

import app.action.ui.MigrationBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J14: the older entry screens open by their intents and their buttons open the side screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Device.Companion.startProviders(app);
        // the phone's own id, as every device has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Accepts the privacy prompt and waits for the background init that enables the buttons. */
    private DataMigrationActivity openMain() throws Exception {
        DataMigrationActivity main = Robolectric.buildActivity(DataMigrationActivity.class,
                new Intent(app, DataMigrationActivity.class)).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("privacy prompt", prompt);
        ((androidx.appcompat.app.AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && main.migrationHelper == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("init ran", main.migrationHelper);
        return main;
    }

    private Intent tap(MigrationBaseActivity activity, int id) {
        activity.lastClickTime = 0;
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainScreenButtonsOpenTheirScreens() throws Exception {
        DataMigrationActivity main = openMain();
        assertEquals(DataMigrationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        Intent faq = tap(main, R.id.main_faq_button);
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(FaqActivity.class, faq).setup().get().findViewById(R.id.faq_container));
    }
}
