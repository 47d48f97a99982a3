package com.meizu.datamigration.share.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

import com.meizu.datamigration.device.Device;
import com.meizu.datamigration.util.NetworkUtils;
import com.meizu.datamigration.util.WifiApHelper;
import android.net.wifi.WifiConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import action.ActionManager;
import app.batch.BatchManager;
import app.migration.session.MigrationSession;
import app.wlan.CommandListener;
import app.wlan.FixedPorts;
import app.wlan.WlanCommandThread;
import app.wlan.WlanProtocol;
import com.meizu.datamigration.util.MigrationConstants;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Code-link migration, the new phone: DataMigrationService starts its server session as DataReceiverActivity asks
 * it to; once the hotspot made from the code is up, the session listens and the old phone's
 * command channel links to it over loopback and gets its network sync answered.
 */
@RunWith(RobolectricTestRunner.class)
public class CodeLinkServiceTest {
    @Rule
    public final FixedPorts fixedPorts = new FixedPorts();
    private Application app;
    private ServiceController<DataMigrationService> controller;
    private WlanCommandThread oldPhone;
    private final LinkedBlockingQueue<String> atOldPhone = new LinkedBlockingQueue<>();
    /** The program's tasks on Schedulers.io(), each done once it is disposed (see awaitSessionsEnded). */
    private static final Set<Disposable> ioTasks = ConcurrentHashMap.newKeySet();

    /** Each test is a fresh start of the program: its process-wide managers begin empty. */
    public static void freshProcess() throws Exception {
        ActionManager.instance = null;
        BatchManager.instance = null;
        MigrationSession.instance = null;
        action.ActionThreadManager.instance = null;
        java.lang.reflect.Field protocol = WlanProtocol.class.getDeclaredField("instance");
        protocol.setAccessible(true);
        protocol.set(null, null);
    }

    @Before
    public void start() throws Exception {
        freshProcess();
        System.setProperty("datamigration.ap.host", "127.0.0.1");
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
        app = RuntimeEnvironment.getApplication();
        setUpPhone(app);
    }

