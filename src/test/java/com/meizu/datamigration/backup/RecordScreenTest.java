package com.meizu.datamigration.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.mvp.main.MainBackActivity;
import com.meizu.datamigration.backup.ui.DirChangeTipsActivity;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.ui.RecordItemView;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.SdCardHelper;
import com.meizu.datamigration.meizu.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import com.ixnelia.obmevo.business.boxing.AppStart;

/** The record list of MainBackActivity (flyme.intent.action.BACKUP_RESTORE), deleting a record, the tips page. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the program's start, with the phone's shared storage
        AppStart.INSTANCE.start(app);
        SdCardHelper.getInstance().loadVolumes(app);
    }

    void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    public void listsDeletesRecordsAndOpensTips() throws Exception {
        String base = BackupPathUtils.getDownloadPath() + "backup/";
        assertTrue(base, base.startsWith(Environment.getExternalStorageDirectory().getPath()));
        new File(base).mkdirs();
        Settings.System.putInt(app.getContentResolver(), "screen_off_timeout", 60000);
        ArrayList<ItemContentViewData> items = new ArrayList<>();
        items.add(BackupJobs.settings(9));
        new BackupJobs(app).backup(base, items);
        File[] zips = new File(base).listFiles((d, n) -> n.endsWith(".zip"));
        assertEquals(1, zips.length);

        Intent intent = new Intent("flyme.intent.action.BACKUP_RESTORE").setPackage(app.getPackageName());
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        ActivityController<MainBackActivity> controller =
                Robolectric.buildActivity(MainBackActivity.class, intent).setup();
        MainBackActivity activity = controller.get();
        waitFor(() -> activity.adapter.getItemCount() > 0);
        // a month header and the record
        assertEquals(2, activity.adapter.getItemCount());
        RecordItem record = activity.adapter.getRecord(1);
        assertEquals(zips[0].getPath().replace(".zip", ""), record.getRecordDir());
        // the record's row names the setting it holds
        activity.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        activity.recyclerView.layout(0, 0, 1080, 1920);
        TextView content = activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content_tv);
        assertEquals("Display", content.getText().toString());
        // the summary a record posts (a folder record's size scan) shows on its row
        record.sendResult(record.getContentIds(), "1MB");
        shadowOf(Looper.getMainLooper()).idle();
        RecordItemView row = (RecordItemView) activity.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1MB  Display", row.summaryView.getText().toString());

        // a record whose zip went missing is reported, not opened
        File moved = new File(zips[0].getPath() + ".away");
        assertTrue(zips[0].renameTo(moved));
        activity.recyclerView.performItemClick(activity.recyclerView, 1, activity.adapter.getItemId(1));
        assertEquals(app.getString(R.string.mz_file_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(moved.renameTo(zips[0]));

        activity.presenter.deleteRecords(new ArrayList<>(Collections.singletonList(record)));
        waitFor(() -> activity.adapter.getItemCount() == 0);
        assertEquals(0, activity.adapter.getItemCount());
        assertFalse(zips[0].exists());

        activity.emptyTipView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DirChangeTipsActivity.class.getName(), next.getComponent().getClassName());
        DirChangeTipsActivity tips = Robolectric.buildActivity(DirChangeTipsActivity.class, next).setup().get();
        assertTrue(tips.textView.getText().length() > 0);
    }
}
