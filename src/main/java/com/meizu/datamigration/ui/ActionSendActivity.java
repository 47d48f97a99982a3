/*
 * Runs the sending side's screen of a data migration, where the user ticks actions and the
 * operation button follows the share manager's status and a capacity check. Starting goes through
 * startHandler message 1, posted by the button or by onServiceReady when the screen was launched
 * with the start flag in mode 3. startSending then moves status 1 to 2, redraws the screen and
 * notifies the share manager on an io thread. updateSummary shows the total and an estimated time
 * before sending begins, and progress or failure tips after. Results either open the completion
 * screen or show error dialogs.
 */
package com.meizu.datamigration.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import java.util.concurrent.Callable;

import action.ActionBase;
import app.batch.ItemInfo2;
import flyme.support.v7.app.AlertDialog;
import app.migration.session.BaseSessionHandler;
import app.action.ui.ActionBaseActivity;
import app.action.ui.ItemSelectListener;

public class ActionSendActivity extends ActionBaseActivity {
    private static final String TAG = "ActionSend";

    /**
     * Last total shown in the header, kept so the next summary can pass both the old and the new
     * value to animateValue.
     */
    public long totalLength;
    /**
     * Read from the launch intent in onCreate; together with open mode 3 it makes onServiceReady
     * start sending without a click.
     */
    public boolean startRequested = false;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.action_base_operation) {
                String content = dotAnimButton.getText().toString();
                // The confirm label calls onPostLoad; any other label, including an empty one,
                // posts the start message.
                if (!TextUtils.isEmpty(content) && content.equals(getString(R.string.migration_confirm_button_txt))) {
                    onPostLoad();
                } else {
                    startHandler.obtainMessage(1).sendToTarget();
                }
            } else if (id == R.id.migration_back_main) {
                onPreLoad();
            } else if (id == R.id.migration_resume) {
                openNextStep();
            }
        }
    };

    /**
     * Message 1 runs startSending on this handler's thread.
     */
    public Handler startHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                startSending();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Acts on the share manager's status: 1 starts sending, 2 offers to stop, 5 removes the
     * default channel and calls onPreLoad, and any other status does nothing.
     */
    public final void startSending() {
        int status = shareManager.getStatus();
        MigrationLog.logDebugTagged(TAG, "status = " + status);
        if (status == 1) {
            showLowBatteryDialog();
            // The status becomes 2 before the list, button and header are redrawn, so they render
            // the sending state.
            shareManager.setStatus(2);
            adapter.filterItems();
            adapter.refreshExpandState();
            adapter.notifyDataSetChanged();
            updateTotalStatus();
            updateActionBar();
            updateSummary();
            MigrationLog.logDebugTagged(TAG, "notify to start send " + openActionMode);
            // Open mode 3 maps to start mode 2; every other mode maps to start mode 1.
            if (openActionMode == 3) {
                shareManager.setStartMode(2);
            } else {
                shareManager.setStartMode(1);
            }
            // Sending starts off the main thread
            io.reactivex.Observable.fromCallable(new Callable<Object>() {
                @Override
                public Object call() {
                    shareManager.notifyMigrationStarted(openActionMode);
                    return this;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
        } else if (status == 2) {
            showStopShareDialog(2);
        } else if (status == 5) {
            BaseSessionHandler.removeDefaultChannel(this);
            onPreLoad();
        }
    }

    /**
     * Does nothing once sharing has begun, and a negative size limit skips the check. Example: a
     * limit of 1000 with a total of 1500 disables the button with the under-capacity text. With
     * room left, the button is enabled only if an action is visible; otherwise it is left as it
     * was.
     */
    public final void checkCapacity() {
        if (shareStarted) {
            return;
        }

        long capacity = shareManager.getSizeLimit();
        long remain = shareManager.getTotalLength();
        MigrationLog.logDebugTagged(TAG, "SDCardSize = " + capacity + " and totalLength = " + remain);
        if (capacity >= 0 && capacity < remain) {
            dotAnimButton.setEnabled(false);
            dotAnimButton.setText(getString(R.string.action_send_undercapacity_title));
        } else if (shareManager.countVisibleActions() > 0) {
            dotAnimButton.setEnabled(true);
            dotAnimButton.setText(getString(R.string.action_base_operation_start_text));
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.action_send_actionbar_title);
    }

    @Override
    public void onTransferEvent() {
        updateTotalStatus();
    }

    @Override
    public ItemSelectListener createDataProvider() {
        return new ItemSelectListener() {
            @Override
            public void onSelectionChanged(ActionBase action, boolean isChecked) {
                if (isChecked) {
                    action.selectAll();
                } else {
                    action.deselectAll();
                }

                action.setSelected(isChecked);
                shareManager.updateTotalLength();
                if (shareManager.countVisibleActions() == 0) {
                    dotAnimButton.setEnabled(false);
                    dotAnimButton.setText(getString(R.string.action_base_operation_start_text));
                } else {
                    checkCapacity();
                }

                updateSummary();

                // Rebinds the row only when getChildViewAt returns a view for its position;
                // otherwise the row is skipped.
                int position = adapter.positionOf(action);
                View view = getChildViewAt(itemList, position);
                if (view != null) {
                    RecyclerView.ViewHolder holder = itemList.getChildViewHolder(view);
                    adapter.updateViewHolder((app.action.ui.ActionBaseItemAdapter.ActionViewHolder) holder);
                }
            }
        };
    }

    @Override
    public View.OnClickListener getOperationClickListener() {
        return clickListener;
    }

    @Override
    public void onAllDataCollected() {

    }

    @Override
    public void onShareFinished() {
        checkCapacity();
    }

    /**
     * 485, 486 and 488 are handled before the error check, so they never reach it; any non-error
     * status opens the completion screen.
     */
    @Override
    public void onShareResult(int status) {
        MigrationLog.logDebugTagged(TAG, "Status = " + status + ", Background = " + stopped);
        if (status == 485 || status == 486) {
            finish();
            return;
        }

        if (status == 488) {
            showRemoteStopDialog(R.string.action_base_user_remote_cancel_waiting);
            return;
        }

        if (ItemInfo2.isErrorCode(status)) {
            dotAnimButton.setEnabled(false);
            // 494: no space left on the storage
            if (status == 494) {
                showSendErrorDialog(getString(R.string.migration_base_sender_fail_sdcard_full));
            }
        } else {
            openCompleteRecommend();
        }
    }

    @Override
    public void onServiceReady() {
        // Starts automatically only for a launch with the start flag in open mode 3.
        if (startRequested && openActionMode == 3) {
            startHandler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Before sending (status 1, or status 2 while sharing has not begun) it shows the total and an
     * estimate. Status 2 after sharing starts shows progress, and status 5 shows failure tips
     * chosen by reason.
     */
    @Override
    @SuppressLint("StringFormatMatches")
    public void updateSummary() {
        int totalStatus = shareManager.getStatus();
        if (totalStatus != 1 && (totalStatus != 2 || shareStarted)) {
            if (totalStatus == 2) {
                headerState.setStatus(2);
                updateProgress();
            } else if (totalStatus == 5) {
                headerState.setStatus(3);
                int status = shareManager.getReason();
                // Timeouts and a refused recovery get the timeout tip, other codes the generic one
                if (status == 484
                        || status == 483
                        || status == 486
                        || status == 487
                        || status == 481) {
                    headerState.setTips(getString(R.string.action_base_header_tips_fail_sender));
                    transferTipText.setText(getString(R.string.action_base_header_tips_timeout_exception));
                } else {
                    headerState.setTips(getString(R.string.action_base_header_tips_fail_sender_exception));
                }
            }
        } else {
            headerState.setStatus(1);
            // Passes the new total and the previously stored one to the header, then stores the
            // new total for the next call.
            headerState.animateValue(shareManager.getTotalLength(), totalLength);
            totalLength = shareManager.getTotalLength();
            // The branches below read the result as seconds.
            long time = shareManager.toProgress(totalLength);

            // Example: 7500 gives 2 h 5 min, since 7500/3600 = 2 and 7500%3600/60 = 300/60 = 5.
            // 7200 gives 2 h with no minutes, and 150 gives 2 min by integer division. Exactly
            // 3600 falls into the minute branch as 60 minutes.
            if (time > 3600) {
                long hour = time / 3600;
                long minute = time % 3600 / 60;
                if (minute == 0) {
                    headerState.setTips(getString(R.string.action_base_header_tips_prediction_hour, hour));
                } else {
                    headerState.setTips(getString(R.string.action_base_header_tips_prediction_hour_minute, hour, minute));
                }
            } else if (time > 60) {
                headerState.setTips(getString(R.string.action_base_header_tips_prediction_minute, time / 60));
            } else {
                headerState.setTips(getString(R.string.action_base_header_tips_prediction_second, time));
            }
        }
    }

    @Override
    public void onShareStarted() {

    }

    @Override
    public void updateTotalStatus() {
        // The base layout is always shown. Status 1 sets the start button from the visible count
        // and capacity, status 2 shows preparing or stop, and status 5 swaps in the two-button
        // layout.
        noneLayout.setVisibility(View.GONE);
        baseLayout.setVisibility(View.VISIBLE);

        int status = shareManager.getStatus();
        if (status == 1) {
            if (shareManager.countVisibleActions() == 0) {
                dotAnimButton.setEnabled(false);
                dotAnimButton.setText(getString(R.string.action_base_operation_start_text));
            } else {
                checkCapacity();
            }
        } else if (status == 2) {
            // In mode 3 the stop button waits for sharing to begin; in other modes it waits for
            // every action to be inserted.
            if (openActionMode == 3) {
                if (!shareStarted) {
                    dotAnimButton.setEnabled(false);
                    dotAnimButton.setState(1);
                    dotAnimButton.setText(getString(R.string.action_base_operation_send_preparing));
                } else {
                    dotAnimButton.setEnabled(true);
                    dotAnimButton.setState(0);
                    dotAnimButton.setText(getString(R.string.action_base_operation_send_stop));
                }
            } else if (shareManager.isAllActionsInserted()) {
                dotAnimButton.setEnabled(true);
                dotAnimButton.setState(0);
                dotAnimButton.setText(getString(R.string.action_base_operation_send_stop));
            } else {
                dotAnimButton.setEnabled(false);
                dotAnimButton.setState(1);
                dotAnimButton.setText(getString(R.string.action_base_operation_send_preparing));
            }
        } else if (status == 5) {
            dotAnimButton.setVisibility(View.GONE);
            doubleButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-cancelable dialog whose single button only dismisses it.
     */
    public final void showSendErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        builder.setPositiveButton(R.string.migration_base_dialog_confirm_button, clickListener);
        builder.setTitle(message);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A terminal status on entry calls onPreLoad at once.
        if (shareManager.isTerminalStatus()) {
            onPreLoad();
        }

        Intent intent = getIntent();
        if (intent != null) {
            startRequested = intent.getBooleanExtra("key_send_action_start_flag", false);
        }
    }

    @Override
    public void onResume() {
        // Redraws the button state each time the screen returns to the foreground.
        super.onResume();
        updateTotalStatus();
    }
}
