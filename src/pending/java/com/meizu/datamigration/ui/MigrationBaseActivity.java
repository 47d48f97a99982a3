/*
 * Base class for the migration screens: at creation it styles the status and navigation bars
 * according to whether the device runs Flyme and the stored full-window preference, then builds
 * the intent that reopens DataMigrationActivity. Subclasses call the protected helpers to start
 * the migration or receiver activities, go home, install an APK, show a non-cancelable update
 * dialog, ask for a default SMS app change, debounce clicks and post a migration notification from
 * a background thread. The notification path relies on onCreate having run, since it wraps
 * launchIntent in its PendingIntent.
 */
package com.meizu.datamigration.ui;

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
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.meizu.datamigration.MigrationApplication;
import com.meizu.datamigration.R;
import com.meizu.datamigration.capture.DataMigrationActivity;
import com.meizu.datamigration.capture.UpdateAppActivity;
import com.meizu.datamigration.share.service.MigrationPrefs;
import com.meizu.datamigration.util.AppLogger;
import com.meizu.datamigration.util.AppUtils;
import com.meizu.datamigration.util.CtaUtils;
import com.meizu.datamigration.util.ReflectUtils;
import com.meizu.datamigration.util.StatusBarUtils;

import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.widget.ActionBarOverlayLayout;

import java.io.File;

public abstract class MigrationBaseActivity extends AppCompatActivity {

