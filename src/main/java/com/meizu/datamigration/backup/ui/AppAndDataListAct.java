/*
 * Shows a multi-select list of apps and returns the user's choice to the caller. The list comes
 * from the launching intent, or from getAppList when the intent has none. onCreate registers a
 * package-removal receiver that onDestroy unregisters. initContent loads the list and any earlier
 * selection, then setupRecyclerView wires the adapter and the multi-choice listener. When the
 * action mode is created, the incoming flags are replayed onto the list. Confirming copies the
 * checked state into a boolean array, sends it back under "app_data_item" with RESULT_OK and
 * finishes; closing the action mode finishes without setting a result.
 */
package com.meizu.datamigration.backup.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;

import backup.app.AppDataListAdapter;
import backup.app.BackupDataActivity;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.TwoStateTextView;

import java.util.ArrayList;

public class AppAndDataListAct extends BackupDataActivity {

    public MzRecyclerView recyclerView;
    public AppDataListAdapter adapter;
    public TwoStateTextView selectedCountView;
    /**
     * Per-app checked flags, indexed in step with appList. It holds whatever the caller passed, or
     * null, until syncSelectedFlags rebuilds it from the list.
     */
    public boolean[] selectedItems;
    public ArrayList<AppInfo> appList;
    /**
     * Assigned only in onCreateActionMode; the checked-state and select-all callbacks write the
     * title through it.
     */
    public MultiChoiceView actionBarView;

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(""); // -> 加载不显示标题
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setUiOptions(1);
        Intent intent = this.getIntent();
        //接收
        appList = intent.getParcelableArrayListExtra("app_date");
        // Falls back to the inherited list when the intent carries no "app_date" extra.
        if (appList == null) {
            appList = getAppList();
        }
        Logger2.d("AppAndDataListAct" , ">>>>>>appList = " + appList);
        // Either a null or an empty list ends the activity.
        if (appList == null || appList.isEmpty()) {
            finish();
        }
        // The length of these flags is not compared with appList here; onCreateActionMode applies
        // them by index as they are.
        this.selectedItems = intent.getBooleanArrayExtra("app_data_select");
        Logger2.d("AppAndDataListAct" , ">>>>>>mSelectedApp = " + (selectedItems == null ? "null" : this.selectedItems.toString() +" length "+ selectedItems.length));
        setContentView(R.layout.mzbackup_app_data_list);
        setupRecyclerView();
    }

    /**
     * Rebuilds the flags from the list's checked state, sized to appList and filled per adapter
     * position. For example, with three apps and positions 0 and 2 checked, the result is {true,
     * false, true}.
     */
    public final void syncSelectedFlags() {
        this.selectedItems = new boolean[appList.size()];
        for (int index =0; index < adapter.getItemCount(); index++) {
            if (recyclerView.isItemChecked(index)) {
                selectedItems[index] = true;
            } else {
                selectedItems[index] = false;
            }
        }
    }

    /**
     * When an installed package is removed and it matched a listed app, this replies with an
     * all-false array sized to the shrunken list and closes, dropping any earlier selection. For
     * example, with five apps and one removed, the reply is four false flags.
     */
    public BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a "package:" data URI, the scheme-specific part is the package name.
            String uriString = intent.getData().getSchemeSpecificPart();
            int sizeBefore = appList.size();
            removeAppByPackage(uriString);
            // An unchanged size means the removed package was not in the list, so the screen stays
            // open.
            if (appList.size() == sizeBefore) {
                return;
            }
            Intent resultIntent = new Intent();
            boolean[] tempSelectedApp = new boolean[appList.size()];
            resultIntent.putExtra("app_data_item", tempSelectedApp);
            AppAndDataListAct.this.setResult(RESULT_OK, resultIntent);
            AppAndDataListAct.this.finish();
        }
    };

    /**
     * Drops at most one entry: the first whose package name equals pkg. The loop breaks
     * right after the removal, so it never reads indices that have shifted.
     */
    public final void removeAppByPackage(String pkg) {
        // An empty package name, or a null or empty list, leaves the list untouched.
        if (pkg == null || pkg.isEmpty()) {
            return;
        }
        if (appList == null || appList.size() == 0) {
            return;
        }
        for (int idx = 0; idx <appList.size(); idx++) {
            AppInfo item = appList.get(idx);
            if (pkg.equals(item.getPackageName())) {
                appList.remove(item);
                break;
            }
        }
    }

    public final void setupRecyclerView() {
        recyclerView = (MzRecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new NpaLinearLayout(this));
        // The adapter is built over the same appList that the removal receiver edits.
        adapter = new AppDataListAdapter(appList,this,0);

        recyclerView.setAdapter(adapter);
        recyclerView.setChoiceMode(5);
        // The checked-state changes and the confirm and close actions all run through this
        // callback.
        recyclerView.setMultiChoiceModeListener(new MultiChoiceCallback());
        recyclerView.setEnableDragSelection(true);
    }

    /**
     * Matches the data scheme "package", so removal broadcasts carry the package name in their
     * URI. Registered in onCreate and unregistered in onDestroy.
     */
    public final void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        registerReceiver(packageRemovedReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPackageReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        getMenuInflater().inflate(R.menu.mzbackup_menu_sure, m);
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageRemovedReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Uses the same confirm path as onActionItemClicked: sync the flags, set the result, then
        // finish.
        if (item.getItemId() == R.id.menu_sure) {
            Intent intent = new Intent();
            syncSelectedFlags();
            intent.putExtra("app_data_item", selectedItems);
            setResult(RESULT_OK,intent);
            finish();
        }
        // Super still runs after finish for every item, including the confirm item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Page tracking starts here and stops in onStop.
        UsageStatsUtils.onPageStart(UsageStatsUtils.PAGE_APP_AND_DATA_LIST);
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsUtils.onPageStop(UsageStatsUtils.PAGE_APP_AND_DATA_LIST);
    }

    /**
     * Drives the action-mode header: the title text, the selected/total counter, select-all and
     * close.
     */
    public class MultiChoiceCallback implements MzRecyclerView.MultiChoiceModeListener {

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            Logger2.d("AppAndDataListAct",">>>>>>>>>listView-postion =  " + position);
            String currentTitle;
            // With no items checked, the plain prompt is shown. Otherwise the count is both the
            // plural quantity and the format argument, so two checked apps pick the plural form
            // for 2.
            int select_count = recyclerView.getCheckedItemCount();
            if (select_count == 0) {
                currentTitle = getResources().getString(R.string.select_app);
            } else {
                currentTitle = getResources().getQuantityString(R.plurals.backup_select_multi_choice_title, select_count, select_count);
            }
            actionBarView.setTitle(currentTitle);
            selectedCountView.setSelectedCount(select_count);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_sure) {
                Intent intent = new Intent();
                syncSelectedFlags();
                intent.putExtra("app_data_item", selectedItems);
                setResult(RESULT_OK,intent);
                finish();
                return true;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            Logger2.d("AppAndDataListAct"," onCreateActionMode ");
            actionBarView = new MultiChoiceView(AppAndDataListAct.this);
            actionBarView.setTitle(getResources().getString(R.string.select_app));
            // The select-all view doubles as the counter that shows selected against total.
            selectedCountView = (TwoStateTextView) actionBarView.getSelectAllView();
            TextView closeItem = (TextView) actionBarView.getCloseItemView();
            selectedCountView.setTextColor(getResources().getColor(R.color.mz_theme_color_blue));
            SystemUtils.tintTextView(selectedCountView);
            // The total is taken once here from the adapter and is not updated afterwards in this
            // class.
            selectedCountView.setTotalCount(adapter.getItemCount());
            closeItem.setTextColor(getResources().getColor(R.color.mz_theme_color_blue));
            SystemUtils.tintTextView(closeItem);
            // Replays the caller's flags by position. For example, {false, true, true} checks
            // positions 1 and 2, so the header then shows a count of 2.
            if (selectedItems!= null) {
                for (int index =0; index < selectedItems.length; index++) {
                    if (selectedItems[index]) {
                        recyclerView.setItemChecked(index, true);
                    }
                }
                // The header is refreshed from the list's count rather than from the flags array,
                // since the flags are only used to check positions.
                if (recyclerView.getCheckedItemCount() == 0) {
                    actionBarView.setTitle(getResources().getString(R.string.select_app));
                    selectedCountView.setSelectedCount(0);
                } else {
                    actionBarView.setTitle(getResources().getQuantityString(R.plurals.backup_select_multi_choice_title, recyclerView.getCheckedItemCount(), recyclerView.getCheckedItemCount()));
                    selectedCountView.setSelectedCount(recyclerView.getCheckedItemCount());
                }
            }
            actionBarView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            actionBarView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentTitle;
                    // Works as a toggle: if every item is checked, it unchecks all; otherwise it
                    // checks all. For example, with 4 items and 3 checked, it checks all and the
                    // count becomes 4.
                    if (adapter.getItemCount() == recyclerView.getCheckedItemCount()) {
                        recyclerView.unCheckedAll();
                        currentTitle = getResources().getString(R.string.select_app);
                    } else {
                        recyclerView.checkedAll();
                        currentTitle = getResources().getQuantityString(R.plurals.backup_select_multi_choice_title, recyclerView.getCheckedItemCount(), recyclerView.getCheckedItemCount());
                    }
                    actionBarView.setTitle(currentTitle);
                    selectedCountView.setSelectedCount(recyclerView.getCheckedItemCount());
                }
            });
            // Puts the custom header in place of the default action-mode title.
            mode.setCustomView(actionBarView);
            getMenuInflater().inflate(R.menu.mzbackup_menu_sure, menu);
            return true;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Ending the action mode also closes the screen, so the list is never shown outside
            // selection mode.
            finish();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing changes between invalidations, so the menu is always kept as built.
            return true;
        }
    }
}
