/*
 * Base activity that styles the action bar and lets subclasses build their content through
 * initContent. It cancels notification id 0 on every resume and replaces the requested theme when
 * the SimCardUtils check passes.
 */
package backup.app;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.meizu.R;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

public abstract class BaseBackupActivity extends AppCompatActivity {

    public final void cancelNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void setupActionBar() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // Both backgrounds are cleared first; when the check below passes, it then sets its
            // own back arrow and background.
            ab.setBackgroundDrawable(null);
            ab.setSplitBackgroundDrawable(null);
            if (SimCardUtils.isPolestar()) {
                ab.setHomeAsUpIndicator(getDrawable(R.drawable.mz_titlebar_ic_back_light_polestar));
                ab.setBackgroundDrawable(getDrawable(R.drawable.mz_titlebar_background_bottom_translucent_polestar));
            }
        }
    }

    public abstract void initContent(Bundle bundle);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is configured before initContent, so subclasses find it already set up.
        setupActionBar();
        initContent(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        cancelNotification();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish runs first, so the activity closes whatever the superclass returns.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void setTheme(int resid) {
        // When the check passes, whatever theme was requested is replaced by the alternate base
        // theme.
        if (SimCardUtils.isPolestar()) {
            resid = R.style.BackupBaseThemeForPolestar;
        }
        super.setTheme(resid);
    }
}
