/*
 * Runs the receiving side's screen of a data migration by overriding hooks of ActionBaseActivity
 * and switching layouts by the share manager's status. When the status reaches 3,
 * updateTotalStatus starts a 500 ms handler loop that shows the recovering action's name and
 * progress. The same step fades out the status layout and plays a frame rocket animation. When all
 * data is collected with reason 200, the rocket flies up and the completion screen opens.
 * Default-SMS access moves between requestDefaultSms, onActivityResult and showDefaultSmsDialog
 * until the user accepts or declines, and resumeMigrationFlow then refreshes the action.
 */
package com.meizu.datamigration.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.datamigration.data.app.ReportAppAction;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.NetworkUtils;
import com.meizu.datamigration.util.StatusBarUtils;
import com.meizu.datamigration.util.ViewUtil;

import java.util.List;

import action.ActionBase;
import app.batch.ItemInfo2;
import flyme.support.v7.app.AlertDialog;
import app.action.ui.ActionBaseActivity;
import app.action.ui.ItemSelectListener;
import app.wlan.WlanProtocol;

public class ActionReceiveActivity extends ActionBaseActivity {
    private static final String TAG = "ActionReceiveActivity";

    /**
     * Request codes checked in onActivityResult; REQUEST_SMS_ACCESS is also passed to
     * requestDefaultSms from the dialog's positive button.
     */
    private static final int REQUEST_SMS_ACCESS = 1;
    private static final int REPLY_SMS_ACCESS = 2;
    /**
     * Handler message code for the progress loop; it has the same value as REQUEST_SMS_ACCESS, but
     * one is a Handler what and the other an activity request code, so they are never compared.
     */
    private static final int UPDATE_RECOVER_MSG = 1;
    /**
     * Action the share manager reports as in progress, reloaded on each refresh; null when none
     * runs.
     */
    public ActionBase currentAction;

    public RelativeLayout recoverStatusLayout;

    public ImageView recoverRocketView;
    public TextView recoverStatusTextView;
    public AnimationDrawable rocketAnimation;

    /**
     * Guards startMigrationService so cancelServerWait runs at most once per start; onStop clears
     * it so the next onStart can run it again.
     */
    public boolean serviceStarted = false;

    /**
     * True while a default-SMS request started from onTransferStatusChanged waits for its result;
     * cleared by resumeMigrationFlow and by the REPLY_SMS_ACCESS result.
     */
    public boolean awaitingSmsResult = false;

    /**
     * Set by the positive button of the default-SMS dialog; once true, every REQUEST_SMS_ACCESS
     * result resumes the flow instead of showing the dialog again.
     */
    public boolean defaultSmsGranted = false;

    /**
     * Set when the fade-out before the rocket starts; updateTotalStatus reads it for status 4.
     */
    public boolean rocketLaunched = false;

    /**
     * Reloads the in-progress action and writes its name and progress into the status text; runs
     * every 500 ms from mProgressHandler and after each completed action. With no action in
     * progress it returns early, so the last shown text stays.
     */
    @SuppressLint("StringFormatMatches")
    public final void refreshRecoverStatus() {
        loadCurrentAction();
        MigrationLog.logDebugTagged(TAG, "mCurrentAction : " + ((currentAction == null)
                ? "null" : currentAction));
        if (currentAction == null) {
            return;
        }

        recoverStatusTextView.setText(getString(
                R.string.migration_recover_status,
                currentAction.getName(),
                currentAction.getProgress()));
    }

    @Override
    public void onShareFinished() {
    }

    /**
     * The base class handles the completion first, then the text shows whichever action is in
     * progress now.
     */
    @Override
    public void onActionCompleted() {
        super.onActionCompleted();
        refreshRecoverStatus();
    }

    /**
     * Replaces currentAction with what the share manager finds in progress, or with null; the
     * previous action is never kept.
     */
    @SuppressLint("StringFormatMatches")
    public final void loadCurrentAction() {
        ActionBase recoverAction = shareManager.findActionInProgress();
        if (recoverAction != null) {
            currentAction = recoverAction;
        } else {
            MigrationLog.logDebugTagged(TAG, "There's no recovering actions.");
            currentAction = null;
        }
    }

