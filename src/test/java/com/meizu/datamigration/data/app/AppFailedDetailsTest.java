package com.meizu.datamigration.data.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.CodeLinkServiceTest;
import com.meizu.datamigration.ui.ActionSendActivity;
import com.meizu.datamigration.ui.AppFailedDetailsActivity;
import com.meizu.datamigration.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;

import action.ActionManager;
import action.AppInfo2;
import app.batch.ItemInfo2;
import app.migration.session.MigrationSession;
import flyme.support.v7.widget.MzRecyclerView;

/**
 * Code-link migration, old phone: once the migration is over, the apps row of the send list opens the list of the
 * apps whose apk the other phone did not confirm (result 200), with their count.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFailedDetailsTest {
    private ActivityController<ActionSendActivity> sendScreen;

    @After
    public void stop() throws Exception {
        if (sendScreen != null) {
            sendScreen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        CodeLinkServiceTest.awaitSessionsEnded();
        System.clearProperty("robolectric.bindRealServices");
        System.clearProperty("datamigration.server");
        CodeLinkServiceTest.freshProcess();
    }

    private static void queued(AppAction action, Application app, String name) {
        AppInfo2 info = new AppInfo2(app);
        info.itemName = name;
        info.packageName = "com.example." + name.toLowerCase();
        action.mApkFileItemInfo.put("/data/app/" + info.packageName + "/base.apk", info);
    }

    private static void answered(AppAction action, String name, int resultCode) {
        ItemInfo2 result = new ItemInfo2(1, null, "/data/app/com.example." + name.toLowerCase() + "/base.apk",
                name, null, null, 65793, 0, 0, 0, 0, 0, 0, false);
        result.resultCode = resultCode;
        action.onEventHandled(result);
    }

    @Test
    public void theAppsRowOfAFinishedMigrationListsTheAppsNotMoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CodeLinkServiceTest.freshProcess();
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
        System.setProperty("robolectric.bindRealServices", "true");
        CodeLinkServiceTest.setUpPhone(app);
        MigrationSession.getInstance(app).setRole(0);
        ActionManager manager = ActionManager.getInstance(app);
        AppAction apps = (AppAction) manager.createActionByType(257);
        manager.addAction(apps, false);
        apps.mResultItems = new ArrayList<>();
        queued(apps, app, "Notes");
        queued(apps, app, "Maps");
        queued(apps, app, "Radio");
        // The other phone answers each apk: 200 is a confirmed app, anything else is not.
        answered(apps, "Notes", 200);
        answered(apps, "Radio", 500);
        manager.setStatus(4);

        sendScreen = Robolectric.buildActivity(ActionSendActivity.class).setup();
        ActionSendActivity sender = sendScreen.get();
        MzRecyclerView list = sender.findViewById(R.id.migration_base_item_list);
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent next = shadowOf(sender).getNextStartedActivity();
        assertEquals(AppFailedDetailsActivity.class.getName(), next.getComponent().getClassName());

        AppFailedDetailsActivity screen = Robolectric.buildActivity(AppFailedDetailsActivity.class, next).setup().get();
        ViewGroup rows = screen.findViewById(R.id.app_item_container);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        Collections.sort(names);
        assertEquals("[Maps, Radio]", names.toString());
        assertEquals("2 apps were not moved",
                ((TextView) screen.findViewById(R.id.app_failed_summery)).getText().toString());
    }

    @Test
    public void deletingAnAppWhereNoInstallerServiceAnswersEndsAsFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Deleted before its apk is installed anew, from a worker thread; no installer service runs here.
        int[] status = {0};
        Thread delete = new Thread(() -> {
            try {
                status[0] = new AppUtils.PackageDeleteHelper(app).deletePackage("com.example.notes");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        delete.setDaemon(true);
        delete.start();
        for (int i = 0; i < 100 && delete.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            delete.join(50);
        }
        assertEquals(-1, status[0]);
    }
}
