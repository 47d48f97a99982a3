/*
 * Shows the iCloud introduction screen, where tapping the sync-enabled button starts
 * ICloudLogInActivity on top of it.
 */
package com.meizu.datamigration.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meizu.datamigration.meizu.R;

import app.action.ui.MigrationBaseActivity;

public class ICloudIntroduceActivity extends MigrationBaseActivity implements View.OnClickListener {

    /**
     * Uses an explicit intent with no extras and does not finish this activity, so going back
     * returns here.
     */
    public final void openICloudLogin() {
        Intent intent = new Intent();
        intent.setClass(this, ICloudLogInActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.icloud_sync_enabled_btn) {
            // click login
            openICloudLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icloud_introduce);
        initActionBar();
        View button = findViewById(R.id.icloud_sync_enabled_btn);
        // The listener is this activity, and its onClick ignores every view id other than the sync
        // button.
        button.setOnClickListener(this);
    }
}
