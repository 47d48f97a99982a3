/*
 * Presents the end-of-migration screen: a done animation, a sent or received total, one line per
 * successful data action, a failed-app notice, and buttons that lead to an app install wizard or
 * close out. onCreate wires the views. When ActionManager holds actions, it may relabel the
 * confirm button and hand moved-app info to the app center helper; with no actions it restarts
 * migration and finishes. Each window focus gain calls showSummary, which builds rows and plays
 * the animation only the first time. onCreateOptionsMenu may swap the confirm button for the quit
 * and recommend pair, and onClick routes each button and reports some clicks to the stats
 * reporter.
 */
package com.meizu.datamigration.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.datamigration.R;
import com.meizu.datamigration.util.FrameAnimator;
import com.meizu.datamigration.util.MigrationFeatures;
import com.meizu.datamigration.util.MigrationLogger;
import com.meizu.datamigration.util.PackageUtils;
import com.meizu.datamigration.util.SizeFormatter;
import com.meizu.datamigration.data.ActionManager;
import com.meizu.datamigration.data.MigrationAction;
import com.meizu.datamigration.data.items.AppDataItem;
import com.meizu.datamigration.data.items.MovedAppDataItem;
import com.meizu.datamigration.share.config.MigrationConfig;
import com.meizu.datamigration.share.service.MigrationRoleManager;
import com.meizu.datamigration.share.service.MigrationServiceHelper;
import com.meizu.datamigration.share.service.MigrationStatsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the summary of the migration process.
 * 
 */
public class MigrationSummaryActivity extends MigrationBaseActivity implements View.OnClickListener {
    /**
     * Created only in showMovedAppsInAppCenter, so it stays null when that method's conditions
     * fail; releaseResources checks for null before using it.
     */
    private com.meizu.flyme.appcenter.appcentersdk.b mAppCenterHelper;
    // Context
    private Context context;
    // Btn for confirm
    private Button confirm;
    // Tv to show the total data summary
    private TextView operationTV;
    // Container for summary items
    private ViewGroup summaryContainer;
    // Tv to show if migration is successful or failed.
    private TextView statusTV;
    // Image view to play the done animation
    private ImageView migrationDoneImage;
    // layout to show errApp.
    private RelativeLayout errAppLayout;
    private TextView errAppTip;
    private TextView errAppView;
    // operation layout to show recommendBtn and quitBtn.
    private LinearLayout errOperationLayout;
    // role: 0 is sender, otherwise receiver
    private int role = 0;
    private MigrationStatsReporter mStatsReporter;

    private ActionManager mMigrationData = null; // Data of migration

    /**
     * Window focus can be gained many times, so this flag limits row building and the animation to
     * the first gain; without it the rows would be appended again on each gain.
     */
    private boolean firstFocus = true;
    private Button quitBtn, recommendBtn;