    private static final String TAG = "MigrationBaseActivity";
    /**
     * Used both to look up or create the channel and to build notifications on Android O and
     * later.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "Migration default";

    /**
     * Built in onCreate and wrapped in the notification's PendingIntent, so it is null until
     * onCreate has run.
     */
    protected Intent launchIntent = null;
    protected boolean fullWindow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this instanceof DataMigrationActivity) {
            // Reset on every launch of DataMigrationActivity
            MigrationPrefs.getInstance(this).setSmartSuggestion(false);
        }
        // Read before the bar setup; applyFullWindow runs after it, so its flags replace the decor
        // visibility set by the earlier steps.
        fullWindow = MigrationPrefs.getInstance(this).isFullWindow();
        setupStatusBar();
        setupNavigationBar();
        if (fullWindow) {
            applyFullWindow();
        }
        initLaunchIntent();
    }

    private void setupStatusBar() {
        // SDK_INT 23 supports dark status bar icons.
        if (CtaUtils.isFlyme()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // LAYOUT_FULLSCREEN lets content extend under the status bar, and LIGHT_STATUS_BAR
                // switches its icons to dark for the white background.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (this instanceof DataMigrationActivity) {
                    window.setStatusBarColor(0xFFFFFFFF);
                } else {
                    window.setStatusBarColor(0xFFFFFFFF);
                }

            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Off Flyme, from Lollipop, the bar is painted black and content is laid out under
                // it with stable insets.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.BLACK);
            }
        }
    }

    /**
     * Acts only on Flyme: up to Android 7.0 it darkens navigation icons when a navigation bar
     * exists, on API 28 it makes the bar white with dark icons, from API 29 it sets the light
     * navigation flag, and API 26 and 27 are left untouched.
     */
    private void setupNavigationBar() {
        if (CtaUtils.isFlyme()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {//7.0及以下版本使用
                if (StatusBarUtils.hasNavigationBar(this)) {
                    StatusBarUtils.setNavigationBarDarkIcons(getWindow(), true);
                }
            } else {
                Window window = getWindow();
                if (Build.VERSION.SDK_INT >= 29) {
                    AppLogger.info(TAG, " run on android q");
                    setDarkStatusBarMode(this, true);
                } else if (Build.VERSION.SDK_INT > 27) {
                    window.setNavigationBarColor(0xFFFFFFFF);
                    StatusBarUtils.setNavigationBarDarkIcons(window, true);
                }
            }
        }
    }

    protected void setupActionBar() {
        final flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Removes the bar's own background fill.
            actionBar.setBackgroundDrawable((Drawable)null);
        }
    }

    protected void startMigrationActivity() {
        Intent intent = new Intent("com.meizu.datamigration.ACTION_START_MIGRATION");
        // CLEAR_TOP finishes activities above an existing instance of the target in the same task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Sends extra_event 1 to the migration screen and, when the application reports the receiver
     * as not active, also opens the receiver activity with the same extra.
     */
    protected void startMigrationWithEvent() {
        Intent intent = new Intent("com.meizu.datamigration.ACTION_START_MIGRATION");
        intent.putExtra("extra_event", (1));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        if (!((MigrationApplication) getApplication()).isReceiverActive(true)){
            Intent intentReceiver = new Intent("com.meizu.datamigration.action.DATA_RECEIVER_ACTIVITY");
            intentReceiver.putExtra("extra_event", (1));
            intentReceiver.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentReceiver);
        }
    }

    protected void goHome(){
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(homeIntent);
    }

    protected void openUpdateApp() {
        Intent intent = new Intent();
        intent.setClass(this, UpdateAppActivity.class);
        startActivity(intent);
    }

    protected void showOtherPhoneToast() {
        Toast.makeText(this, getString(R.string.migration_update_app_other_phone), Toast.LENGTH_LONG).show();
    }

    /**
     * Hands the file URI to the package installer with the APK MIME type; any exception from
     * building or starting the intent is logged and swallowed, so callers get no failure signal.
     */
    protected void installApk(String path) {
        try {
            File apkFile = new File(path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.error(TAG, "startInstallApplication Exception : " + e);
        }

    }

    protected void showUpdateDialog(DialogInterface.OnClickListener onClickListener) {
        MigrationDialog migrationDialog = new MigrationDialog(this);
        migrationDialog.setMessageText(getString(R.string.migration_update_app_dialog));
        migrationDialog.setDialogButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.migration_update_app_ok),
                onClickListener);
        migrationDialog.setCanceledOnTouchOutside(false);
        // Back and outside touches are both disabled, leaving the positive button as the user's
        // only action.
        migrationDialog.setCancelable(false);
        migrationDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's up arrow behaves like the back key.
        case android.R.id.home: {
                onBackPressed();
                return true;
            }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Request code 2 restores the package saved in MigrationPrefs; any other code asks to make
     * this app the default, e.g. code 1 sends getPackageName(). It returns false only when code 2
     * finds no saved package; otherwise the system's answer comes back in onActivityResult with
     * the same code.
     */
    protected boolean requestDefaultSms(int requestCode) {
        AppLogger.info(TAG, "requestDefaultSms type : " + requestCode + ", this: " + this);

        String packageName = getPackageName();
        if (requestCode == 2) {
            packageName = MigrationPrefs.getInstance(this).getDefaultSmsPackage();
            AppLogger.info(TAG, "restore package : " + packageName);
            if (TextUtils.isEmpty(packageName)) {
                return false;
            }
        }
        Intent intent = new Intent("android.provider.Telephony.ACTION_CHANGE_DEFAULT");
        intent.putExtra("package", packageName);
        startActivityForResult(intent, requestCode);
        return true;
    }

    private long lastClickTime;
    /**
     * Compares with the last accepted click, which is updated only when a click is not rapid:
     * accepted at 1000 ms, a click at 1500 gives 500 and is rapid with the mark kept at 1000, one
     * at 1900 gives 900 and becomes the new mark. A zero or negative gap counts as not rapid.
     */
    protected boolean isRapidClick() {
        boolean rapidClick = false;
        long time = System.currentTimeMillis();
        long tDuration = time - lastClickTime;
        if (0 < tDuration && tDuration < 800) {
            rapidClick = true;
        } else {
            lastClickTime = time;
        }

        return rapidClick;
    }

    protected NotificationManager notificationManager;
    protected Notification.Builder notificationBuilder;
    private NotificationChannel notificationChannel;
    /**
     * Builds and posts on a new thread, writing notificationManager and notificationBuilder from
     * there; notification id 2 and PendingIntent request code 2 with FLAG_UPDATE_CURRENT mean a
     * repeat call replaces the earlier notification and updates its intent extras.
     */
    protected void showMigrationNotification() {
        new Thread() {
            @Override
            public void run() {

                createNotificationChannel(getApplicationContext());
                notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationBuilder = new Notification.Builder(
                            getApplicationContext(),
                            NOTIFICATION_CHANNEL_ID);
                } else {
                    notificationBuilder = new Notification.Builder(getApplicationContext());
                }

                // On Flyme the icon goes into a nested Flyme builder field by reflection;
                // elsewhere the same drawable becomes the large icon bitmap.
                if (CtaUtils.isFlyme()) {
                    ReflectUtils.setNestedField( Notification.Builder.class, notificationBuilder,
                            "mFlymeNotificationBuilder", "mNotificationIcon", "mInternalApp",
                            R.drawable.migration_notification, 1);
                } else {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext()
                            .getResources(), R.drawable.migration_notification));
                }
                PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 2,
                        launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(intent);
                notificationBuilder.setSmallIcon(com.meizu.datamigration.R.drawable.notification_statusbar_running);
                notificationBuilder.setContentTitle(getApplicationContext()
                        .getString(R.string.migration_base_notification_title_update));
                notificationBuilder.setContentText(getApplicationContext()
                        .getString(R.string.migration_base_notification_text_update));
                // AutoCancel removes it when tapped, and DEFAULT_ALL asks for the default sound,
                // vibration and lights.
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setDefaults(Notification.DEFAULT_ALL);

                notificationManager.notify(2, notificationBuilder.build());
            }
        }.start();
    }

    /**
     * Below Android O the field is never assigned here, so the result is null; from O it reuses a
     * channel already registered under the id or creates one named after the app at low
     * importance, returning null if creation throws a NullPointerException.
     */
    public NotificationChannel createNotificationChannel(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = mNotificationManager
                    .getNotificationChannel(NOTIFICATION_CHANNEL_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID,
                        AppUtils.getAppName(this),
                        NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription("this is default Migration channel");
                try {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                } catch (NullPointerException e) {
                    AppLogger.info(TAG, " e " + e.toString());
                    notificationChannel = null;
                }
            }
        }
        return notificationChannel;
    }

    private void initLaunchIntent() {
        launchIntent = new Intent();
        // NEW_TASK lets the intent start an activity when the notification fires outside any
        // activity's task.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setClass(getApplicationContext(), DataMigrationActivity.class);
    }

    /**
     * Makes the status bar transparent with dark icons and content drawn behind it, requests an
     * immersive hidden navigation bar through the window attributes, hides the action bar without
     * animation for CompleteRecommendActivity only, and finally asks the overlay layout to let
     * content fill the window.
     */
    protected void applyFullWindow() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        WindowManager.LayoutParams params = window.getAttributes();
        // This assignment replaces any systemUiVisibility already held in the window attributes
        // rather than adding to it.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        window.setAttributes(params);

        if (this.getSupportActionBar() != null) {
            AppLogger.info(TAG, " " + this.getClass().getName());
            if (this instanceof CompleteRecommendActivity) {
                AppLogger.info(TAG, " is ActionReceiveActivity");
                this.getSupportActionBar().hide();
                this.getSupportActionBar().setShowHideAnimationEnabled(false);
            }
        }
        // Throws if getSupportActionBar() returns null; that case
        // is printed and ignored.
        try {
            getSupportActionBar().getOverlayLayout().setFullWindowContent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Toggles the light navigation bar flag
    public static void setDarkStatusBarMode(Activity activity, boolean isDarkMode) {
        // Starts from the current decor flags so that other visibility bits survive; true adds
        // LIGHT_NAVIGATION_BAR for dark navigation icons, false removes it.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (isDarkMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Adds the action bar height to the view's existing top margin, so each call pushes it down
     * again; null views and layouts without margin params are left alone.
     */
    protected void adjustViewTopMargin(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int height = this.getResources().getDimensionPixelSize(R.dimen.mz_action_bar_default_height_appcompat);
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            margin.setMargins(margin.leftMargin, margin.topMargin + height, margin.rightMargin, margin.bottomMargin);
            view.setLayoutParams(margin);
        }
    }

    public boolean isNightModeEnabled() {
        // A missing setting reads as 0, so night mode counts as enabled only when the global value
        // is exactly 1.
        return Settings.Global.getInt(getContentResolver(), "flymelab_flyme_night_mode", 0) == 1;
    }
}
