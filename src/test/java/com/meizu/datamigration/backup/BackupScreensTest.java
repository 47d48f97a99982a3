package com.meizu.datamigration.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.meizu.datamigration.backup.controll.ActionService;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.BackupAct;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.ui.RecoverAct;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.utils.SdCardHelper;
import com.meizu.datamigration.meizu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import belnovo.AlarmClockProvider;
import e9.AlwaysAllowPrefs;
import e9.BackupConfigStore;
import providers.SystemProviders;

/**
 * Local backup and restore through the screens: BackupAct backs up the clock's alarms (system settings item)
 * into a zip record; RecoverAct restores that record into a clock that has lost its alarms. BackupAct
 * counts and backs up the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupScreensTest {
    Application app;
    ContentResolver cr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        BackupConfigStore.setContext(app);
        SystemProviders.INSTANCE.registerAll();
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                storage, "Internal storage", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsRemovable(false).build());
        ShadowStatFs.registerStats(storage, 1_000_000, 500_000, 500_000);
        SdCardHelper.getInstance().loadVolumes(app);
        // the phone's battery, which the restore screen checks
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // the screens bind ActionService
        ActionService service = Robolectric.setupService(ActionService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ActionService.class), service.onBind(null));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    int alarmCount() {
        try (Cursor c = cr.query(AlarmClockProvider.alarmsUri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Unticks the launcher layout, which has no backup action here. */
    static void untickLauncher(BackupAct backup) throws InterruptedException {
        for (ItemContentViewData item : new ArrayList<>(backup.selectedItems)) {
            if (item.getType() == 13) {
                item.itemView.findViewById(R.id.item_check_layout).performClick();
            }
        }
        waitFor(() -> backup.selectedItems.stream().noneMatch(item -> item.getType() == 13));
    }

    /** Unticks the launcher layout, backs up what is ticked and gives the record's zip. */
    static File backUpTicked(BackupAct backup) throws InterruptedException {
        untickLauncher(backup);
        backup.actionButton.performClick();
        String base = BackupPathUtils.getDownloadPath() + "backup/";
        waitFor(() -> {
            File[] zips = new File(base).listFiles((d, n) -> n.endsWith(".zip"));
            return zips != null && zips.length == 1 && backup.backupState == 107;
        });
        return new File(base).listFiles((d, n) -> n.endsWith(".zip"))[0];
    }

    @Test
    public void alarmsBackUpAndRestoreThroughTheScreens() throws Exception {
        ContentValues alarm = new ContentValues();
        alarm.put("hour", 7);
        alarm.put("minutes", 30);
        alarm.put("daysofweek", 31);
        alarm.put("enabled", 1);
        alarm.put("vibrate", 1);
        alarm.put("label", "Work");
        alarm.put("ringtone", "");
        alarm.put("delete_after_use", 0);
        alarm.put("volume", 5);
        alarm.put("snooze", 10);
        alarm.put("festival", 0);
        cr.insert(AlarmClockProvider.alarmsUri, alarm);

        // backup: the system settings item (alarm clock) is checked and the backup button tapped
        BackupAct backup = Robolectric.buildActivity(BackupAct.class).setup().get();
        waitFor(() -> backup.settingViewData != null && backup.settingViewData.getSystemSettingTypes().contains(10));
        // system settings start checked
        assertTrue(backup.selectedItems.contains(backup.settingViewData));
        RecordItem record = MzBackupDataManager.readRecordFromZip(backUpTicked(backup));
        assertNotNull(record);

        // restore: the clock lost its alarms; the record is opened and restored
        cr.delete(AlarmClockProvider.alarmsUri, null, null);
        assertEquals(0, alarmCount());
        Intent open = new Intent(app, RecoverAct.class).putExtra("action_record", record);
        RecoverAct recover = Robolectric.buildActivity(RecoverAct.class, open).setup().get();
        waitFor(() -> recover.settingViewData != null);
        if (recover.selectedItems.isEmpty()) {
            recover.settingViewData.itemView.findViewById(R.id.item_check_layout).performClick();
        }
        waitFor(() -> !recover.selectedItems.isEmpty());
        recover.actionButton.performClick();
        waitFor(() -> recover.backupState == 107);
        assertEquals(1, alarmCount());
        try (Cursor c = cr.query(AlarmClockProvider.alarmsUri, new String[]{"hour", "minutes", "label"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(7, c.getInt(0));
            assertEquals(30, c.getInt(1));
            assertEquals("Work", c.getString(2));
        }
    }

    /** The contacts row counts the phone's two contacts, starts ticked, and the backup writes both. */
    @Test
    public void contactsRowBacksUpEveryContact() throws Exception {
        SystemProviders.addContact(cr, "Alice", "13800000001");
        SystemProviders.addContact(cr, "Bob", "13800000002");
        BackupAct backup = Robolectric.buildActivity(BackupAct.class).setup().get();
        // the contacts row (type 0) is the screen's smsViewData
        waitFor(() -> backup.smsViewData.getCount() == 2 && backup.selectedItems.contains(backup.smsViewData));
        File zip = backUpTicked(backup);
        ZipFile archive = new ZipFile(zip);
        String vcf = new String(archive.getInputStream(archive.getFileHeader(
                MzBackupDataManager.readRecordFromZip(zip).getName() + "/Contact/contact.vcf")).readAllBytes(), "UTF-8");
        assertTrue(vcf, vcf.contains("Alice") && vcf.contains("Bob"));
    }

    /**
     * The phone lacks room and an SD card, put in while the screen is open, has it; the user
     * takes the offer to use the card and the backup runs there.
     */
    @Test
    public void backsUpToTheCardWhenThePhoneLacksRoom() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000, 1_000);
        BackupAct backup = Robolectric.buildActivity(BackupAct.class).setup().get();
        waitFor(() -> backup.settingViewData != null && backup.selectedItems.contains(backup.settingViewData));
        untickLauncher(backup);
        File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "card");
        assertTrue(card.mkdirs() || card.isDirectory());
        ShadowStatFs.registerStats(card, 1_000_000, 500_000, 500_000);
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("card",
                card, "SD card", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build());
        SdCardHelper.getInstance().loadVolumes(app);
        backup.actionButton.performClick();
        android.app.AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.space_check), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> backup.backupState == 107);
        File[] zips = new File(card, "backup").listFiles((d, n) -> n.endsWith(".zip"));
        assertEquals(1, zips == null ? 0 : zips.length);
    }

    /** The permission dialog accepted with "always allow" unticked stores no always-allow, so it asks again next time. */
    @Test
    public void permissionDialogKeepsAlwaysAllowUnticked() throws Exception {
        Robolectric.buildActivity(BackupAct.class).setup();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        findCheckBox(dialog.getWindow().getDecorView()).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(AlwaysAllowPrefs.isAlwaysAllow(app));
    }

    static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = findCheckBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }
}
