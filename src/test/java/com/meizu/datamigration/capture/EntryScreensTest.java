package com.meizu.datamigration.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Uri;
import android.provider.Settings;

import com.meizu.datamigration.device.Device;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.BootCompleteReceiver;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.ui.Html5Activity;

import app.action.ui.MigrationBaseActivity;
import app.migration.session.MigrationSession;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older entry screens open by their intents and their buttons open the side screens.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Device.Companion.startProviders(app);
        // the migration server is a closed port on loopback here
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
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
        // The init runs in the background and ends by starting the migration service.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedService() == null; i++) {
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

        Intent tip = tap(main, R.id.app_install_tip_text);
        assertEquals(AppInstallTipActivity.class.getName(), tip.getComponent().getClassName());
        AppInstallTipActivity tipScreen = Robolectric.buildActivity(AppInstallTipActivity.class, tip).setup().get();
        assertNotNull("download QR", tipScreen.qrBitmap);

        // The recycle page needs a Wi-Fi link; without one a dialog asks to check the network.
        assertEquals(null, tap(main, R.id.phone_recycle_cardview));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties wifi = new LinkProperties();
        wifi.setInterfaceName("wlan0");
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), wifi);
        Intent web = tap(main, R.id.phone_recycle_cardview);
        assertEquals(Html5Activity.class.getName(), web.getComponent().getClassName());
        Robolectric.buildActivity(Html5Activity.class, web).setup();
    }

    /** The app goes to the other phone by Bluetooth as a copy of its installed APK, shared by content URI. */
    @Test
    public void bluetoothShareHandsOutTheCopiedApk() throws Exception {
        Device.Companion.prepare(app);
        File installed = new File(app.getFilesDir(), "base.apk");
        Files.write(installed.toPath(), "the app".getBytes());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = installed.getPath();
        AppInstallTipActivity tip = Robolectric.buildActivity(AppInstallTipActivity.class).setup().get();
        // a copy that fails (here the installed file reads empty) shares nothing
        Files.write(installed.toPath(), new byte[0]);
        tip.startBluetoothOpp();
        assertNull(shadowOf(tip).getNextStartedActivity());
        Files.write(installed.toPath(), "the app".getBytes());
        // what the tap on "send by Bluetooth" runs on its background thread (there a failure ends the app)
        tip.startBluetoothOpp();
        Intent share = shadowOf(tip).getNextStartedActivity();
        Uri apk = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.meizu.datamigration.fileprovider/storage/com.meizu.datamigration.apk", apk.toString());
        try (InputStream in = app.getContentResolver().openInputStream(apk)) {
            assertEquals("the app", new String(in.readAllBytes()));
        }
    }

    @Test
    public void oldPhoneChoiceOpensTheSenderByItsAction() throws Exception {
        shadowOf(app).grantPermissions(new DataMigrationActivity().permissions);
        Intent next = tap(openMain(), R.id.sender_button);
        assertEquals(DataSenderActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }

    @Test
    public void bootUpInstallOpensByItsIntentAndLeadsToTheReceiver() {
        BootUpInstallActivity boot = Robolectric.buildActivity(BootUpInstallActivity.class,
                new Intent(app, BootUpInstallActivity.class)).setup().get();
        assertNotNull("download QR", boot.qrBitmap);
        assertTrue(MigrationSession.getInstance(app).isSessionActive());
        boot.nextButton.performClick();
        Intent next = shadowOf(boot).getNextStartedActivity();
        assertEquals("com.meizu.datamigration.action.DATA_RECEIVER_ACTIVITY", next.getAction());
        assertEquals(DataReceiverActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
        assertTrue(boot.isFinishing());
    }

    @Test
    public void setupEndNotificationLeadsToTheMainScreen() {
        new BootCompleteReceiver().onReceive(app, new Intent("com.meizu.setup.END"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(DataMigrationActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(1, opens.getIntExtra("boot_type", 0));
        DataMigrationActivity main = Robolectric.buildActivity(DataMigrationActivity.class, opens).setup().get();
        assertNotNull(main.findViewById(R.id.sender_button));
    }
}