    /**
     * The phone's system side: its providers, ANDROID_ID and shared storage (where received files
     * land); the program's tasks on Schedulers.io() are kept, for awaitSessionsEnded.
     */
    public static void setUpPhone(Application app) {
        Device.Companion.startProviders(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        File storage = new File(app.getFilesDir(), "storage/emulated/0");
        storage.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "internal", UserHandle.getUserHandleForUid(0), "mounted")
                        .setIsPrimary(true).setIsEmulated(true).build());
        RxJavaPlugins.setIoSchedulerHandler(io -> new Scheduler() {
            @Override
            public Worker createWorker() {
                Worker worker = io.createWorker();
                return new Worker() {
                    @Override
                    public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
                        ioTasks.removeIf(Disposable::isDisposed);
                        Disposable task = worker.schedule(run, delay, unit);
                        ioTasks.add(task);
                        return task;
                    }

                    @Override
                    public void dispose() {
                        worker.dispose();
                    }

                    @Override
                    public boolean isDisposed() {
                        return worker.isDisposed();
                    }
                };
            }
        });
    }

    /**
     * A service ends its session on the session's own thread ("DM_server" or "DM_client"), and what
     * that thread still has queued when a test ends is dropped, so a test that ends the service
     * waits for it (10 s at most); otherwise a link left listening would hold the next test's port.
     * The session's end also deletes the share's files on Schedulers.io() (ActionManager
     * deleteFilesAsync), which the test waits for as well (10 s at most): run after the test, it
     * would find the host's storage volumes gone and throw on the next test's run.
     */
    public static void awaitSessionsEnded() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.equals(MigrationConstants.withDmPrefix("server")) || name.equals(MigrationConstants.withDmPrefix("client"))) {
                thread.join(10000);
            }
        }
        long end = System.currentTimeMillis() + 10000;
        while (ioTasks.stream().anyMatch(task -> !task.isDisposed()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    @After
    public void stop() throws InterruptedException {
        if (oldPhone != null) {
            oldPhone.stopCommandThread();
        }
        if (controller != null) {
            controller.destroy();
        }
        awaitSessionsEnded();
    }

    @Test
    public void hotspotUpOpensTheServerSessionTheOldPhoneLinksTo() throws Exception {
        MigrationSession.getInstance(app).setRole(1);
        controller = Robolectric.buildService(DataMigrationService.class).create();
        DataMigrationService service = controller.get();
        // As DataReceiverActivity does once bound, then the hotspot comes up as WlanApService asks.
        service.startServerSession();
        service.registerWifiStateReceiver(1);
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = NetworkUtils.buildSoftApSsid("4821");
        hotspot.preSharedKey = NetworkUtils.hashToNumericId("4821");
        WifiApHelper.getInstance(app).setSoftApEnabled(hotspot, true);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // The old phone's command channel, joined to the hotspot address.
        oldPhone = new WlanCommandThread(app, 0, (CommandListener) java.lang.reflect.Proxy.newProxyInstance(
                CommandListener.class.getClassLoader(), new Class<?>[]{CommandListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onConnectionResult")) {
                        atOldPhone.add("connected:" + args[0]);
                    } else if (method.getName().equals("onSyncAck")) {
                        atOldPhone.add("syncAck");
                    }
                    return null;
                }));
        oldPhone.setPeerAddress("127.0.0.1");
        oldPhone.start();
        assertEquals("connected:true", atOldPhone.poll(15, TimeUnit.SECONDS));
        // The new phone's server session answers the old phone's network sync.
        oldPhone.sendSyncMessage();
        assertEquals("syncAck", atOldPhone.poll(15, TimeUnit.SECONDS));
    }

    /**
     * The old phone: once a kind's data is all added (the service hears its backup is complete), the
     * client session knows that kind is done when its batches are sent, and goes on to the next.
     */
    @Test
    public void oldPhoneSessionFinishesAKindOnceItsBackupIsComplete() {
        action.ActionBase apps = ActionManager.getInstance(app).createAction(257, false);
        new app.migration.session.ClientHandler(app, Looper.getMainLooper(), new java.lang.ref.WeakReference<>(null)).setDisplayMode(257);
        shadowOf(Looper.getMainLooper()).idle();
        org.junit.Assert.assertTrue(apps.checkBatchAddComplete());
    }

    /**
     * The new phone: each call-log file it is handed is restored from its own path, the second one
     * too.
     */
    @Test
    public void newPhoneRestoresEachCallLogFileItIsHanded() throws Exception {
        Robolectric.setupContentProvider(providers.CallLogProvider.class, providers.CallLogProvider.AUTHORITY);
        calllog2.CallLogAction calls = (calllog2.CallLogAction) ActionManager.getInstance(app).createAction(260, false);
        for (String number : new String[]{"10086", "10010"}) {
            File file = new File(app.getCacheDir(), number + ".vcl");
            java.nio.file.Files.write(file.toPath(), ("BEGIN:CALLLOG\r\nVERSION:1.0\r\nBEGIN:LOGBODY\r\nX-NUMBER:" + number
                    + "\r\nX-DATE:1700000000000\r\nX-TYPE:1\r\nEND:LOGBODY\r\nEND:CALLLOG\r\n").getBytes("UTF-8"));
            calls.restoreEntries(app, file.getPath());
        }
        try (android.database.Cursor c = app.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI,
                new String[]{"number"}, null, null, "number")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("10010", c.getString(0));
        }
    }

    /**
     * The new phone: a settings restore whose alarm backup did not arrive keeps the phone's alarms.
     */
    @Test
    public void newPhoneKeepsItsAlarmsWhenTheAlarmBackupIsMissing() {
        Robolectric.setupContentProvider(providers.AlarmClockProvider.class, providers.AlarmClockProvider.AUTHORITY);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("hour", 7);
        v.put("minutes", 30);
        app.getContentResolver().insert(alarm.AlarmContract.ALARMS_URI, v);
        alarm.AlarmClockAction alarms = new alarm.AlarmClockAction(app, new java.lang.ref.WeakReference<>(null));
        org.junit.Assert.assertFalse(alarms.restoreFromBackup(app, null));
        try (android.database.Cursor c = app.getContentResolver().query(alarm.AlarmContract.ALARMS_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /**
     * The old phone: the new phone's receive screen asks for this app as it opens (code 16, with its
     * address). Between phones of one version (no update decision) the old phone only takes the
     * address and keeps the user's pick; it does not turn the share into its own app (message 28).
     */
    @Test
    public void oldPhoneSendsItsAppOnlyWhenTheUpdateDecisionCallsForIt() throws Exception {
        java.util.List<Integer> toService = new java.util.ArrayList<>();
        android.os.Handler service = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                toService.add(msg.what);
            }
        };
        app.wlan.WlanTransferManager transfer = new app.wlan.WlanTransferManager(app, new java.lang.ref.WeakReference<>(service), null);
        java.lang.reflect.Field listener = app.wlan.WlanTransferManager.class.getDeclaredField("commandListener");
        listener.setAccessible(true);
        app.wlan.ActionRecord request = new app.wlan.ActionRecord();
        request.put(1793, "127.0.0.1");
        ((CommandListener) listener.get(transfer)).onUpdateAppInfo(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WlanProtocol.UPDATE_DECISION_NONE, WlanProtocol.getInstance(app).getUpdateDecision());
        assertEquals(java.util.Collections.emptyList(), toService);
    }
}
