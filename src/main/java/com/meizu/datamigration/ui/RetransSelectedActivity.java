/*
 * Shows the screen for resuming an earlier transfer: a header with the total size and an estimated
 * time, a list of the items still to send, and two buttons. One button resumes the transfer; the
 * other asks for confirmation, discards it and starts a new selection. onCreate runs the setup in
 * a fixed order: managers and the receiver first (initViews reads the ActionManager list), then
 * the views, the action bar and finally the service binding, which registers statusListener.
 * Button clicks, session callbacks and the continue-list broadcast are mostly turned into
 * MessageHandler messages. Either button can end in startSendActivity, which opens
 * ActionSendActivity and finishes this screen.
 */
package com.meizu.datamigration.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meizu.datamigration.capture.AppInstallTipActivity;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.util.MigrationLog;

import flyme.support.v7.widget.MzRecyclerView;

import java.lang.ref.WeakReference;

import action.ActionManager;

import app.migration.session.MigrationSession;
import app.migration.session.SessionCallback;

import app.action.ui.ActionBaseItemAdapter2;
import app.action.ui.MigrationBaseActivity;
import app.action.ui.MigrationDialog;

import app.batch.ItemInfo2;

public class RetransSelectedActivity extends MigrationBaseActivity {

	private static final String TAG = "RetransSelectedActivity";
	/**
	 * Stays null until onServiceConnected runs, so onDestroy and the type-0 disconnect path check
	 * it before use.
	 */
	public DataMigrationService service = null;
	public ServiceConnection serviceConnection = null;
	public ActionManager migrationHelper = null;
	/**
	 * Built while the activity is constructed, so its messages run on that thread's looper, after
	 * the current callback returns.
	 */
	public final MessageHandler handler = new MessageHandler(this);

    public MigrationSession transferManager = null;

	public androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

	public StateView headerState;
	public MzRecyclerView itemList;

	public ActionBaseItemAdapter2 adapter;
	public flyme.support.v7.app.ActionBar actionBar;

	public Button newSendButton ;
	public Button retransSendButton ;

