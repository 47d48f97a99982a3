package com.meizu.datamigration.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.icloud.FreshWorkManager;

import com.meizu.datamigration.data.icloud.ICloudService;
import com.meizu.datamigration.device.Device;
import com.meizu.datamigration.icloud4j.ICloudServiceOkhttp;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.ui.CompleteRecommendActivity;

import icloud.ICloudServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.StorageVolumeBuilder;

import providers.ContactsProvider;

/**
 * The iCloud import through the program's screens: ReceiverSelectActivity -> iPhone -> ICloudIntroduceActivity ->
 * ICloudLogInActivity (a wrong password is refused) -> ICloudLoginCodeActivity (a wrong code is
 * refused) -> ICloudLoadDataActivity loads the lists and imports them, against the loopback iCloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ICloudScreensJobTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ICloudServer server;

    @Before
    public void setUp() throws Exception {
        FreshWorkManager.forget();
        Device.Companion.startProviders(app);
        server = new ICloudServer();
        System.setProperty(ICloudServiceOkhttp.SETUP_URL_PROPERTY, server.url());
        System.setProperty(ICloudServiceOkhttp.AUTH_URL_PROPERTY, server.url());
        // The phone is on a network with internet access.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), internet);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        assertTrue(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs());
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        // The system's part: a bind to ICloudService reaches this instance.
        ICloudService service = Robolectric.buildService(ICloudService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ICloudService.class), service.onBind(new Intent(app, ICloudService.class)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts the screen the given one asked for, as the system does. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void iPhoneSignInLoadAndImport() throws Exception {
        ICloudServer.Account account = new ICloudServer.Account("ann@example.com", "s3cret", 2);
        account.contacts.add(new ICloudServer.Contact("Ann", "Lee", "+1 555 0100", "MOBILE"));
        byte[] jpeg = "jpeg-bytes-1".getBytes();
        account.photos.add(new ICloudServer.Photo("IMG_0001.JPG", jpeg, 1000L, 1600000000000L));
        server.addAccount(account);

        ReceiverSelectActivity select = Robolectric.buildActivity(ReceiverSelectActivity.class).setup().get();
        select.findViewById(R.id.select_ios_card_view).performClick();
        ICloudIntroduceActivity intro = next(select, ICloudIntroduceActivity.class);
        intro.findViewById(R.id.icloud_sync_enabled_btn).performClick();

        ICloudLogInActivity login = next(intro, ICloudLogInActivity.class);
        ((EditText) login.findViewById(R.id.appleId_name_edit)).setText(account.appleId);
        EditText password = login.findViewById(R.id.appleId_pwd_edit);
        Button loginButton = login.findViewById(R.id.appleId_login_btn);
        TextView error = login.findViewById(R.id.appleId_error_msg);
        password.setText("wrong");
        loginButton.performClick();
        await(() -> loginButton.isEnabled());
        assertEquals(app.getString(R.string.migration_icloud_userlogin_failed), error.getText().toString());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
        password.setText(account.password);
        loginButton.performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        ICloudLoginCodeActivity code = next(login, ICloudLoginCodeActivity.class);
        // The trusted-device code goes out as the screen comes up.
        await(() -> account.lastCode != null);
        EditText codeEdit = code.findViewById(R.id.appleId_code_edit);
        Button verify = code.findViewById(R.id.appleId_code_btn);
        TextView tip = code.findViewById(R.id.appleId_code_tip);
        codeEdit.setText("000000".equals(account.lastCode) ? "111111" : "000000");
        verify.performClick();
        await(() -> verify.isEnabled());
        assertEquals(app.getString(R.string.migration_icloud_code_error), tip.getText().toString());
        codeEdit.setText(account.lastCode);
        verify.performClick();
        await(() -> shadowOf(code).peekNextStartedActivity() != null);

        ICloudLoadDataActivity load = next(code, ICloudLoadDataActivity.class);
        Button loadButton = load.findViewById(R.id.icloud_load_btn);
        // Both lists loaded: the contacts and photos rows, and the start button.
        await(() -> loadButton.isEnabled());
        assertEquals(app.getString(R.string.migration_icloud_load_data_start), loadButton.getText().toString());
        assertEquals(2, load.adapter.getItemCount());
        loadButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.migration_icloud_load_data_stop), loadButton.getText().toString());
        // The header estimates the time the 1 MiB + 12 bytes take (300 KiB a second).
        assertEquals("3 s left", ((TextView) load.findViewById(R.id.migration_base_header_tips)).getText().toString());
        await(load::isFinishing);

        Intent done = shadowOf(load).getNextStartedActivity();
        assertEquals(CompleteRecommendActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getBooleanExtra("KEY_FROM_ICLOUD", false));
        // The contacts count as 1 MiB whatever their number, the photos by their sizes.
        assertEquals(1048576L + jpeg.length, done.getLongExtra("key_download_len", 0));
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/iCloudPic");
        assertArrayEquals(jpeg, Files.readAllBytes(new File(dir, "IMG_0001.JPG").toPath()));
        try (Cursor c = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.ACCOUNT_TYPE}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("DeviceOnly", c.getString(0));
        }
    }
}
