/*
 * Main entry screen, where the user chooses to send, receive, open local backup, open the phone
 * recycle web page, and more. onCreate handles an exit request in the intent and builds the views.
 * onResume shows a privacy dialog until it is accepted, with the choice kept in shared
 * preferences, and otherwise runs startDataInit once. That method checks usage-stats access, then
 * on an io thread initializes analytics, reports the boot type, checks Wi-Fi, loads the device ID
 * and starts DataMigrationService. Sender and receiver clicks need every entry in permissions.
 * When they are missing, EasyPermissions requests them; a permanent denial leads to a dialog
 * pointing to settings, and onActivityResult checks again.
 */
package com.meizu.datamigration.capture;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import com.meizu.datamigration.backup.mvp.main.MainBackActivity;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.ui.HeaderAnimView;
import com.meizu.datamigration.ui.Html5Activity;
import com.meizu.datamigration.util.DeviceIdUtil;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.NetworkUtils;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.PermissionDialogBuilder;

import app.privacy.ConfirmDialog;
import app.privacy.PrivacyDialog;

import java.util.List;

import app.migration.session.MigrationSession;
import app.migration.session.MigrationUsageStats;

import app.action.ui.MigrationBaseActivity;
import app.action.ui.UiUtils;

import upload.EventSender;