	/**
	 * Resume sends MSG_START_SEND 500 ms later with arg1 = 1, which handleMessage turns into
	 * unload = true. The new-send button only opens a confirmation dialog; nothing starts until
	 * its positive button is pressed.
	 */
	public View.OnClickListener sendClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int i = view.getId();
			if(i == R.id.new_send){
				showStopConfirmDialog(getResources().getString(R.string.migration_breakpoint_stop_and_reselect));
			}else if(i == R.id.retrans_send){
				Message msg = handler.obtainMessage(4,1,0);
				handler.sendMessageDelayed(msg, 500);
			}
		}
	};

	/**
	 * Progress codes 1 and 2 map to the general socket-error dialog and 3 to the 5G-timeout
	 * dialog. Code 4 maps to MSG_SHOW_SPACE_ID with arg2 = 1, the only arg2 value that makes the
	 * handler show the downgrade text; other codes are ignored.
	 */
	public SessionCallback statusListener = new SessionCallback() {
		@Override
		public void onProgressUpdate(int status) {
			if (status == 1 || status == 2) {
				handler.obtainMessage(MessageHandler.MSG_SHOW_DISCONNECT_MESSAGE).sendToTarget();
				return;
			} else if (status == 3) {
				handler.obtainMessage(MessageHandler.MSG_5G_SHOW_DISCONNECT_MESSAGE).sendToTarget();
				return;
			} else if(status == 4){
				handler.obtainMessage(MessageHandler.MSG_SHOW_SPACE_ID, 0, 1).sendToTarget();
			}
		}
		@Override
		public void onCountChange(int status) {
			MigrationLog.logDebugTagged(TAG, "Status = " + status);
			if (status == 485 || status == 486) {
				finish();
			} else if (status == 488) {
				showRemoteCancelDialog(R.string.action_base_user_remote_cancel_waiting);
			} else if (ItemInfo2.isError(status) && status == 494) {
				showConnectErrorDialog(RetransSelectedActivity.this, getString(R.string.migration_base_sender_fail_sdcard_full));
			}
		}
	};
	/**
	 * Holds the activity weakly and drops any message that arrives after it is collected. Cases
	 * MSG_START_SEND, MSG_REFRESH_RETRANS_KEEP_PAGE and MSG_INIT_HEADER_STATE_VIEW act on the
	 * enclosing instance rather than on the referenced one.
	 */
	public class MessageHandler extends Handler {
		private static final int MSG_SHOW_DISCONNECT_MESSAGE = 1;
		private static final int MSG_SHOW_SPACE_ID = 2;
		private static final int MSG_5G_SHOW_DISCONNECT_MESSAGE = 3;
		private static final int MSG_START_SEND = 4;
		private static final int MSG_REFRESH_RETRANS_KEEP_PAGE = 5;
		private static final int MSG_INIT_HEADER_STATE_VIEW = 6;

		public final WeakReference<RetransSelectedActivity> activityRef;

		public MessageHandler(RetransSelectedActivity activity) {
			this.activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RetransSelectedActivity activity = activityRef.get();
			if (activity == null) {
				MigrationLog.logWarnTagged(TAG, "ActionBaseActivity is null.");
				return;
			}
			MigrationLog.logDebugTagged(TAG, "Handle message : " + msg.what);
			switch (msg.what) {
				case MSG_SHOW_DISCONNECT_MESSAGE:
					showSocketErrorDialog(activity, R.string.action_base_socket_error_dialog_title);
					break;
				case MSG_SHOW_SPACE_ID:
					// Any arg2 other than 1 makes this message a no-op.
					if(msg.arg2 == 1){
						showSocketErrorDialog(activity, R.string.action_base_socket_system_downgrade_sender);
					}
					break;
				case MSG_5G_SHOW_DISCONNECT_MESSAGE:
					showSocketErrorDialog(activity, R.string.action_base_socket_5G_timeout_dialog_title);
					break;
				case MSG_START_SEND:
					// Open mode 3 goes to ActionSendActivity as key_openmode_activity, and arg1 =
					// 1 becomes key_send_action_start_flag = true.
					startSendActivity(RetransSelectedActivity.this, 3, msg.arg1 == 1);
					break;
				case MSG_REFRESH_RETRANS_KEEP_PAGE:
					// The adapter is null until initViews has run. Once the continue list exists,
					// the refresh appends ActionManager's current list to it and then tells the
					// adapter that the status changed.
					if (adapter != null) {
						adapter.appendItems(migrationHelper.getContinueActionList());
						adapter.notifyStatusChanged();
					}
					break;
				case MSG_INIT_HEADER_STATE_VIEW:
					refreshHeaderTips(RetransSelectedActivity.this);
					break;
			}
		}
	};

	@Override
	public void initActionBar() {
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}
    
    /**
     * Registered with the local broadcast manager in initManagers and unregistered in onDestroy.
     * It reacts only to the continue-list-created action, and a null intent is ignored.
     */
    public BroadcastReceiver continueListReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				MigrationLog.logDebugTagged(TAG, " mBroadcastReceiver " + intent.getAction());
				if("android.intent.action.ACTION_CONTINUE_LIST_CREATED".equals(intent.getAction())){
					handler.obtainMessage(MessageHandler.MSG_REFRESH_RETRANS_KEEP_PAGE).sendToTarget();
				}
			}
		}
	};

	/**
	 * Flag 1 is Context.BIND_AUTO_CREATE, so binding starts the service if needed. The listener is
	 * attached only once the binder arrives. onServiceDisconnected only logs, so the field keeps
	 * pointing at the old service.
	 */
	public final void bindDataMigrationService() {
		this.serviceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				MigrationLog.logDebugTagged(TAG, "ServiceConnected");
				DataMigrationService.LocalBinder localBinder = (DataMigrationService.LocalBinder) binder;
				RetransSelectedActivity.this.service = localBinder.getService();

				RetransSelectedActivity.this.service.addListener(statusListener);
			}

			public void onServiceDisconnected(ComponentName name) {
				MigrationLog.logDebugTagged(TAG, "onServiceDisconnected!");
			}
		};
		bindService(new Intent(this, DataMigrationService.class), this.serviceConnection, 1);
	}

	/**
	 * Must run before initViews, which reads migrationHelper to fill the adapter and log the list.
	 */
	public final void initManagers() {
		this.transferManager = MigrationSession.getInstance(this);
		this.migrationHelper = ActionManager.getInstance(this);
		this.localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
		this.localBroadcastManager.registerReceiver(this.continueListReceiver, new IntentFilter("android.intent.action.ACTION_CONTINUE_LIST_CREATED"));
	}

	public final void initViews() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// 1 is the vertical orientation constant.
		layoutManager.setOrientation(1);

		this.newSendButton = (Button)findViewById(R.id.new_send);
		this.retransSendButton = (Button)findViewById(R.id.retrans_send);
		this.headerState = (StateView)findViewById(R.id.migration_retrans_header_state);
		this.headerState.setStatus(1);
		this.itemList = (MzRecyclerView)findViewById(R.id.migration_retrans_item_list);
		MigrationLog.logDebugTagged(TAG, "initViews " + migrationHelper.getContinueActionList());
		this.adapter = new ActionBaseItemAdapter2(this, migrationHelper.getContinueActionList());
		this.itemList.setAdapter(this.adapter);
		this.itemList.setLayoutManager(layoutManager);
		this.newSendButton.setOnClickListener(sendClickListener);
		this.retransSendButton.setOnClickListener(sendClickListener);
		// Posting rather than calling directly makes the header tips update after onCreate has
		// finished.
		handler.sendEmptyMessage(MessageHandler.MSG_INIT_HEADER_STATE_VIEW);
	}

	/**
	 * The same listener serves both buttons, but only the positive one (-1) acts. It dismisses the
	 * dialog, finishes this screen, has ActionManager send its initial data, then opens the send
	 * screen in mode 2 with unload = false. The dialog is built first and the finishing check
	 * happens just before showing it.
	 */
	public final void showStopConfirmDialog(final String info){

		flyme.support.v7.app.AlertDialog.Builder migrationDialogBuilder = new flyme.support.v7.app.AlertDialog.Builder(this);
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == -1) {
					MigrationLog.logDebugTagged(TAG, "erase retrans information and start a new transmission.");
					dialog.dismiss();
					finish();
					migrationHelper.sendInitialData();
					startSendActivity(RetransSelectedActivity.this, 2, false);
				}
			}
		};
		migrationDialogBuilder.setPositiveButton(getText(R.string.action_base_stop_share_dialog_button_confirm), dialogListener);
		migrationDialogBuilder.setNegativeButton(getText(R.string.action_base_stop_share_dialog_button_negative), dialogListener);
		migrationDialogBuilder.setTitle(info);
		migrationDialogBuilder.setCancelable(true);
		if (isFinishing()) {
			MigrationLog.logDebugTagged(TAG, "The activity is finishing when show error dialog..");
			return;
		}
		migrationDialogBuilder.show();
	}

	/**
	 * Not cancelable, so only the confirm button closes it.
	 */
	public final void showMessageDialog(String message) {
			flyme.support.v7.app.AlertDialog.Builder migrationDialogBuilder = new flyme.support.v7.app.AlertDialog.Builder(this);
			DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
					}
			};
			migrationDialogBuilder.setPositiveButton(R.string.migration_base_dialog_confirm_button, dialogListener);
			migrationDialogBuilder.setTitle(message);
			migrationDialogBuilder.setCancelable(false);
			Dialog dialog = migrationDialogBuilder.create();
			dialog.show();
	}

	/**
	 * Only a positive button exists, and the dialog cannot be cancelled, so the user's only way
	 * out is to close this screen.
	 */
	public void showRemoteCancelDialog(int info) {
		MigrationDialog migrationDialog = new MigrationDialog(this);
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == -1) {
					MigrationLog.logDebugTagged(TAG, "Remote stop the transfer, need finish.");
					dialog.dismiss();
					finish();
				}
			}
		};
		migrationDialog.setButton(-1, getString(R.string.action_base_stop_share_dialog_button_confirm), dialogListener);
		migrationDialog.setTitle(info);
		migrationDialog.setCancelable(false);
		if (isFinishing()) {
			MigrationLog.logDebugTagged(TAG, "The activity is finishing when show error dialog..");
			return;
		}
		migrationDialog.show();
	}

	/**
	 * On confirm it finishes the activity and then stops the service transfer with 486, one of the
	 * codes onCountChange also treats as a reason to finish.
	 */
	public final void showSocketErrorDialogWithTitle(int title) {
		MigrationDialog migrationDialog = new MigrationDialog(this);
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == -1) {
					MigrationLog.logDebugTagged(TAG, "Socket connect error, need finish.");
					dialog.dismiss();
					finish();
					service.stopTransfer(486);
				}
			}
		};
		migrationDialog.setButton(-1, getString(R.string.action_base_stop_share_dialog_button_confirm), dialogListener);
		migrationDialog.setTitle(title);
		migrationDialog.setCancelable(false);
		if (isFinishing()) {
			MigrationLog.logDebugTagged(TAG, "The activity is finishing when show error dialog..");
			return;
		}
		migrationDialog.show();
	}

	/**
	 * Type 1 shows a disconnect title. Its positive button stops the transfer with 485 and calls
	 * onPreLoad. Any other type shows a message chosen by session role (0 versus other) and stops
	 * with 483, but only if the service is bound. The negative button (-2) only dismisses.
	 */
	public void showDisconnectDialog(final int type) {
		MigrationDialog migrationDialog = new MigrationDialog(this);
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					default:
						break;
					case -2:
						dialog.dismiss();
						break;
					case -1:
						if (type == 1) {
							service.stopTransfer(485);
							dialog.dismiss();
							onPreLoad();
						} else {
							if(service != null){
								service.stopTransfer(483);
							}
							
							dialog.dismiss();
						}
				}
			}
		};
		migrationDialog.setButton(-2, getString(R.string.action_base_stop_share_dialog_button_negative), dialogListener);
		if (type == 1) {
			migrationDialog.setTitle(getString(R.string.action_base_disconnect_dialog_title));
			migrationDialog.setButton(-1, getString(R.string.action_base_stop_share_dialog_button_disconnect), dialogListener);
		} else {
			migrationDialog
					.setMessage(getString(transferManager.getRole() == 0 ? R.string.action_base_client_stop_share_dialog_title : R.string.action_base_server_stop_share_dialog_title));
			migrationDialog.setButton(-1, getString(R.string.action_base_stop_share_dialog_button_positive), dialogListener);
		}
		if (isFinishing()) {
			MigrationLog.logDebugTagged(TAG, "The activity is finishing.");
			return;
		}
		migrationDialog.show();
	}

	/**
	 * While ActionManager reports status 1, back either shows a toast (Wi-Fi state 2) or asks to
	 * disconnect. Otherwise it opens the home screen and leaves this activity running.
	 */
	@Override
	public void onBackPressed() {
		if (migrationHelper.getStatus() == 1) {
			if (this.transferManager.getWifiState() == 2) {
				showToast(R.string.action_base_cancel_connecting_tip);
			} else {
				showDisconnectDialog(1);
			}
		} else {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			startActivity(intent);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrans_selected);
		initManagers();
		initViews();
		initActionBar();
		bindDataMigrationService();
	}

	/**
	 * Removes the listener and unbinds before dropping the receiver, mirroring the order used in
	 * onCreate. The receiver is always unregistered because initManagers always registered it.
	 */
	public void onDestroy() {
		super.onDestroy();
		MigrationLog.logDebugTagged(TAG, "onDestroy ; mService = " + this.service);
		// The listener is removed only if the connection delivered the service.
		if(this.service != null){
			this.service.removeListener(this.statusListener);
		}
		if(this.serviceConnection != null){
			unbindService(this.serviceConnection);
		}
		
		this.localBroadcastManager.unregisterReceiver(this.continueListReceiver);
	}

	public void showToast(int resId) {
		// 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, getString(resId), 0).show();
	}

	/**
	 * Finishes this screen after starting the send screen, and also closes any
	 * AppInstallTipActivity through its static finishCurrent.
	 */
	public final void startSendActivityWithFlag(int openFlag, boolean unload){

		Intent intent = new Intent();
		intent.setClass(this, ActionSendActivity.class);
		intent.putExtra("key_openmode_activity", openFlag);
		intent.putExtra("key_send_action_start_flag", unload);
		startActivity(intent);
		finish();
		AppInstallTipActivity.finishCurrent();
	}
	/**
	 * Static entry point used by the handler and the confirmation dialog.
	 */
	public static void startSendActivity(RetransSelectedActivity activity, int openFlag, boolean unload){
		activity.startSendActivityWithFlag(openFlag, unload);
	}

	/**
	 * Static entry point used by MSG_INIT_HEADER_STATE_VIEW.
	 */
	public static void refreshHeaderTips(RetransSelectedActivity activity){
		activity.updateHeaderTips();
	}

	// Shows the estimated remaining time in hours, minutes or seconds
	public final void updateHeaderTips(){
		if(headerState != null ){
			long byteSize = migrationHelper.getTotalTransferSize();
			headerState.animateValue(byteSize, 0l);

			// The thresholds treat the estimate as seconds. For example, 7380 gives 2 hours and
			// (7380 % 3600) / 60 = 3 minutes, while 7200 gives 0 minutes and the hour-only text.
			// Exactly 3600 is not greater than 3600 and falls to the minute branch as 60 minutes;
			// 45 uses the seconds text.
			long timeSpend = migrationHelper.toProgress(byteSize);
			if (timeSpend > 3600) {
				long hour = timeSpend / 3600;
				long minute = (timeSpend % 3600) / 60;
				if (minute == 0) {
					headerState.setTips(getString(R.string.action_base_header_tips_prediction_hour, Long.toString(hour)));
				} else {
					headerState.setTips(getString(R.string.action_base_header_tips_prediction_hour_minute, Long.toString(hour), Long.toString(minute)));
				}
			} else if (timeSpend > 60) {
				headerState.setTips(getString(R.string.action_base_header_tips_prediction_minute, Long.toString(timeSpend / 60)));
			} else {
				headerState.setTips(getString(R.string.action_base_header_tips_prediction_second, Long.toString(timeSpend)));
			}
		}
	}

	/**
	 * Static entry point used by onCountChange for status 494.
	 */
	public static void showConnectErrorDialog(RetransSelectedActivity activity, String info){
		activity.showMessageDialog(info);
	}

	/**
	 * Static entry point used by the handler's three socket-error messages.
	 */
	public static void showSocketErrorDialog(RetransSelectedActivity activity, int title){
		activity.showSocketErrorDialogWithTitle(title);
	}
}
