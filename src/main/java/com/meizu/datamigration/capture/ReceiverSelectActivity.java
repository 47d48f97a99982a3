/*
 * Lets the user pick the kind of device that data comes from, using three cards. The first two
 * cards share one path, openDataReceiver. It records a usage event, sets the migration session's
 * role to 1 and marks the session inactive, then starts the receiver screen through an implicit
 * intent action. The third card opens ICloudIntroduceActivity instead.
 */
package com.meizu.datamigration.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import app.migration.session.MigrationSession;
import app.migration.session.MigrationUsageStats;

import app.action.ui.MigrationBaseActivity;

public class ReceiverSelectActivity extends MigrationBaseActivity implements View.OnClickListener {
    private static final String TAG = "ReceiverSelectActivity";

    /**
     * Singleton usage-stats recorder, fetched with the application context so it does not hold
     * this activity.
     */
    private MigrationUsageStats receiverManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiverManager = MigrationUsageStats.getInstance(getApplicationContext());
        setContentView(R.layout.receiver_select);
        initActionBar();

        findViewById(R.id.select_meizu_card_view).setOnClickListener(this);
        findViewById(R.id.select_android_card_view).setOnClickListener(this);
        findViewById(R.id.select_ios_card_view).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        MigrationLog.logDebugTagged(TAG, "onClick");

        int id = view.getId();
        // The first two cards lead to the same receiver flow; ids that match no card are ignored.
        if (id == R.id.select_meizu_card_view || id == R.id.select_android_card_view) {
            openDataReceiver();
        } else if (id == R.id.select_ios_card_view) {
            openICloudIntroduce();
        }
    }

    private void openICloudIntroduce() {
        Intent myIntent = new Intent();
        myIntent.setClass(this, ICloudIntroduceActivity.class);
        startActivity(myIntent);
    }

    private void openDataReceiver() {
        // The usage event is recorded before the session is changed and the receiver screen is
        // started.
        receiverManager.reportStartActivity("DataReceiverActivity");
        // Role 1 is set and the session marked inactive before the receiver screen starts, so that
        // screen sees the updated session state.
        MigrationSession.getInstance(this).setRole(1);
        MigrationSession.getInstance(this).setSessionActive(false);
        // Resolved by intent action rather than by class, so the target is whatever activity
        // declares this action.
        startActivity(new Intent("com.meizu.datamigration.action.DATA_RECEIVER_ACTIVITY"));
    }
}
