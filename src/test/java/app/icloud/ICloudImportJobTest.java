package app.icloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.ContactsContract;

import androidx.lifecycle.SavedStateHandle;
import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import app.icloud.viewmodel.ICloudLoginViewModel;
import app.icloud.viewmodel.ICloudViewModel;

import com.meizu.datamigration.data.icloud.ICloudService;
import com.meizu.datamigration.icloud4j.ICloudServiceOkhttp;

import icloud.ICloudServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.StorageVolumeBuilder;

import providers.ContactsProvider;

/**
 * The iCloud import as the iCloud screens drive it: sign in with an Apple ID and the trusted-device code, load
 * the contacts and photo lists, import them through ICloudService and the two works.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ICloudImportJobTest {
    private ICloudServer server;
    private ICloudServer.Account account;
    private Application app;
    private ICloudService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ICloudServer();
        System.setProperty(ICloudServiceOkhttp.SETUP_URL_PROPERTY, server.url());
        System.setProperty(ICloudServiceOkhttp.AUTH_URL_PROPERTY, server.url());
        account = new ICloudServer.Account("ann@example.com", "s3cret", 2);
        server.addAccount(account);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // The phone's primary shared storage, with its Download folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs());
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "Internal storage", Process.myUserHandle(),
                Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        // The start-up provider of the manifest brings WorkManager up, as at process start.
        FreshWorkManager.forget();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // The view model and the works bind ICloudService; Robolectric hands them this instance.
        service = Robolectric.buildService(ICloudService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ICloudService.class), service.onBind(new Intent(app, ICloudService.class)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void signsInLoadsAndImportsContactsAndPhotos() throws Exception {
        account.contacts.add(new ICloudServer.Contact("Ann", "Lee", "+1 555 0100", "MOBILE"));
        account.contacts.add(new ICloudServer.Contact("Cy", "Doe", "13800000000", "HOME", "020-1234", "WORK"));
        byte[] jpeg = "jpeg-bytes-1".getBytes();
        byte[] png = "png-bytes-22".getBytes();
        account.photos.add(new ICloudServer.Photo("IMG_0001.JPG", jpeg, 1000L, 1600000000000L));
        account.photos.add(new ICloudServer.Photo("IMG_0002.PNG", png, 2000L, 1600000001000L));

        // ICloudLogInActivity, then ICloudLoginCodeActivity (trusted-device code).
        ICloudLoginViewModel login = new ICloudLoginViewModel(app, new SavedStateHandle());
        int authMethod = login.login(account.appleId, account.password);
        assertEquals(2, authMethod);
        login.setSmsVerify(authMethod <= 1);
        login.sendCodeToDevice();
        assertTrue(login.verifyCode(account.lastCode));

        // ICloudLoadDataActivity: the lists load when the service connects.
        ICloudViewModel vm = new ICloudViewModel(app, new SavedStateHandle());
        await(() -> vm.iCloudService != null && service.getAction(0).getState() == 2
                && service.getAction(1).getState() == 2);
        assertEquals(2, service.getAction(0).getCount());
        assertEquals(2, service.getAction(1).getCount());
        assertEquals(jpeg.length + png.length, service.getAction(1).getTotalSize());
        assertFalse(vm.isLoadSuccess());

        vm.startDownload(null);
        assertTrue(vm.hasActionInStatus(1));
        await(vm::isLoadSuccess);
        assertEquals(2, service.getAction(0).getRunning());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());

        File dir = new File(Environment.getExternalStorageDirectory(), "Download/iCloudPic");
        assertArrayEquals(jpeg, Files.readAllBytes(new File(dir, "IMG_0001.JPG").toPath()));
        assertArrayEquals(png, Files.readAllBytes(new File(dir, "IMG_0002.PNG").toPath()));
        assertEquals(1600000001000L, new File(dir, "IMG_0002.PNG").lastModified());

        try (Cursor c = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE},
                null, null, null)) {
            assertEquals(2, c.getCount());
            while (c.moveToNext()) {
                assertEquals("DeviceOnly", c.getString(0));
                assertEquals("DeviceOnly", c.getString(1));
            }
        }
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.DATA1}, ContactsContract.Data.MIMETYPE + "=?",
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, ContactsContract.Data.DATA1)) {
            assertEquals(3, c.getCount());
            c.moveToFirst();
            assertEquals("+15550100", c.getString(0));
        }
        WorkManager.getInstance(app).cancelAllWork();
    }

    @Test
    public void importsThePhotosAloneWhenTheContactsAreUnticked() throws Exception {
        account.contacts.add(new ICloudServer.Contact("Ann", "Lee", "+1 555 0100", "MOBILE"));
        byte[] jpeg = "jpeg-bytes-1".getBytes();
        account.photos.add(new ICloudServer.Photo("IMG_0001.JPG", jpeg, 1000L, 1600000000000L));
        ICloudLoginViewModel login = new ICloudLoginViewModel(app, new SavedStateHandle());
        login.setSmsVerify(login.login(account.appleId, account.password) <= 1);
        login.sendCodeToDevice();
        assertTrue(login.verifyCode(account.lastCode));

        ICloudViewModel vm = new ICloudViewModel(app, new SavedStateHandle());
        await(() -> vm.iCloudService != null && service.getAction(0).getState() == 2
                && service.getAction(1).getState() == 2);
        // The load screen's contacts row, unticked: only the photo work runs (under type 1).
        vm.onClickAction(0);
        vm.startDownload(null);
        await(vm::isLoadSuccess);
        assertEquals(2, service.getAction(1).getRunning());
        assertEquals(0, service.getAction(0).getRunning());
        File dir = new File(Environment.getExternalStorageDirectory(), "Download/iCloudPic");
        assertArrayEquals(jpeg, Files.readAllBytes(new File(dir, "IMG_0001.JPG").toPath()));
        WorkManager.getInstance(app).cancelAllWork();
    }

    @Test
    public void loadsAPhotoListThatTakesLongerThanThreeSeconds() throws Exception {
        account.photos.add(new ICloudServer.Photo("IMG_0001.JPG", "jpeg-bytes-1".getBytes(), 1000L, 1600000000000L));
        ICloudLoginViewModel login = new ICloudLoginViewModel(app, new SavedStateHandle());
        login.setSmsVerify(login.login(account.appleId, account.password) <= 1);
        login.sendCodeToDevice();
        assertTrue(login.verifyCode(account.lastCode));

        ICloudViewModel vm = new ICloudViewModel(app, new SavedStateHandle());
        // The photo list answers in 3.5 s, well within the HTTP read timeout of 30 s.
        vm.cloudClient = ICloudServiceOkhttp.create(app, new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    if (chain.request().url().encodedPath().endsWith("/records/query")) {
                        LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(3500));
                    }
                    return chain.proceed(chain.request());
                }));
        await(() -> vm.iCloudService != null && service.getAction(1).getState() != 0);
        assertEquals(2, service.getAction(1).getState());
        assertEquals(1, service.getAction(1).getCount());
    }
}
