/*
 * Shows a grid of apps to install on the new device, in one of two modes chosen by the KEY_FROM_OS
 * intent extra. When the extra is 1, package names stored in DataRepository are posted in batches
 * to an HTTP endpoint on a worker thread, and the replies are parsed with Gson into AppItemInfo.
 * Any other value fetches recommended apps through mAppCenterSdk instead. Both paths fill the
 * shared mAppItemInfos list that backs AppListAdapter, then load icons one by one and post view
 * refreshes to the UI thread. The connectivity receiver and a tap on the failure panel start or
 * retry loading, and the install button passes the checked items to broadcasts or to a batch
 * install before finishing.
 */
package com.meizu.datamigration.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.meizu.datamigration.R;
import com.meizu.datamigration.data.AppItemInfo;
import com.meizu.datamigration.data.DataRepository;
import com.meizu.datamigration.data.model.AppListData;
import com.meizu.datamigration.network.ApiClient;
import com.meizu.datamigration.share.config.ShareConfigManager;
import com.meizu.datamigration.share.service.DeviceIdentity;
import com.meizu.datamigration.util.AppLogger;
import com.meizu.datamigration.util.ImageLoader;
import com.meizu.datamigration.util.NetworkUtils;
import com.meizu.datamigration.util.PackageUtils;
import com.meizu.flyme.appcenter.appcentersdk.AppCenterSdk;
import com.meizu.flyme.appcenter.appcentersdk.data.SdkAppItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInstallWizardActivity extends MigrationBaseActivity
    implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = "AppInstallWizardActivity";
    /**
     * Intent extra read in initData. A value of 1 selects package-list mode, and any other value,
     * including INVALID_VALUE when the extra is absent, selects recommendation mode.
     */
    private static final String KEY_FROM_OS = "key_from_os";
    private static final int INVALID_VALUE = 0;

    private ImageLoader mImageLoader;
    private RelativeLayout mLoadingLayout, mButtonLayout;
    private boolean mIsMeiZu;
    private AppCenterSdk mAppCenterSdk;
    private ConnectivityReceiver mReceiver;
    private Context mContext;
    private Button mInstallButton;
    private Button mQuitButton;
    private TextView mMigrationText;
    private TextView mAppTipText;
    private GridView mGridView;
    private AppListAdapter mAdapter;
    /**
     * Written by the worker thread and the SDK callback and read by the UI adapter. Copy-on-write
     * means each loop and the adapter iterate over a snapshot, so a concurrent clear or add does
     * not throw.
     */
    private CopyOnWriteArrayList<AppItemInfo> mAppItemInfos;
    /**
     * Set just before the recommendation request and cleared in both callback bodies, so a second
     * request cannot start while one is outstanding.
     */
    private boolean mIsGetRecommendApp;
    /**
     * Set on the UI thread and cleared on the loader thread, so volatile makes the cleared value
     * visible to the next check.
     */
    private volatile boolean mIsLoadingPackageInfo;

    private int mOsFrom = INVALID_VALUE;
    /**
     * Assigned only in mode 1 by loadPackageList. It stays null otherwise, and only mode-1 paths
     * read it.
     */
    private List<String> mPackageNames;
    private RelativeLayout mNetWorkStatusLayout, mQuitButtonLayout;
    private ImageView mNetWorkStatusImage;
    private TextView mNetWorkStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first because initView binds mAdapter and reads mOsFrom and
        // mPackageNames. The receiver is registered last because its callback touches the views.
        initData();
        initView();
        registerNetworkReceiver();
    }

    @SuppressLint("StringFormatMatches")
    private void initView() {
        setContentView(R.layout.install_wizard_activity_layout);
        setupActionBar();
        mMigrationText = (TextView) findViewById(R.id.application_migration);
        mAppTipText = (TextView) findViewById(R.id.application_tip);
        mNetWorkStatusLayout = (RelativeLayout) findViewById(R.id.network_status_layout);
        mNetWorkStatusImage = (ImageView) findViewById(R.id.network_status_image);
        mNetWorkStatusText = (TextView) findViewById(R.id.network_status_text);
        mGridView = (GridView) findViewById(R.id.grid_view);
        mGridView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        mGridView.setAdapter(mAdapter);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mButtonLayout = (RelativeLayout) findViewById(R.id.button_layout);
        mInstallButton = (Button) findViewById(R.id.btnInstall);
        mQuitButton = (Button) findViewById(R.id.quit_button);
        mQuitButtonLayout = (RelativeLayout) findViewById(R.id.quit_button_layout);
        mGridView.setOnItemClickListener(this);
        mInstallButton.setOnClickListener(this);
        mNetWorkStatusLayout.setOnClickListener(this);
        mQuitButton.setOnClickListener(this);
        mQuitButtonLayout.setOnClickListener(this);
        // No items are loaded yet, so mode 1 shows counts from mPackageNames. refreshAdapterUi
        // later replaces them with the number of items actually loaded.
        if (mOsFrom == 1) {
            mAppTipText.setText(getString(R.string.migration_application_tip,
                mPackageNames.size()));
            mInstallButton.setText(
                getString(R.string.migration_install_app_num, mPackageNames.size()));
        } else {
            mMigrationText.setText(getString(R.string.migration_recommend_app));
            mAppTipText.setText(getString(R.string.migration_recommend_app_by_old_phone));
            mInstallButton.setText(getString(R.string.migration_install_app_and_quit));
        }
        // With network and an empty list this shows the loading spinner. Without network it shows
        // the no-network panel.
        refreshState(false);
    }

    @Override
    public void setupActionBar() {
        flyme.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private void refreshState(boolean isNetWorkFail) {
        updateStateViews(isNetWorkFail, false);
    }

    /**
     * Chooses one of three screens: a status panel when offline or when a flag is set, the grid
     * when items exist, or the loading spinner otherwise. Inside the status panel, isNetWorkFail
     * wins over isNoRecommendApp, and the plain no-network tip appears when neither flag is set.
     */
    private void updateStateViews(boolean isNetWorkFail, boolean isNoRecommendApp) {
        // Reset to visible on each call, so only the no-recommend branch below ends with it
        // hidden.
        mQuitButtonLayout.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(mContext) || isNetWorkFail || isNoRecommendApp) {
            AppLogger.info(TAG, "isNetWorkFailed : " + isNetWorkFail);
            mLoadingLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            mNetWorkStatusLayout.setVisibility(View.VISIBLE);
            if (isNetWorkFail) {
                mNetWorkStatusImage.setImageResource(R.drawable.dm_empty_view_no_network);
                mNetWorkStatusText.setText(R.string.migration_network_failed_tip);
                // The failure panel is the only clickable status state, and a tap on it goes to
                // the retry branch in onClick.
                mNetWorkStatusLayout.setClickable(true);
                mButtonLayout.setVisibility(View.GONE);
            } else if (isNoRecommendApp) {
                // Hiding the quit layout makes onBackPressed finish without a dialog, and the
                // visible quit button finishes directly.
                mQuitButtonLayout.setVisibility(View.GONE);
                mNetWorkStatusImage.setImageResource(R.drawable.dm_empty_view_no_app);
                mNetWorkStatusText.setText(R.string.migration_none_recommend_app);
                mNetWorkStatusLayout.setClickable(false);
                mButtonLayout.setVisibility(View.VISIBLE);
                mQuitButton.setVisibility(View.VISIBLE);
                mInstallButton.setVisibility(View.GONE);
            } else {
                mNetWorkStatusImage.setImageResource(R.drawable.dm_empty_view_no_network);
                mNetWorkStatusText.setText(R.string.migration_no_network_tip);
                mNetWorkStatusLayout.setClickable(false);
                mButtonLayout.setVisibility(View.GONE);
            }
        } else if (mAppItemInfos.size() > 0) {
            mAdapter.notifyDataSetChanged();
            mLoadingLayout.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mNetWorkStatusLayout.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.VISIBLE);
            mQuitButton.setVisibility(View.GONE);
            mInstallButton.setVisibility(View.VISIBLE);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.GONE);
            mNetWorkStatusLayout.setVisibility(View.GONE);
            mQuitButton.setVisibility(View.GONE);
        }
    }

    private void postRefreshState(final boolean isNetWorkFail) {
        postStateViews(isNetWorkFail, false);
    }

    /**
     * The worker thread and the SDK callback call this, because views may only be changed on the
     * UI thread.
     */
    private void postStateViews(final boolean isNetWorkFail, final boolean isNoRecommendApp) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                updateStateViews(isNetWorkFail, isNoRecommendApp);
            }
        });
    }

    private void refreshAdapterUi() {
        runOnUiThread(new Runnable() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                // In mode 1 the label shows the total loaded count. onItemClick later switches it
                // to the checked count.
                if (mOsFrom == 1) {
                    mAppTipText.setText(getString(R.string.migration_application_tip,
                        mAppItemInfos.size()));
                    mInstallButton.setText(
                        getString(R.string.migration_install_app_num, mAppItemInfos.size()));
                }
            }
        });
    }

    private void initData() {
        mContext = getApplicationContext();
        mImageLoader = new ImageLoader(mContext);
        mAppItemInfos = new CopyOnWriteArrayList<>();
        mAdapter = new AppListAdapter(this, mAppItemInfos);
        Intent intent = getIntent();
        // A missing extra gives INVALID_VALUE, which selects recommendation mode.
        mOsFrom = intent.getIntExtra(KEY_FROM_OS, INVALID_VALUE);
        mIsMeiZu = ShareConfigManager.getInstance(mContext).getConfig().getPlatformType()
            == 1;
        mAppCenterSdk = AppCenterSdk.getInstance();
        // Initialised here because requestRecommendApps, installRecommendedApps and onFinish all
        // use this instance.
        mAppCenterSdk.init(mContext);
        AppLogger.info(TAG, "mOsFrom : " + mOsFrom + ", mIsMeiZu : " + mIsMeiZu);
        // Only the stored names are read here. The network fetch is started later, from
        // ConnectivityReceiver or the retry tap.
        if (mOsFrom == 1) {
            loadPackageList();
        }
    }

    private void loadPackageList() {
        DataRepository dataRepository = DataRepository.getInstance(AppInstallWizardActivity.this);
        // Reads the stored app list from DataRepository. The cast assumes the entry is an
        // AppListData.
        AppListData appListData = (AppListData) dataRepository.getData(769);
        mPackageNames = appListData.getPackageNames();
        // With nothing to install the activity finishes. onCreate still goes on into initView
        // after finish(), so the empty list keeps mPackageNames.size() valid there.
        if (mPackageNames == null || mPackageNames.size() == 0) {
            mPackageNames = new ArrayList<>();
            finish();
        }
    }

    //async load app-info
    public void loadAppInfoAsync() {
        // Stops a second loader thread from starting while one is running, for example when
        // connectivity events arrive in quick succession.
        if (mIsLoadingPackageInfo) {
            return;
        }
        mIsLoadingPackageInfo = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The finally block clears the flag even if loading throws, so a later retry can
                // start a new thread.
                try {
                    loadPackageInfos();
                } finally {
                    mIsLoadingPackageInfo = false;
                }
            }
        }).start();
    }

    //requestPackageInfo to get appInfos, in batches of 30 package names
    public void loadPackageInfos() {
        // Clearing first keeps a retry from appending a second copy of the items.
        mAppItemInfos.clear();
        int packageNameSize = mPackageNames.size();
        if (packageNameSize == 0) {
            return;
        }
        // Example: 65 names give count 2, and the batches cover indices 0–29, 30–59 and 60–64.
        int count = packageNameSize / 30;
        boolean isRequestSuccess = false;
        // The i * 30 < packageNameSize test skips an empty batch when the size is an exact
        // multiple of 30. With 60 names, i = 2 fails the test and only two batches are sent.
        for (int i = 0; i <= count && i * 30 < packageNameSize; i++) {
            StringBuilder packageStringBuffer = new StringBuilder("[");
            for (int j = 0; j < 30; j++) {
                int index = i * 30 + j;
                if (index >= packageNameSize) {
                    break;
                }
                packageStringBuffer.append("\"").append(mPackageNames.get(index)).append("\",");
            }
            // Removes the trailing comma. The loop guard ensures each batch appended at least one
            // name, so the character removed is always a comma.
            packageStringBuffer.deleteCharAt(packageStringBuffer.length() - 1);
            packageStringBuffer.append("]");
            AppLogger.info(TAG, "requestPackageInfo count : " + count);
            isRequestSuccess = requestPackageInfo(packageStringBuffer.toString());
        }
        // The grid is shown first, then icons load one at a time on this worker thread, with an
        // adapter refresh posted after each so they appear progressively.
        if (isRequestSuccess) {
            postRefreshState(false);
            for (AppItemInfo appItemInfo : mAppItemInfos) {
                appItemInfo.setBitmap(mImageLoader.loadBitmap(appItemInfo.getIcon()));
                refreshAdapterUi();
            }
        } else {
            // Shows the clickable failure panel, so a tap can retry the whole load.
            postRefreshState(true);
        }
    }

    public boolean requestPackageInfo(String packageString) {
        // The current time serves as the nonce. The sign field is ApiClient.sign applied to the
        // nonce concatenated with the value from ApiClient.getSecret.
        long nonce = System.currentTimeMillis();
        Map<String, String> bodyMap = new HashMap<>();
        AppLogger.info(TAG, "packageString : " + packageString);
        bodyMap.put("packages", packageString);
        bodyMap.put("nonce", String.valueOf(nonce));
        String sign = ApiClient.sign(nonce + ApiClient.getSecret());
        bodyMap.put("sign", sign);
        String url = "https://datamigration.example/package/info";
        Response response = ApiClient.postRequest(url, bodyMap);
        // The request succeeds only with a non-null response carrying an HTTP 2xx status, followed
        // by a JSON code of 200.
        if (response != null && response.isSuccessful()) {
            try {
                String responseString = response.body().string();
                AppLogger.info(TAG, "request success : " + responseString);
                JSONObject json = new JSONObject(responseString);
                // A JSON code other than 200 returns false without adding items.
                if (json.getInt("code") != 200) {
                    return false;
                }
                // "value" holds the array as a JSON string, so it is parsed a second time. Each
                // element is then mapped to AppItemInfo by Gson and appended to the shared list.
                String value = json.getString("value");
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    AppItemInfo appItemInfo = new Gson().fromJson(array.get(i).toString(),
                        AppItemInfo.class);
                    mAppItemInfos.add(appItemInfo);
                }
                return true;
            } catch (Exception e) {
                AppLogger.error(TAG, "JSON Exception : " + e);
                return false;
            }
        } else {
            AppLogger.error(TAG, "request on net failed");
            // Closing the non-successful response releases its connection.
            if (response != null) {
                response.close();
            }
            return false;
        }
    }

    private void registerNetworkReceiver() {
        mReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        // The quit layout is visible in the grid, loading and failure states, so leaving asks for
        // confirmation. In the no-recommend state the activity finishes directly.
        if (mQuitButtonLayout.getVisibility() == View.VISIBLE) {
            confirmQuit();
        } else {
            onFinish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Ignores a click that isFastDoubleClick reports as too soon after the last one.
        if (isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnInstall:
                // Confirmation appears only when the store check fails and Wi-Fi is off. When the
                // check passes, installing proceeds even on mobile data.
                if (!isMStoreSupported() && !NetworkUtils.isWifiConnected(mContext)) {
                    confirmMobileInstall();
                } else {
                    installRecommendedApps();
                }
                break;
            case R.id.network_status_layout:
                // Retrying without a network would only fail again, so the tap is ignored.
                boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
                if (!isNetworkAvailable) {
                    return;
                }
                refreshState(false);
                if (mOsFrom == 1) {
                    loadAppInfoAsync();
                } else {
                    requestRecommendApps();
                }
                break;
            case R.id.quit_button_layout:
                confirmQuit();
                break;
            case R.id.quit_button:
                onFinish();
                break;
            default:
                break;
        }
    }

    /**
     * Check App tiles when clicking on the grid view.
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this will be a view provided by the adapter).
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @SuppressLint("StringFormatMatches")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes into mAppItemInfos, the same list the adapter displays.
        if (mAppItemInfos == null) {
            return;
        }
        AppItemInfo appItemInfo = mAppItemInfos.get(position);
        appItemInfo.setCheck(!appItemInfo.isCheck());
        mAdapter.notifyDataSetChanged();
        int checkCount = 0;
        for (AppItemInfo item : mAppItemInfos) {
            if (item.isCheck()) {
                checkCount++;
            }
        }
        // Install is disabled while nothing is checked. In mode 1 the label switches between the
        // plain text and the checked count, for example 3 when three tiles are checked.
        if (checkCount <= 0) {
            mInstallButton.setEnabled(false);
            if (mOsFrom == 1) {
                mInstallButton.setText(getString(R.string.migration_install_app));
            }
        } else {
            mInstallButton.setEnabled(true);
            if (mOsFrom == 1) {
                mInstallButton.setText(
                    getString(R.string.migration_install_app_num, checkCount));
            }
        }
    }

    /**
     * Returns true only when the version code reported for PACK_NAME is at least MIN_VERSION_CODE.
     */
    private boolean isMStoreSupported() {
        final String PACK_NAME = "com.meizu.mstore";
        final long MIN_VERSION_CODE = 6015000;

        long versionCode = PackageUtils.getVersionCode(getApplicationContext(), PACK_NAME);
        return versionCode >= MIN_VERSION_CODE;
    }

    private void installRecommendedApps() {
        // With no items there is nothing to hand off, so the activity also stays open.
        if (mAppItemInfos == null || mAppItemInfos.size() <= 0) {
            return;
        }
        boolean isWifiConnected = NetworkUtils.isWifiConnected(mContext);
        // The download-queue toast appears only on Wi-Fi, the case where no mobile-data prompt
        // preceded it.
        if (isWifiConnected) {
            Toast.makeText(mContext, getString(R.string.migration_added_to_download_queue),
                Toast.LENGTH_SHORT).show();
        }
        boolean isMStoreSupported = isMStoreSupported();
        // Mode 1 always uses broadcasts. Recommendation mode uses the SDK batch install only when
        // the store check passes.
        if (mOsFrom == 1 || !isMStoreSupported) {
            sendInstallBroadcasts();
        } else {
            List<SdkAppItem> appItemList = new ArrayList<SdkAppItem>();
            for (AppItemInfo appItemInfo : mAppItemInfos) {
                if (appItemInfo.isCheck()) {
                    AppLogger.info(TAG, "will install : " + appItemInfo.getName());
                    appItemList.add(appItemInfo.getSdkAppItem());
                }
            }
            // Uses the same label that requestRecommendApps passes to onRecommendAppExposure.
            mAppCenterSdk.batchInstallApps("switch_phone_recommend", appItemList);
            onFinish();
        }
    }

    private void sendInstallBroadcasts() {
        // One intent and one bundle are reused for every checked app.
        Intent requestIntent = new Intent("com.meizu.flyme.appcenter.intent.EXTERNAL_INSTALL");
        Bundle bundle = new Bundle();
        String source = getPackageName();
        bundle.putString("source", source);
        String sourceApkName = "com.meizu.media.reader";
        requestIntent.putExtra("source_apkname", sourceApkName);
        String sourceInfo = "/version_code/home_page/...";
        requestIntent.putExtra("source_info", sourceInfo);
        for (AppItemInfo appItemInfo : mAppItemInfos) {
            if (appItemInfo.isCheck()) {
                String packageName = appItemInfo.getPackageName();
                // package_name is overwritten for each app, and putExtras copies the updated
                // bundle onto the intent. Three checked apps therefore produce three broadcasts,
                // each carrying its own package name.
                bundle.putString("package_name", packageName);
                requestIntent.putExtras(bundle);
                sendBroadcast(requestIntent);
                AppLogger.info(TAG, "sendInstallBroadcast : " + packageName);
            }
        }
        // Finishes after the loop, even when no item was checked.
        onFinish();
    }

    private void confirmMobileInstall() {
        showConfirmDialog(getString(R.string.migration_mobile_network_dialog_tip),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The same listener serves both buttons, so checking which makes Cancel only
                    // dismiss the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        installRecommendedApps();
                    }
                }
            });
    }

    private void confirmQuit() {
        showConfirmDialog(getString(R.string.migration_quit_dialog_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onFinish();
                }
            }
        });
    }

    /**
     * Both buttons get the caller's listener, which must test for BUTTON_POSITIVE itself.
     */
    private void showConfirmDialog(String tipMessage, DialogInterface.OnClickListener okOnClickListener) {
        flyme.support.v7.app.AlertDialog alertDialog = new flyme.support.v7.app.AlertDialog(this);
        alertDialog.setTitle(tipMessage);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(android.R.string.ok),
            okOnClickListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel),
            okOnClickListener);
        alertDialog.show();
    }

    private void requestRecommendApps() {
        AppLogger.info(TAG, "requestRecommendApps : " + mIsGetRecommendApp);
        // Skips the request while one is outstanding or once items are already shown, so repeated
        // connectivity events do not refetch.
        if (mIsGetRecommendApp || mAppItemInfos.size() > 0) {
            return;
        }
        String REMOTE_IMEI = DeviceIdentity.getInstance(mContext).getImei();
        String remoteSerialNum = DeviceIdentity.getInstance(mContext).getSerialNumber();
        // An empty serial or the literal "unknown" is sent as null rather than passed on as is.
        if (TextUtils.isEmpty(remoteSerialNum) || remoteSerialNum.equals("unknown")) {
            remoteSerialNum = null;
        }
        AppLogger.info(TAG, "remoteIMEI : " + REMOTE_IMEI + ", sn : " + remoteSerialNum);
        // Set before the asynchronous call so the guard above holds until one of the callback
        // bodies clears it.
        mIsGetRecommendApp = true;
        int appItemSize = 50;
        mAppCenterSdk.getRecommendApps(mIsMeiZu, REMOTE_IMEI, remoteSerialNum, appItemSize,
            10000L, new AppCenterSdk.b() {
                @Override
                public void a(List<SdkAppItem> appItems) {
                    mIsGetRecommendApp = false;
                    mAppItemInfos.clear();
                    int itemCount = appItems.size();
                    AppLogger.info(TAG, "onSuccess -> appItems.size : " + appItems.size());
                    // Zero items shows the no-recommend panel, where only the quit button remains.
                    if (itemCount == 0) {
                        postStateViews(false, true);
                        return;
                    }
                    List<SdkAppItem> appItemList = new ArrayList<>();
                    for (SdkAppItem item : appItems) {
                        AppLogger.info(TAG, "SdkAppItem name : " + item.name);
                        // Up to 50 items are requested, but at most 16 are kept. Because the check
                        // comes before the add, 50 delivered items leave exactly the first 16.
                        if (mAppItemInfos.size() >= 16) {
                            break;
                        }
                        AppItemInfo appItemInfo = new AppItemInfo();
                        appItemInfo.setName(item.name);
                        appItemInfo.setSize(item.size);
                        appItemInfo.setIcon(item.icon);
                        appItemInfo.setSdkAppItem(item);
                        appItemList.add(item);
                        mAppItemInfos.add(appItemInfo);
                    }
                    if (mAppItemInfos.size() == 0) {
                        return;
                    }
                    postRefreshState(false);
                    // Exposure is reported for the same items that were added to the grid.
                    mAppCenterSdk.onRecommendAppExposure("switch_phone_recommend", appItemList);
                    // Icons load sequentially in whichever thread runs this body. refreshAdapterUi
                    // posts each refresh to the UI thread.
                    for (AppItemInfo appItemInfo : mAppItemInfos) {
                        appItemInfo.setBitmap(mImageLoader.loadBitmap(appItemInfo.getIcon()));
                        refreshAdapterUi();
                    }
                }

                @Override
                public void a(int errorCode, String errorMsg) {
                    AppLogger.info(TAG, "onError -> errorCode : " + errorCode + ", errorMsg : " + errorMsg);
                    // Clearing the flag lets a tap on the failure panel request again.
                    mIsGetRecommendApp = false;
                    postStateViews(true, false);
                }
            });
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(mReceiver);
        if (mAppItemInfos != null && mAppItemInfos.size() > 0) {
            // Recycles each loaded icon, then clears the list so the adapter no longer refers to
            // recycled bitmaps.
            for (AppItemInfo appItemInfo : mAppItemInfos) {
                Bitmap bitmap = appItemInfo.getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            mAppItemInfos.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onFinish() {
        // Guards against a call made before initData has set the field.
        if (mAppCenterSdk != null) {
            mAppCenterSdk.onDestory();
        }
        super.onFinish();
    }

    /**
     * Registered in onCreate for CONNECTIVITY_ACTION. Besides the retry tap, this is the only
     * place that starts loading.
     */
    class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLogger.info(TAG, "onReceive action : " + action);
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                return;
            }
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(mContext);
            // When the network is up, loading starts or restarts. Mode 1 reloads every time, with
            // loadPackageInfos clearing first, while recommendation mode skips the request if
            // items are already present.
            if (isNetworkAvailable) {
                refreshState(false);
                if (mOsFrom == 1) {
                    loadAppInfoAsync();
                } else {
                    requestRecommendApps();
                }
            } else if (mAppItemInfos != null && mAppItemInfos.size() > 0) {
                AppLogger.info(TAG, "Network is not Connected, clear mAppItemInfos");
                mAppItemInfos.clear();
                refreshState(false);
            }
        }
    }
}
