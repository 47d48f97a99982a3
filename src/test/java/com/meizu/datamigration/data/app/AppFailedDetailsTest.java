package com.meizu.datamigration.data.app;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.CodeLinkServiceTest;
import com.meizu.datamigration.ui.AppFailedDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import action.ActionManager;
import action.AppInfo2;
import app.batch.ItemInfo2;
import app.migration.session.MigrationSession;

/**
 * J6, old phone: the apps whose apk the other phone did not confirm (result 200) are listed by
 * the failed-apps screen, with their count.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFailedDetailsTest {

    @After
    public void stop() {
        System.clearProperty("datamigration.server");
    }

    private static AppInfo2 queued(AppAction action, Application app, String name, String apk) {
        AppInfo2 info = new AppInfo2(app);
        info.itemName = name;
        info.packageName = "com.example." + name.toLowerCase();
        action.mApkFileItemInfo.put(apk, info);
        return info;
    }

    @Test
    public void listsTheAppsTheOtherPhoneDidNotConfirm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CodeLinkServiceTest.freshProcess();
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
        CodeLinkServiceTest.setUpPhone(app);
        MigrationSession.getInstance(app).setRole(0);
        ActionManager manager = ActionManager.getInstance(app);
        AppAction apps = (AppAction) manager.createActionByType(257);
        manager.addAction(apps, false);
        apps.mResultItems = new ArrayList<>();
        queued(apps, app, "Notes", "/data/app/notes/base.apk");
        queued(apps, app, "Maps", "/data/app/maps/base.apk");
        queued(apps, app, "Radio", "/data/app/radio/base.apk");
        // The other phone answers each apk: 200 is a confirmed app, anything else is not.
        ItemInfo2 sent = new ItemInfo2(1, null, "/data/app/notes/base.apk", "Notes", null, null,
                65793, 0, 0, 0, 0, 0, 0, false);
        sent.resultCode = 200;
        apps.onEventHandled(sent);
        ItemInfo2 refused = new ItemInfo2(2, null, "/data/app/radio/base.apk", "Radio", null, null,
                65793, 0, 0, 0, 0, 0, 0, false);
        refused.resultCode = 500;
        apps.onEventHandled(refused);

        AppFailedDetailsActivity screen = Robolectric.buildActivity(AppFailedDetailsActivity.class).setup().get();

        ViewGroup rows = screen.findViewById(R.id.app_item_container);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        java.util.Collections.sort(names);
        assertEquals("[Maps, Radio]", names.toString());
        assertEquals("2 apps were not moved",
                ((TextView) screen.findViewById(R.id.app_failed_summery)).getText().toString());
    }
}
