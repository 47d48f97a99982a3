package com.meizu.datamigration.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.CodeLinkServiceTest;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.ui.ActionDetailActivity;
import com.meizu.datamigration.ui.ActionSendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import action.ActionBase;
import action.ActionItem;
import action.ActionManager;
import app.action.ui.ActionBaseItemAdapter;
import app.action.ui.FastScrollLetterAdapter;
import app.migration.session.MigrationSession;
import flyme.support.v7.widget.MzRecyclerView;

/**
 * Code-link migration, old phone: a tap on the apps row of the send list opens ActionDetailActivity, which lists
 * each item of the kind; what is ticked there is what the send list counts and sends. On a phone's
 * screen, as the start command has it, so that every row shows below the action bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ActionDetailTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Application app;
    private ServiceConnection binding;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        CodeLinkServiceTest.freshProcess();
        System.setProperty("datamigration.server", "http://127.0.0.1:9");
        // a bind creates the service it names, as on a device
        System.setProperty("robolectric.bindRealServices", "true");
        CodeLinkServiceTest.setUpPhone(app);
        // the old phone's role, as DataSenderActivity sets it
        MigrationSession.getInstance(app).setRole(0);
    }

    @After
    public void stop() throws Exception {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        if (binding != null) {
            app.unbindService(binding);
        }
        shadowOf(Looper.getMainLooper()).idle();
        CodeLinkServiceTest.awaitSessionsEnded();
        System.clearProperty("robolectric.bindRealServices");
        System.clearProperty("datamigration.server");
        CodeLinkServiceTest.freshProcess();
    }

    private void install(String label, String packageName) throws Exception {
        File apk = new File(app.getFilesDir(), "app/" + packageName + "/base.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[1024]);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.dataDir = new File(app.getFilesDir(), "data/" + packageName).getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static List<String> names(List<ActionItem> items) {
        List<String> names = new ArrayList<>();
        if (items != null) {
            for (ActionItem item : items) {
                names.add(item.itemName);
            }
        }
        return names;
    }

    private static String name(MzRecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position)
                .findViewById(R.id.action_item_detail_name)).getText().toString();
    }

    @Test
    public void theAppsRowOpensEachAppAndOnlyTheTickedOnesAreCounted() throws Exception {
        install("Maps", "com.example.maps");
        install("Notes", "com.example.notes");
        install("Radio", "com.example.radio");
        // As DataSenderActivity does: the service and its client session, which make the kinds;
        // once linked, the service has each kind list its data.
        DataMigrationService[] service = new DataMigrationService[1];
        binding = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service[0] = ((DataMigrationService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        app.bindService(new Intent(app, DataMigrationService.class), binding, Context.BIND_AUTO_CREATE);
        CodeLinkScreensTest.waitUntil("the service", () -> service[0] != null);
        service[0].startClientSession();
        ActionManager manager = ActionManager.getInstance(app);
        CodeLinkScreensTest.waitUntil("the kinds", () -> manager.findActionByType(257) != null);
        manager.prepareActions();
        ActionBase apps = manager.findActionByType(257);
        CodeLinkScreensTest.waitUntil("the apps listed", () -> apps.isReady() && names(apps.getItems()).containsAll(Arrays.asList("Maps", "Notes", "Radio")));
        List<String> listed = names(apps.getItems());

        ActivityController<ActionSendActivity> sendScreen = Robolectric.buildActivity(ActionSendActivity.class,
                new Intent(app, ActionSendActivity.class).putExtra("key_openmode_activity", 1)).setup();
        screens.add(sendScreen);
        ActionSendActivity send = sendScreen.get();
        MzRecyclerView list = send.findViewById(R.id.migration_base_item_list);
        CodeLinkScreensTest.waitUntil("the send list", () -> list.getAdapter() instanceof ActionBaseItemAdapter && list.getChildCount() > 0);
        int row = ((ActionBaseItemAdapter) list.getAdapter()).positionOf(apps);
        list.scrollToPosition(row);
        CodeLinkScreensTest.waitUntil("the apps row", () -> list.getLayoutManager().findViewByPosition(row) != null);
        list.performItemClick(list.getLayoutManager().findViewByPosition(row), row, 0);
        Intent next = shadowOf(send).getNextStartedActivity();
        assertEquals(ActionDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(257, next.getIntExtra("action_type", 0));

        sendScreen.pause().stop();
        ActivityController<ActionDetailActivity> detailScreen = Robolectric.buildActivity(ActionDetailActivity.class, next).setup();
        screens.add(detailScreen);
        ActionDetailActivity detail = detailScreen.get();
        MzRecyclerView items = detail.findViewById(R.id.migration_base_item_detail_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Each item of the kind is a row; each app is ticked as the action holds it.
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getItemCount(); i++) {
            shown.add(name(items, i));
        }
        assertEquals(listed, shown);
        int maps = listed.indexOf("Maps");
        int notes = listed.indexOf("Notes");
        int radio = listed.indexOf("Radio");
        assertTrue(items.isItemChecked(maps) && items.isItemChecked(notes) && items.isItemChecked(radio));

        // Select-all ticks every row (the app data entry came up unticked: as the rows were
        // restored in order, no app after it was ticked yet), again unticks them all; then Maps
        // and Radio are tapped.
        detail.selectAllView.performClick();
        assertEquals(listed.size(), items.getCheckedItemCount());
        detail.selectAllView.performClick();
        assertEquals(0, items.getCheckedItemCount());
        items.performItemClick(items.getChildAt(maps), maps, 0);
        items.performItemClick(items.getChildAt(radio), radio, 0);
        assertEquals("2 selected", detail.multiChoiceView.getTitle().toString());

        // Confirmed, the choice is the action's: only Maps and Radio go, and the send list says so.
        detail.findViewById(R.id.action_base_detail_confirm).performClick();
        assertTrue(detail.isFinishing());
        CodeLinkScreensTest.waitUntil("the choice taken", () -> apps.getSelectedCount() == 2);
        for (int i = 0; i < listed.size(); i++) {
            assertEquals(listed.get(i), i == maps || i == radio, apps.getItems().get(i).selected);
        }
        sendScreen.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        TextView summary = list.getLayoutManager().findViewByPosition(row).findViewById(R.id.action_item_description);
        assertTrue(summary.getText().toString(),
                summary.getText().toString().startsWith(app.getString(R.string.action_item_scale, "2/" + listed.size())));
    }

    private static ActionItem item(Application app, String name, int type) {
        ActionItem item = new ActionItem(app) {
            @Override
            public String getDisplayName() {
                return null;
            }
        };
        item.itemName = name;
        item.itemType = type;
        item.initial = item.computeInitial(name);
        return item;
    }

    /** The apps kind as its scan leaves it: the desktop layout, the app data entry, then the apps. */
    private ActionBase apps(String... names) {
        ActionManager manager = ActionManager.getInstance(app);
        ActionBase apps = manager.createActionByType(257);
        apps.items = new ArrayList<>(Arrays.asList(item(app, null, 65795), item(app, null, 65798)));
        for (String name : names) {
            apps.items.add(item(app, name, 65793));
        }
        manager.addAction(apps, false);
        return apps;
    }

    private static TextView appDataName(MzRecyclerView items) {
        return items.getLayoutManager().findViewByPosition(1).findViewById(R.id.action_item_detail_name);
    }

    @Test
    public void theAppDataEntryIsDimmedAndUntickedWhileNoAppIsTicked() {
        apps("Maps", "Notes");
        ActionDetailActivity detail = Robolectric.buildActivity(ActionDetailActivity.class,
                new Intent(app, ActionDetailActivity.class).putExtra("action_type", 257)).setup().get();
        MzRecyclerView items = detail.findViewById(R.id.migration_base_item_detail_list);
        shadowOf(Looper.getMainLooper()).idle();

        items.performItemClick(items.getChildAt(2), 2, 0);
        items.performItemClick(items.getChildAt(3), 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0.4f, appDataName(items).getAlpha(), 0f);
        items.performItemClick(items.getChildAt(1), 1, 0);
        assertFalse(items.isItemChecked(1));

        items.performItemClick(items.getChildAt(3), 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, appDataName(items).getAlpha(), 0f);
        assertFalse(items.isItemChecked(1));
    }

    @Test
    public void theLetterBarGoesToTheFirstAppOfTheLetterOrOfTheNearestLetterBefore() {
        FastScrollLetterAdapter index = new FastScrollLetterAdapter(app, apps("Maps", "Music", "Notes", "Radio"));
        String letters = app.getString(R.string.migration_fast_scroller_letter);
        float[] at = new float[128];
        for (char c = 'A'; c <= 'Z'; c++) {
            at[c] = (letters.indexOf(c) + 0.5f) / letters.length();
        }
        assertEquals(2, index.getPositionForFraction(at['M']));
        assertEquals(4, index.getPositionForFraction(at['N']));
        assertEquals("N", index.getLetterForFraction(at['P']));
        assertEquals(4, index.getPositionForFraction(at['P']));
        assertEquals(5, index.getPositionForFraction(at['Z']));
        // before the first app's letter: the first row's
        assertEquals(0, index.getPositionForFraction(at['A']));
    }
}