    @Override
    public void onPostLoad() {
        super.onPostLoad();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.action_receive_actionbar_title);
    }

    /**
     * Sets the wait flag only when requestDefaultSms returns true, so that a later
     * REQUEST_SMS_ACCESS result can resume the flow.
     */
    @Override
    public void onTransferStatusChanged(int status) {
        if (requestDefaultSms(status)) {
            awaitingSmsResult = true;
        }
    }

    /**
     * Ends the SMS wait and has the share manager refresh its action; reached on an accepted
     * result or on the dialog's negative button.
     */
    public final void resumeMigrationFlow() {
        awaitingSmsResult = false;
        shareManager.refreshAction();
    }

    @Override
    public void onServiceReady() {
        startMigrationService();
    }

    /**
     * Cancels the service's server wait only when the service is non-null and sharing has not
     * begun. If sharing has begun, serviceStarted stays false, so the calls from onServiceReady
     * and onStart keep checking.
     */
    public final void startMigrationService() {
        if (!serviceStarted && migrationService != null) {
            if (!shareStarted) {
                migrationService.cancelServerWait();
                serviceStarted = true;
            }
        }
    }

    @Override
    public ItemSelectListener createDataProvider() {
        return new ItemSelectListener();
    }

    /**
     * Non-cancelable dialog. The positive button marks access as granted and asks again with
     * REQUEST_SMS_ACCESS, whose result then always resumes the flow. The negative button resumes
     * without access.
     */
    public final void showDefaultSmsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        defaultSmsGranted = true;
                        requestDefaultSms(REQUEST_SMS_ACCESS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        resumeMigrationFlow();
                        break;
                    default:
                        break;
                }
            }
        };
        builder.setPositiveButton(R.string.migration_request_default_sms_ok, clickListener);
        builder.setNegativeButton(R.string.migration_request_default_sms_cancel, clickListener);
        builder.setMessage(R.string.migration_request_default_sms);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Non-cancelable dialog titled with the message; the positive button starts the junk-clean
     * activity named by the intent and dismisses, the negative only dismisses.
     */
    public final void showJunkCleanDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("content://com.meizu.safe.junkclean/source?event=free_momery"));
                        intent.setAction("com.meizu.safe.junkclean");
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        builder.setPositiveButton(R.string.migration_base_dialog_clear_now, listener);
        builder.setNegativeButton(R.string.action_base_stop_share_dialog_button_negative, listener);
        builder.setTitle(message);
        builder.setCancelable(false);
        builder.create().show();
    }

    public final void startMigration() {

    }

    @Override
    public View.OnClickListener getOperationClickListener() {
        return clickListener;
    }

    /**
     * Launches the rocket only when the share manager's reason is 200; any other reason leaves the
     * screen as it is.
     */
    @Override
    public void onAllDataCollected() {
        int status = shareManager.getReason();
        MigrationLog.logDebugTagged(TAG, "handleMigrationComplete -> status : " + status);
        if (200 == status) {
            animateRocketLaunch();
        }
    }

    /**
     * Swaps the status layout for the recover layout and starts the frame animation from
     * rocket_anim_list; reached when the fade-out in playFadeOutAnimation ends.
     */
    public final void showRocketAnimation() {
        statusLayout.setVisibility(View.GONE);
        recoverStatusLayout.setVisibility(View.VISIBLE);
        recoverRocketView.setBackgroundResource(R.drawable.rocket_anim_list);
        rocketAnimation = (AnimationDrawable) recoverRocketView.getBackground();
        rocketAnimation.start();
    }

    /**
     * 485, 486 and 488 are handled before the error check, so they never reach it. Other error
     * codes disable the operation button. A non-error status redraws the layout only while the
     * share manager is in status 3.
     */
    @Override
    public void onShareResult(int status) {
        MigrationLog.logDebugTagged(TAG, "status = " + status + ", background = " + stopped);
        if (status == 485
                || status == 486) {
            finish();
            return;
        }

        if (status == 488) {
            showRemoteStopDialog(R.string.action_base_user_remote_cancel_waiting);
            return;
        }

        if (ItemInfo2.isErrorCode(status)) {
            dotAnimButton.setEnabled(false);
            // 494: no space left on the receiving storage
            if (status == 494) {
                showJunkCleanDialog(getString(R.string.migration_base_receiver_fail_sdcard_full));
            }
            return;
        }

        if (shareManager.getStatus() == 3) {
            updateTotalStatus();
        }
    }

    /**
     * Stops the progress loop and the frame animation, then moves the rocket 3000 px up over 450
     * ms. The status text is hidden at once, and the completion screen opens when the flight ends.
     */
    public void animateRocketLaunch() {
        mProgressHandler.removeMessages(UPDATE_RECOVER_MSG);
        if (null != rocketAnimation) {
            rocketAnimation.stop();
        }
        ObjectAnimator rocketFlyAnim = ObjectAnimator.ofFloat(
                recoverRocketView, "translationY", -3000f);
        rocketFlyAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onRocketAnimationEnd();
            }
        });
        rocketFlyAnim.setDuration(450);
        rocketFlyAnim.start();
        recoverStatusTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Handles both SMS request codes here and passes every other code to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        MigrationLog.logDebugTagged(TAG, "requestCode : " + requestCode + ", resultCode : " + resultCode);

        if (requestCode == REQUEST_SMS_ACCESS) {
            // Groups as (RESULT_OK and awaitingSmsResult) or defaultSmsGranted. After the user
            // accepted the dialog, any result resumes the flow. Otherwise, for example
            // RESULT_CANCELED with nothing granted shows the dialog again.
            if (resultCode == Activity.RESULT_OK && awaitingSmsResult || defaultSmsGranted) {
                resumeMigrationFlow();
                return;
            }

            showDefaultSmsDialog();
            return;
        }

        if (requestCode == REPLY_SMS_ACCESS) {
            // Clears the wait without resuming the flow.
            awaitingSmsResult = false;
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the completion screen with key_from_os false and finishes this one so that back does
     * not return here.
     */
    @Override
    public void openCompleteRecommend() {
        Intent intent = new Intent(this, CompleteRecommendActivity.class);
        intent.putExtra("key_from_os", false);
        startActivity(intent);
        finish();
    }

    public void onRocketAnimationEnd() {
        openCompleteRecommend();
    }

    /**
     * Status 2 shows progress, and status 5 marks the header failed and picks tips by reason;
     * other statuses leave the header unchanged. Example: reason 483 gives the receiver tip plus,
     * in full-window mode, the boot-up failure text in the failed colour, while reason 490 gives
     * only the exception tip.
     */
    @Override
    public void updateSummary() {
        int shareStatus = shareManager.getStatus();
        if (shareStatus == 2) {
            headerState.setStatus(2);
            updateProgress();
        } else if (shareStatus == 5) {
            headerState.setStatus(3);
            int resultCode = shareManager.getReason();
            // Timeouts and a refused recovery get the timeout tip, other codes the generic one
            if (resultCode != 484 && resultCode != 483 && resultCode != 486
                    && resultCode != 487 && resultCode != 481) {
                headerState.setTips(getString(R.string.action_base_header_tips_fail_receiver_exception));
            } else {
                headerState.setTips(getString(R.string.action_base_header_tips_fail_receiver));
                if (fullWindowEnabled) {
                    transferTipText.setText(R.string.migration_bootup_failed_tip_text);
                    transferTipText.setTextColor(getResources().getColor(R.color.transfer_tip_failed_color));
                } else {
                    transferTipText.setText(getString(R.string.action_base_header_tips_timeout_exception));
                }
            }
        }
    }

    @Override
    public void updateTotalStatus() {
        final int shareStatus = shareManager.getStatus();
        // Status 1 shows only the empty layout; every other status shows the base layout and
        // adjusts it below.
        if (shareStatus == 1) {
            noneLayout.setVisibility(View.VISIBLE);
            baseLayout.setVisibility(View.GONE);
        } else {
            noneLayout.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);

            if (shareStatus == 2) {
                updateActionBar();
                dotAnimButton.setText(getString(R.string.action_base_operation_receive_stop));
            } else if (shareStatus == 3) {
                itemList.setVisibility(View.GONE);
                operationLayout.setVisibility(View.GONE);

                dotAnimButton.setState(1);

                mProgressHandler.obtainMessage(UPDATE_RECOVER_MSG).sendToTarget();
                playFadeOutAnimation();
            } else if (shareStatus == 5) {
                dotAnimButton.setVisibility(View.GONE);
                // The list is anchored above the next-button layout, made visible here, so that
                // layout does not cover the list.
                if (fullWindowEnabled) {
                    operationLayout.setVisibility(View.GONE);
                    updateActionBar();
                    setupNextButtonLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams listParams = (RelativeLayout
                            .LayoutParams) itemList.getLayoutParams();
                    listParams.addRule(RelativeLayout.ABOVE, R.id.setup_next_button_layout);
                    itemList.setLayoutParams(listParams);
                    setupNavigationButton.setText(R.string.migration_bootup_passby_btn_text);
                } else {
                    doubleButtonLayout.setVisibility(View.VISIBLE);
                }
            } else if (shareStatus == 4 && !rocketLaunched) {
                MigrationLog.logDebugTagged(TAG, "Skip rocket animation");
            }

            if (dotAnimButton.getVisibility() == View.VISIBLE) {
                Window window = getWindow();

                // SDK versions above 27 only log; older ones set the status bar mode through
                // StatusBarUtils.
                if (Build.VERSION.SDK_INT > 27) {
                    MigrationLog.logDebugTagged(TAG, " sdk version" + Build.VERSION.SDK_INT);
                } else {
                    StatusBarUtils.setStatusBarMode(window, 0, false);
                }
            }
        }
    }

    /**
     * Looks up the recover views once; the rocket drawable is read from the background it has now,
     * and showRocketAnimation replaces it later.
     */
    public final void bindViews() {
        recoverStatusLayout = (RelativeLayout) findViewById(R.id.recover_status_layout);
        recoverRocketView = (ImageView) findViewById(R.id.recover_rocket_view);
        recoverStatusTextView = (TextView) findViewById(R.id.recover_status_text_view);
        rocketAnimation = (AnimationDrawable) recoverRocketView.getBackground();
    }

    /**
     * Views are bound before updateTotalStatus because status 3 there ends in
     * playFadeOutAnimation, which uses the recover views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        updateTotalStatus();
        showLowBatteryDialog();
        checkCompatibilityTip();
    }

    /**
     * Removes pending refresh messages so the loop stops posting after destruction, and stops the
     * frame animation if it is running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mProgressHandler.removeMessages(UPDATE_RECOVER_MSG);
        if (rocketAnimation != null && rocketAnimation.isRunning()) {
            rocketAnimation.stop();
        }
    }

    /**
     * Tries to start the service each time the screen becomes visible; serviceStarted limits this
     * to one cancel per start.
     */
    @Override
    public void onStart() {
        super.onStart();
        startMigrationService();
    }

    @Override
    public void onStop() {
        super.onStop();
        serviceStarted = false;
    }

    /**
     * Resets the item list views and clears the stopped flag as sharing begins.
     */
    @Override
    public void onShareStarted() {
        ViewUtil.resetView(itemList);
        stopped = false;
    }

    /**
     * Fades the status layout to transparent over 90 ms on an ease-in-out curve, then shows the
     * rocket; sets rocketLaunched first so the status-4 branch sees that it ran.
     */
    public final void playFadeOutAnimation() {
        rocketLaunched = true;
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(90);
        animation.setRepeatCount(0);
        animation.setInterpolator(new PathInterpolator(0.33f, 0.00f, 0.67f, 1.00f));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showRocketAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        statusLayout.startAnimation(animation);
    }

    /**
     * Routes clicks by view id. For the operation button the branch depends on its current label
     * text, so changing a label string changes the branch that runs.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.action_base_operation) {
                String step = dotAnimButton.getText().toString();
                if (TextUtils.isEmpty(step)) {
                    return;
                }

                if (step.equals(getString(R.string.migration_confirm_button_txt))) {
                    // System type 0 also needs pending application packages plus a network
                    // connection; any other type needs only the network. When the check fails,
                    // onPostLoad runs instead of startMigration.
                    int openLevel = WlanProtocol.getInstance(appContext)
                            .getAdoptedCapability().getSystemType();
                    if (openLevel == 0) {
                        if (hasPendingItems() && NetworkUtils.isNetworkConnected(ActionReceiveActivity.this)) {
                            startMigration();
                        } else {
                            onPostLoad();
                        }
                    } else if (NetworkUtils.isNetworkConnected(ActionReceiveActivity.this)) {
                        startMigration();
                    } else {
                        onPostLoad();
                    }
                } else if (step.equals(getString(R.string.migration_next_step))) {
                    startMigration();
                } else {
                    // Any other label offers the stop dialog, and only while the status is 2.
                    int status = shareManager.getStatus();
                    MigrationLog.logDebugTagged(TAG, "status = " + status);
                    if (status == 2) {
                        showStopShareDialog(2);
                    }
                }
            } else if (id == R.id.migration_back_main) {
                // Calls onPreLoad before finishing the screen.
                onPreLoad();
                finish();
            } else if (id == R.id.migration_resume) {
                openNextStep();
            } else if (id == R.id.setup_navigation_button) {
                finishMigrationFlow();
            } else if (id == R.id.retry_navigation_button) {
                openNextStep();
            }
        }
    };

    /**
     * True only for a ReportAppAction whose valid package list is non-null and non-empty; a
     * missing action, another type, or a null or empty list gives false.
     */
    public final boolean hasPendingItems() {
        // 769 selects the application data action
        ActionBase action = shareManager.findActionByType(769);
        if (!(action instanceof ReportAppAction)) {
            return false;
        }

        ReportAppAction applicationAction = (ReportAppAction) action;
        List<String> list = applicationAction.getValidPackageList();
        return (list != null && list.size() != 0);
    }

    /**
     * Each UPDATE_RECOVER_MSG refreshes the status and posts the next one 500 ms later, so the
     * loop runs until animateRocketLaunch or onDestroy removes the messages.
     */
    public Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_RECOVER_MSG) {
                refreshRecoverStatus();
                mProgressHandler.sendMessageDelayed(mProgressHandler.obtainMessage(UPDATE_RECOVER_MSG), 500);
            }
        }
    };

}
