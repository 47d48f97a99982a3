/*
 * Shows a paged grid of recommended apps fetched from the app center SDK, lets the user tick apps
 * to batch-install, and then hands off to the migration flow. onCreate builds the views first,
 * then either runs setup directly or waits for the permission dialog's agreement before
 * setupNavigationBar creates the lists, adapter and SDK and starts initLaunchIntent. That flow
 * checks the network, requests recommendations and reports moved apps, and it posts every view
 * change as a ViewState through messageHandler to showState. allApps holds the whole fetched
 * result, while displayedApps, shared with the grid adapter, holds the current batch of at most
 * 16, and the static shownCount tracks how far paging has reached. Quit, back, install and migrate
 * all release the SDK before finishing.
 */
package com.meizu.datamigration.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.widget.PressAnimLayout;
import com.meizu.datamigration.R;
import com.meizu.datamigration.capture.DataMigrationActivity;
import com.meizu.datamigration.capture.MigrationWebActivity;
import com.meizu.datamigration.data.ActionBase;
import com.meizu.datamigration.data.AppItemInfo;
import com.meizu.datamigration.data.DataManager;
import com.meizu.datamigration.data.app.MovedAppData;
import com.meizu.datamigration.share.connection.ConnectionManager;
import com.meizu.datamigration.share.service.MigrationPrefs;
import com.meizu.datamigration.util.AppLogger;
import com.meizu.datamigration.util.BitmapLoader;
import com.meizu.datamigration.util.CtaUtils;
import com.meizu.datamigration.util.DeviceInfoUtils;
import com.meizu.datamigration.util.NetworkUtils;
import com.meizu.datamigration.util.PackageUtils;
import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.appcenter.appcentersdk.data.SdkAppItem;

