/*
 * Base activity for the migration screens. onCreate sets up window and system bar styling, and the
 * class offers shared helpers to subclasses. onCreate reads the MigrationSession active flag,
 * after forcing it off for DataMigrationActivity. It then applies the general full-screen style,
 * the per-version icon style, the immersive style when the session is active, and finally builds
 * launchIntent. showUpdateNotification relies on that launchIntent and on createDefaultChannel,
 * and posts an update notification from a background thread. Other helpers open dialogs, toasts,
 * the home screen, the update screen, the package installer and the default-SMS picker, and
 * rate-limit clicks through lastClickTime.
 */
package app.action.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.meizu.datamigration.capture.DataMigrationActivity;
import com.meizu.datamigration.capture.UpdateAppActivity;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.ui.CompleteRecommendActivity;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReflectUtil;
import com.meizu.datamigration.util.StatusBarUtils;
import com.meizu.datamigration.util.DeviceUtil;

import app.migration.session.MigrationSession;
import backup.app.ChannelHelper;
import notifications.NotificationChannelFactory;
import notifications.NotificationFactory;

import flyme.support.v7.widget.ActionBarOverlayLayout;

import java.io.File;

/**
 * Migration功能中的基础Activity。
 */
public abstract class MigrationBaseActivity extends flyme.support.v7.app.AppCompatActivity {
    private static final String TAG = "MigrationBaseActivity";

    /**
     * Built by initLaunchIntent in onCreate. Tapping the update notification uses it to open
     * DataMigrationActivity in a new task.
     */
    public Intent launchIntent = null;
    /**
     * Assigned on the worker thread in showUpdateNotification.
     */
    public Notification.Builder notificationBuilder;
    public NotificationManager notificationManager;
    /**
     * Channel cached by createDefaultChannel. It is null until that runs, or when creating the
     * channel failed.
     */
    public NotificationChannel defaultChannel;

    /**
     * Used both as the notification id and as the PendingIntent request code, so each new update
     * notification replaces the previous one.
     */
    private static final int UPDATE_NOTIFY_ID = 2;
    /**
     * Time in milliseconds of the last click that isRapidClick accepted; 0 until the first call.
     */
    public long lastClickTime;
    /**
     * Copy of the session active flag taken in onCreate; when true, applyFullScreenStyle runs.
     */
    public boolean fullWindowEnabled = false;

    /**
     * Despite the variable name, the value holds all of the decor view's visibility flags. Only
     * the light-navigation-bar bit is set or cleared, and the other flags are written back
     * unchanged.
     */
    public static void setStatusBarDark(Activity activity, boolean isDarkFont) {
        int statusBarColor = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (isDarkFont) {
            //设置导航栏深色图标
            statusBarColor |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            //恢复导航栏浅色图标
            statusBarColor &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(statusBarColor);
    }

    /**
     * Starts the launcher home screen; the current activity is left running.
     */
    public void goHome() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
    }

    /**
     * Empty hooks for subclasses to override.
     */
    public void onPreLoad() {
    }

    public void onPostLoad() {
    }

