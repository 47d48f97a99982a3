/*
 * Opens the system prompt asking the user to make this app the default SMS handler.
 */
package com.meizu.datamigration.data.sms.defaultApp;

import android.content.Intent;
import android.os.Bundle;

import app.action.ui.MigrationBaseActivity;

public class SmsActivity extends MigrationBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent =
                new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
        startActivity(intent);
        // Closes at once, so only the system prompt stays visible.
        finish();
    }
}
