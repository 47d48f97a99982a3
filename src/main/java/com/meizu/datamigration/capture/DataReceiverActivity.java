/*
 * Runs the receiving phone's pairing screen. It draws a random four-digit code, derives a soft-AP
 * SSID and key from it, and shows the code while two bound services set up the hotspot and the
 * migration session. onCreate inflates the views, restores any saved state and applies the view
 * mode, then derives the code; one second later, on an IO thread, it captures Wi-Fi state and
 * binds DataMigrationService and WlanApService. Session events arrive through sessionCallback and
 * hotspot events through the local broadcast wlanReceiver; both switch between code, expired,
 * loading and complete layouts, show dialogs, or hand off to ActionReceiveActivity.
 * networkViewMode and codeRestored are shared state that decide back handling and whether a new
 * server session is started.
 */
package com.meizu.datamigration.capture;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meizu.common.widget.LoadingView;
import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.share.service.WlanApService;
import com.meizu.datamigration.ui.ActionReceiveActivity;
import com.meizu.datamigration.ui.SpannedTextView;
import com.meizu.datamigration.util.ChannelUtils;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.NetworkUtils;
import com.meizu.datamigration.util.PermissionUtil;
import com.meizu.datamigration.util.StatusBarUtils;
import com.meizu.datamigration.util.TypefaceHelper;
import com.meizu.datamigration.util.WifiStateUtil;
import com.ixnelia.obmevo.base.common.utils.ContextExtendKt;

import app.action.ui.MigrationBaseActivity;
import app.action.ui.UiUtils;
import interpolator.CubicBezierInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.batch.ItemInfo2;
import app.router.RouterNavigator;
import app.migration.session.MigrationSession;
import app.migration.session.SessionCallback;
import app.wlan.WlanProtocol;

