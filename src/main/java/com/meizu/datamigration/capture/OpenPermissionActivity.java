package com.meizu.datamigration.capture;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.meizu.datamigration.meizu.R;

import app.action.ui.MigrationBaseActivity;

/**
 * Guide shown when the app may not set up Wi-Fi: its button opens this app's settings page,
 * where the permission is granted.
 */
public class OpenPermissionActivity extends MigrationBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_permission_guide);
        findViewById(R.id.open_permission_button).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        });
    }
}
