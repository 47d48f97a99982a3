/*
 * Shows the connect_info_tip layout as a plain information screen, with initActionBar overridden
 * to show only the up button and called once after the content view is set.
 */
package com.meizu.datamigration.capture;

import android.os.Bundle;

import com.meizu.datamigration.meizu.R;

import flyme.support.v7.app.ActionBar;

import app.action.ui.MigrationBaseActivity;

public class ConnectInfoActivity extends MigrationBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_info_tip);

        initActionBar();
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
