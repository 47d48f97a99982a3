/*
 * Lists the apps that will be restored along with their data, taken from the launching intent.
 * initContent reads the list from an intent extra, falls back to getAppList when it is missing,
 * then narrows it to the apps marked in a selection array and shows the result in a recycler view
 * through an adapter in mode 1. The home button behaves like back.
 */
package com.meizu.datamigration.backup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import backup.app.AppDataListAdapter;
import backup.app.BackupDataActivity;

import com.meizu.datamigration.backup.data.AppInfo;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.UsageStatsUtils;
import com.meizu.datamigration.meizu.R;

import flyme.support.v7.widget.MzRecyclerView;

import java.util.ArrayList;

public class ReinstallAppAndDataListAct extends BackupDataActivity {
    public MzRecyclerView recyclerView;
    public AppDataListAdapter appAdapter;
    public ArrayList<AppInfo> appInfos;

    @Override
    public void setupActionBar() {
        super.setupActionBar();
        getSupportActionBar().setTitle(R.string.app_and_data);
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        setContentView(R.layout.mzbackup_app_data_list);
        // The extra key is read as given; a missing extra falls back to getAppList.
        appInfos = getIntent().getParcelableArrayListExtra("app_date");
        if (appInfos == null) {
            appInfos = getAppList();
        }
        // getSelectedApps filters the appInfos field, so it has to run after the field is filled
        // above.
        appInfos = getSelectedApps();
        recyclerView = (MzRecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new NpaLinearLayout(this));
        recyclerView.setClickable(false);
        appAdapter = new AppDataListAdapter(appInfos, this, 1);
        recyclerView.setAdapter(appAdapter);
        Logger2.debug("ReinstallAppAndDataListAct", ">>>>first failed app position: "
                + findFirstFailedPosition());

        UsageStatsUtils.initUsageStats(getApplication());
    }

    /**
     * Counts the leading apps whose flags are not -1, e.g. flags 0, 0, -1, 0 give 2, and a list
     * with no -1 gives its full size.
     */
    public final int findFirstFailedPosition() {
        int position = 0;
        for (AppInfo info : appInfos) {
            if (info.getFlags() != -1) {
                position++;
            } else {
                break;
            }
        }

        return position;
    }

    public final ArrayList<AppInfo> getSelectedApps() {
        // 从intent中获取用户勾选的应用列表数据，如果没有有效的勾选数据，则返回全部应用列表
        ArrayList<AppInfo> selectedApps = null;
        try {
            Intent intent = getIntent();
            // The selection is used only when its length equals the list size, e.g. 5 apps with
            // true, false, true, true, false keep apps 0, 2 and 3; a missing or mismatched array,
            // or any exception, returns the full list.
            boolean[] selection = intent.getBooleanArrayExtra("app_data_select");
            if (selection != null
                    && appInfos != null
                    && selection.length == appInfos.size()) {
                selectedApps = new ArrayList<>();
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i]) {
                        selectedApps.add(appInfos.get(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger2.debug("ReinstallAppAndDataListAct", "getSelectAppInfo error:" + e);
        }

        return selectedApps == null ? appInfos : selectedApps;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home button is handled here, by acting like back; every other item goes to the
        // parent class.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        super.onBackPressed();
        return true;
    }
}
