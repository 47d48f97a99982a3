/*
 * Shows a fixed update layout and overrides back with an empty body, so the back key does not
 * close the screen.
 */
package com.meizu.datamigration.capture;

import android.os.Bundle;

import com.meizu.datamigration.meizu.R;

import app.action.ui.MigrationBaseActivity;

public class UpdateAppActivity extends MigrationBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_app_activity);
    }

    @Override
    public void onBackPressed() {
    }
}
