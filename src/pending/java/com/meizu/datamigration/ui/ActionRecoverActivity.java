/*
 * Shows recovery progress while a bound DataMigrationService works through the actions held by the
 * ActionManager singleton, then hands off to MigrationSummaryActivity. A handler polls the current
 * action every 500 ms to refresh the status text and the progress bar, while service listener
 * callbacks refresh the action, report completion or ask for a mask. On completion the summary
 * opens at once, unless the activity is in the background or waiting for a result; then
 * pendingSummary defers it to onStart or onActivityResult. The first window focus plays an entry
 * animation and starts five icons moving on arc animations until the summary opens.
 */
package com.meizu.datamigration.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.common.interpolator.PathInterpolatorCompat;
import com.meizu.datamigration.R;
import com.meizu.datamigration.util.MigrationLogger;
import com.meizu.datamigration.data.ActionManager;
import com.meizu.datamigration.data.MigrationAction;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.share.service.MigrationListener;

import flyme.support.v7.app.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class ActionRecoverActivity extends MigrationBaseActivity {
    static final String TAG = "ActionRecover";
    /**
     * This is the only request code onActivityResult handles; a result for it clears
     * awaitingResult and releases a deferred summary.
     */
    private static final int REQUEST_CHECK_MIGRATING = 2;
    private static final int UPDATE_PROGRESS = 1;
    private MigrationAction currentAction = null;
    private ActionManager actionManager = null;
    private ViewGroup iconGroup;
    private ProgressBar progressBar;
    private TextView progressText;
    protected DataMigrationService migrationService = null;
    private ServiceConnection serviceConnection = null;
    private boolean summaryLaunched = false;
    /**
     * Cleared on the first focus, so the entry animation and the recover items are created only
     * once.
     */
    private boolean entryAnimationPending = true;
    /**
     * Set only in onStop when the window has no focus, and cleared in onResume; while it is true,
     * completion is deferred instead of opening the summary.
     */
    private boolean inBackground = false;
    private boolean migrationComplete = false;
    /**
     * Set when the service asks for a mask and cleared by a REQUEST_CHECK_MIGRATING result; in
     * between, completion does not open the summary.
     */
    private boolean awaitingResult = false;
    protected boolean pendingSummary = false;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_recover);
        progressText = (TextView) findViewById(R.id.migration_recover_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.migration_recover_progress_bar);
        iconGroup = (ViewGroup) findViewById(R.id.recover_item_icon_group);
        bindMigrationService();
        actionManager = ActionManager.getInstance(this);
        arcRadius = getResources().getDimensionPixelOffset(
                R.dimen.migration_recover_arc_animation_radius);
        recoverItems = new ArrayList<RecoverItem>();
        // Starts the 500 ms polling loop, which runs until onDestroy removes the pending message.
        uiHandler.obtainMessage(UPDATE_PROGRESS).sendToTarget();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens a summary that was deferred while the activity was stopped.
        if (pendingSummary){
            openMigrationSummary();
            pendingSummary = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        inBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Counts as background only if focus is already gone when the activity stops.
        if (!hasWindowFocus()) {
            inBackground = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // set up the action bar
        actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.migration_recover_title);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon((Drawable)null);
        actionBar.setHomeAsUpIndicator(R.drawable.mz_titlebar_ic_back_dark);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // In state 3 the back key sends the user to the home screen instead of finishing this
        // activity.
        if (actionManager.getState() == 3) {
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the handler keeps rescheduling itself every 500 ms after the activity is
        // destroyed.
        uiHandler.removeMessages(UPDATE_PROGRESS);
        if (migrationService != null) {
            migrationService.unregisterListener(actionListener);
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waits for the first focus because createRecoverItems reads iconGroup's measured size,
        // which is zero before the first layout.
        if (hasFocus && entryAnimationPending){
            entryAnimationPending = false;
            playEntryAnimation();
        }
    }


    private void bindMigrationService() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast only works when the service returns a DataMigrationService.LocalBinder,
                // that is, when it runs in the same process.
                DataMigrationService.LocalBinder binder = (DataMigrationService.LocalBinder) service;
                migrationService = binder.getService();
                migrationService.registerListener(actionListener);
                // Runs once on connect, so a migration that finished before binding is still
                // noticed and the service is stopped.
                refreshCurrentAction();
                stopServiceIfCompleted();
            }

        };

        Intent service = new Intent(this, DataMigrationService.class);
        bindService(service, serviceConnection, BIND_AUTO_CREATE);
    }

    private MigrationListener actionListener = new MigrationListener() {
        @Override
        public void onActionChanged(MigrationAction action) {
            refreshCurrentAction();
        }

        @Override
        public void onComplete() {
            onMigrationComplete();
        }
        @Override
        public void onMaskRequest(int maskMode) {
            // Set before the mask is shown, so a completion that arrives meanwhile waits for
            // onActivityResult.
            awaitingResult = true;
            ActionRecoverActivity.this.showMask(maskMode);
        }
    };

    private void updateProgress() {
        // A null action triggers one refresh; if it is still null, the text and the bar keep their
        // last values until the next poll.
        if (currentAction == null) {
            MigrationLogger.log(TAG, "The current action is null.");
            refreshCurrentAction();
            if (currentAction == null) {
                return;
            }
        }

        progressText.setText(getString(R.string.migration_recover_status,
                currentAction.getName()));
        progressBar.setProgress(currentAction.getProgress());
    }

    private void refreshCurrentAction() {
        currentAction = actionManager.getCurrentAction();
        if (currentAction != null) {
            progressText.setText(getString(R.string.migration_recover_status,
                    currentAction.getName()));
        }else {
            MigrationLogger.log(TAG, "There's no recovering actions.");
            // If no action is current but the manager still holds some, nothing happens and the
            // next poll tries again; only a count of zero counts as finished.
            currentAction = null;
            if (actionManager.getActionCount() == 0) {
                // No action left.
                onMigrationComplete();
            }
        }
    }

    private void stopServiceIfCompleted() {
        int state = actionManager.getState();
        if (actionManager.isCompleted(state)) {
            MigrationLogger.log(TAG, "ActionManager completed, need stop the service.");
            migrationService.stopMigrationService();
        }
    }

    /**
     * Reached from polling, from the connect callback and from the listener, so summaryLaunched
     * keeps the summary from opening twice. migrationComplete is set even when opening is
     * deferred, which stops the item animations from being started afterward.
     */
    private synchronized void onMigrationComplete() {
        MigrationLogger.log(TAG, "handleMigrationComplete");
        migrationComplete = true;
        if (!summaryLaunched) {
            if (inBackground || awaitingResult){
                pendingSummary = true;
            }else {
                openMigrationSummary();
            }

        }
    }

    /**
     * The extra "role" is set to 1. summaryLaunched is set before finish so later completion calls
     * do nothing, and the exit fade and the item cancels run while the finishing activity is still
     * on screen.
     */
    public void openMigrationSummary() {
        Intent intent = new Intent();
        intent.setClass(this, MigrationSummaryActivity.class);
        intent.putExtra("role", 1);
        startActivity(intent);
        summaryLaunched = true;
        finish();
        playExitAnimation();
        stopItemAnimations();
    }


    private void playEntryAnimation() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f,1.0f);
        fadeIn.setDuration(160);
        // The same fadeIn instance goes into both sets below, so the icon group and the progress
        // bar fade in over the same 160 ms.
        fadeIn.setInterpolator(new PathInterpolatorCompat(0.33f,0.0f, 0.66f, 1.0f));

        AnimationSet moveUp = new AnimationSet(false);
        // The icon group starts 80 px below its laid-out position and slides up to it over 448 ms
        // while fading in; fillAfter holds the end state.
        TranslateAnimation up = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 80.0f,
                TranslateAnimation.ABSOLUTE, 0.0f);
        up.setInterpolator(new PathInterpolatorCompat(0.16f,0.0f, 0.1f, 1f));
        up.setDuration(448);
        moveUp.setFillAfter(true);
        moveUp.addAnimation(fadeIn);
        moveUp.addAnimation(up);
        iconGroup.startAnimation(moveUp);

        AnimationSet fadeInSet = new AnimationSet(false);
        fadeInSet.addAnimation(fadeIn);
        progressBar.startAnimation(fadeInSet);
        createRecoverItems();
    }

    private void playExitAnimation() {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f);
        fadeOut.setDuration(160);
        fadeOut.setInterpolator(new PathInterpolatorCompat(0.33f,0.0f, 0.66f, 1.0f));

        AnimationSet fadeOutSet = new AnimationSet(false);
        // The one set is started on both views, so they fade out together and stay transparent
        // until finish takes effect.
        fadeOutSet.setFillAfter(true);
        fadeOutSet.addAnimation(fadeOut);
        iconGroup.startAnimation(fadeOutSet);
        progressBar.startAnimation(fadeOutSet);
    }

    private int arcRadius;
    private void createRecoverItems() {
        View appItem = (View)findViewById(R.id.recover_item_phone);
        // Sorted, the five angles passed to ArcAnimation are 270, 342, 414, 486 and 558, each 72
        // apart (360 divided by five items).
        RecoverItem item = new RecoverItem(appItem,270);
        recoverItems.add(item);

        View imageItem = (View)findViewById(R.id.recover_item_sms);
        item = new RecoverItem(imageItem,486);
        recoverItems.add(item);

        View contactItem = (View)findViewById(R.id.recover_item_contact);
        item = new RecoverItem(contactItem,342);
        recoverItems.add(item);

        View videoItem = (View)findViewById(R.id.recover_item_app);
        item = new RecoverItem(videoItem,558);
        recoverItems.add(item);

        View messagesItem = (View)findViewById(R.id.recover_item_settings);
        item = new RecoverItem(messagesItem,414);
        recoverItems.add(item);

        startItemAnimations();
    }

    // Start the animation of icons.
    private void startItemAnimations(){
        // Skipped once completion has been seen, whether the summary has opened or is still
        // deferred.
        if (!migrationComplete){
            int n = recoverItems.size();
            for (int i = 0; i < n; i++){
                recoverItems.get(i).startAnimation();
            }
        }
    }

    /**
     * Can run before createRecoverItems; with an empty list it does nothing.
     */
    private void stopItemAnimations(){
        int n = recoverItems.size();
        for (int i = 0; i < n; i++){
            recoverItems.get(i).cancelAnimation();
        }
    }

    private List<RecoverItem> recoverItems;

    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    updateProgress();
                    // Reschedules itself every time, whatever the state, which makes this a fixed
                    // 500 ms poll.
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(UPDATE_PROGRESS), 500);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MigrationLogger.log(TAG, "requestCode : " + requestCode + ", resultCode : " + resultCode);
        switch (requestCode) {
            case REQUEST_CHECK_MIGRATING:
                // Any result for this request, whatever its resultCode, ends the wait and opens a
                // summary that completion had deferred.
                awaitingResult = false;
                if (pendingSummary){
                    openMigrationSummary();
                }
                break;
        }
    }

    public class RecoverItem {
        private ArcAnimation arcAnimation;
        private View itemView;
        private double angle;

        public RecoverItem(View view, double angle){
            this.angle = angle;
            this.itemView = view;
            setupAnimation();
        }

        private void setupAnimation(){
            // The center is half of iconGroup's measured size, so the group must be laid out
            // before items are built.
            arcAnimation = new ArcAnimation(itemView,
                    iconGroup.getMeasuredWidth() / 2,
                    iconGroup.getMeasuredHeight() / 2,
                    arcRadius, angle);
            // One 26 s linear cycle that restarts with no end until cancelAnimation runs.
            arcAnimation.setDuration(26000);
            arcAnimation.setFillAfter(true);
            arcAnimation.setInterpolator(new LinearInterpolator());
            arcAnimation.setRepeatCount(Animation.INFINITE);
            arcAnimation.setRepeatMode(Animation.RESTART);
        }

        public void startAnimation(){
            itemView.startAnimation(arcAnimation);
        }

        public void cancelAnimation(){
            // An item whose animation has already ended is skipped.
            if (!arcAnimation.hasEnded()){
                arcAnimation.cancel();
            }
        }
    }
}