    /**
     * Set to 1 when moved apps are found and reset to 0 in onCreateOptionsMenu's receiver branch.
     * It is passed to the install wizard as key_from_os and decides whether a confirm click is
     * reported.
     */
    private int mFromOs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_finished_overview);
        context = getApplicationContext();
        confirm = (Button) findViewById(R.id.migration_confirm_button);
        operationTV = (TextView) findViewById(R.id.migration_total_data_summary);
        summaryContainer = (ViewGroup) findViewById(R.id.summary_item_container);
        statusTV = (TextView) findViewById(R.id.status_tv);
        migrationDoneImage = (ImageView) findViewById(R.id.migration_summery_animation_view);

        errAppLayout = (RelativeLayout) findViewById(R.id.migration_err_app_layout);
        errAppTip = (TextView) findViewById(R.id.migration_err_app_tip);
        errAppView = (TextView) findViewById(R.id.migration_err_app_view_details);
        errOperationLayout = (LinearLayout) findViewById(R.id.migration_operation_button_layout);
        quitBtn = (Button) findViewById(R.id.migration_quit_button);
        recommendBtn = (Button) findViewById(R.id.migration_recommend_button);

        quitBtn.setOnClickListener(this);
        recommendBtn.setOnClickListener(this);
        confirm.setOnClickListener(this);
        errAppView.setOnClickListener(this);

        mMigrationData = ActionManager.getInstance(this);
        mStatsReporter = MigrationStatsReporter.getInstance(context);
        setupActionBar();
        List<MigrationAction> dataList = mMigrationData.getActions();

        // A null or empty action list leaves nothing to summarise, so the migration screen is
        // started again and this one finishes.
        if (dataList != null && !dataList.isEmpty()) {
            // This must run before any click, because onClick and onBackPressed compare the
            // confirm label with the next-step string that this call may set.
            updateNextStepButton();
            showMovedAppsInAppCenter();
        } else {
            startMigrationActivity();
            finish();
        }
    }

    @Override
    public void setupActionBar() {
        flyme.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setBackgroundDrawable((Drawable) null);
            ab.a(false);
            setTitle("");
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Runs on every focus gain, so the role is read fresh and the status and total texts
            // are set again each time.
            showSummary(getIntent());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.migration_confirm_button:
                String text = confirm.getText().toString();
                // The label decides the action: the next-step string set by updateNextStepButton
                // leads to the wizard, and any other label releases resources.
                if (getString(R.string.migration_next_step).equals(text)) {
                    if (mFromOs == 1) {
                        mStatsReporter.reportClick("1");
                    }
                    gotoAppInstallWizard();
                } else {
                    releaseResources();
                }
                break;
            case R.id.migration_quit_button:
                mStatsReporter.reportClick("3");
                releaseResources();
                break;
            case R.id.migration_recommend_button:
                mStatsReporter.reportClick("2");
                gotoAppInstallWizard();
                break;
            case R.id.migration_err_app_view_details:
                gotoFailedDetails();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The service helper is released before super.onDestroy, once each time the activity is
        // destroyed.
        MigrationServiceHelper.release(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Show summary of migration.
     * 
     */
    public void showSummary(Intent intent) {
        // Check role
        MigrationRoleManager roleManager = MigrationRoleManager.getInstance(this);
        role = roleManager.getRole();

        // View animation
        if (firstFocus) {
            firstFocus = false;
            buildSummaryRows();
            playDoneAnimation();
        } else {
            // Later focus gains skip the animation and show its last frame directly.
            migrationDoneImage.setImageResource(R.drawable.done_55);
        }

        // Set summary text
        if (role == 0) {
            statusTV.setText(R.string.migration_finished_txt_send);
            operationTV.setText(getString(R.string.migration_overview_total_data_send, getTotalSizeText()));
        } else {
            statusTV.setText(R.string.migration_finished_txt_receive);
            operationTV.setText(getString(R.string.migration_overview_total_data_receive, getTotalSizeText()));
        }
    }

    private void buildSummaryRows() {
        List<MigrationAction> dataList = getSuccessfulItems();
        // With no successful items the method returns early, so this method does not show the
        // failed-app notice even when apps failed.
        if (dataList.size() == 0)
            return;

        // The action stored under type 257 is cast to AppDataItem. Its failed app names only
        // supply a count for the tip text, and the details screen opens from the link in that
        // layout.
        AppDataItem data = (AppDataItem) mMigrationData.getAction(257);
        if (data != null) {
            final List<String> failedApps = data.getFailedApps();
            if (failedApps != null && failedApps.size() > 0) {
                errAppTip.setText(getString(R.string.migration_err_app_tip, failedApps.size()));
                errAppLayout.setVisibility(View.VISIBLE);
            }
        }

        int size = dataList.size();
        // More than four items are laid out two per row. With 5 items, rows hold (0,1) and (2,3),
        // the loop stops at i = 4, and because 4 == size - 1 the last item gets a row alone. With
        // 6 items i ends at 6, so no single row is added.
        if (size > 4) {
            int i = 0;
            while (i < size - 1) {
                addSummaryRow(dataList.get(i), dataList.get(i + 1));
                i += 2;
            }
            if (i == size - 1)
                addSummaryRow(dataList.get(i), null);

        } else {
            addSummaryItems(dataList);
        }
    }

    private void addSummaryItems(List<MigrationAction> dataList) {
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            String text = getSummaryText(dataList.get(i));
            // Inflated with the container as parent but not attached, so it gets the container's
            // layout params before addView.
            View layout = LayoutInflater.from(this).inflate(R.layout.summary_item_single_row,
                    summaryContainer, false);
            TextView item = (TextView) layout.findViewById(R.id.item_left);
            item.setText(text);
            summaryContainer.addView(layout);
        }
    }

    /**
     * Add summary row to UI.
     */
    private void addSummaryRow(MigrationAction leftData, MigrationAction rightData) {
        String leftText = getSummaryText(leftData);

        MigrationLogger.debug("MigrationSummaryActivity", "add row left:" + leftText);

        View layout = LayoutInflater.from(this).inflate(R.layout.summary_item_row,
                summaryContainer, false);
        TextView item1 = (TextView) layout.findViewById(R.id.item_left);
        item1.setText(leftText);

        if (rightData != null) {
            String rightText = getSummaryText(rightData);
            TextView item2 = (TextView) layout.findViewById(R.id.item_right);
            item2.setText(rightText);
            MigrationLogger.debug("MigrationSummaryActivity", "add row right:" + rightText);
        } else {
            // A row with one item hides both the right text and its check icon, so no empty column
            // mark shows.
            layout.findViewById(R.id.item_right).setVisibility(View.GONE);
            layout.findViewById(R.id.icon_check_right).setVisibility(View.GONE);
        }
        summaryContainer.addView(layout);
    }

    private String getSummaryText(MigrationAction data) {
        // A sender (role 0) shows sent counts and a receiver shows received counts, using the role
        // as last read in showSummary.
        long size = role == 0 ? data.getSentCount() : data.getReceivedCount();
        String text;
        switch (data.getType()) {
            case 257:
                text = getString(R.string.app_recover_summary_txt, size);
                break;
            case 258:
                text = getString(R.string.sms_recover_summary_txt, size);
                break;
            case 259:
                text = getString(R.string.contact_recover_summary_txt, size);
                break;
            case 523:
                // Type 523 is the only case whose string takes no count.
                text = getString(R.string.micromsg_recover_summary_txt);
                break;
            case 524:
                text = getString(R.string.doc_recover_summary_txt, size);
                break;
            case 520:
                text = getString(R.string.music_recover_summary_txt, size);
                break;
            case 518:
                text = getString(R.string.image_recover_summary_txt, size);
                break;
            case 519:
                text = getString(R.string.movie_recover_summary_txt, size);
                break;
            case 260:
                text = getString(R.string.calllog_recover_summary_txt, size);
                break;
            case 522:
                text = getString(R.string.file_recover_summary_txt, size);
                break;
            case 265:
                text = getString(R.string.settings_recover_summary_txt, size);
                break;
            default:
                // Unknown types are logged and still get a row, using the default string.
                MigrationLogger.error("Invalid action type: " + data.getType());
                text = getString(R.string.default_recover_summary_txt, size);
                break;
        }
        return text;
    }

    /**
     * Get the migration items that finished successfully.
     * 
     */
    private List<MigrationAction> getSuccessfulItems() {
        // Keeps the order of ActionManager's list, which sets the order of the rows on screen.
        List<MigrationAction> list = mMigrationData.getActions();
        List<MigrationAction> successful = new ArrayList<MigrationAction>();
        for (MigrationAction data : list) {
            if (data.isSuccessful()) {
                successful.add(data);
            }
        }
        return successful;
    }

    /**
     * Get the total data size of migration.
     * 
     */
    private String getTotalSizeText() {
        SizeFormatter.FormattedSize formatted = SizeFormatter.format(mMigrationData.getTotalSize());
        // Value and unit are joined with no separator.
        return formatted.value + formatted.unit;
    }

    /**
     * Play the done animation.
     * 
     */
    private void playDoneAnimation() {
        // Fifty-six frames, done_00 to done_55, each shown for the duration in the integer
        // resource; done_55 is also the frame that showSummary sets directly on later focus gains.
        int doneRes[] = {
                R.drawable.done_00, R.drawable.done_01, R.drawable.done_02, R.drawable.done_03,
                R.drawable.done_04, R.drawable.done_05, R.drawable.done_06, R.drawable.done_07,
                R.drawable.done_08, R.drawable.done_09, R.drawable.done_10, R.drawable.done_11,
                R.drawable.done_12, R.drawable.done_13, R.drawable.done_14, R.drawable.done_15,
                R.drawable.done_16, R.drawable.done_17, R.drawable.done_18, R.drawable.done_19,
                R.drawable.done_20, R.drawable.done_21, R.drawable.done_22, R.drawable.done_23,
                R.drawable.done_24, R.drawable.done_25, R.drawable.done_26, R.drawable.done_27,
                R.drawable.done_28, R.drawable.done_29, R.drawable.done_30, R.drawable.done_31,
                R.drawable.done_32, R.drawable.done_33, R.drawable.done_34, R.drawable.done_35,
                R.drawable.done_36, R.drawable.done_37, R.drawable.done_38, R.drawable.done_39,
                R.drawable.done_40, R.drawable.done_41, R.drawable.done_42, R.drawable.done_43,
                R.drawable.done_44, R.drawable.done_45, R.drawable.done_46, R.drawable.done_47,
                R.drawable.done_48, R.drawable.done_49, R.drawable.done_50, R.drawable.done_51,
                R.drawable.done_52, R.drawable.done_53, R.drawable.done_54, R.drawable.done_55
        };
        new FrameAnimator(
                migrationDoneImage,
                doneRes,
                getResources().getInteger(R.integer.migration_summery_one_frame_duration)).start();
    }

    @Override
    protected void startMigrationActivity() {
            // Started through an implicit intent with this action string, not by class.
            startActivity(new Intent("com.meizu.datamigration.ACTION_START_MIGRATION"));
    }
    /*
     * Switches the confirm button to the next step when
     * moved apps were received.
     */
    private void updateNextStepButton() {
        // Only on Flyme, and only when action 769 is a MovedAppDataItem with at least one moved
        // app, does the confirm button become a next-step button and mFromOs become 1.
        if (MigrationFeatures.isFlyme()) {
            MigrationAction data = mMigrationData.getAction(769);
            if (data instanceof MovedAppDataItem) {
                List<String> movedApps = ((MovedAppDataItem) data).getMovedApps();
                if (movedApps != null && movedApps.size() != 0) {
                    mFromOs = 1;
                    confirm.setText(getString(R.string.migration_next_step));
                }
            }
        }
    }

    private void gotoAppInstallWizard() {
        Intent intent = new Intent(this, AppInstallWizardActivity.class);
        // mFromOs tells the wizard which path led here, and finish() removes this screen from the
        // back stack.
        intent.putExtra("key_from_os",mFromOs);
        startActivity(intent);
        finish();
    }

    private void gotoFailedDetails() {
        Intent intent = new Intent(this, AppFailedDetailsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the confirm button reads next step, Back launches the home screen as a new task
        // instead of finishing, so this activity stays alive.
        if (getString(R.string.migration_next_step).equals(confirm.getText().toString())) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Used for its effect on the layout. On Flyme, with the store package at version code
        // 6015000 or later, a receiver (role 1) whose remote device OS type is not 0 gets the quit
        // and recommend buttons instead of confirm, and mFromOs is reset to 0. Returns true only
        // in that case.
        if (MigrationFeatures.isFlyme() &&
                PackageUtils.getVersionCode(context, "com.meizu.mstore") >= 6015000) {
            if (MigrationRoleManager.getInstance(context).getRole() == 1) {
                if (MigrationConfig.getInstance(context).getRemoteDevice().getOsType() != 0) {
                    mFromOs = 0;
                    errOperationLayout.setVisibility(View.VISIBLE);
                    confirm.setVisibility(View.GONE);
                    return true;
                }
            }
        }
        return false;
    }

    private void showMovedAppsInAppCenter() {
        // Same Flyme, receiver and store-version gate as onCreateOptionsMenu, in a different
        // order; because of short-circuiting, getVersionCode runs only when the first two checks
        // pass.
        if (MigrationFeatures.isFlyme() &&
                MigrationRoleManager.getInstance(context).getRole() == 1 &&
                PackageUtils.getVersionCode(context, "com.meizu.mstore") >= 6015000) {
            MigrationLogger.debug("MigrationSummaryActivity", "onMovedAppReceived");
            MigrationAction data = mMigrationData.getAction(769);
            if (data instanceof MovedAppDataItem) {
                List<Pair<String, Integer>> movedAppInfoList = ((MovedAppDataItem) data)
                        .getMovedAppInfoList();
                // Without moved-app info no helper is created, so releaseResources has nothing to
                // release.
                if (movedAppInfoList == null || movedAppInfoList.size() == 0) {
                    return;
                }
                // True only when the remote device's OS type is 1; passed to the helper together
                // with the moved-app list after the helper is given the context.
                final boolean fromMeizu = MigrationConfig.getInstance(MigrationSummaryActivity.this)
                        .getRemoteDevice().getOsType() == 1;
                mAppCenterHelper = com.meizu.flyme.appcenter.appcentersdk.b.a();
                mAppCenterHelper.a(context);
                mAppCenterHelper.a(fromMeizu, movedAppInfoList);
            }
        }
    }

    @Override
    protected void releaseResources() {
        if (mAppCenterHelper != null) {
            // The helper is handled before super.releaseResources runs.
            mAppCenterHelper.b();
        }
        super.releaseResources();
    }
}
