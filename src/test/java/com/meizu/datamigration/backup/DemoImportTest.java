package com.meizu.datamigration.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;

import com.meizu.datamigration.backup.controll.DemoBackupReceiver;
import com.meizu.datamigration.backup.controll.DemoWorkService;
import com.meizu.datamigration.backup.utils.SimCardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import e9.BackupConfigStore;
import providers.CallLogProvider;

/**
 * On a shop-demo phone a sample-change broadcast makes DemoWorkService import the demo files at
 * the dirpath extra. SimCardUtils is instrumented so that its build flag can be set for each case.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.meizu.datamigration.backup.utils.SimCardUtils")
public class DemoImportTest {
    static String call(String number, long date) {
        return "BEGIN:CALLLOG\r\nVERSION:1.0\r\nBEGIN:LOGBODY\r\nX-NUMBER:" + number + "\r\nX-PRESENTATION:1\r\n"
                + "X-DATE:" + date + "\r\nX-DURATION:42\r\nX-TYPE:2\r\nX-NEW:0\r\nX-ISREAD:1\r\n"
                + "END:LOGBODY\r\nEND:CALLLOG\r\n";
    }

    @Test
    public void callLogSampleIsImported() throws Exception {
        ReflectionHelpers.setStaticField(SimCardUtils.class, "SHOP_DEMO", true);
        Application app = RuntimeEnvironment.getApplication();
        BackupConfigStore.setContext(app);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
        File dir = new File(app.getCacheDir(), "CallLog");
        dir.mkdirs();
        Files.write(new File(dir, "calllog.vcl").toPath(),
                (call("10086", 1700000000000L) + call("10010", 1700000100000L)).getBytes("UTF-8"));

        app.sendBroadcast(new Intent("flyme.intent.action.CALL_LOG_SAMPLE_CHANGE")
                .setPackage(app.getPackageName()).putExtra("dirpath", dir.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(DemoWorkService.class.getName(), work.getComponent().getClassName());
        assertEquals(dir.getPath(), work.getStringExtra("dirpath"));

        Robolectric.buildService(DemoWorkService.class, work).create().get().onHandleIntent(work);
        try (Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{"number", "duration"}, null, null, "date")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("10086", c.getString(0));
            assertEquals(42, c.getInt(1));
        }
    }

    /** Any other phone: the receiver turns itself off and imports nothing. */
    @Test
    public void otherPhoneImportsNothing() {
        ReflectionHelpers.setStaticField(SimCardUtils.class, "SHOP_DEMO", false);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("flyme.intent.action.CALL_LOG_SAMPLE_CHANGE")
                .setPackage(app.getPackageName()).putExtra("dirpath", app.getCacheDir().getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DemoBackupReceiver.class)));
    }
}