public class DataMigrationActivity extends MigrationBaseActivity
        implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private final static String TAG = "DataMigrationActivity";
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 2;

    public Button senderButton;
    public Button receiverButton;
    public TextView mainTitle;
    public HeaderAnimView animView;
    public TextView localBackupView;

    public MigrationUsageStats migrationHelper;

    /**
     * Stops onResume from opening a second privacy dialog while one is up; both dialog buttons
     * clear it.
     */
    public boolean permissionDialogShowing = false;
    /**
     * True once startDataInit has begun, which keeps later resumes from running the initialization
     * again.
     */
    public boolean needsDataInit;

    public ActionBar actionBar;
    public View floatButtonLayout;
    /**
     * hasPermissions becomes true only when all of these are granted, whether checked through
     * EasyPermissions or by comparing counts in onPermissionsGranted.
     */
    public String[] permissions = new String[]{
            "android.permission.INTERNET",
            "android.permission.WAKE_LOCK",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.READ_CALL_LOG",
            "android.permission.EXPAND_STATUS_BAR",
            "android.permission.READ_SMS",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.GET_PACKAGE_SIZE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_FINE_LOCATION"
    };
    public boolean hasPermissions = false;
    /**
     * Set in onCreate after initViews. It is read by checkUsageStatsPermission and, through
     * getAppContext, by the background initialization.
     */
    public Context appContext;
    public CardView recycleCardView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MigrationLog.logDebugTagged(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Runs before the views are built, so an exit request finishes the activity even on its
        // first creation.
        handleIntent(getIntent());
        initViews();
        appContext = getApplicationContext();

        needsDataInit = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MigrationLog.logDebugTagged(TAG, "onResume");
        // Restarts the header animation on return if it had been running.
        if (animView != null && animView.isRunning()) {
            animView.play();
        }

        // show permission dialog if needed
        if (!permissionDialogShowing && shouldShowPermissionDialog()) {
            // Each resume takes one of three paths. If the dialog is still pending and not
            // showing, it is shown. If it is pending and already showing, nothing happens. If it
            // is no longer pending, startDataInit runs, but only when needsDataInit is still
            // false.
            showPermissionDialog();
        } else if (!needsDataInit && !shouldShowPermissionDialog()) {
            // otherwise, do data initialization if not yet done
            startDataInit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance goes through the same exit handling as the
        // first one.
        handleIntent(intent);
    }

    public final void handleIntent(final Intent intent) {
        // On devices that fail DeviceUtil's vendor check, a copy that is not the root of its task
        // closes at once.
        if (!isTaskRoot() && !DeviceUtil.isMeizuDevice()) {
            finish();
            return;
        }
        int event = intent.getIntExtra("extra_event", 0);

        // Event 1 asks to exit. The service started here is stopped and the activity finishes;
        // requestDefaultSms(2) is called only off the vendor's devices, and only while this app is
        // the default SMS package.
        if (event == 1) {
            MigrationLog.logDebugTagged(TAG, "Need exit the activity and service.");
            stopMigrationService();

            finish();
            // 其他厂商机器退出时，恢复原来的默认短信应用
            if (!DeviceUtil.isMeizuDevice()
                    && getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {
                requestDefaultSms(2);
            }
        }
    }

    /**
     * Stops only the service started through this instance's serviceIntent, and does nothing if
     * none was started.
     */
    public final void stopMigrationService() {
        // 停止服务
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }
    }

    /**
     * The flag is set first so a resume during the background work does not start it again. The
     * usage-stats check stays on the main thread because it can show a dialog.
     */
    public final void startDataInit() {

        needsDataInit = true;
        checkUsageStatsPermission();

        io.reactivex.Single.create(new io.reactivex.SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(io.reactivex.SingleEmitter<Object> e) {
                // Analytics are initialized before loadBootType, which creates migrationHelper and
                // reports the boot. Until that point onClick ignores every tap, because
                // migrationHelper is still null.
                MigrationUsageStats.initAnalytics(DataMigrationActivity.this.getApplication());

                loadBootType();
                checkWifiConnection(getAppContext(DataMigrationActivity.this));

                // 初始化device IDs
                DeviceIdUtil.getDeviceId(getAppContext(DataMigrationActivity.this));

                startMigrationService();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    public View.OnClickListener appInstallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent("com.meizu.datamigration.action.APP_INSTALL_TIP_ACTIVITY");
            DataMigrationActivity.this.startActivity(intent);
        }

    };

    @Override
    public void initActionBar() {
        // The action bar is hidden entirely rather than only losing its title.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 返回权限申请，返回列表数目等于申请列表数目时，表示全部权限被允许
        if (perms.size() == permissions.length) {
            // A partial grant leaves hasPermissions as it was, so the next sender or receiver
            // click asks again.
            hasPermissions = true;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 返回权限拒绝列表，如果返回true，表示是禁止后返回，此时弹出对话框提示用户开启
        boolean hasPermissionDismiss = EasyPermissions.somePermissionPermanentlyDenied(this, perms);
        // Denials the user can still be asked about show nothing here; a later click requests them
        // again.
        if (hasPermissionDismiss) {
            showPermissionRationale(perms);
        }
    }

    /**
     * The dialog applies only on the vendor's devices or in the float-button style, and only until
     * acceptance writes false to the preference, which defaults to true. Other devices never see
     * it.
     */
    public final boolean shouldShowPermissionDialog() {
        if (DeviceUtil.isMeizuDevice() || DeviceUtil.isFloatButtonStyle()) {
            SharedPreferences sharedPreferences = getSharedPreferences("data_migration_preferences", 0);
            final boolean notify = sharedPreferences
                    .getBoolean("data_migration_notify_permission", true);
            return notify;
        }

        return false;
    }

    public final void showPermissionDialog() {
        MigrationLog.logDebugTagged(TAG, "showPermissionDialog");
        PrivacyDialog dialog = new PrivacyDialog(this, getString(R.string.app_name));
        dialog.setAgreeListener((dialogInterface, which) -> onPermissionNotifyAccepted(dialogInterface, which));
        dialog.setNegativeListener((dialogInterface, which) -> onPermissionDialogCancel(dialogInterface, which));
        dialog.show();
        // The flag is set after show, and both dialog buttons clear it again.
        permissionDialogShowing = true;
    }

    private void onPermissionNotifyAccepted(DialogInterface dialog, int which) {
        SharedPreferences sharedPreferences = getSharedPreferences("data_migration_preferences",
                0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writing false stops shouldShowPermissionDialog from returning true on later resumes and
        // launches.
        editor.putBoolean("data_migration_notify_permission", false);
        editor.apply();

        startDataInit();
        permissionDialogShowing = false;
    }

    private void onPermissionDialogCancel(DialogInterface dialog, int which) {
        // Declining the privacy dialog closes the main screen.
        finish();
        permissionDialogShowing = false;
    }

    /**
     * Adapts the layout to the device. The receiver button is hidden off the vendor's devices. The
     * float-button style swaps both buttons for the float layout. The recycle card is hidden above
     * system version 8 unless the float style is on. Local backup is hidden when unsupported or
     * off the vendor's devices. Listeners are still set on the hidden views.
     */
    public final void initViews() {
        setContentView(R.layout.migration_main);
        senderButton = (Button) findViewById(R.id.sender_button);
        receiverButton = (Button) findViewById(R.id.receiver_button);
        floatButtonLayout = findViewById(R.id.float_btn_layout);
        // Both buttons grow by a factor of 1.06 while pressed.
        UiUtils.applyPressScale(1.06f, senderButton);
        UiUtils.applyPressScale(1.06f, receiverButton);
        if (!DeviceUtil.isMeizuDevice()) {
            receiverButton.setVisibility(View.GONE);
        }
        if (isNightMode()) {
            receiverButton.setTextColor(Color.WHITE);
        }
        mainTitle = (TextView) findViewById(R.id.main_title);
        animView = (HeaderAnimView) findViewById(R.id.migration_main_anim_view);
        localBackupView = (TextView) findViewById(R.id.local_mz_backup);
        recycleCardView = (CardView) findViewById(R.id.phone_recycle_cardview);
        // For example, system version 9 without the float style hides the card, while version 8
        // keeps it.
        if (DeviceUtil.getSystemVersion() > 8 && !DeviceUtil.isFloatButtonStyle()) {
            recycleCardView.setVisibility(View.GONE);
        }

        senderButton.setOnClickListener(this);
        receiverButton.setOnClickListener(this);
        if (DeviceUtil.isFloatButtonStyle()) {
            senderButton.setVisibility(View.GONE);
            receiverButton.setVisibility(View.GONE);
            floatButtonLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.float_sender_button).setOnClickListener(this);
            findViewById(R.id.float_receiver_button).setOnClickListener(this);
        }
        if (DeviceUtil.isLocalBackupUnsupported() || !DeviceUtil.isMeizuDevice()) {
            localBackupView.setVisibility(View.GONE);
        }
        localBackupView.setOnClickListener(this);
        recycleCardView.setOnClickListener(this);

        initActionBar();
        updateTitle();

        // Starting value, checked again after a return from settings and updated by the permission
        // callbacks.
        hasPermissions = EasyPermissions.hasPermissions(this, permissions);
    }

    public final void loadBootType() {
        migrationHelper = MigrationUsageStats.getInstance(this.getApplicationContext());
        // With no boot_type extra this screen reports 0; migrationHelper is created here, off the
        // main thread.
        int bootType = getIntent().getIntExtra("boot_type", 0);
        migrationHelper.reportBoot(bootType);
        MigrationLog.logDebugTagged(TAG, "bootType : " + bootType);
    }

    public final void checkWifiConnection(Context context) {
        // EventSender is notified only when Wi-Fi is connected; otherwise nothing is reported.
        if (NetworkUtils.isWifiNetworkConnected(context)) {
            MigrationLog.logDebugTagged(TAG, "Wifi network is connected.");

            EventSender.getInstance(context).onWifiConnected();
        }
    }


    public final void updateTitle() {
        // Picks one of two title strings depending on DeviceUtil's vendor check.
        int id = DeviceUtil.isMeizuDevice() ? R.string.migration_main_meizu_title : R.string.
                migration_main_other_title;
        mainTitle.setText(id);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The service is stopped after the default back handling, which finishes the activity.
        stopMigrationService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animView != null) {
            animView.reset();
        }
        MigrationLog.logDebugTagged(TAG, "onDestroy");
        if (migrationHelper != null) {
            // Reports -1 as the boot value on teardown, then drops the helper so it is not
            // reported twice.
            migrationHelper.reportBoot(-1);
            migrationHelper = null;
        }
    }

    @Override
    public void onClick(View view) {
        MigrationLog.logDebugTagged(TAG, "onClick");
        // Taps are dropped while isRapidClick holds or until the background initialization has
        // created migrationHelper.
        if (isRapidClick() || migrationHelper == null) {
            return;
        }
        // Every accepted tap starts the service again and replaces serviceIntent, so
        // stopMigrationService always uses the latest intent.
        startMigrationService();
        // Under monkey testing the button is ignored and the stored role decides the screen,
        // without the permission gate.
        if (ActivityManager.isUserAMonkey()) {
            // monkey 测试时按当前角色直接进入
            startRoleByPermission();
            return;
        }
        int id = view.getId();
        if (id == R.id.sender_button || id == R.id.float_sender_button) {
            onSenderClick();
        } else if (id == R.id.receiver_button || id == R.id.float_receiver_button) {
            onReceiverClick();
        } else if (id == R.id.app_install_tip_text) {
            openAppInstallTip();
        } else if (id == R.id.main_faq_button) {
            openFaq();
        } else if (id == R.id.local_mz_backup) {
            openLocalBackup();
        } else if (id == R.id.phone_recycle_cardview) {
            // The recycle page opens only when Wi-Fi link properties exist; otherwise a dialog
            // asks the user to check the network.
            if (NetworkUtils.hasWifiLinkProperties(this)){
                // 上报数据
                MigrationUsageStats.getInstance(this).reportPhoneRecycle();
                openHtml5();
            }else {
                showNetworkDialog();
            }
        }
    }

    public final void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(R.string.migration_app_check_network);
        // A null listener means the button only dismisses; with cancelable false, back and outside
        // taps do not close it.
        builder.setPositiveButton(getText(R.string.action_base_stop_share_dialog_button_confirm), null)
                .setCancelable(false)
                .show();
    }

    /**
     * Opens the receiver only on the vendor's devices with a nonzero stored role. For example,
     * role 1 on another device still opens the sender.
     */
    public final void startRoleByPermission() {
        int role = MigrationConstants.getMigrationRole(this);
        if (DeviceUtil.isMeizuDevice() && role != 0) {
            startReceiver();
        } else {
            startSender();
        }
    }


    /**
     * Skipped on the vendor's devices. MODE_DEFAULT falls back to the PACKAGE_USAGE_STATS
     * permission check; any other mode counts as granted only when it is MODE_ALLOWED.
     */
    public final void checkUsageStatsPermission() {
        if (DeviceUtil.isMeizuDevice()){
            return;
        }
        AppOpsManager appOps = (AppOpsManager) appContext
                .getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), appContext.getPackageName());
        boolean granted;
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (appContext.checkCallingOrSelfPermission("android.permission.PACKAGE_USAGE_STATS") == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }

        //判断是否有权限, 无权限弹出权限弹窗提示用户授权
        if (!granted) {
            // The dialog cannot be cancelled; its one button opens the system usage-access
            // settings.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
            builder.setMessage(R.string.migration_main_permission_dialog_msg);
            builder.setPositiveButton(getText(R.string.action_base_stop_share_dialog_button_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                }
            }).setCancelable(false)
                    .show();

        }
    }

    /**
     * 显示权限弹出窗
     */
    public final void showPermissionRationale(List<String> perms) {
        // Shows the permanently denied permissions; the positive button sends the user to settings
        // with REQUEST_CODE_ASK_PERMISSIONS, and onActivityResult checks again.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, perms,getString(R.string.app_name));
        confirmDialog.setDialogListener(new PermissionDialogBuilder.OnPermissionClickListener() {
            @Override
            public void onPermissionClick(DialogInterface dialog, boolean isSystemPermissionOpened,
                                          boolean positive) {
                // 权限弹框点击事件
                if (positive) {
                    openAppSecurityFrom(DataMigrationActivity.this);
                }
            }
        }).setNegativeText(getString(R.string.migration_cancel))
                .setPositiveText(getString(R.string.migration_to_open))
                .updateButtonTexts();

    }

    /**
     * Targets MainBackActivity by class and also sets the action and extra, so that activity can
     * tell it was opened from here.
     */
    public final void openLocalBackup() {
        Intent intent = new Intent();
        intent.setAction("flyme.intent.action.BACKUP_RESTORE");
        intent.setClass(this, MainBackActivity.class);
        intent.putExtra("enterFromDataMigration", true);
        startActivity(intent);
    }
    public final void openHtml5() {
        Intent intent = new Intent();
        intent.setClass(this, Html5Activity.class);
        startActivity(intent);
    }

    /**
     * Role 2 is stored before the tip opens. The tip slides in from the bottom while this screen
     * stays still.
     */
    public final void openAppInstallTip() {
        MigrationSession.getInstance(this).setRole(2);
        Intent intent = new Intent();
        intent.setClass(this, AppInstallTipActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.app_install_activity_slide_in_from_bottom,
                R.anim.no_animation);
    }

    /**
     * Without the full permission set, the click only requests permissions; the user must tap
     * again once they are granted.
     */
    public final void onSenderClick() {
        if (hasPermissions) {
            startSender();
        } else {
            requestPermissions();
        }
    }

    public final void onReceiverClick() {
        if (hasPermissions) {
            openReceiverSelect();
        } else {
            requestPermissions();
        }
    }

    /**
     * Gives the anonymous background subscriber the application context stored in onCreate.
     */
    public static Context getAppContext(DataMigrationActivity activity) {
        return activity.appContext;
    }

    /**
     * On the vendor's devices this opens the security app's per-app page for this package;
     * elsewhere it opens the standard app details settings through a package: URI. Both use
     * REQUEST_CODE_ASK_PERMISSIONS.
     */
    public static void openAppSecurityFrom(final DataMigrationActivity activity) {
        if (DeviceUtil.isMeizuDevice()) {
            Intent localIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("packageName", activity.getPackageName());
            activity.startActivityForResult(localIntent, REQUEST_CODE_ASK_PERMISSIONS);
        } else {
            Intent appSettingsIntent = new Intent();
            appSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            appSettingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(appSettingsIntent, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            // Only a return from the settings pages opened by openAppSecurityFrom triggers a fresh
            // permission check.
            hasPermissions = EasyPermissions.hasPermissions(this,permissions);
        }
    }

    @SuppressLint("RestrictedApi")
    public final void requestPermissions() {
        new PermissionRequest.Builder(this, 100, permissions)
                .build()
                .getHelper()
                .directRequestPermissions(100, permissions);
    }

    public final void startReceiver() {
        migrationHelper.reportStartActivity("DataReceiverActivity");
        // Role 1 marks this device as the receiver, and the session is set inactive before the
        // receiver screen opens.
        MigrationSession.getInstance(this).setRole(1);
        MigrationSession.getInstance(this).setSessionActive(false);
        Intent intent = new Intent("com.meizu.datamigration.action.DATA_RECEIVER_ACTIVITY");
        startActivity(intent);
    }

    public final void openReceiverSelect() {
        migrationHelper.reportStartActivity("ReceiverSelectActivity");
        Intent intent = new Intent();
        intent.setClass(this, ReceiverSelectActivity.class);
        startActivity(intent);
    }

    public final void openFaq() {
        startActivity(new Intent(this, FaqActivity.class));
    }

    public final void startSender() {
        migrationHelper.reportStartActivity("DataSenderActivity");
        // Role 0 marks this device as the sender; the session's active flag is left unchanged.
        MigrationSession.getInstance(this).setRole(0);
        Intent intent = new Intent("com.meizu.datamigration.action.DATA_SENDER_ACTIVITY");
        startActivity(intent);
    }

    public Intent serviceIntent;

    public final void startMigrationService() {
        // A new intent is created on each call and replaces the previous one. startService on an
        // already running service delivers another start command to it.
        serviceIntent = new Intent(this, DataMigrationService.class);

        startService(serviceIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the results to EasyPermissions, which calls onPermissionsGranted and
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
