/*
 * Lists the apps that failed during a migration. On creation it looks up the app action registered
 * under type 257, takes its result items and inflates one error row per item name into a
 * container, then writes the number of rows into the summary. If the action or its result list is
 * missing, or the list is empty, the screen keeps its empty layout and its summary text is left
 * unchanged.
 */
package com.meizu.datamigration.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import java.util.List;

import action.ActionItem;
import action.ActionManager;

import flyme.support.v7.app.ActionBar;

import app.action.ui.MigrationBaseActivity;

public class AppFailedDetailsActivity extends MigrationBaseActivity {

    public TextView summaryView;
    public ViewGroup appItemContainer;

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(null);
        }
    }

    /**
     * Inflates the row against the container so its layout params come from there, but with
     * attachToRoot false, so the row is attached only by the explicit addView. onCreate must have
     * set appItemContainer before the first call.
     */
    public final void addErrorRow(String name) {
        MigrationLog.logDebugTagged("AppFailedDetailsActivity", "add row :" + name);
        View errItemLayout = LayoutInflater.from(this).inflate(
            R.layout.summary_item_err_row, appItemContainer, false);
        TextView appName = errItemLayout.findViewById(R.id.item_name);
        appName.setText(name);
        appItemContainer.addView(errItemLayout);
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_app_failed_details);
        initActionBar();
        appItemContainer = findViewById(R.id.app_item_container);
        summaryView = findViewById(R.id.app_failed_summery);
        AppAction appAction = (AppAction)ActionManager.getInstance(this).findActionByType(
            257);
        if (appAction == null) {
            return;
        }
        List<ActionItem> errItems = appAction.getResultApps();
        if (errItems == null) {
            return;
        }
        // With zero items the method returns before the summary is set, so no count of 0 is ever
        // shown. With 3 items, three rows are added and the tip is formatted with 3.
        int count = errItems.size();
        if (count <= 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ActionItem item = errItems.get(i);
            String appName = item.getItemName();
            addErrorRow(appName);
        }
        summaryView.setText(getString(R.string.migration_err_app_tip, count));
    }
}
