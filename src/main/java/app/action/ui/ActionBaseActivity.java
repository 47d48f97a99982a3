/*
 * Hosts the shared screen for a data-migration transfer. It is an abstract activity with an action
 * list, a progress header and operation buttons, and subclasses supply the data provider, click
 * handling, title and summary rendering. onCreate finds the views first, then loads the
 * singletons, binds DataMigrationService and restores saved state. The item adapter is only built
 * when the service connects, which is why later callers check it for null. The service reports
 * through shareListener, which refreshes rows, calls abstract hooks, or posts codes to
 * MessageHandler. That handler runs a 200 ms progress refresh loop and turns error codes into
 * dialogs.
 */
package app.action.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import action.ActionBase;
import action.ActionManager;

import app.batch.BatchManager;
import app.migration.session.BaseSessionHandler;
import app.migration.session.MigrationSession;
import app.migration.session.MigrationUsageStats;
import app.migration.session.SessionCallback;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import app.wlan.WlanProtocol;

import com.meizu.common.widget.TipPopupWindow;
import com.meizu.datamigration.capture.BootUpInstallActivity;
import com.meizu.datamigration.capture.DataReceiverActivity;
import com.meizu.datamigration.capture.DataSenderActivity;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.ui.ActionDetailActivity;
import com.meizu.datamigration.ui.AppFailedDetailsActivity;
import com.meizu.datamigration.ui.CompleteRecommendActivity;
import com.meizu.datamigration.ui.DotAnimButton;
import com.meizu.datamigration.ui.StateView;
import com.meizu.datamigration.util.ChannelUtils;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.SettingsKeyUtil;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.widget.MzRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public abstract class ActionBaseActivity extends MigrationBaseActivity {
  protected int openActionMode;
  protected boolean shareStarted = false;
  private boolean animateActions = true;
  protected boolean stopped = false;
  protected DataMigrationService migrationService = null;
  private ServiceConnection serviceConnection = null;
  protected ActionManager shareManager = null;
  private BatchManager storageManager = null;
  private MigrationSession roleManager = null;
  private MigrationUsageStats shareStateManager;
  private ItemSelectListener dataProvider = null;
  /**
   * Starts at 9 so that the first updateProgress call reaches 10 and sets the remaining-time tip
   * at once. After that the tip changes every tenth call, which is every 2 seconds under the 200
   * ms refresh loop.
   */
  private long progressTicks = 9;
  private Disposable migrationTipsDisposable;
  public StateView headerState;
  public Context appContext;
  public TextView statusText;
  private ActionBar actionBar = null;
  protected ActionBaseItemAdapter adapter = null;
  protected MzRecyclerView itemList;
  protected RelativeLayout baseLayout;
  private RelativeLayout summaryLayout;
  protected RelativeLayout statusLayout;
  public RelativeLayout noneLayout;
  public TextView totalDataSummary;
  protected TextView transferTipText;
  private ImageView doneAnimImage;
  protected DotAnimButton dotAnimButton = null;
  protected View operationLayout;
  protected View setupNextButtonLayout;
  protected Button setupNavigationButton;
  private Button retryNavigationButton;
  protected LinearLayout doubleButtonLayout;
  private Button backMainButton;
  private Button resumeButton;
  /**
   * Row taps act only while the manager status is 1 or 4. With status 1, inactive actions are
   * ignored. A skipped action opens its detail screen, provided it has an item list. Any other
   * active action is handed to the adapter together with its view holder.
   */
  private MzRecyclerView.OnItemClickListener itemClickListener = new MzRecyclerView.OnItemClickListener() {
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
      if (ActionBaseActivity.this.shareManager.getStatus() == 1) {
        Object item = ActionBaseActivity.this.adapter.getItem(position);
        if ((item == null) || (!(item instanceof ActionBase))) {
          return;
        }
        ActionBase action = (ActionBase) item;
        if (!action.isActive()) {
          return;
        }
        // A skipped action whose item list is null is logged and ignored rather than opened, so
        // ActionDetailActivity is never started for it.
        if (action.isSkipped()) {
          if (action.getItems() == null) {
            MigrationLog.logErrorTagged("ActionBaseActivity", "The item list is null. name = " + action.getName());
            return;
          }
          ActionBaseActivity.this.openActionDetail(action.getActionType());
        } else {
          RecyclerView.ViewHolder holder = ActionBaseActivity.this.itemList.getChildViewHolder(view);
          ActionBaseActivity.this.adapter.onItemClick(action, holder);
        }
      } else if (ActionBaseActivity.this.shareManager.getStatus() == 4) {
        // Once the migration is over, the apps row opens the list of apps that were not moved.
        if (ActionBaseActivity.this.adapter.getItem(position) instanceof AppAction) {
          ActionBaseActivity.this.startActivity(new Intent(ActionBaseActivity.this, AppFailedDetailsActivity.class));
        }
      }
    }
  };
  private boolean initialized;
  public MenuItem screenButton;
  public boolean stateRestored = false;
  private AlertDialog batteryDialog = null;
  /**
   * Set to true in initData so that the first value screenObserver receives, caused by
   * updateLiveState(true) during creation, shows no toast. The observer then sets it to false, so
   * every later toggle shows the toast.
   */
  private Boolean showScreenToast;
  private TipPopupWindow screenTipsPopup;
  private View tipsView;
  /**
   * Receives transfer events from DataMigrationService once onServiceConnected registers it, and
   * onDestroy removes it again. Each callback either refreshes adapter rows, calls an overridable
   * hook, or posts a code to messageHandler so that dialogs and the refresh loop run on the
   * handler's thread.
   */
  public SessionCallback shareListener = new SessionCallback() {

    @Override
    public void onActionStart(ActionBase action) {
      // addAction returns the row's position, and that row is then re-bound so the newly started
      // action shows its state.
      int pos = ActionBaseActivity.this.adapter.addAction(action);
      ActionBaseActivity.this.adapter.notifyItemChanged(pos);
    }

    @Override
    public void onStatusChange(int actionType) {
      int pos = ActionBaseActivity.this.adapter.findPositionById(actionType);
      View child = ActionBaseActivity.this.getChildViewAt(ActionBaseActivity.this.itemList, pos);
      MigrationLog.logDebugTagged("ActionBaseActivity", " onActionBackUpReady position = " + pos + " childView " + child);
      // The row is refreshed when a child view is currently shown at that position. Otherwise it
      // is refreshed only when the position is above 0, so an off-screen position of 0 or below is
      // skipped.
      if (child != null) {
        ActionBaseActivity.this.adapter.notifyItemChanged(pos);
      } else if (pos > 0) {
        ActionBaseActivity.this.adapter.notifyItemChanged(pos);
      }
    }

    @Override
    public void onActionComplete(ActionBase action) {
      int pos = ActionBaseActivity.this.adapter.positionOf(action);
      ActionBaseActivity.this.adapter.notifyItemChanged(pos);
      ActionBaseActivity.this.onActionCompleted();
    }

    @Override
    public void onStopped(int action, boolean refreshList) {
      MigrationLog.logDebugTagged("ActionBaseActivity", " onActionInfoUpdate actionType " + action + " updateTotal " + refreshList);
      int pos = ActionBaseActivity.this.adapter.findPositionById(action);
      ActionBaseActivity.this.adapter.notifyItemChanged(pos);
      // The summary is recomputed only when the service asks for it. Otherwise only the row for
      // that action type is re-bound.
      if (refreshList) {
        ActionBaseActivity.this.updateSummary();
      }
    }

    @Override
    public void onStart() {
      ActionBaseActivity.this.onTransferEvent();
    }

    @Override
    public void onPauseCallback() {
      ActionBaseActivity.this.onShareFinished();
    }

    @Override
    public void onResumeCallback() {
      // When the reason code is 488, the list, action bar, status and summary refreshes are
      // skipped. onAllDataCollected is called whatever the reason.
      int status = ActionBaseActivity.this.shareManager.getReason();
      if (status != 488) {
        ActionBaseActivity.this.adapter.notifyDataSetChanged();
        ActionBaseActivity.this.updateActionBar();
        ActionBaseActivity.this.updateTotalStatus();
        ActionBaseActivity.this.updateSummary();
      }
      ActionBaseActivity.this.onAllDataCollected();
    }

    @Override
    public void onProgressUpdate(int progress) {
      // Maps service progress codes to handler messages. Codes 1 and 2 post message 2, code 3
      // posts message 4, and code 4 posts message 3 with arg2 set to 1, which is the only arg2
      // value for which message 3 shows a dialog. Any other code posts nothing.
      if ((progress == 1) || (progress == 2)) {
        ActionBaseActivity.this.messageHandler.obtainMessage(2).sendToTarget();
      } else if (progress == 3) {
        ActionBaseActivity.this.messageHandler.obtainMessage(4).sendToTarget();
      } else if (progress == 4) {
        ActionBaseActivity.this.messageHandler.obtainMessage(3, 0, 1).sendToTarget();
      }
    }

    @Override
    public void onError(int i) {
      ActionBaseActivity.this.onTransferStatusChanged(i);
    }

    @Override
    public void onActionFailed(ActionBase action) {
      int pos = ActionBaseActivity.this.adapter.positionOf(action);
      ActionBaseActivity.this.adapter.notifyItemChanged(pos);
      ActionBaseActivity.this.adapter.setPendingAction(null);
    }

    @Override
    public void onActionCancelled(ActionBase action) {
      ActionBaseActivity.this.adapter.setPendingAction(action);
      int pos = ActionBaseActivity.this.adapter.positionOf(action);
      ActionBaseActivity.this.adapter.notifyItemChanged(pos);
    }

    @Override
    public void onCountChange(int type) {
      MigrationLog.logDebugTagged("ActionBaseActivity", "onShareComplete resonStatus = " + type);
      // Removing message 1 ends the 200 ms refresh loop, and disposing the tips timer stops
      // further tip changes. This happens before onShareResult lets the subclass draw the final
      // result.
      ActionBaseActivity.this.messageHandler.removeMessages(1);
      if ((ActionBaseActivity.this.migrationTipsDisposable != null) && (!ActionBaseActivity.this.migrationTipsDisposable.isDisposed())) {
        ActionBaseActivity.this.migrationTipsDisposable.dispose();
      }
      ActionBaseActivity.this.onShareResult(type);
    }

    @Override
    public void onFinish() {
      // shareStarted must be set before the status and action-bar updates, and before
      // onBackPressed checks it. Posting message 1 last starts the progress loop only after the
      // views reflect the started transfer.
      ActionBaseActivity.this.shareStarted = true;
      ActionBaseActivity.this.updateTotalStatus();
      ActionBaseActivity.this.updateActionBar();
      ActionBaseActivity.this.updateSummary();
      ActionBaseActivity.this.onShareStarted();
      ActionBaseActivity.this.startMigrationTipsTimer();
      ActionBaseActivity.this.headerState.applyScaleFont();
      ActionBaseActivity.this.messageHandler.obtainMessage(1).sendToTarget();
      MigrationLog.logDebugTagged("ActionBaseActivity", "onShareStart");
    }
  };
  /**
   * Created as a field during construction, so it uses that thread's Looper. It holds the activity
   * only weakly.
   */
  private final MessageHandler messageHandler = new MessageHandler(this);
  /**
   * Stays at Long.MIN_VALUE until initData stamps the creation time, which isCreatedOutOfTime
   * measures from.
   */
  private long createdTime = Long.MIN_VALUE;
  /**
   * Mirrors the manager's live screen state into the window. When true, it sets the screen_on icon
   * and FLAG_KEEP_SCREEN_ON. When false, it sets the screen_off icon and clears the flag. The menu
   * item is null until onCreateOptionsMenu runs, hence the null checks.
   */
  Observer<Boolean> screenObserver = new Observer<Boolean>() {
    public void onChanged(Boolean isOn) {
      MigrationLog.logDebugTagged("ActionBaseActivity", " mScreenObserver " + isOn);
      if (isOn) {
        if (screenButton != null) {
          screenButton.setIcon(R.drawable.screen_on);
        }
        ActionBaseActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        if (screenButton != null) {
          screenButton.setIcon(R.drawable.screen_off);
        }
        ActionBaseActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      // After the first change, a short toast reports the new state and is cancelled after 800 ms
      // through showToastFor.
      if (!ActionBaseActivity.this.showScreenToast) {
        String toastText = isOn ? ActionBaseActivity.this.getResources().getString(R.string.migration_screen_always_on_enabled) : ActionBaseActivity.this.getResources().getString(R.string.migration_screen_always_on_disabled);
        ActionBaseActivity.this.showToastFor(Toast.makeText(ActionBaseActivity.this, toastText, Toast.LENGTH_SHORT), 800);
      }
      ActionBaseActivity.this.showScreenToast = false;
    }
  };

  /**
   * Returns true only the first time on a device. The flag is cleared with a synchronous commit
   * before returning, so later calls return false even if the tip is never actually shown.
   */
  private boolean isScreenTipNeeded() {
    SharedPreferences sharedPrefers = getSharedPreferences("data_migration_preferences", Activity.MODE_PRIVATE);
    boolean isNeedShowTips = sharedPrefers.getBoolean("screen_need_show_tips", true);
    if (isNeedShowTips) {
      sharedPrefers.edit().putBoolean("screen_need_show_tips", false).commit();
      return true;
    }
    return false;
  }

  /**
   * Broadcasts the import-finish action, finishes this activity, and then asks every app task
   * reported by ActivityManager.getAppTasks to finish and leave the recents list.
   */
  protected void finishMigrationFlow() {
    Intent finishSetupIntent = new Intent("com.meizu.setup.IMPORT_FINISH");
    appContext.sendBroadcast(finishSetupIntent);
    finish();

    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    java.util.List<ActivityManager.AppTask> tasks = am.getAppTasks();
    for (ActivityManager.AppTask task : tasks) {
      MigrationLog.logDebugTagged("ActionBaseActivity", " appTask " + task.toString() + " taskInfo " + task.getTaskInfo().toString());
      task.finishAndRemoveTask();
    }
  }

  /**
   * The toast is cancelled time milliseconds after being shown, on the main thread.
   */
  public void showToastFor(final Toast toast, int time) {
    // The delay runs on RxJava's computation scheduler, and observeOn moves the cancel back to the
    // main thread. The subscription is not kept, so the cancel still happens if the activity goes
    // away first.
    toast.show();
    Observable.just(toast).delay(time, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Toast>() {
              @Override
              public void accept(Toast toast) throws Exception {
                if (toast != null) {
                  toast.cancel();
                }
              }
            });
  }

  /**
   * Empty default hooks that subclasses may override. onTransferEvent is called from
   * shareListener.onStart, onActionCompleted after a row completes, and onTransferStatusChanged
   * with the code from onError.
   */
  public void onTransferEvent() {
  }

  public void onActionCompleted() {
  }

  public void onTransferStatusChanged(int reason) {
  }

  /**
   * Called from initData after shareManager is assigned, because it reads the manager status. If
   * the status is 2, it marks the share as started and restarts the refresh loop, which a
   * recreated activity would otherwise lack.
   */
  private void restoreState(Bundle savedInstanceState) {
    stateRestored = true;
    int status = shareManager.getStatus();
    if (status == 2) {
      shareStarted = true;
      messageHandler.obtainMessage(1).sendToTarget();
    }
    // Reads back the keys written in onSaveInstanceState. The open mode restored here is replaced
    // later in initData whenever the launching intent is non-null, with a default of 1.
    animateActions = savedInstanceState.getBoolean("mNeedAnimatActions");
    if (savedInstanceState.containsKey("key_openmode_activity")) {
      openActionMode = savedInstanceState.getInt("key_openmode_activity");
      MigrationLog.logDebugTagged("ActionBaseActivity", "restoreState mOpenActionMode " + openActionMode);
    }
  }

  /**
   * Shows a blocking notice with one OK button. -1 is DialogInterface.BUTTON_POSITIVE, so only
   * that button dismisses the dialog, and setCancelable(false) keeps the back key from closing it.
   */
  private void showCompatibilityErrorDialog() {
    MigrationDialog wifiDirectErrDialog = new MigrationDialog(this);
    DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == -1) {
          dialog.dismiss();
        }
      }
    };
    wifiDirectErrDialog.setButton(-1, getString(R.string.migration_compatibility_ok), dialogOkListener);
    wifiDirectErrDialog.setMessage(getString(R.string.migration_compatibility_tip));
    wifiDirectErrDialog.setCancelable(false);
    // The dialog is built first, but it is not shown once the activity is finishing, because
    // showing a window for a finishing activity can fail.
    if (isFinishing()) {
      MigrationLog.logDebugTagged("ActionBaseActivity", "The activity is finishing when show error dialog..");
      return;
    }
    wifiDirectErrDialog.show();
  }

  /**
   * Same single-button pattern as the compatibility dialog, but with a different message.
   * setCancelable(true) lets the back key close it.
   */
  private void showCustTipDialog() {
    MigrationDialog wifiDirectErrDialog = new MigrationDialog(this);
    DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == -1) {
          dialog.dismiss();
        }
      }
    };
    wifiDirectErrDialog.setButton(-1, getString(R.string.migration_compatibility_ok), dialogOkListener);
    wifiDirectErrDialog.setMessage(getString(R.string.migration_run_on_cust_tip));
    wifiDirectErrDialog.setCancelable(true);
    if (isFinishing()) {
      MigrationLog.logDebugTagged("ActionBaseActivity", "The activity is finishing when show cust tip dialog..");
      return;
    }
    wifiDirectErrDialog.show();
  }

  /**
   * Used when the other side stops the transfer. Confirming dismisses the dialog and finishes this
   * activity. The title comes from the given string resource.
   */
  public void showRemoteStopDialog(int resId) {
    MigrationDialog wifiDirectErrDialog = new MigrationDialog(this);
    DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == -1) {
          MigrationLog.logDebugTagged("ActionBaseActivity", "Remote stop the transfer, need finish.");
          dialog.dismiss();
          ActionBaseActivity.this.finish();
        }
      }
    };
    wifiDirectErrDialog.setButton(-1, getString(R.string.action_base_stop_share_dialog_button_confirm), dialogOkListener);
    wifiDirectErrDialog.setTitle(resId);
    wifiDirectErrDialog.setCancelable(false);
    if (isFinishing()) {
      MigrationLog.logDebugTagged("ActionBaseActivity", "The activity is finishing when show error dialog..");
      return;
    }
    wifiDirectErrDialog.show();
  }

  /**
   * Shown for messages 2, 3 and 4 from MessageHandler. Confirming dismisses the dialog, finishes
   * the activity, and stops the transfer with reason code 486.
   */
  private void showSocketErrorDialog(int resId) {
    MigrationDialog wifiDirectErrDialog = new MigrationDialog(this);
    DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        if (which == -1) {
          MigrationLog.logDebugTagged("ActionBaseActivity", "Socket connect error, need finish.");
          dialog.dismiss();
          ActionBaseActivity.this.finish();
          ActionBaseActivity.this.migrationService.stopTransfer(486);
        }
      }
    };
    wifiDirectErrDialog.setButton(-1, getString(R.string.action_base_stop_share_dialog_button_confirm), dialogOkListener);
    wifiDirectErrDialog.setTitle(resId);
    wifiDirectErrDialog.setCancelable(false);
    if (isFinishing()) {
      MigrationLog.logDebugTagged("ActionBaseActivity", "The activity is finishing when show error dialog..");
      return;
    }
    wifiDirectErrDialog.show();
  }

  /**
   * Asks for confirmation before stopping. Type 1 shows a disconnect title and button; any other
   * type shows a message chosen by role (0 or not) and a stop button. BUTTON_NEGATIVE (-2) only
   * dismisses the dialog.
   */
  protected void showStopShareDialog(final int type) {
    MigrationDialog negativeButtonDialog = new MigrationDialog(this);
    DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case -2: {
              dialog.dismiss();
            break;
          }

          case -1: {
              // On confirm, type 1 stops with reason 485 and every other type with 483. In both
              // cases, full-window mode with role 1 finishes this activity and
              // BootUpInstallActivity. Otherwise type 1 falls back to onPreLoad and other types
              // just dismiss.
              if (type == 1) {
                ActionBaseActivity.this.migrationService.stopTransfer(485);
                dialog.dismiss();
                if ((ActionBaseActivity.this.fullWindowEnabled)
                        && (MigrationSession.getInstance(ActionBaseActivity.this.appContext).getRole() == 1)) {
                  ActionBaseActivity.this.finish();
                  BootUpInstallActivity.finishCurrent();
                } else {
                  ActionBaseActivity.this.onPreLoad();
                }
              } else {
                if (ActionBaseActivity.this.migrationService != null) {
                  ActionBaseActivity.this.migrationService.stopTransfer(483);
                }
                dialog.dismiss();
                if ((ActionBaseActivity.this.fullWindowEnabled)
                        && (MigrationSession.getInstance(ActionBaseActivity.this.appContext).getRole() == 1)) {
                  ActionBaseActivity.this.finish();
                  BootUpInstallActivity.finishCurrent();
                }
              }
          }
        }
      }
    };
    negativeButtonDialog.setButton(-2, getString(R.string.action_base_stop_share_dialog_button_negative), dialogOkListener);

    if (type == 1) {
      negativeButtonDialog.setTitle(getString(R.string.action_base_disconnect_dialog_title));
      negativeButtonDialog.setButton(-1, getString(R.string.action_base_stop_share_dialog_button_disconnect), dialogOkListener);
    } else {
      negativeButtonDialog.setMessage(getString(
        roleManager.getRole() == 0
          ? R.string.action_base_client_stop_share_dialog_title
          : R.string.action_base_server_stop_share_dialog_title
      ));

      negativeButtonDialog.setButton(-1, getString(R.string.action_base_stop_share_dialog_button_positive), dialogOkListener);
    }
    if (isFinishing()) {
      MigrationLog.logDebugTagged("ActionBaseActivity", "The activity is finishing.");
      return;
    }
    negativeButtonDialog.show();
  }

  public void showToast(int resId) {
    Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
  }

  /**
   * Starts the system password confirmation with request code 1. The password type is read from
   * secure settings under the key that SettingsKeyUtil returns, defaulting to 0. onActivityResult
   * handles the reply.
   */
  public void startPasswordConfirm() {
    Intent intent = new Intent("meizu.intent.action.CONFIRM_PASSWORD");
    String storedPassType = SettingsKeyUtil.getPasswordTypeKey();
    int type = Settings.Secure.getInt(getContentResolver(), storedPassType, 0);
    intent.putExtra("extra_key_password_type", type);
    intent.putExtra("password_from", 1);
    intent.putExtra(":settings:show_fragment_title", "sample");
    startActivityForResult(intent, 1);
  }

  public void openCompleteRecommend() {
    Intent intent = new Intent(this, CompleteRecommendActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * Passes the action type as the action_type extra and uses custom open transitions in place of
   * the default activity animation.
   */
  private void openActionDetail(int actionType) {
    Intent intent = new Intent();
    intent.putExtra("action_type", actionType);
    intent.setClass(this, ActionDetailActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.mz_edit_new_open_enter, R.anim.mz_edit_new_open_exit);
  }

  /**
   * Role 0 goes to DataSenderActivity and any other role to DataReceiverActivity. This screen then
   * finishes, so back does not return to it.
   */
  protected void openNextStep() {
    Intent intent = MigrationSession.getInstance(this).getRole() == 0
       ? new Intent(this, DataSenderActivity.class) : new Intent(this, DataReceiverActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * Does nothing until onCreateOptionsMenu has set actionBar, and screenButton is assigned before
   * that, so it is non-null here. With status 1, role 1 hides the screen button and up navigation
   * is enabled. In full-window mode, statuses 2, 3 and 4 hide the bar; otherwise status 2 shows
   * the button and statuses 3 and 4 hide the bar.
   */
  protected void updateActionBar() {
    if (actionBar != null) {
      int status = shareManager.getStatus();
      if (fullWindowEnabled) {
        MigrationLog.logDebugTagged("ActionBaseActivity", " updateActionBarByStatus mEnterFromBootup " + fullWindowEnabled);
        if (status == 1) {
          if (roleManager.getRole() == 1) {
            screenButton.setVisible(false);
          }
          actionBar.setDisplayHomeAsUpEnabled(true);
        } else if ((status == 2) || (status == 4) || (status == 3)) {
          actionBar.hide();
          // The screen tip popup is anchored under the bar, so it is dismissed whenever the bar
          // hides.
          if (screenTipsPopup != null) {
            screenTipsPopup.dismiss();
          }
        }
      } else {
        if (status == 1) {
          if (roleManager.getRole() == 1) {
            screenButton.setVisible(false);
          }
          actionBar.setDisplayHomeAsUpEnabled(true);
        } else if (status == 2) {
          screenButton.setVisible(true);
          actionBar.setDisplayHomeAsUpEnabled(true);
        } else if ((status == 4) || (status == 3)) {
          actionBar.hide();
          if (screenTipsPopup != null) {
            screenTipsPopup.dismiss();
          }
        }
      }
    }
  }

  /**
   * Called by refreshActionStatus every 200 ms while message 1 loops. The header gets completed
   * bytes scaled against the total, in the range 0 to 100. For example, 30 MB done of 120 MB gives
   * 25, and any value above 100 is logged and capped at 100.
   */
  protected void updateProgress() {
    double value = FileUtils2.computeScaledValue(shareManager.getCompletedBytes(), this.shareManager.getTotalLength(), 100, 0);
    if (value > 100) {
      MigrationLog.logErrorTagged("ActionBaseActivity", "process is " + value);
      value = 100;
    }
    headerState.setProcess(value);
    progressTicks += 1L;
    if (progressTicks >= 10) {
      headerState.setTips(shareManager.getRemainingTime());
      progressTicks = 0;
    }
  }

  /**
   * Emits 0, 1, 2 and 3 on a computation thread: the first after 2 seconds, then one every 2
   * seconds. Each value picks a tip from migration_transfer_tips on the main thread. The
   * Disposable is kept so that onCountChange and onDestroy can stop it early.
   */
  private void startMigrationTipsTimer() {
    Flowable.intervalRange(0, 4, 2, 2, TimeUnit.SECONDS).onBackpressureDrop().toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new io.reactivex.Observer<Long>() {
              public void onComplete() {
              }

              public void onError(Throwable throwable) {
                throwable.printStackTrace();
              }

              public void onSubscribe(Disposable disposable) {
                migrationTipsDisposable = disposable;
              }

              public void onNext(Long aLong) {
                String[] tips = appContext.getResources().getStringArray(R.array.migration_transfer_tips);
                int index = (int) aLong.longValue();
                MigrationLog.logDebugTagged("ActionBaseActivity", " updateMigrationTipsIndefinite aLong " + index);
                if (transferTipText != null) {
                  transferTipText.setText(tips[index]);
                }
              }
            });
  }

  /**
   * The body of one refresh tick: progress and remaining time first, then the running rows, but
   * only once the adapter exists after the service connects.
   */
  private void refreshActionStatus() {
    updateProgress();
    if (adapter != null) {
      adapter.refreshRunningItems();
    }
  }

  /**
   * Reads the current battery state from the returned intent, if any, and warns below 20 percent.
   * For example, level 15 with scale 100 gives 15, which shows the dialog, while level 40 with
   * scale 200 gives 20, which does not.
   */
  protected void showLowBatteryDialog() {
    Intent batteryStickyIntent = ReceiverUtil.registerReceiver(this, null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    if (batteryStickyIntent == null) {
      return;
    }
    int rawlevel = batteryStickyIntent.getIntExtra("level", 0);
    int scale = batteryStickyIntent.getIntExtra("scale", 100);
    int level = rawlevel * 100 / scale;
    if (level < 20) {
      batteryDialog = new AlertDialog.Builder(this).setIcon(android.R.attr.alertDialogIcon)
              .setMessage(getString(R.string.migration_battery_low_dialog_msg)).setPositiveButton(R.string.migration_battery_low_dialog_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                  dialogInterface.dismiss();
                  batteryDialog = null;
                }
              }).create();
      batteryDialog.show();
    }
  }

  /**
   * Skipped on tablets. Otherwise the compatibility dialog is shown when the adopted WLAN
   * capability reports system type 0.
   */
  protected void checkCompatibilityTip() {
    if (ChannelUtils.isTablet()) {
      return;
    }
    WlanProtocol protocol = WlanProtocol.getInstance(getApplicationContext());
    int status = protocol.getAdoptedCapability().getSystemType();
    if (status == 0) {
      showCompatibilityErrorDialog();
    }
  }

  /**
   * Maps an adapter position to a currently attached child view. With first visible position 3,
   * last visible position 8 and pos 5, it returns child 2. Positions outside that range give null.
   */
  public View getChildViewAt(MzRecyclerView recyclerView, int pos) {
    int startPos = recyclerView.getFirstPosition();
    int endPos = recyclerView.getLastPosition();
    MigrationLog.logDebugTagged("ActionBaseActivity", " startPos " + startPos + " endPos " + endPos);
    if ((pos < startPos) || (pos > endPos)) {
      return null;
    }
    int childPos = pos - startPos;
    return recyclerView.getChildAt(childPos);
  }

  /**
   * For request code 1, success is judged only by whether the returned intent carries a password
   * extra. If it does, the safe-box state is set to open and the adapter's select toggle runs;
   * otherwise the state is set to closed.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    MigrationLog.logDebugTagged("ActionBaseActivity", "requestCode " + requestCode + "resultCode " + resultCode + " intent " + intent);
    if (requestCode == 1) {
      if ((intent != null) && (intent.hasExtra("password"))) {
        MigrationLog.logDebugTagged("ActionBaseActivity", " safebox has password,sucess ");
          this.shareManager.setSoftBoxOpenState(true);
          this.adapter.toggleSelectAction();
      } else {
        this.shareManager.setSoftBoxOpenState(false);
      }
    }
  }

  /**
   * The back key depends on the manager status. With status 1 and Wi-Fi state 2, the stop dialog
   * appears only after 15 seconds, and earlier presses show a toast. Status 1 with any other Wi-Fi
   * state shows the stop dialog at once. Status 2 before the share starts bounces the operation
   * button. Statuses 4 and 5 use the normal back. Anything else sends the user to the home screen
   * and leaves this activity running.
   */
  public void onBackPressed() {
    int status = this.shareManager.getStatus();
    if (status == 1) {
      if (this.roleManager.getWifiState() == 2) {
        if (isCreatedOutOfTime()) {
          showStopShareDialog(1);
        } else {
        showToast(R.string.action_base_cancel_connecting_tip);
        }
      } else {
        showStopShareDialog(1);
      }
    } else if ((status == 2) && (!this.shareStarted)) {
      this.dotAnimButton.playBounce();
    } else if ((status == 4) || (status == 5)) {
      super.onBackPressed();
    } else {
    Intent intent = new Intent("android.intent.action.MAIN");
    intent.addCategory("android.intent.category.HOME");
    startActivity(intent);
    }
  }

  /**
   * Rebinds every row so that the item layouts pick up the new configuration. The adapter may
   * still be null if the service has not connected.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    MigrationLog.logErrorTagged("ActionBaseActivity", "onConfigurationChanged: " + newConfig);
    super.onConfigurationChanged(newConfig);
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * initViews must run before initData because findOperationViews wires the buttons found by
   * findBaseViews. The tip popup needs both tipsView from initViews and the role loaded in
   * initData.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initViews();
    initData(savedInstanceState);
    showScreenTipIfNeeded();
  }

  /**
   * Inflates the screen toggle and sets its icon, accessibility description and keep-screen-on
   * flag from the current live state. The action bar is fetched only here, so updateActionBar has
   * no effect before the menu exists.
   */
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.actionbar_icon, menu);
    this.screenButton = menu.findItem(R.id.screen_button);
    if (this.shareManager.isMigrationActive()) {
      this.screenButton.setIcon(R.drawable.screen_on);
      if (ChannelUtils.isAccessibilityEnabled()) {
        this.screenButton.setContentDescription(getResources().getString(R.string.migration_content_desc_screen_on));
      }
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      this.screenButton.setIcon(R.drawable.screen_off);
      if (ChannelUtils.isAccessibilityEnabled()) {
        this.screenButton.setContentDescription(getResources().getString(R.string.migration_content_desc_screen_off));
      }
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    this.actionBar = getSupportActionBar();
    this.actionBar.setTitle(getTitleText());
    this.actionBar.setCustomView(null);
    updateActionBar();
    return true;
  }

  /**
   * migrationService is non-null only after onServiceConnected(), so the listener is removed only
   * after a successful bind. Removing all handler messages ends the 200 ms refresh loop.
   */
  public void onDestroy() {
    // The tips timer and the keep-screen-on flag are released too, and the live-state observer is
    // removed from the manager singleton so it does not outlive the activity.
    super.onDestroy();
    MigrationLog.logDebugTagged("ActionBaseActivity", "onDestroy ; mService = " + this.migrationService);
    if (this.migrationService != null) {
      this.migrationService.removeListener(this.shareListener);
    }
    if (this.serviceConnection != null) {
      unbindService(this.serviceConnection);
    }
    if (batteryDialog != null) {
      batteryDialog.dismiss();
      batteryDialog = null;
    }
    if ((migrationTipsDisposable != null) && (!migrationTipsDisposable.isDisposed())) {
      migrationTipsDisposable.dispose();
    }
    // Resets the operation button's state to 0, and only role 0 removes the default session
    // channel on the way out.
    dotAnimButton.setState(0);
    messageHandler.removeCallbacksAndMessages(null);
    if (roleManager.getRole() == 0) {
      BaseSessionHandler.removeDefaultChannel(this);
    }
    shareManager.removeObserver(screenObserver);
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Toggles the manager's live state. screenObserver then updates the icon and window flag, and
   * the service is told the new value if it is bound. The result of the superclass call is
   * returned unchanged.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.screen_button) {
          boolean enableLiveState = !shareManager.isMigrationActive();
          shareManager.updateLiveState(enableLiveState);
        if (ActionBaseActivity.this.migrationService != null) {
          ActionBaseActivity.this.migrationService.setScreenOn(enableLiveState);
        }
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Clears the stopped flag and redraws the list, summary and action bar, because service
   * callbacks may have changed their state while the activity was in the background.
   */
  protected void onResume() {
    super.onResume();
    this.stopped = false;
    if (this.adapter != null) {
      this.adapter.notifyDataSetChanged();
    }
    updateSummary();
    updateActionBar();
  }

  /**
   * The open mode is saved under the same key the launching intent uses, and restoreState reads it
   * back together with the animation flag.
   */
  public void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("mNeedAnimatActions", this.animateActions);
    outState.putInt("key_openmode_activity", this.openActionMode);
    super.onSaveInstanceState(outState);
  }

  protected void onStop() {
    super.onStop();
    // The activity counts as stopped only if the window has also lost focus.
    if (!hasWindowFocus()) {
      this.stopped = true;
    }
  }

  /**
   * Runs from onServiceConnected. Role 0 builds the adapter from the action list for
   * openActionMode; any other role uses the active actions. A recreated activity whose share had
   * already started filters the items first.
   */
  private void setupRecyclerView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    // 1 is RecyclerView.VERTICAL, giving a vertical list.
    layoutManager.setOrientation(1);
    boolean roleClient = MigrationSession.getInstance(this).getRole() == 0;
    MigrationLog.logDebugTagged("ActionBaseActivity", " isClientRole " + roleClient + " mOpenActionMode " + this.openActionMode);
    if (roleClient) {
      this.adapter = new ActionBaseItemAdapter(this, this.openActionMode, this.shareManager.switchActionList(this.openActionMode), this.dataProvider);
    } else {
      this.adapter = new ActionBaseItemAdapter(this, this.shareManager.getActiveActions(), this.dataProvider);
    }
    boolean update = (this.stateRestored)
        && (this.shareStarted);
    if (update) {
      this.adapter.filterItems();
    }
    this.itemList.setAdapter(this.adapter);
    this.itemList.setLayoutManager(layoutManager);
    this.itemList.setOnItemClickListener(this.itemClickListener);
    // Change animations are turned off so that the frequent notifyItemChanged calls from the
    // listener do not cross-fade the rows.
    SimpleItemAnimator animator = (SimpleItemAnimator) this.itemList.getItemAnimator();
    animator.setSupportsChangeAnimations(false);
    // After the adapter is attached, each ActionBase row's checked state is set from isSelected.
    applyItemSizes();
  }

  private void findBaseViews() {
    this.noneLayout = (RelativeLayout) findViewById(R.id.migration_base_none_layout);
    this.baseLayout = (RelativeLayout) findViewById(R.id.migration_base_layout);
    // The action-bar margin is applied to the base layout only on phones.
    if (!ChannelUtils.isTablet()) {
      applyActionBarMargin(this.baseLayout);
    }
    this.statusLayout = (RelativeLayout) findViewById(R.id.migration_base_status_layout);
    this.itemList = (MzRecyclerView) findViewById(R.id.migration_base_item_list);
    this.headerState = (StateView) findViewById(R.id.migration_base_header_state);
    this.transferTipText = (TextView) findViewById(R.id.transfer_tip_text);
    this.operationLayout = findViewById(R.id.action_base_operation_layout);
    this.setupNextButtonLayout = findViewById(R.id.setup_next_button_layout);
    this.setupNavigationButton = ((Button) findViewById(R.id.setup_navigation_button));
    this.retryNavigationButton = ((Button) findViewById(R.id.retry_navigation_button));
  }

  /**
   * Each call stamps the creation time and loads the singletons. bindMigrationService only queues
   * the bind, and its callback runs after onCreate, so appContext, the role and the data provider
   * are already set when it does.
   */
  private void initData(Bundle savedInstanceState) {
    this.createdTime = System.currentTimeMillis();
    this.shareManager = ActionManager.getInstance(this);
    bindMigrationService();
    this.appContext = getApplicationContext();
    this.dataProvider = createDataProvider();
    this.storageManager = BatchManager.getInstance(this);
    this.roleManager = MigrationSession.getInstance(this);
    this.shareStateManager = MigrationUsageStats.getInstance(this);
    this.animateActions = true;
    this.initialized = false;
    this.showScreenToast = true;
    if (savedInstanceState != null) {
      restoreState(savedInstanceState);
    }
    Intent intent = getIntent();
    if (intent != null) {
      this.openActionMode = intent.getIntExtra("key_openmode_activity", 1);
    }
    MigrationLog.logDebugTagged("ActionBaseActivity", " intent mOpenActionMode " + this.openActionMode);
    // The observer is tied to this activity's lifecycle. Setting the live state to true right
    // afterwards turns the screen-keep-on on for every new screen and produces the first,
    // toast-free observer call.
    this.shareManager.observeMigrationState(this, this.screenObserver);
    this.shareManager.updateLiveState(true);
  }

  protected void findSummaryViews() {
    this.summaryLayout = ((RelativeLayout) findViewById(R.id.migration_summery_layout));
    this.totalDataSummary = ((TextView) findViewById(R.id.migration_total_data_summary));
    this.statusText = ((TextView) findViewById(R.id.status_tv));
    this.doneAnimImage = ((ImageView) findViewById(R.id.done_anim_image));
    this.tipsView = findViewById(R.id.tips_view);
  }

  /**
   * Copies each ActionBase item's selection into the list's checked state. Items that are null or
   * not actions keep their current state.
   */
  private void applyItemSizes() {
    int count = this.adapter.getItemCount();
    for (int i = 0; i < count; i++) {
      Object item = this.adapter.getItem(i);
      if ((item != null) && ((item instanceof ActionBase))) {
        this.itemList.setItemChecked(i, ((ActionBase) item).isSelected());
      }
    }
  }

  /**
   * getOperationClickListener is called once per view during onCreate, before initData runs, so a
   * subclass implementation cannot rely on shareManager or the role being set yet.
   */
  public void findOperationViews() {
    this.dotAnimButton = ((DotAnimButton) findViewById(R.id.action_base_operation));
    this.dotAnimButton.setOnClickListener(getOperationClickListener());
    this.doubleButtonLayout = ((LinearLayout) findViewById(R.id.operation_double_button_layout));
    this.backMainButton = ((Button) findViewById(R.id.migration_back_main));
    this.resumeButton = ((Button) findViewById(R.id.migration_resume));
    this.backMainButton.setOnClickListener(getOperationClickListener());
    this.resumeButton.setOnClickListener(getOperationClickListener());
    this.setupNavigationButton.setOnClickListener(getOperationClickListener());
    this.retryNavigationButton.setOnClickListener(getOperationClickListener());
  }

  /**
   * BIND_AUTO_CREATE starts the service if needed. The connection is stored so that onDestroy can
   * unbind it.
   */
  private void bindMigrationService() {
    this.serviceConnection = new ServiceConnection() {
      public void onServiceConnected(ComponentName name, IBinder service) {
        MigrationLog.logDebugTagged("ActionBaseActivity", "ServiceConnected");
        DataMigrationService.LocalBinder localBinder = (DataMigrationService.LocalBinder) service;
        ActionBaseActivity.this.migrationService = localBinder.getService();
        // The adapter is built before the listener is added, so callbacks that touch the adapter
        // never see it null. The transferred byte count is reset and the total length recomputed
        // before the summary is drawn.
        ActionBaseActivity.this.setupRecyclerView();
        ActionBaseActivity.this.shareManager.setTransferredBytes(0);
        ActionBaseActivity.this.shareManager.updateTotalLength();
        ActionBaseActivity.this.migrationService.addListener(ActionBaseActivity.this.shareListener);
        ActionBaseActivity.this.updateSummary();
        ActionBaseActivity.this.onServiceReady();
      }

      public void onServiceDisconnected(ComponentName name) {
        MigrationLog.logDebugTagged("ActionBaseActivity", "onServiceDisconnected!");
      }
    };
    bindService(new Intent(this, DataMigrationService.class), this.serviceConnection, BIND_AUTO_CREATE);
  }

  /**
   * isScreenTipNeeded is evaluated first, so the one-time preference is consumed even when the
   * role is not 0 and no popup appears. The custom-OS dialog is independent of the popup.
   */
  private void showScreenTipIfNeeded() {
    boolean showPopuWindow = isScreenTipNeeded()
        && (roleManager.getRole() == 0);
    if (showPopuWindow) {
      this.screenTipsPopup = new TipPopupWindow(this);
      this.screenTipsPopup.setContentText(getResources().getString(R.string.migration_enable_screen_always_on));
      this.screenTipsPopup.setOutsideTouchable(false);
      this.screenTipsPopup.setGravity(5);
      this.screenTipsPopup.showAt(this.tipsView, getResources().getInteger(R.integer.migration_screen_tips_offx), getResources().getInteger(R.integer.migration_screen_tips_offy));
    }
    if (ChannelUtils.isCustomOs()) {
      showCustTipDialog();
    }
  }

  private void initViews() {
    MigrationLog.logDebugTagged("ActionBaseActivity", " mEnterFromBootup " + this.fullWindowEnabled);
    setContentView(R.layout.migration_base);
    findBaseViews();
    findOperationViews();
    findSummaryViews();
  }

  /**
   * Returns whether more than 15 seconds separate now from createdTime, measured in either
   * direction. Created at t, a back press at t plus 10 seconds gives 10000, which is false, and at
   * t plus 20 seconds gives 20000, which is true.
   */
  private boolean isCreatedOutOfTime() {
    long now = System.currentTimeMillis();
    long diff = now > this.createdTime ? now - this.createdTime : this.createdTime - now;
    diff = Math.max(0, diff);
    MigrationLog.logDebugTagged("ActionBaseActivity", " isCreatedOutOfTime " + diff);
    return diff > 15000;
  }

  /**
   * Called once in initData, and the result is passed to the adapter.
   */
  public abstract ItemSelectListener createDataProvider();

  /**
   * Each call's result is attached to one operation button.
   */
  public abstract View.OnClickListener getOperationClickListener();

  public abstract String getTitleText();

  /**
   * Called from onResumeCallback whatever the reason code.
   */
  public abstract void onAllDataCollected();

  /**
   * Called last in onServiceConnected, after the adapter, listener and summary are in place.
   */
  public abstract void onServiceReady();

  /**
   * Called when the service reports onPauseCallback.
   */
  public abstract void onShareFinished();

  /**
   * Receives the final reason code after the refresh loop and tips timer are stopped.
   */
  public abstract void onShareResult(int reasonStatus);

  /**
   * Called from onFinish, after the action bar and summary updates and before the tips timer and
   * refresh loop start.
   */
  public abstract void onShareStarted();

  /**
   * Recomputes the summary area. It is called on resume, after service connect, and from the
   * start, resume and info-update callbacks, so it must cope with a null adapter.
   */
  protected abstract void updateSummary();

  public abstract void updateTotalStatus();

  /**
   * A static class with a weak reference, so that queued messages, including the self-rescheduling
   * message 1, never keep a destroyed activity alive. Messages arriving after collection are
   * logged and dropped.
   */
  static class MessageHandler extends Handler {
    private final WeakReference<ActionBaseActivity> activityRef;

    MessageHandler(ActionBaseActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    public void handleMessage(Message msg) {
      ActionBaseActivity baseActivity = (ActionBaseActivity) this.activityRef.get();
      if (baseActivity == null) {
        MigrationLog.logWarnTagged("ActionBaseActivity", "ActionBaseActivity is null.");
        return;
      }
      MigrationLog.logDebugTagged("ActionBaseActivity", "Handle message : " + msg.what);
      switch (msg.what) {
        case 1: {
          // refresh progress and reschedule every 200 ms
          baseActivity.refreshActionStatus();
          // Each tick posts the next one, so the loop runs until onCountChange removes message 1
          // or onDestroy clears the queue.
          sendMessageDelayed(obtainMessage(1), 200L);
          break;
        }
        case 2: {
          baseActivity.showSocketErrorDialog(R.string.action_base_socket_error_dialog_title);
          break;
        }
        case 3: {
          // Message 3 shows its dialog only when arg2 is 1, as posted for progress code 4. Any
          // other arg2 does nothing.
          if (msg.arg2 == 1) {
            baseActivity.showSocketErrorDialog(R.string.action_base_socket_system_downgrade_sender);
          }
          break;
        }
        case 4: {
          baseActivity.showSocketErrorDialog(R.string.action_base_socket_5G_timeout_dialog_title);
          break;
        }
      }
    }
  }
}