import flyme.support.v7.app.n;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppRecommendActivity extends MigrationBaseActivity {
    private static final String TAG = "AppRecommendActivity";

    private View titleLayout = null;
    private View loadingLayout = null;
    private View noInternetLayout = null;
    private GridView gridView = null;
    private TextView refreshView = null;
    private PressAnimLayout pressAnimLayout;
    /**
     * Subscription of the current launch flow, kept so that onNext and onDestroy can dispose it.
     */
    private Disposable disposable = null;

    /**
     * Current batch shown by the grid. The adapter holds this same instance, so every change here
     * must be followed by notifyDataSetChanged. onDestroy sets it to null, and the item click
     * handler checks for that.
     */
    private CopyOnWriteArrayList<AppItemInfo> displayedApps;
    /**
     * Full recommendation result, cleared and refilled on each successful request; batches are
     * copied out of it by subList.
     */
    private ArrayList<AppItemInfo> allApps;

    /**
     * Application context, assigned in setupNavigationBar, so it is null until setup has run.
     */
    private Context context;
    /**
     * True when the remote device reports type 1; sent with the recommendation request.
     */
    private boolean isMeizu;

    private BitmapLoader iconLoader;

    /**
     * Static, so its value is shared by every instance of this activity. It counts how many
     * entries of allApps have been shown so far and is reset by setupNavigationBar and the SHOW
     * state.
     */
    private static int shownCount = 0;
    private TextView quitButton = null;
    private Button migrateButton = null;
    private AppCenterSdk appCenterSdk;
    private Button installButton = null;
    private AppGridAdapter adapter;
    private Button retryButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupStatusBar runs before the permission check so the views and listeners exist
        // whichever path follows; data setup waits for the dialog when permission is still
        // required.
        super.onCreate(savedInstanceState);
        setupStatusBar();
        if (CtaUtils.isPermissionRequired(this)) {
            AppLogger.log(TAG, " is Cta and need permission");
            showPermissionDialog();
        } else {
            setupNavigationBar();
        }


    }

    /**
     * Inflates the layout, binds every view and attaches the shared clickListener, then sets the
     * install label before any data exists: 16 when connected, otherwise 0 with the install area
     * disabled.
     */
    @SuppressLint("StringFormatMatches")
    private void setupStatusBar() {
        setContentView(R.layout.app_recommand_layout);
        getSupportActionBar().hide();

        titleLayout = findViewById(R.id.recommand_app_title_layout);
        loadingLayout = findViewById(R.id.network_loading_layout);
        noInternetLayout = findViewById(R.id.network_no_internet_layout);
        gridView = (GridView) findViewById(R.id.app_grid_view);
        refreshView = (TextView) findViewById(R.id.refresh_apps);
        pressAnimLayout = (PressAnimLayout) findViewById(R.id.pressLayout);
        installButton = (Button) findViewById(R.id.install_btn);
        quitButton = (TextView) findViewById(R.id.quit_btn);
        migrateButton = (Button) findViewById(R.id.migrate_btn);
        retryButton = (Button) findViewById(R.id.bt_retry);
        refreshView.setOnClickListener(clickListener);
        installButton.setOnClickListener(clickListener);
        quitButton.setOnClickListener(clickListener);
        migrateButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // displayedApps is null after onDestroy, so late clicks are ignored.
                if (displayedApps == null) {
                    return;
                }
                AppItemInfo currentListitem = displayedApps.get(position);
                // Toggles the tapped app, then recounts ticks over the whole current batch rather
                // than keeping a running total; for example three ticked apps give size 3, and the
                // label shows 3.
                currentListitem.setCheck(!currentListitem.isCheck());
                adapter.notifyDataSetChanged();

                int size = 0;
                for (AppItemInfo item : displayedApps) {
                    if (item.isCheck())
                        size++;
                }

                // The install area can only be pressed while at least one app in the batch is
                // ticked.
                if (size <= 0) {
                    pressAnimLayout.setEnabled(false);
                } else {
                    pressAnimLayout.setEnabled(true);
                }
                installButton.setText(context.getResources()
                        .getString(R.string.migration_install_app_num, size));
            }
        });
        if (NetworkUtils.isConnected(getApplicationContext())) {
            installButton.setText(getApplicationContext().getResources().getString(
                    R.string.migration_install_app_num, 16));
        } else {
            installButton.setText(getApplicationContext().getResources().getString(
                    R.string.migration_install_app_num, 0));
            pressAnimLayout.setEnabled(false);
        }

    }

    private void setupNavigationBar() {

        // Resets the static counter left by an earlier instance.
        shownCount = 0;
        context = getApplicationContext();
        // Same remote device-type test that notifyMovedApps uses.
        isMeizu = ConnectionManager.getInstance(context).getRemoteDevice().getDeviceType() == 1;
        iconLoader = new BitmapLoader(context);
        allApps = new ArrayList<AppItemInfo>(50);
        displayedApps = new CopyOnWriteArrayList<AppItemInfo>();

        // The adapter receives displayedApps itself, so later clear and addAll calls on that list
        // change what the grid shows.
        adapter = new AppGridAdapter(this, displayedApps);
        gridView.setAdapter(adapter);
        appCenterSdk = AppCenterSdk.getInstance();
        // The SDK is initialised before initLaunchIntent because both the request and the
        // moved-app notice use it.
        appCenterSdk.init(context);
        AppLogger.log(TAG, " mIsMeiZu : " + isMeizu);
        initLaunchIntent();

    }

    /**
     * Emits one value and, on it, picks the first view state and, when connected, requests
     * recommendations and reports moved apps. Retry calls this again, which starts a fresh
     * subscription.
     */
    private void initLaunchIntent() {
        Observable.create(new ObservableOnSubscribe<Object>() {

            @Override
            public void subscribe(ObservableEmitter<Object> e) throws Exception {
                // Only one value is emitted and onComplete is never signalled, so the work happens
                // once in onNext.
                e.onNext(1);
            }
        }).a(Schedulers.b())
         .subscribe(new Observer<Object>() {
             @Override
             public void onSubscribe(Disposable d) {
                 AppLogger.log(TAG, " onSubscribe ");
                 disposable = d;
             }

             @Override
             public void onNext(Object value) {
                 // View changes are posted to messageHandler, which runs showState on its own
                 // thread, instead of touching views here. A usable network shows LOADING;
                 // otherwise NONE shows the no-internet layout.
                 if (NetworkUtils.isAvailable(context)) {
                     messageHandler.obtainMessage(1, ViewState.LOADING).sendToTarget();
                 } else {
                     messageHandler.obtainMessage(1, ViewState.NONE).sendToTarget();
                 }
                 // Without a connection nothing is requested and the subscription stays open until
                 // onDestroy disposes it.
                 if (NetworkUtils.isConnected(context)) {
                     boolean isNetWorkConnect = NetworkUtils.isConnected(context);
                     AppLogger.log(TAG, "onNext initData networkConnected " + isNetWorkConnect);
                     if (isNetWorkConnect) {
                         requestRecommendApps();
                     }
                     notifyMovedApps();
                     // Disposes the subscription once the request and the moved-app notice have
                     // been issued; results arrive later through the request callback.
                     if (disposable != null && !disposable.isDisposed()) {
                         disposable.dispose();
                     }
                 }
             }

             @Override
             public void onError(Throwable e) {

             }

             @Override
             public void onComplete() {

             }
         });
    }

    @Override
    protected void onDestroy() {

        // Recycles the icon bitmaps of both lists before clearing them. displayedApps holds
        // entries taken from allApps, so both loops can reach the same bitmap.
        if (displayedApps != null && displayedApps.size() > 0) {
            for (AppItemInfo app : displayedApps) {
                Bitmap bitmap = app.getBitmap();
                if (bitmap != null)
                    bitmap.recycle();
            }
            displayedApps.clear();
            displayedApps = null;
        }
        if (allApps != null && allApps.size() > 0) {
            for (AppItemInfo app : allApps) {
                Bitmap bitmap = app.getBitmap();
                if (bitmap != null)
                    bitmap.recycle();
            }
            allApps.clear();
        }

        // Disposes the launch subscription if it is still open, for example when no connection was
        // present at launch.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void startMigrationWithEvent() {
        // The SDK is released here for quit, back and install; the migrate button releases it
        // itself.
        if (appCenterSdk != null)
            appCenterSdk.onDestory();
        super.startMigrationWithEvent();
    }

    private void installSelectedApps() {

        // With no batch shown there is nothing to install, so it goes straight to migration.
        if (displayedApps == null || displayedApps.size() <= 0) {
            startMigrationWithEvent();
            finish();
            return;
        }

        // The queue toast is shown only on Wi-Fi.
        if (NetworkUtils.isWifiConnected(context)) {
            Toast.makeText(context, getString(R.string.migration_added_to_download_queue), Toast.LENGTH_SHORT).show();
        }
        // Collects the SDK item of each ticked app in the batch; with none ticked, an empty list
        // is still passed to batchInstallApps. The source tag is the same one used for exposure
        // reporting.
        List<SdkAppItem> installedItems = new ArrayList<SdkAppItem>();
        for (AppItemInfo itemInfo : displayedApps) {
            if (itemInfo.isCheck()) {
                AppLogger.log(TAG, "will install : " + itemInfo.getName());
                installedItems.add(itemInfo.getSdkAppItem());
            }
        }

        if (appCenterSdk != null) {
            appCenterSdk.batchInstallApps("switch_phone_recommend", installedItems);
        }

        startMigrationWithEvent();
        finish();

    }

    @Override
    public void onBackPressed() {
        // Back is handled the same as the quit button.
        startMigrationWithEvent();
        finish();
    }

    /** Requests the recommended apps from the app center. */
    private void requestRecommendApps() {
        AppLogger.log(TAG, "requestRecommendApps : ");


        String remoteIMEI = DeviceInfoUtils.getRemoteImei(context);
        String serialNumber = Build.SERIAL;
        // A missing serial, whether empty or the literal unknown, is sent as null.
        if (TextUtils.isEmpty(serialNumber) || (serialNumber.equals("unknown"))) {
             serialNumber = null;
        } 
        AppLogger.log(TAG, "remoteIMEI : " + remoteIMEI + ", sn : " + serialNumber);
        appCenterSdk.getRecommendApps(isMeizu, remoteIMEI, serialNumber, 50, 10000L, new AppCenterSdk.c() {

            // Success rebuilds allApps from scratch. An empty result posts ERROR and returns, so
            // the retry view is shown. Exposure is reported for every returned item, not
            // just the first page. Icons are loaded one by one in this callback before SHOW is
            // posted.
            public void a(List<SdkAppItem> appItems) {

                allApps.clear();
                int count = appItems.size();
                AppLogger.log(TAG, "onSuccess > appItems.size : " + appItems.size());
                if (count == 0) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, ViewState.ERROR));
                    return;
                }

                List<SdkAppItem> validItemList = new ArrayList<SdkAppItem>();
                for (SdkAppItem item : appItems) {
                    AppLogger.log(TAG, "SdkAppItem name : " + item.name);
                    // Each item is wrapped in an AppItemInfo that keeps the SdkAppItem, which
                    // installSelectedApps later passes back to the SDK.
                    AppItemInfo app = new AppItemInfo();
                    app.setName(item.name);
                    app.setSize(item.size);
                    app.setIcon(item.icon);
                    app.setSdkAppItem(item);

                    validItemList.add(item);
                    allApps.add(app);

                }

                if (allApps.size() == 0)
                    return;

                appCenterSdk.onRecommendAppExposure("switch_phone_recommend", validItemList);

                for (AppItemInfo sAppItem : allApps) {
                    sAppItem.setBitmap(iconLoader.load(sAppItem.getIcon()));
                }

                ViewState viewState = allApps.size() > 0 ? ViewState.SHOW : ViewState.ERROR;
                messageHandler.sendMessage(messageHandler.obtainMessage(1, viewState));
            }

            // On failure, an earlier successful result still in allApps is shown again, and SHOW
            // then restarts paging from the first batch. With nothing loaded, ERROR shows the
            // retry view.
            public void a(int errorCode, String errorMsg) {
                AppLogger.log(TAG, "onError > errorCode : " + errorCode + ", errorMsg : " + errorMsg);
                ViewState viewState = allApps.size() > 0 ? ViewState.SHOW : ViewState.ERROR;

                messageHandler.sendMessage(messageHandler.obtainMessage(1, viewState));
            }
        });
    }

    /**
     * Shared by the five buttons bound in setupStatusBar; it dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.quit_btn:
                startMigrationWithEvent();
                finish();
                break;
            case R.id.migrate_btn:
                // Migrate releases the SDK itself and starts DataMigrationActivity directly
                // instead of going through startMigrationWithEvent.
                if (appCenterSdk != null)
                    appCenterSdk.onDestory();
                Intent intent = new Intent(AppRecommendActivity.this, DataMigrationActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.install_btn:
                // Installing needs a connection; otherwise the user is offered network settings.
                if (NetworkUtils.isConnected(context)) {
                    installSelectedApps();
                } else {
                    showNetworkDialog();
                }
                break;
            case R.id.refresh_apps:
                // Shows the next batch and makes the install area pressable again, whatever number
                // of apps is ticked.
                showNextBatch();
                pressAnimLayout.setEnabled(true);
                break;
            case R.id.bt_retry:
                // Restores the views that NONE and ERROR hid, then reruns the whole launch flow,
                // which posts LOADING or NONE again.
                if (NetworkUtils.isAvailable(context)) {
                    titleLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    refreshView.setVisibility(View.VISIBLE);
                    noInternetLayout.setVisibility(View.GONE);
                    initLaunchIntent();
                }
                break;

                default:
                    break;
            }
        }


    };

    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs there.
     * Message code 1 carries a ViewState in obj, and other codes are ignored.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                ViewState state = (ViewState) msg.obj;
                if (state != null) {
                    showState(state);
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Replaces the grid contents with the next batch of up to 16 entries of allApps. With 40 apps,
     * SHOW shows 0 to 16 and shownCount is 16. Refresh then shows 16 to 32 (32), and then 32 to
     * 40, since min(16, 8) is 8 (40). After that, refresh is disabled.
     */
    private void showNextBatch() {

        // A disabled refresh view means every app has already been shown.
        if (!refreshView.isEnabled()) {
            return;
        }

        if(shownCount >= allApps.size()){
            AppLogger.log(TAG, " all apps is showed, return");
            return;
        }
        // Uses the same lock as the SHOW branch of showState, so the two never swap the batch at
        // the same time.
        synchronized (this) {
            int index = shownCount;
            int endIndex = index + Math.min(16,allApps.size() - shownCount);

            if(displayedApps != null){
                displayedApps.clear();
                displayedApps.addAll(new CopyOnWriteArrayList<AppItemInfo>(allApps.subList(index,endIndex)));
                // Advances by the size of the batch actually copied.
                shownCount = shownCount + displayedApps.size();
            }

            adapter.notifyDataSetChanged();
            // The label shows the batch size, not the ticked count.
            installButton.setText(context.getResources().getString(R.string.migration_install_app_num,
                    displayedApps.size()));
            AppLogger.log(TAG, "changeApps : firstIndex " + index + " endIndex " + endIndex + " mGridAppChangeCount " + shownCount);

        }

        if(allApps.size() > 0 && shownCount >= allApps.size()){
            refreshView.setEnabled(false);
        }



    }

    /** Refreshes the main UI with one of {@link ViewState}'s states. */
    private void showState(ViewState viewState) {
        // NONE and ERROR set the same layout. LOADING only shows the title and loading layout and
        // leaves the grid as it was.
        switch (viewState) {
            case NONE:
                titleLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
                break;
            case LOADING:
                titleLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case SHOW:
                loadingLayout.setVisibility(View.GONE);
                // A SHOW with no apps falls through to ERROR.
                if(allApps.size() <= 0){
                    showState(ViewState.ERROR);
                    return;
                }

                // SHOW always restarts paging from the start of allApps. For 10 apps, count is 10
                // and shownCount becomes 10, and refresh is disabled because the whole list fits
                // in one batch of 16.
                shownCount = 0;

                synchronized (this) {
                    int count = Math.min(16, allApps.size());
                    displayedApps.clear();
                    displayedApps.addAll(new CopyOnWriteArrayList<AppItemInfo>(allApps.subList(0, count)));
                    shownCount = shownCount + count;
                    if (allApps.size() <= 16) {
                        refreshView.setEnabled(false);
                    }

                    AppLogger.log(TAG, " showResultView mShowAppItemInfos " + displayedApps.size());


                    gridView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();

                
                installButton.setText(getApplicationContext().getResources().getString(
                        R.string.migration_install_app_num, displayedApps.size()));
                if(displayedApps.size() > 0)
                	pressAnimLayout.setEnabled(true);
                }
                break;
            case ERROR:
                titleLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Passes the moved-app list held by data action 769 to the SDK, but only when CtaUtils reports
     * support, the stored migration mode is 1, and a fixed package's version code is at least
     * 6015000.
     */
    private void notifyMovedApps() {
        if (CtaUtils.isSupported()) {
            int type = MigrationPrefs.getInstance(context).getMode();
            if(type == 1 && 
                  PackageUtils.getVersionCode(context, "com.meizu.mstore") >= 6015000){
                AppLogger.log(TAG, "onMovedAppReceived");
                ActionBase action = DataManager.getInstance(context).getAction(769);
                // Returns quietly when action 769 is missing or of another type, or when its list
                // is null or empty.
                if (!(action instanceof MovedAppData)) {
                    return;
                }
                List<Pair<String,Integer>> appList = ((MovedAppData) action).getMovedApps();
                if(appList == null || appList.size() == 0) return;
    
                // Same device-type test as isMeizu, read again from the connection manager.
                boolean isMigrated = (ConnectionManager.getInstance(this).getRemoteDevice().getDeviceType() == 1);
                if (appCenterSdk != null)
                    appCenterSdk.onMovedAppReceived(isMigrated, appList);
            }
        }
    }

    /** Shows dialog if no internet or configure network. */
    private void showNetworkDialog() {
        new flyme.support.v7.app.AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setMessage(context.getResources().getString(
                        R.string.migration_app_check_network))
                .setNegativeButton(context.getResources().getString(
                            R.string.migration_update_app_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int id) {
                                arg0.dismiss();
                            }
                        })
                .setPositiveButton(context.getResources().getString(R.string.migration_app_configure_network),
                        new DialogInterface.OnClickListener() {
                            // Starts a fixed Wi-Fi settings activity by its explicit package and
                            // class name, then closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.setComponent(new ComponentName(
                                        "com.meizu.wifiadmin",
                                        "com.meizu.wifiadmin.settings.WifiSettingsActivity"));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    private void showPermissionDialog() {
        // Data setup only continues from the agreement callback below, so the lists, context and
        // SDK stay unset until the user agrees.
        AppLogger.log(TAG, "showPermissionDialog");

        n p1 = new n(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert);
        String appName = getString(R.string.app_name);
        String[] arrayOfString = { "android.permission.INTERNET",
        "android.permission.WAKE_LOCK", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS",
        "android.permission.ACCESS_WIFI_STATE", "android.permission.CHANGE_WIFI_STATE", "android.permission.CHANGE_NETWORK_STATE",
        "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_CALL_LOG", "android.permission.EXPAND_STATUS_BAR",
        "android.permission.READ_SMS", "android.permission.WRITE_CALL_LOG", "android.permission.GET_PACKAGE_SIZE",
        "android.permission.READ_PHONE_STATE" };

        p1.a(false);
        p1.a(new n.a() {
            public void a(DialogInterface dialog, boolean isAgreePermission, boolean isAgreePrivacy) {
                // Agreeing to privacy stores false under data_migration_notify_permission in the
                // private preferences file and continues with setupNavigationBar; refusing closes
                // the activity.
                if (isAgreePrivacy) {

                    SharedPreferences sharedPrefs = getSharedPreferences("data_migration_preferences",Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
                    prefsEditor.putBoolean("data_migration_notify_permission", false);
                    prefsEditor.apply();

                    dialog.dismiss();
                    setupNavigationBar();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        p1.a(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the bundled privacy policy page in MigrationWebActivity.
                MigrationWebActivity.start(AppRecommendActivity.this, null,
                    "file:///android_asset/privacy_policy.html");
                }
        });

        p1.a().show();
    }

    /**
     * States posted through messageHandler and applied by showState. NONE is used when the network
     * is unavailable at launch, and ERROR when a request leaves nothing to show.
     */
    private enum ViewState {
        NONE, LOADING, SHOW, ERROR;
    }
}