import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Route(path = "/meizu/dataReceiver")
public class DataReceiverActivity extends MigrationBaseActivity implements View.OnClickListener {
   /**
    * Values for networkViewMode, read by applyNetworkViewMode; CODE_EFFECTIVE, CODE_GENERATING and
    * CODE_EXPIRED are also passed to codeView.setMode, where modeListener reacts to them.
    */
   private static final int CODE_EFFECTIVE = 0;
   private static final int CODE_GENERATING = 1;
   private static final int CODE_EXPIRED = 2;
   private static final int CODE_NETWORK_UPDATE = 3;
   /**
    * The pairing number set by refreshCode and shown by showCodeView; it is saved in
    * onSaveInstanceState and reused when codeRestored is true.
    */
   private int code = 0;
   /**
    * Carried through the saved-state bundle under "socket_code"; restoreState keeps the current
    * value when the key is absent.
    */
   private int socketCode = 0;
   /**
    * Gates the socket-error dialog for session status 1; it starts false.
    */
   private boolean socketErrorEnabled = false;
   /**
    * Starts at CODE_GENERATING and is written only by applyNetworkViewMode and restoreState.
    * goBack refuses to leave while it equals CODE_GENERATING, and on a restart any other value
    * sets codeRestored.
    */
   private int networkViewMode = CODE_GENERATING;
   /**
    * Captured by saveWifiState before the services bind, handed to DataMigrationService on
    * connect, and kept across restarts through the bundle.
    */
   private WifiStateUtil.WifiSaveState wifiSaveState;
   /**
    * Ensures requestPermissions runs only on the first focus gain of this instance.
    */
   private boolean windowFocusHandled;
   private ImageView backIcon;
   private View backLayout;
   private ViewGroup xjRootLayout;
   private ViewGroup rootLayout;
   private ViewGroup resultLayout;
   private ImageView resultImage;
   private TextView titleView;
   private TextView tipView;
   private LoadingView loadView;
   private Button relinkButton;
   private View codeLayout;
   private View expiredLayout;
   private TextView tipsView;
   private TextView tipText;
   private SpannedTextView codeView;
   private Button recreateButton;
   private TextView recreateText;
   private Dialog tipDialog;
   private DataMigrationService migrationService;
   private ServiceConnection dataMigrationConnection;
   private WlanApService wlanApService;
   private ServiceConnection wlanConnection;
   /**
    * ssid and sharedKey are both derived from code by refreshCode before binding is scheduled, and
    * WlanApService receives them when it connects.
    */
   private String ssid;
   private String sharedKey;
   /**
    * True only when the activity is recreated with a saved mode other than CODE_GENERATING. In
    * that case refreshCode keeps the old code, saveWifiState skips capture, and the service
    * connection skips starting a new server session.
    */
   private boolean codeRestored = false;
   /**
    * Registered on DataMigrationService when it connects and removed in onDestroy. Status 0 asks
    * WlanProtocol for an update decision: 1 resumes the session, 2 shows the loading layout and
    * resets the connect status to 0. Any other decision either stops the transfer and offers the
    * third-party update dialog, or opens ActionReceiveActivity.
    */
   private SessionCallback sessionCallback = new SessionCallback() {
      @Override
      public void onStatusChange(int status) {
         switch(status) {
         case 0:
            int updateDecision = WlanProtocol.getInstance(DataReceiverActivity.this.getApplicationContext()).getUpdateDecision();
            MigrationLog.logDebugTagged("DataReceiverActivity", " status " + updateDecision);
            if (updateDecision == 1) {
               DataReceiverActivity.this.resumeMigration();
            } else if (updateDecision == 2) {
               DataReceiverActivity.this.showLoadingLayout();
               MigrationSession.getInstance(DataReceiverActivity.this.getApplicationContext()).setConnectStatus(0);
            } else {
               MigrationLog.logDebugTagged("DataReceiverActivity", " onPeerSocketConnect startActionReceive");
               // For a third-party peer, the transfer is stopped through the service if it is
               // bound before the dialog appears; the return skips opening ActionReceiveActivity.
               if (WlanProtocol.getInstance(DataReceiverActivity.this.getApplicationContext()).isAdoptedThirdParty()) {
                  if (migrationService != null) {
                     migrationService.stopTransfer(483);
                  }
                  DataReceiverActivity.this.showThirdPartyUpdateDialog();
                  return;
               }

               DataReceiverActivity.this.startActionReceiveActivity();
               return;
            }
            break;
         case 1:
            // Status 1 only produces the socket-error dialog when socketErrorEnabled is set;
            // otherwise it is ignored.
            if (DataReceiverActivity.this.socketErrorEnabled) {
               DataReceiverActivity.this.showFailDialog(R.string.action_base_socket_error_dialog_title);
               return;
            }
            break;
         case 2:
            MigrationLog.logDebugTagged("DataReceiverActivity", " CODE_CHANGE_5G");
            // Status 2 asks WlanApService to change the AP channel with true; the recreate buttons
            // in onClick make the same call with false.
            wlanApService.changeApChannel(true);
            break;
         case 3:
         case 5:
         default:
            break;
         // Status 4 shows a fail dialog whose confirmation restores the WLAN state and finishes;
         // statuses 3, 5 and any other value are ignored.
         case 4:
            DataReceiverActivity.this.showFailDialog(R.string.action_base_socket_system_downgrade_receiver);
         }

      }

      @Override
      public void onItemUpdate(int code, ItemInfo2 itemInfo2) {
         if (code == 0) {
            DataReceiverActivity.this.showUpdateComplete();
         } else if (code == CODE_GENERATING) {
            DataReceiverActivity.this.showInstallConfirmDialog(itemInfo2);
         }

      }
   };
   /**
    * Keeps the recreate text in step with codeView's mode. Mode 0 shows the code tips and makes
    * the text tappable at full opacity. Modes 1 and 2 show the generating tip and disable it at
    * 25% alpha. Other modes leave the views as they are.
    */
   private SpannedTextView.ModeChangeListener modeListener = new SpannedTextView.ModeChangeListener() {
      @Override
      public void onModeChanged(int mode) {
         switch(mode) {
         case 0:
            tipsView.setText(R.string.data_receiver_code_tips);
            recreateText.setClickable(true);
            recreateText.setAlpha(1.0F);
            break;
         case CODE_GENERATING:
         case CODE_EXPIRED:
            tipsView.setText(R.string.data_receiver_code_generating);
            recreateText.setClickable(false);
            recreateText.setAlpha(0.25F);
         }

      }
   };
   /**
    * Registered with LocalBroadcastManager once WlanApService connects, for the action
    * "local_action_wlan_ap"; the status extra uses the same key and defaults to -1. Status 1 opens
    * ActionReceiveActivity, 2 shows the expired layout, 3 shows the code, 4 shows a soft-AP fail
    * dialog, and 5 offers to restart the AP. -1 and other values do nothing.
    */
   private BroadcastReceiver wlanReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // TextUtils.isEmpty also covers a null action, so equals is never called on null.
         if (!TextUtils.isEmpty(action) && action.equals("local_action_wlan_ap")) {
            int wlanStatus = intent.getIntExtra("local_action_wlan_ap", -1);
            switch(wlanStatus) {
            case 1:
               MigrationLog.logDebugTagged("DataReceiverActivity", " LOCAL_ACTION_GOTO_ACTION_RECEIVE startActionReceive");
               DataReceiverActivity.this.startActionReceiveActivity();
               break;
            case 2:
               DataReceiverActivity.this.applyNetworkViewMode(DataReceiverActivity.CODE_NETWORK_UPDATE);
               break;
            case 3:
               DataReceiverActivity.this.applyNetworkViewMode(DataReceiverActivity.CODE_EXPIRED);
               break;
            case 4:
               DataReceiverActivity.this.showFailDialog(R.string.receive_failed_reason_softap_error);
               break;
            case 5:
               MigrationLog.logDebugTagged("DataReceiverActivity", "receive LOCAL_ACTION_NETWORK_SOFTAP_CLOSED startActionReceive");
               DataReceiverActivity.this.showSoftApDialogIfHidden();
            }
         }

      }
   };
   /**
    * Holds only the third-party update dialog. showSoftApDialog checks it to avoid opening over
    * that dialog, but does not store the dialog it builds.
    */
   private flyme.support.v7.app.AlertDialog dialog = null;

   public DataReceiverActivity() {
   }

   /**
    * Normally hashes the decimal string of the code into a numeric key. Under a monkey run or
    * auto-test mode it takes the key from MigrationConstants instead, so the key no longer depends
    * on the random code.
    */
   private String generatePinCode(int code) {
      return !ActivityManager.isUserAMonkey() && !MigrationConstants.isAutoTestEnabled(this) ? NetworkUtils.hashToNumericId(String.valueOf(code)) : MigrationConstants.getMonkeyPinCode(this);
   }

   /**
    * Same rule as generatePinCode: the SSID comes from the code string unless a monkey run or
    * auto-test mode selects the MigrationConstants value. Because both test the same condition,
    * the SSID and key always come from the same source.
    */
   private String generateSsid(int code) {
      return !ActivityManager.isUserAMonkey() && !MigrationConstants.isAutoTestEnabled(this) ? NetworkUtils.buildSoftApSsid(String.valueOf(code)) : MigrationConstants.getMonkeyTestCode(this);
   }

   /**
    * -1 is DialogInterface.BUTTON_POSITIVE and opens the installer screen; the cancel button, or
    * any other, finishes this activity.
    */
   private void onUpdateDialogClick(DialogInterface dialogInterface, int i) {
      if (i == -1) {
         this.openInstallAppActivity();
      } else {
         this.finish();
      }

   }

   /**
    * Finishes right after launching, so leaving the install screen does not return to this pairing
    * screen.
    */
   private void openInstallAppActivity() {
      Intent intent = new Intent(this, InstallApp4ThirdActivity.class);
      this.startActivity(intent);
      this.finish();
   }

   /**
    * Only the positive button restarts the AP, and only while WlanApService is bound; the cancel
    * button has no listener and just closes the dialog.
    */
   private void onStartSoftApClick(DialogInterface dialogInterface, int i) {
      if (i == -1 && this.wlanApService != null) {
         this.wlanApService.resumeAp();
      }

   }

   /**
    * 0 is View.VISIBLE, so the restart prompt appears only while the code screen is showing, not
    * over the loading or complete layout.
    */
   private void showSoftApDialogIfHidden() {
      if (this.resultLayout.getVisibility() != 0) {
         this.showSoftApDialog();
      }

   }

   /**
    * Called from both onCreate and onNewIntent. An "extra_event" of 1 finishes and removes every
    * task that ActivityManager.getAppTasks returns for this app. A missing extra reads as 0 and,
    * like any other value, leaves everything running.
    */
   private void handleExitIntent(Intent intent) {
      if (intent == null) {
         MigrationLog.logDebugTagged("DataReceiverActivity", " intent is null");
      } else {
         int event = intent.getIntExtra("extra_event", 0);
         if (event == 1) {
            MigrationLog.logDebugTagged("DataReceiverActivity", "Need exit the activity and service.");
            ActivityManager activityManager = (ActivityManager)this.getSystemService("activity");
            List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();

            for (ActivityManager.AppTask appTask : taskList) {
               MigrationLog.logDebugTagged("DataReceiverActivity", " appTask " + appTask.toString() + " taskInfo " + appTask.getTaskInfo().toString());
               appTask.finishAndRemoveTask();
            }
         }
      }

   }

   /**
    * Binds both services with flag 1 (BIND_AUTO_CREATE). It runs from the delayed observable in
    * onCreate right after saveWifiState, so wifiSaveState is already set when onServiceConnected
    * passes it on.
    */
   private void bindServices() {
      this.dataMigrationConnection = new ServiceConnection() {
         @Override
         public void onServiceConnected(ComponentName name, IBinder service) {
            DataMigrationService.LocalBinder binder = (DataMigrationService.LocalBinder)service;
            migrationService = binder.getService();
            migrationService.addListener(sessionCallback);
            migrationService.setWifiSaveState(wifiSaveState);
            // A fresh start begins the server session and Wi-Fi state receiver; a restored
            // instance only reattaches its listener and Wi-Fi state to the running service.
            if (!codeRestored) {
               migrationService.startServerSession();
               migrationService.registerWifiStateReceiver(1);
            }

         }

         @Override
         public void onServiceDisconnected(ComponentName name) {
            MigrationLog.logDebugTagged("DataReceiverActivity", "onServiceDisconnected");
            migrationService = null;
         }
      };
      this.bindService(new Intent(this, DataMigrationService.class), this.dataMigrationConnection, 1);
      this.wlanConnection = new ServiceConnection() {
         @Override
         public void onServiceConnected(ComponentName name, IBinder service) {
            // The receiver is registered only here, after WlanApService connects, so hotspot
            // broadcasts sent before that never reach this activity.
            IntentFilter filter = new IntentFilter();
            filter.addAction("local_action_wlan_ap");
            LocalBroadcastManager.getInstance(DataReceiverActivity.this).registerReceiver(wlanReceiver, filter);
            WlanApService.LocalBinder binder = (WlanApService.LocalBinder)service;
            wlanApService = binder.getService();
            // Relies on refreshCode having filled ssid and sharedKey; onCreate calls it before
            // scheduling the binding.
            wlanApService.setSsidAndKey(ssid, sharedKey);
            wlanApService.registerReceiver();
         }

         @Override
         public void onServiceDisconnected(ComponentName name) {
            // wlanReceiver is set to null after unregistering, so the later check in onDestroy
            // skips a second unregister.
            if (wlanReceiver != null) {
               LocalBroadcastManager.getInstance(wlanApService).unregisterReceiver(wlanReceiver);
            }

            wlanReceiver = null;
            wlanApService = null;
         }
      };
      this.bindService(new Intent(this, WlanApService.class), this.wlanConnection, 1);
   }

   private void refreshCode() {
      // A restarted activity keeps its earlier four-digit code.
      if (!this.codeRestored) {
         // nextInt(9000) yields 0 to 8999, so the code is 1000 to 9999; for example 3517 gives
         // 4517. A restored code yields the same SSID and key as before the restart, since both
         // derive from String.valueOf(code).
         this.code = (new SecureRandom()).nextInt(9000) + 1000;
      }

      this.ssid = this.generateSsid(this.code);
      this.sharedKey = this.generatePinCode(this.code);
   }

   /**
    * Looks up the result-layout views. The back icon image, status padding and the two click
    * listeners are applied only when RouterNavigator.getBxSupport() is not null; otherwise the
    * back layout and relink button get no handlers here.
    */
   private void bindViews(Context context) {
      this.backIcon = (ImageView)this.findViewById(R.id.iv_back);
      this.backLayout = this.findViewById(R.id.layout_back);
      this.xjRootLayout = (ViewGroup)this.findViewById(R.id.xj_root_layout);
      this.rootLayout = (ViewGroup)this.findViewById(R.id.root_layout);
      this.resultLayout = (ViewGroup)this.findViewById(R.id.xj_result_layout);
      this.resultImage = (ImageView)this.findViewById(R.id.xj_iv_result);
      this.titleView = (TextView)this.findViewById(R.id.xj_tv_title);
      this.tipView = (TextView)this.findViewById(R.id.xj_tv_tip);
      this.loadView = (LoadingView)this.findViewById(R.id.xj_load_view);
      this.relinkButton = (Button)this.findViewById(R.id.xj_btn_relink);
      if (RouterNavigator.getBxSupport() != null) {
         this.backIcon.setImageResource(RouterNavigator.getBxSupport().getSupportVersion());
         this.xjRootLayout.setPadding(0, RouterNavigator.getBxSupport().getSupportStatus(context), 0, 0);
         this.rootLayout.setPadding(0, RouterNavigator.getBxSupport().getSupportStatus(context), 0, 0);
         this.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The back layout only acts while the back icon is visible. showLoadingLayout makes
               // it INVISIBLE, so taps during loading do nothing.
               if (DataReceiverActivity.this.backIcon.getVisibility() == 0) {
                  DataReceiverActivity.this.goBack(false);
               }

            }
         });
         this.relinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Relink leaves with doClose true, so goBack finishes the activity instead of
               // calling super.onBackPressed.
               DataReceiverActivity.this.goBack(true);
            }
         });
      }

   }

   /**
    * Drops the item without installing if DataMigrationService is not bound.
    */
   private void forwardItemInfo(ItemInfo2 itemInfo2) {
      if (this.migrationService != null) {
         MigrationLog.logDebugTagged("DataReceiverActivity", "itemInfo -->> " + itemInfo2);
         this.migrationService.installApp(itemInfo2);
      }

   }

   private void dismissTipDialog(Context context) {
      if (this.tipDialog != null && this.tipDialog.isShowing()) {
         this.tipDialog.dismiss();
      }

   }

   /**
    * On the IO scheduler, filters six contact, call-log, settings and SMS permissions down to
    * those not yet granted and requests them with request code 1. Nothing is requested when the
    * list is empty; onRequestPermissionsResult only passes the result to super.
    */
   private void requestPermissions() {
      io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe() {
         @Override
         public void subscribe(io.reactivex.ObservableEmitter emitter) {
            String[] oldLinkPermissions = new String[]{"android.permission.WRITE_CONTACTS", "android.permission.WRITE_CALL_LOG", "android.permission.WRITE_SETTINGS", "android.permission.READ_CONTACTS", "android.permission.READ_CALL_LOG", "android.permission.READ_SMS"};
            List<String> permissions = PermissionUtil.getUngrantedPermissions(DataReceiverActivity.this.getApplicationContext(), oldLinkPermissions);
            int length = permissions.size();
            if (length > 0) {
               ActivityCompat.requestPermissions(DataReceiverActivity.this, permissions.toArray(new String[length]), 1);
            }

         }
      }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
   }

   /**
    * Called from onCreate with a non-null bundle. Missing "code" or "network_view_mode" keys read
    * as 0, and 0 is CODE_EFFECTIVE. Because that differs from CODE_GENERATING, onCreate then
    * treats the code as restored. A missing "socket_code" keeps the current value.
    */
   protected void restoreState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      this.code = savedInstanceState.getInt("code");
      this.socketCode = savedInstanceState.getInt("socket_code", this.socketCode);
      this.networkViewMode = savedInstanceState.getInt("network_view_mode");
      this.wifiSaveState = (WifiStateUtil.WifiSaveState)savedInstanceState.getParcelable("wifi_state");
   }

   /**
    * A restored instance keeps the Wi-Fi state read from the bundle, captured by its earlier run,
    * instead of capturing the current state.
    */
   private void saveWifiState() {
      if (this.codeRestored) {
         MigrationLog.logInfoTagged("DataReceiverActivity", "No need save wifi state.");
      } else {
         this.wifiSaveState = WifiStateUtil.captureWifiState(this);
      }

   }

   /**
    * Ignored when DataMigrationService is not bound.
    */
   private void resumeMigration() {
      if (this.migrationService != null) {
         this.migrationService.resumeSession();
      }

   }

   /**
    * Skips building a new prompt while the stored third-party dialog is showing; the prompt is not
    * cancelable by tapping outside or back, so only its two buttons close it.
    */
   private void showSoftApDialog() {
      if (this.dialog == null || !this.dialog.isShowing()) {
         flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(this);
         DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
            this.onStartSoftApClick(dialogInterface, i);
         };
         builder.setPositiveButton(R.string.migration_start_soft_ap_button, listener);
         builder.setNegativeButton(R.string.cancel, null);
         builder.setTitle(R.string.migartion_ap_closed_notification);
         builder.setCancelable(false);
         builder.setTitleGravity(17);
         // Showing a dialog on a finishing activity would attach it to a window being torn down,
         // so the prompt is only logged.
         if (this.isFinishing()) {
            MigrationLog.logDebugTagged("DataReceiverActivity", "The activity is finishing when show dialog");
         } else {
            builder.create().show();
         }
      }
   }

   /**
    * Mode CODE_GENERATING makes modeListener show the generating tip and disable the recreate text
    * until the code is shown again.
    */
   private void showCodeLayout() {
      this.codeLayout.setVisibility(0);
      this.expiredLayout.setVisibility(8);
      this.codeView.setMode(CODE_GENERATING);
   }

   /**
    * Offers only a positive button and cannot be cancelled, so the user must confirm. Confirming
    * restores the WLAN state through the service, if bound, and finishes.
    */
   private void showFailDialog(int resId) {
      flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(this);
      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (which == -1) {
               if (migrationService != null) {
                  migrationService.restoreWlanState();
               }

               DataReceiverActivity.this.finish();
            }

         }
      };
      builder.setPositiveButton(R.string.data_receiver_fail_confirm_button, listener);
      builder.setTitle(resId);
      builder.setCancelable(false);
      if (this.isFinishing()) {
         MigrationLog.logDebugTagged("DataReceiverActivity", "The activity is finishing when show dialog");
      } else {
         builder.create().show();
      }
   }

   /**
    * Sets the code text, then picks the mode from the previous networkViewMode, because
    * applyNetworkViewMode stores the new mode only after this returns. Coming from CODE_GENERATING
    * (1), the view gets mode 2 and recreate stays disabled. Coming from the expired layout (3), it
    * gets mode 0 and recreate is enabled.
    */
   private void showCodeView() {
      this.expiredLayout.setVisibility(8);
      this.codeLayout.setVisibility(0);
      this.codeView.setText(String.valueOf(this.code));
      if (this.networkViewMode == CODE_GENERATING) {
         this.codeView.setMode(CODE_EXPIRED);
      } else {
         this.codeView.setMode(CODE_EFFECTIVE);
      }

   }

   private void showExpiredLayout() {
      this.expiredLayout.setVisibility(0);
      this.codeLayout.setVisibility(8);
   }

   /**
    * CODE_EFFECTIVE changes no view but is still stored. Storing after the switch lets
    * showCodeView read the mode that was in effect before.
    */
   private void applyNetworkViewMode(int mode) {
      switch(mode) {
      case CODE_GENERATING:
         this.showCodeLayout();
         break;
      case CODE_EXPIRED:
         this.showCodeView();
         break;
      case CODE_NETWORK_UPDATE:
         this.showExpiredLayout();
      }

      this.networkViewMode = mode;
   }

   /**
    * Shakes the view horizontally with five pixel translations to 24, -41, 22, -12 and 6. They
    * start at 0, 128, 256, 416 and 586 ms and last 128, 128, 160, 160 and 176 ms, ending at 762
    * ms. With fillAfter false the view ends where it started. goBack uses it to signal a refused
    * back.
    */
   private void shakeView(View view) {
      // Control points (0.33, 0) and (0.66, 1) give each step a symmetric ease-in and ease-out.
      CubicBezierInterpolator interpolator = new CubicBezierInterpolator(0.33F, 0.0F, 0.66F, 1.0F);
      AnimationSet animationSet = new AnimationSet(false);
      animationSet.setFillAfter(false);
      TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, 24.0F, AnimationSet.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, 0.0F);
      ta.setInterpolator(interpolator);
      ta.setDuration(128L);
      TranslateAnimation ta2 = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, -41.0F, AnimationSet.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, 0.0F);
      ta2.setInterpolator(interpolator);
      ta2.setStartOffset(128L);
      ta2.setDuration(128L);
      TranslateAnimation ta3 = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, 22.0F, AnimationSet.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, 0.0F);
      ta3.setInterpolator(interpolator);
      ta3.setStartOffset(256L);
      ta3.setDuration(160L);
      TranslateAnimation ta4 = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, -12.0F, AnimationSet.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, 0.0F);
      ta4.setInterpolator(interpolator);
      ta4.setStartOffset(416L);
      ta4.setDuration(160L);
      TranslateAnimation ta5 = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, 6.0F, AnimationSet.ABSOLUTE, 0.0F, AnimationSet.ABSOLUTE, 0.0F);
      ta5.setInterpolator(interpolator);
      ta5.setStartOffset(586L);
      ta5.setDuration(176L);
      animationSet.addAnimation(ta);
      animationSet.addAnimation(ta2);
      animationSet.addAnimation(ta3);
      animationSet.addAnimation(ta4);
      animationSet.addAnimation(ta5);
      view.startAnimation(animationSet);
   }

   /**
    * The negative button finishes. The positive button either forwards the item to the service and
    * opens the update activity, when ChannelUtils.isEnabled, or installs the file at apkPath
    * directly; either path then finishes.
    */
   protected void showInstallConfirmDialog(ItemInfo2 itemInfo2) {
      this.showUpdateDialog(new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            switch(which) {
            case -2:
               DataReceiverActivity.this.finish();
               break;
            case -1:
               if (ChannelUtils.isEnabled()) {
                  DataReceiverActivity.this.showUpdateNotification();
                  DataReceiverActivity.this.forwardItemInfo(itemInfo2);
                  DataReceiverActivity.this.openUpdateActivity();
               } else {
                  String apkPath = itemInfo2.apkPath;
                  DataReceiverActivity.this.installApk(apkPath);
               }

               DataReceiverActivity.this.finish();
            }

         }
      });
   }

   /**
    * Both buttons route to onUpdateDialogClick, so the update and cancel buttons both end this
    * activity. The dialog is stored in the dialog field, which showSoftApDialog checks.
    */
   private void showThirdPartyUpdateDialog() {
      flyme.support.v7.app.AlertDialog.Builder builder = new flyme.support.v7.app.AlertDialog.Builder(this);
      DialogInterface.OnClickListener listener = (dialogInterface, i) -> {
         this.onUpdateDialogClick(dialogInterface, i);
      };
      builder.setPositiveButton(R.string.migartion_go_update, listener);
      builder.setNegativeButton(R.string.cancel, listener);
      builder.setTitle(R.string.migartion_update_third);
      builder.setCancelable(false);
      builder.setTitleGravity(17);
      if (this.isFinishing()) {
         MigrationLog.logDebugTagged("DataReceiverActivity", "The activity is finishing when show dialog");
      } else {
         this.dialog = builder.create();
         this.dialog.show();
      }
   }

   /**
    * Does nothing without BxSupport. Confirming calls goBack with checkLoading false, so the
    * screen closes even while the code is still generating.
    */
   protected void showSupportDialog(Context context) {
      if (RouterNavigator.getBxSupport() == null) {
         return;
      }
      this.tipDialog = RouterNavigator.getBxSupport().createDialog(context, false, true, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int i) {
            DataReceiverActivity.this.goBack(true, false);
         }
      });
   }

   /**
    * Replaces this screen with ActionReceiveActivity and also calls
    * AppInstallTipActivity.finishCurrent.
    */
   private void startActionReceiveActivity() {
      Intent intent = new Intent();
      intent.setClass(this, ActionReceiveActivity.class);
      this.startActivity(intent);
      this.finish();
      AppInstallTipActivity.finishCurrent();
   }

   private void goBack(boolean doClose) {
      this.goBack(doClose, true);
   }

   /**
    * Three outcomes. While the result layout shows with the back icon hidden (loading), the title
    * shakes. While checkLoading is set and the mode is CODE_GENERATING, the tips shake. Otherwise
    * the WLAN state is restored, the link-select screen opens, and the activity finishes or falls
    * back to super.onBackPressed. For example, a back press during generation calls goBack(false,
    * true) and only shakes the tips.
    */
   private void goBack(boolean doClose, boolean checkLoading) {
      MigrationLog.logDebugTagged("DataReceiverActivity", "onBackPressed");
      if (this.resultLayout.getVisibility() == 0 && this.backIcon.getVisibility() != 0) {
         this.shakeView(this.titleView);
      } else if (checkLoading && this.networkViewMode == CODE_GENERATING) {
         MigrationLog.logDebugTagged("DataReceiverActivity", "Network is loading, just return");
         this.shakeView(this.tipsView);
      } else {
         if (this.migrationService != null) {
            this.migrationService.restoreWlanState();
         }

         this.closeWithTransition(this);
         if (doClose) {
            this.finish();
         } else {
            super.onBackPressed();
         }

      }
   }

   /**
    * overridePendingTransition is called right after starting the link-select screen, so the close
    * animations apply to that switch.
    */
   private void closeWithTransition(Context context) {
      RouterNavigator.openOldLinkSelect(context, false);
      this.overridePendingTransition(R.anim.mz_activity_to_next_close_enter, R.anim.mz_activity_to_next_close_exit);
   }

   /**
    * The back icon is made INVISIBLE (4) rather than GONE (8). goBack and the back layout listener
    * read that to refuse leaving while loading.
    */
   private void showLoadingLayout() {
      this.rootLayout.setVisibility(8);
      this.resultLayout.setVisibility(0);
      this.loadView.setVisibility(0);
      this.backIcon.setVisibility(4);
      this.relinkButton.setVisibility(8);
   }

   /**
    * Makes the back icon visible again, so goBack proceeds past its first check once the update is
    * complete.
    */
   private void showCompleteLayout() {
      this.rootLayout.setVisibility(8);
      this.backIcon.setVisibility(0);
      this.resultLayout.setVisibility(0);
      this.loadView.setVisibility(8);
      this.resultImage.setVisibility(0);
      this.relinkButton.setVisibility(0);
   }

   private void showUpdateComplete() {
      this.showCompleteLayout();
      this.titleView.setText(R.string.title_when_update_complete);
      this.tipView.setText(R.string.old_app_update_success);
      this.resultImage.setImageResource(R.drawable.apk_update_complete);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      MigrationLog.logDebugTagged("DataReceiverActivity", "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
      if (requestCode == 1 && resultCode == 1) {
         if (this.migrationService != null) {
            this.migrationService.restoreWlanState();
         }

         this.finish();
         return;
      }
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // doClose false means a permitted back ends through super.onBackPressed.
      this.goBack(false);
   }

   @Override
   public void onClick(View v) {
      MigrationLog.logDebugTagged("DataReceiverActivity", "onClick");
      int id = v.getId();
      if (id != R.id.data_receiver_code_recreate && id != R.id.data_receiver_code_recreate_text) {
         if (id == R.id.app_install_receiver_tip_text && !this.isRapidClick()) {
            this.showSupportDialog(this);
         }
      } else {
         this.applyNetworkViewMode(CODE_GENERATING);
         this.wlanApService.changeApChannel(false);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      MigrationLog.logDebugTagged("DataReceiverActivity", "onCreate : " + this);
      StatusBarUtils.applyStatusBarStyle(this, !ContextExtendKt.isNightMode(this));
      this.handleExitIntent(this.getIntent());
      MigrationSession.getInstance(this).setRole(1);
      this.setContentView(R.layout.migration_data_receiver_code);
      this.codeLayout = this.findViewById(R.id.data_receiver_code_layout);
      this.expiredLayout = this.findViewById(R.id.data_receiver_code_expired_layout);
      this.tipsView = (TextView)this.findViewById(R.id.data_receiver_code_tips);
      this.codeView = (SpannedTextView)this.findViewById(R.id.data_receiver_code);
      TypefaceHelper.applyFontFromAsset(this, this.codeView, "fonts/SFDIN-Bold.otf");
      this.codeView.setOnModeChangeListener(this.modeListener);
      this.recreateButton = (Button)this.findViewById(R.id.data_receiver_code_recreate);
      this.tipText = (TextView)this.findViewById(R.id.app_install_receiver_tip_text);
      this.recreateText = (TextView)this.findViewById(R.id.data_receiver_code_recreate_text);
      this.recreateButton.setOnClickListener(this);
      this.tipText.setOnClickListener(this);
      this.recreateText.setOnClickListener(this);
      this.windowFocusHandled = false;
      // A restored mode of CODE_GENERATING leaves codeRestored false, so a fresh code is drawn and
      // a new session starts, as on a first launch.
      if (savedInstanceState != null) {
         MigrationLog.logDebugTagged("DataReceiverActivity", "The activity is restarted.");
         this.restoreState(savedInstanceState);
         if (this.networkViewMode != CODE_GENERATING) {
            this.codeRestored = true;
         }
      }

      // On tablet layouts the tip and recreate texts get 60 px of top and bottom padding.
      if (UiUtils.isTabletLayout(this)) {
         this.tipText.setPadding(this.tipText.getPaddingLeft(), 60, this.tipText.getPaddingRight(), 60);
         this.recreateText.setPadding(this.recreateText.getPaddingLeft(), 60, this.recreateText.getPaddingRight(), 60);
      }

      this.initActionBar();
      // The mode is applied before refreshCode. A restored non-generating mode shows the code view
      // or expired layout at once, and the text uses the restored code.
      this.applyNetworkViewMode(this.networkViewMode);
      this.refreshCode();
      // Save the wifi state and bind the services one second later.
      io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Object>() {
         @Override
         public void subscribe(io.reactivex.ObservableEmitter<Object> emitter) {
            DataReceiverActivity.this.saveWifiState();
            DataReceiverActivity.this.bindServices();
         }
      }).delay(1L, TimeUnit.SECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
      // Runs after binding is scheduled; the one-second delay means the services normally connect
      // after this has run.
      this.bindViews(this);
   }

   @Override
   public void onDestroy() {
      MigrationLog.logDebugTagged("DataReceiverActivity", "onDestroy : " + this);
      // The listener is removed before unbinding so no session callback reaches this activity
      // after it is destroyed. Each service is unbound if it was bound.
      if (this.migrationService != null) {
         this.migrationService.clearClientHandlerRef();
         this.migrationService.removeListener(this.sessionCallback);
         this.migrationService = null;
      }

      if (this.dataMigrationConnection != null) {
         this.unbindService(this.dataMigrationConnection);
         this.dataMigrationConnection = null;
      }

      if (this.wlanConnection != null) {
         this.unbindService(this.wlanConnection);
         this.wlanApService = null;
      }

      // Resetting codeView to CODE_EFFECTIVE triggers modeListener, which re-enables the recreate
      // text.
      this.codeView.setMode(CODE_EFFECTIVE);
      super.onDestroy();
      this.dismissTipDialog(this);
      // Unregisters only if the receiver was not already cleared by the WlanApService disconnect
      // path.
      if (this.wlanReceiver != null) {
         LocalBroadcastManager.getInstance(this).unregisterReceiver(this.wlanReceiver);
         this.wlanReceiver = null;
      }

   }

   @Override
   public void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.handleExitIntent(intent);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      MigrationLog.logDebugTagged("DataReceiverActivity", "onOptionsItemSelected");
      boolean userAMonkey = ActivityManager.isUserAMonkey();
      if (!userAMonkey) {
         this.onBackPressed();
      }

      return true;
   }

   @Override
   public void onPause() {
      super.onPause();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
   }

   @Override
   public void onResume() {
      super.onResume();
   }

   @Override
   public void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
      bundle.putInt("code", this.code);
      bundle.putInt("socket_code", this.socketCode);
      bundle.putInt("network_view_mode", this.networkViewMode);
      bundle.putParcelable("wifi_state", this.wifiSaveState);
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      MigrationLog.logDebugTagged("DataReceiverActivity", "onWindowFocusChanged : " + hasFocus);
      if (hasFocus && !this.windowFocusHandled) {
         this.windowFocusHandled = true;
         this.requestPermissions();
      }

   }

   /**
    * The requested resId is ignored. The theme is chosen only by SimCardUtils.isPolestar().
    */
   @Override
   public void setTheme(int resId) {
      int theme = R.style.Theme_Meizu;
      if (SimCardUtils.isPolestar()) {
         theme = R.style.Theme_Polestar;
      }

      super.setTheme(theme);
   }
}