    /**
     * Returns the channel named Migration default, creating it on API 26 and up if the system has
     * none. The assignment inside the condition stores an existing channel in defaultChannel
     * before the null check, so creation runs only when the channel is missing. Below API 26 the
     * field is returned as it is.
     */
    public NotificationChannel createDefaultChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26
                && (defaultChannel = notificationManager.getNotificationChannel("Migration default")) == null) {
            ChannelHelper.init();
            defaultChannel = NotificationChannelFactory.create("Migration default", MigrationConstants.getDefaultChannelName(this), NotificationManager.IMPORTANCE_LOW);
            defaultChannel.setDescription("this is default Migration channel");
            try {
                notificationManager.createNotificationChannel(defaultChannel);
            } catch (NullPointerException e) {
                MigrationLog.logDebugTagged(TAG, " e " + e.toString());
                defaultChannel = null;
            }
        }
        return defaultChannel;

    }

    /**
     * Makes the window immersive: content is drawn under a transparent status bar with dark icons,
     * and the navigation bar is hidden. The decor flags set here replace any flags set earlier,
     * including those from applyFullScreenStyleIfNeeded.
     */
    public void applyFullScreenStyle() {
        Window window = getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // 内容延伸到状态栏下方，状态栏使用深色图标
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);

            // 窗口属性中设置沉浸式并隐藏导航栏
            WindowManager.LayoutParams winParams = window.getAttributes();
            // The value is assigned, not ORed, so any earlier visibility flags in the window
            // attributes are replaced.
            winParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(winParams);

            if (getSupportActionBar() != null) {
                MigrationLog.logDebugTagged(TAG, " " + getClass().getName());
                // Only CompleteRecommendActivity hides its action bar, and it does so without
                // animation.
                if (this instanceof CompleteRecommendActivity) {
                    MigrationLog.logDebugTagged(TAG, " is ActionReceiveActivity");
                    getSupportActionBar().hide();
                    getSupportActionBar().setShowHideAnimationEnabled(false);
                }
            }

            // A null action bar throws here. Catching it keeps the
            // styling already applied.
            try {
                ActionBarOverlayLayout actionBarOverlayLayout = getSupportActionBar().getOverlayLayout();
                actionBarOverlayLayout.setFullWindowContent(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the up arrow, which onOptionsItemSelected turns into a back press, and removes the
     * action bar background.
     */
    public void initActionBar() {
        flyme.support.v7.app.ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setBackgroundDrawable(null);
        }
    }

    public final void initLaunchIntent() {
        launchIntent = new Intent();
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setClass(getApplicationContext(), DataMigrationActivity.class);
    }

    /**
     * Returns true when less than 800 ms have passed since the last accepted click. Rejected
     * clicks do not update lastClickTime, so the window is measured from the accepted click.
     * Example: a click accepted at 1000 and a click at 1500 give a gap of 500 and true; a click at
     * 1900 gives 900, returns false, and 1900 becomes the new reference. A gap of zero or less, as
     * when the clock moves back, counts as a new click.
     */
    public boolean isRapidClick() {
        long currentTime = System.currentTimeMillis();
        long costTime = (currentTime - lastClickTime);
        if (0 < costTime && costTime < 800L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public boolean isNightMode() {
        // Reads a global setting. A missing value defaults to 0 and counts as off; only 1 counts
        // as on.
        return android.provider.Settings.Global.getInt(getContentResolver(), "flymelab_flyme_night_mode", 0) == 1;
    }

    /**
     * Asks the system to make a package the default SMS app. The type becomes the request code, so
     * onActivityResult gets it back. For type 2, the package name comes from the session's local
     * device id instead of this app. If that value is empty, the method returns false without
     * starting anything; otherwise it returns true once the request starts.
     */
    public boolean requestDefaultSms(int type) {
        MigrationLog.logDebugTagged(TAG, "requestDefaultSms type : " + type + ", this: " + this);
        String pkgName = getPackageName();
        if (type == 2) {
            pkgName = MigrationSession.getInstance(this).getLocalDeviceId();
            MigrationLog.logDebugTagged(TAG, "restore package : " + pkgName);
            if (TextUtils.isEmpty(pkgName)) {
                return false;
            }
        }

        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, pkgName);
        startActivityForResult(intent, type);
        return true;
    }


    /**
     * Pushes the view down by the action bar height and keeps its other margins. The height is
     * added to the current top margin, so each call adds it again. Views without margin layout
     * params are left alone.
     */
    public void applyActionBarMargin(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.mz_action_bar_default_height_appcompat);

            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin + actionBarHeight, lp.rightMargin, lp.bottomMargin);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Sets dark system bar icons, only when DeviceUtil.isFlyme() is true, and the method depends
     * on the API level. Up to N it uses StatusBarUtils if supported. Q and later use
     * setStatusBarDark, which keeps the existing decor flags. API 28 gets a white navigation bar
     * and dark icons. API 25 to 27 are left unchanged.
     */
    public final void applyWindowStyle() {
        if (DeviceUtil.isFlyme()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                if (StatusBarUtils.isDarkIconSupported(this)) {
                    StatusBarUtils.setDarkIcon(getWindow(), true);
                }
            } else {
                Window window = getWindow();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    MigrationLog.logDebugTagged(TAG, " run on android q");
                    setStatusBarDark(MigrationBaseActivity.this, true);
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                    window.setNavigationBarColor(Color.WHITE);
                    StatusBarUtils.setDarkIcon(window, true);
                }
            }
        }
    }


    /**
     * Builds and posts the update notification on a new thread, so the method returns before the
     * notification appears. launchIntent must already be set by initLaunchIntent, which onCreate
     * does.
     */
    public void showUpdateNotification() {
        Thread updateApkThread = new Thread() {
            @Override
            public void run() {
                createDefaultChannel(getApplicationContext());
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= 26) {
                    ChannelHelper.init();
                    notificationBuilder = NotificationFactory.create(getApplicationContext(), "Migration default");
                } else {
                    notificationBuilder = new Notification.Builder(getApplicationContext());
                }

                if (DeviceUtil.isFlyme()) {
                    // When isFlyme() is true, the notification icon is written into nested fields
                    // of the builder through ReflectUtil; otherwise it becomes the large icon.
                    ReflectUtil.setNestedFields(Notification.Builder.class, notificationBuilder, "mFlymeNotificationBuilder", "mNotificationIcon", "mInternalApp", R.drawable.migration_notification, 1);
                } else {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.migration_notification));
                }

                // FLAG_UPDATE_CURRENT makes a matching earlier PendingIntent take this intent's
                // extras.
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), UPDATE_NOTIFY_ID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setSmallIcon(R.drawable.notification_statusbar_running);

                String title = getApplicationContext().getString(R.string.migration_base_notification_title_update);
                notificationBuilder.setContentTitle(title);

                String content = getApplicationContext().getString(R.string.migration_base_notification_text_update);
                notificationBuilder.setContentText(content);

                notificationBuilder.setAutoCancel(true);
                // Every bit of the defaults mask is set, so each default alert flag is on.
                notificationBuilder.setDefaults(0xffffffff);
                notificationManager.notify(UPDATE_NOTIFY_ID, notificationBuilder.build());
            }
        };
        updateApkThread.start();

    }


    /**
     * 不同Activity，统一做fullscreen处理
     */
    public final void applyFullScreenStyleIfNeeded() {

        // Both branches draw the system bar backgrounds and clear the translucent status flag;
        // they differ only in the decor flags and the status bar color.
        if (DeviceUtil.isFlyme()) {

            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // 内容延伸到状态栏下方，状态栏使用深色图标
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            if (this instanceof DataMigrationActivity) {
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        } else {
            //非fullwindow样式
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // setSystemUiVisibility replaces the decor flags here without the light status bar
            // bit, and the status bar is black.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * The dialog cannot be closed by the back button or an outside touch, so the user leaves it
     * only through the positive button, which runs the given listener.
     */
    public void showUpdateDialog(DialogInterface.OnClickListener l) {
        MigrationDialog dialog = new MigrationDialog(this);
        dialog.setMessage(getString(R.string.migration_update_app_dialog));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.migration_update_app_ok), l);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showOtherPhoneToast() {
        Toast.makeText(this, getString(R.string.migration_update_app_other_phone), Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the installer for the file at the given path through a file URI. Any failure to start
     * is logged and swallowed.
     */
    public void installApk(String fileName) {
        try {
            File file = new File(fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception ex) {
            MigrationLog.logErrorTagged(TAG, "startInstallApplication Exception : " + ex);
        }

    }

    public void openUpdateActivity() {
        Intent updateActivityIntent = new Intent();
        updateActivityIntent.setClass(this, UpdateAppActivity.class);
        startActivity(updateActivityIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // DataMigrationActivity resets the session flag first, so it always reads false below and
        // never gets applyFullScreenStyle.
        if (this instanceof DataMigrationActivity) {
            MigrationSession.getInstance(this).setSessionActive(false);
        }

        fullWindowEnabled = MigrationSession.getInstance(this).isSessionActive();

        // Order matters here: applyWindowStyle may add bits on top of these decor flags, and
        // applyFullScreenStyle then replaces them.
        applyFullScreenStyleIfNeeded();

        applyWindowStyle();
        if (fullWindowEnabled) {
            applyFullScreenStyle();
        }

        // launchIntent is created last, and showUpdateNotification needs it.
        initLaunchIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initActionBar acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
