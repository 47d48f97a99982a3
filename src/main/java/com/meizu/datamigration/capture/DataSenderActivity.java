/*
 * Runs the sending phone's side of a migration. The user types a code of codeLength characters.
 * The code becomes a hotspot SSID and key, the phone joins that Wi-Fi network, and the screen
 * hands off to the send or re-send screen once the bound DataMigrationService reports status 0.
 * Connection steps pass through eventHandler on the main thread. Typing posts CMD_CONNECT_WIFI,
 * which builds wifiConfig and starts the CMD_WAIT_WIFI_ENABLE loop, and a 60-second
 * CMD_CONNECT_FAILED timeout returns the input to re-entry if nothing succeeds. The service is
 * bound in onCreate, reports through migrationListener and holds a weak reference to eventHandler.
 * Wi-Fi state is captured before binding, space, Wi-Fi and permissions are checked on first window
 * focus, and releaseMigrationService unbinds on back press or destroy.
 */
package com.meizu.datamigration.capture;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.share.service.DataMigrationService;
import com.meizu.datamigration.ui.ActionSendActivity;
import com.meizu.datamigration.ui.CodeBoxView;
import com.meizu.datamigration.ui.DelSupportEditText;
import com.meizu.datamigration.ui.DotAnimTextView;
import com.meizu.datamigration.ui.RetransSelectedActivity;
import com.meizu.datamigration.util.CodeBoxSpan;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.NetworkUtils;
import com.meizu.datamigration.util.PermissionUtil;
import com.meizu.datamigration.util.TypefaceHelper;
import com.meizu.datamigration.util.WifiApHelper;
import com.meizu.datamigration.util.WifiStateUtil;

import action.ActionManager;

import app.action.ui.MigrationBaseActivity;
import app.action.ui.MigrationDialog;
import app.action.ui.UiUtils;
import app.batch.ItemInfo2;
import app.migration.session.MigrationSession;
import app.migration.session.MigrationUsageStats;
import app.migration.session.SessionCallback;
import app.wlan.WlanHelper;
import app.wlan.WlanProtocol;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * All state lives in public fields shared by the anonymous handler, the service and network
 * callbacks, and the inner CodeTextWatcher.
 */
@Route(path = "/meizu/dataSender")
public final class DataSenderActivity extends MigrationBaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "DataSenderActivity";

    /**
     * What codes 0 to 6 trigger is decided in eventHandler.handleMessage; CB_NETWORK_STATE_EVENT
     * carries a Wi-Fi state Intent in msg.obj.
     */
    private static final int CMD_WAIT_WIFI_ENABLE = 0;
    private static final int CMD_CONNECT_FAILED = 2;
    private static final int CMD_CONNECT_WIFI = 3;
    private static final int CMD_SETUP_WIFI_ERROR = 4;
    private static final int CMD_SHOW_INPUT_METHOD = 5;
    private static final int CMD_SETUP_NOT_ENOUGH_SPACE = 6;
    private static final int CB_NETWORK_STATE_EVENT = 200;

    public MigrationSession migrationManager;
    /**
     * Filled by initWifiState; networkId is the id of the hotspot network being joined, a negative
     * value means none, and handleWifiConnectFailed sets -2 so the next pre-R connect adds the
     * network again.
     */
    public WifiStateUtil.WifiSaveState savedWifiState = null;

    /**
     * Set only by onBackPressed; once true, launchActionSend and launchRetransSelected do nothing
     * and releaseMigrationService stops the transfer with code 0x1E3.
     */
    public boolean transferAborted = false;

    public WifiApHelper wifiHelper;
    public Context appContext;
    /**
     * Rebuilt on each connect attempt from the typed code or the test codes; read by the wait loop
     * and passed to the service together with savedWifiState.
     */
    public WifiConfiguration wifiConfig;
    public WifiManager wifiManager;
    public InputMethodManager inputMethodManager;
    public ConnectivityManager connectivityManager;
    public DataMigrationService migrationService;
    public ServiceConnection serviceConnection;
    public MigrationUsageStats transferSession;
    public ObjectAnimator cursorAnimator;

    public TextView installTipView;
    public TextView hintView;
    public TextView qaView;
    public CodeBoxView codeBoxView;
    public DelSupportEditText codeEditText;
    public DotAnimTextView codeTipsView;
    public View cursorView;
    public TextView failTipsView;
    public Button failConfirmButton;

    public CodeTextWatcher codeWatcher = null;
    /**
     * Guards onWindowFocusChanged so requestPermissions runs on the first focus only.
     */
    public boolean focusHandled;
    /**
     * Set when a code is entered before the service is bound; onServiceConnected then starts the
     * client session.
     */
    public boolean pendingConnect = false;
    /**
     * Each of these two flags drops exactly one event in handleWifiStateIntent: skipWifiOffEvent
     * the first DISABLING event, ignoreNextWifiEvent the first event that gets past that check.
     */
    public boolean ignoreNextWifiEvent = true;
    public boolean skipWifiOffEvent = true;
    /**
     * Default that onCreate replaces with the migration_data_code_count resource; afterTextChanged
     * connects when the text reaches exactly this length.
     */
    public int codeLength = 4;
    /**
     * Lets onResume skip the resume that directly follows onCreate.
     */
    public boolean firstResume = true;
    /**
     * Set by the install-tip click and cleared in onStop; onResume reads it to move the code box.
     */
    public boolean returnedFromInstall = false;

    /**
     * Built with the no-argument constructor during field initialisation on the main thread, so
     * messages run on the main looper; requestPermissions posts here from an io thread, and the
     * service gets a weak reference to it.
     */
    public Handler eventHandler = new Handler() {
        // Both fields persist across messages; retryCount is reset only by CMD_CONNECT_FAILED, so
        // successive waits share one budget of 20 retries.
        public boolean wifiEnabled = false;
        public int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_WAIT_WIFI_ENABLE /* 0 */:
                    wifiEnabled = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;

                    MigrationLog.logErrorTagged(LOG_TAG,
                            "Wait for wifi to be enabled: " + wifiEnabled + ", mRetryCount : " + retryCount);
                    // While Wi-Fi is off, it is re-enabled and a copy is re-posted every 300 ms.
                    // Example: retryCount passes the test for 0 to 19, giving 20 re-posts, about 6
                    // seconds, before falling through.
                    if (!wifiEnabled && retryCount++ < 20) {
                        if (!wifiEnabled) {
                            wifiManager.setWifiEnabled(true);
                        }
                        // A copy is posted because the Looper recycles msg once handleMessage
                        // returns.
                        sendMessageDelayed(Message.obtain(msg), 300);
                        return;
                    }

                    // Q and later request the network from ConnectivityManager with
                    // networkCallback. Earlier versions use connectToConfig, which re-posts this
                    // check after 3 s, so the connect is re-issued until status 0 or the timeout
                    // removes the message.
                    if (wifiEnabled) {
                        if (DeviceUtil.isAndroidQOrLater()) {
                            WifiApHelper.getInstance(appContext);
                            WifiApHelper.requestWifiNetwork(connectivityManager,
                                    wifiConfig.SSID, wifiConfig.preSharedKey, networkCallback);
                        } else {
                            connectToConfig(wifiConfig);
                        }
                        // Only one 60-second failure timeout is kept pending, so repeated passes
                        // neither stack nor extend it.
                        if (!eventHandler.hasMessages(CMD_CONNECT_FAILED)) {
                            sendMessageDelayed(eventHandler.obtainMessage(CMD_CONNECT_FAILED), 60000L);
                        }

                        return;
                    } else {
                        MigrationLog.logDebugTagged(LOG_TAG,
                                "wifi enabled = " + wifiEnabled + ", retry = " + retryCount);
                        // Wi-Fi never came on within the retries, so the attempt fails at once
                        // instead of waiting for the timeout.
                        eventHandler.obtainMessage(CMD_CONNECT_FAILED).sendToTarget();
                    }
                    return;
                case CMD_SHOW_INPUT_METHOD: // 5
                    // No keyboard once the failure view is shown, since showFailureView hides the
                    // input.
                    if (failTipsView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    MigrationLog.logDebugTagged(LOG_TAG, "CMD_SHOW_INPUT_METHOD");
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    codeEditText.setFocusable(true);
                    codeEditText.requestFocus();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return;
                case CMD_CONNECT_FAILED: // 2
                    // Resets the retry budget before the attempt is torn down.
                    retryCount = 0;
                    handleWifiConnectFailed();
                    return;
                case CMD_CONNECT_WIFI: // 3
                    // msg.obj is the typed code posted by CodeTextWatcher.afterTextChanged.
                    String code = (String) msg.obj;
                    connectToWifiSsid(code);
                    return;
                case CB_NETWORK_STATE_EVENT: // 200
                    MigrationLog.logErrorTagged(LOG_TAG, "CB_NETWORK_STATE_EVENT");
                    // msg.obj must be an Intent; handleWifiStateIntent ignores any action other
                    // than WIFI_STATE_CHANGED_ACTION.
                    handleWifiStateIntent((Intent) msg.obj);
                    return;
                case CMD_SETUP_WIFI_ERROR: // 4
                    // Posted by requestPermissions when Wi-Fi was off and setWifiEnabled returned
                    // false; supported devices go to a permission guide and close this screen,
                    // other devices get a dialog.
                    if (!DeviceUtil.isSupportedDevice()) {
                        showNoWifiPermissionDialog();

                    } else {
                        Intent openGuideIntent = new Intent(DataSenderActivity.this, OpenPermissionActivity.class);
                        startActivity(openGuideIntent);
                        finish();
                    }

                    return;
                case CMD_SETUP_NOT_ENOUGH_SPACE: // 6
                    // Posted by requestPermissions when checkFreeSpace returns false.
                    showNotEnoughSpaceDialog();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Registered with the service in onServiceConnected and removed in releaseMigrationService.
     */
    public SessionCallback migrationListener = new SessionCallback() {
        @Override
        public void onItemUpdate(int errcode, ItemInfo2 itemInfo) {
            // Detaches eventHandler first; errcode 0 shows a toast and closes, errcode 1 opens the
            // confirm dialog, and other codes only detach.
            migrationService.clearClientHandlerRef();
            if (errcode == 0) {
                showOtherPhoneToast();
                finish();
            } else if (errcode == 1) {
                confirmItemSelectionDialog(itemInfo);
            }
        }

        @Override
        public void onStatusChange(int errorCode) {
            switch (errorCode) {
                case 0:
                    // Status 0 means connected: both timers are cancelled so neither the wait loop
                    // nor the 60-second failure can run after the hand-off.
                    eventHandler.removeMessages(CMD_CONNECT_FAILED);
                    eventHandler.removeMessages(CMD_WAIT_WIFI_ENABLE);
                    int status = WlanProtocol.getInstance(getApplicationContext()).getUpdateDecision();
                    MigrationLog.logDebugTagged(LOG_TAG, " status " + status);
                    // Decision 1 resumes the service session and decision 2 resets the session's
                    // connect status; in both cases no next screen is launched.
                    if (status == 1) {
                        stopMigrationService();
                        return;
                    } else if (status == 2) {
                        MigrationSession.getInstance(getApplicationContext()).setConnectStatus(0);
                        return;
                    }
                    // On R and later the network was joined through wifiHelper, so its id is read
                    // from the current connection and the service gets the updated state.
                    if (DeviceUtil.isAndroidROrLater()) {
                        MigrationLog.logDebugTagged(LOG_TAG, " android r, get network id from getConnectionInfo");
                        savedWifiState.networkId = wifiHelper.getConnectionNetworkId();
                        if (migrationService != null) {
                            migrationService.saveWifiState(savedWifiState, wifiConfig);
                        }
                    }
                    MigrationLog.logDebugTagged(LOG_TAG, " code = 0 retrans or start a new trans");
                    ActionManager amgr = ActionManager.getInstance(appContext);
                    // Resumable transfer state leads to the re-send selection screen; otherwise a
                    // new send starts with open mode 1.
                    if (amgr.isReady() && amgr.isContinueEnabled()) {
                        launchRetransSelected();
                    } else {
                        launchActionSend(1);
                    }
                    return;
                case 1:
                    return;
                case 2:
                    MigrationLog.logDebugTagged(LOG_TAG, " code " + errorCode + " reassociate ");
                    // Restarts the attempt: a fresh 60-second timeout replaces the old one, Wi-Fi
                    // is disconnected, and the wait loop runs again at once with the existing
                    // wifiConfig.
                    if (eventHandler.hasMessages(CMD_WAIT_WIFI_ENABLE)) {
                        eventHandler.removeMessages(CMD_WAIT_WIFI_ENABLE);
                    }
                    eventHandler.removeMessages(CMD_CONNECT_FAILED);
                    eventHandler.sendMessageDelayed(eventHandler.obtainMessage(CMD_CONNECT_FAILED), 60000L);
                    wifiManager.disconnect();
                    eventHandler.obtainMessage(CMD_WAIT_WIFI_ENABLE).sendToTarget();
                    return;
                case 4:
                    // Stops the transfer with the same code releaseMigrationService uses on user
                    // cancel, then shows the downgrade failure.
                    if (migrationService != null) {
                        migrationService.stopTransfer(0x1E3);//483
                    }
                    showFailure(R.string.action_base_socket_system_downgrade_sender);
                    return;
                default:
                    MigrationLog.logDebugTagged(LOG_TAG, " default code is " + errorCode);
            }
        }
    };

    /**
     * Used only on Q and later, where the hotspot is requested through ConnectivityManager; the
     * service is told Wi-Fi is ready only when the link passes WlanHelper.checkWlanAp.
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            if (network != null && WlanHelper.checkWlanAp(connectivityManager, linkProperties)) {
                MigrationLog.logDebugTagged(LOG_TAG, " mNetworkCallback linkProperties " + linkProperties);
                if (migrationService != null) {
                    migrationService.onWifiReady();
                }
            }
        }
    };

    /**
     * Hands off to the send screen with the given open mode, then closes this screen and any
     * install-tip screen; does nothing once the user has backed out.
     */
    public final void launchActionSend(int openMode) {
        if (transferAborted) {
            MigrationLog.logDebugTagged(LOG_TAG, "startActionSend is transfer abort");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, ActionSendActivity.class);
        intent.putExtra("key_openmode_activity", openMode);
        startActivity(intent);
        finish();
        AppInstallTipActivity.finishCurrent();
    }

    /**
     * Blinks the cursor with two animators whose end listeners start each other: a 260 ms fade-out
     * after a 400 ms delay, then a 100 ms fade-in after 400 ms. That makes a cycle of about 1160
     * ms. cursorAnimator is the handle that onTextChanged and onDestroy cancel.
     */
    public final void animateCursor() {
        cursorView.setVisibility(View.VISIBLE);
        cursorAnimator = ObjectAnimator.ofFloat(cursorView, "alpha", 1.0f, 0.0f);
        cursorAnimator.setDuration(260);
        cursorAnimator.setRepeatMode(ValueAnimator.RESTART);
        final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(cursorView, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(100);
        fadeIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (cursorAnimator != null) {
                    cursorAnimator.start();
                }
            }
        });
        cursorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (fadeIn != null) {
                    fadeIn.setStartDelay(400);
                    fadeIn.start();
                }
            }
        });
        cursorAnimator.setStartDelay(400);
        cursorAnimator.start();
    }

    /**
     * Binds with BIND_AUTO_CREATE; all work that needs the service happens in onServiceConnected,
     * which may run after the user has already typed a code.
     */
    public final void bindMigrationService() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                MigrationLog.logDebugTagged(LOG_TAG, "onServiceConnected");
                DataMigrationService.LocalBinder binder = (DataMigrationService.LocalBinder) service;
                migrationService = binder.getService();
                // The listener and handler reference are registered before the Wi-Fi receiver, so
                // status callbacks and events can reach this screen, and the Wi-Fi snapshot goes
                // last.
                migrationService.addListener(migrationListener);
                migrationService.setClientHandlerRef(new WeakReference<>(eventHandler));
                migrationService.registerWifiStateReceiver(0);
                // Notify the service of the wifi saves state.
                migrationService.saveWifiState(savedWifiState, wifiConfig);

                // Monkey and auto-test runs skip code entry and connect to the configured test
                // network straight away.
                if (ActivityManager.isUserAMonkey() || MigrationConstants.isAutoTestEnabled(DataSenderActivity.this)) {
                    connectToDefaultNetworkNow();
                }
                // A code typed before binding left pendingConnect set, so the session starts now;
                // connectToWifiSsid has already posted the wait loop.
                if (pendingConnect) {
                    migrationService.startClientSession();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // serviceConnection stays set so that releaseMigrationService still unbinds.
                migrationService = null;
            }
        };

        Intent bindIntent = new Intent(this, DataMigrationService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Compares the total available size from EnvironmentUtil2 with the long value -2147483648; a
     * false result makes requestPermissions post CMD_SETUP_NOT_ENOUGH_SPACE.
     */
    public final boolean checkFreeSpace() {
        return EnvironmentUtil2.getAllAvailableSize(appContext) > -2147483648L;
    }

    /**
     * Joins the network in config, and a null config returns at once. R and later connect directly
     * through wifiHelper. Earlier versions reuse savedWifiState.networkId when it is non-negative,
     * otherwise add and save the config, and give up while the id stays negative. When the service
     * is bound, the state goes to it and the Wi-Fi check is re-posted after 3 s.
     */
    public final void connectToConfig(WifiConfiguration config) {
        if (config == null) {
            MigrationLog.logErrorTagged(LOG_TAG, "config is null.");
            return;
        }

        if (DeviceUtil.isAndroidROrLater()) {
            MigrationLog.logDebugTagged(LOG_TAG, " > r, connect direct to config " + config);
            wifiHelper.connectDirect(config);
        } else {

            int networkId = savedWifiState.networkId;
            if (networkId < 0) {

                try {
                    // A RuntimeException is only logged and leaves networkId negative, so the
                    // check below returns.
                    networkId = wifiManager.addNetwork(config);
                } catch (RuntimeException runtimeException) {
                    MigrationLog.logDebugTagged(LOG_TAG, "add network runtime exception " + runtimeException.toString());
                }
                if (networkId < 0) {
                    MigrationLog.logErrorTagged(LOG_TAG, "We failed to add netowrk or find the saved network, return!!");
                    return;
                }
                // Stored so later passes of the wait loop reuse this id instead of adding the
                // network again.
                savedWifiState.networkId = networkId;

                wifiManager.saveConfiguration();
            }
            MigrationLog.logErrorTagged(LOG_TAG, "Connect to network: " + networkId);
            // Connect to the network
            if (!wifiHelper.isNetworkEnabled(networkId)) {
                wifiManager.enableNetwork(networkId, true);
            }
        }

        // Without the service there is no state hand-off and no 3-second re-check; the 60-second
        // timeout posted by the wait loop still applies.
        if (migrationService == null) {
            MigrationLog.logErrorTagged(LOG_TAG, "The service is null.");
            return;
        }

        migrationService.saveWifiState(savedWifiState, wifiConfig);

        // Check the wifi state again after a delay.
        eventHandler.sendMessageDelayed(eventHandler.obtainMessage(CMD_WAIT_WIFI_ENABLE), 3000);
    }

    /**
     * Test path called only from onServiceConnected, so migrationService is set here; it builds
     * wifiConfig from the test code and PIN instead of a typed code.
     */
    public final void connectToDefaultNetworkNow() {
        wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = quoteSsid(MigrationConstants.getMonkeyTestCode(this));
        wifiConfig.preSharedKey = quoteSsid(MigrationConstants.getMonkeyPinCode(this));
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        wifiManager.disconnect();

        eventHandler.obtainMessage(CMD_WAIT_WIFI_ENABLE).sendToTarget();
        MigrationLog.logDebug("connect to netowrk");
        showConnectingState();
        migrationService.startClientSession();
        transferSession.reportConnectWifi();
    }

    /**
     * Builds wifiConfig from the typed code: the SSID comes from NetworkUtils.buildSoftApSsid and
     * the key from NetworkUtils.hashToNumericId, both passed through quoteSsid. It then
     * disconnects, starts the wait loop and switches the UI to its connecting state.
     */
    public final void connectToWifiSsid(String code) {
        wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = quoteSsid(NetworkUtils.buildSoftApSsid(code));
        wifiConfig.preSharedKey = quoteSsid(NetworkUtils.hashToNumericId(code));
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        wifiManager.disconnect();
        eventHandler.obtainMessage(CMD_WAIT_WIFI_ENABLE).sendToTarget();
        MigrationLog.logDebugTagged(LOG_TAG, "connect to netowrk ssid = " + wifiConfig.SSID);
        showConnectingState();
        // If the service is not bound yet, the session start is deferred to onServiceConnected
        // through pendingConnect.
        if (migrationService != null) {
            migrationService.startClientSession();
            pendingConnect = false;
        } else {
            pendingConnect = true;
            MigrationLog.logWarnTagged(LOG_TAG, "The service is null.");
        }
        transferSession.reportConnectWifi();
    }

    /**
     * Same hand-off as launchActionSend but to the re-send selection screen, with no open-mode
     * extra.
     */
    public final void launchRetransSelected() {
        if (transferAborted) {
            MigrationLog.logDebugTagged(LOG_TAG, "startActionSend is transfer abort");
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, RetransSelectedActivity.class);
        startActivity(intent);
        finish();
        AppInstallTipActivity.finishCurrent();
    }

    /**
     * Example: if the first events are DISABLING and then ENABLED, skipWifiOffEvent drops the
     * first and ignoreNextWifiEvent drops the second. A later DISABLED shows the connection
     * failure unless the session's Wi-Fi state is 2.
     */
    public final void handleWifiStateIntent(Intent intent) {
        if (!WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }

        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        // Skip the first wifi disabling event.
        if (state == WifiManager.WIFI_STATE_DISABLING && skipWifiOffEvent) {
            skipWifiOffEvent = false;
            return;
        }
        if (ignoreNextWifiEvent) {
            ignoreNextWifiEvent = false;
            return;
        }

        if (state == WifiManager.WIFI_STATE_DISABLED) {
            if (migrationManager != null) {
                if (migrationManager.getWifiState() != 2) {
                    showFailure(R.string.qr_scanner_wifi_connection_failed);
                }
            }
        }
    }

    /**
     * Reached through CMD_CONNECT_FAILED, either from the 60-second timeout or from the exhausted
     * wait loop; it removes the network, cancels both timers and puts the input back into re-entry
     * mode.
     */
    public final void handleWifiConnectFailed() {
        // Only a non-negative id is removed. The call differs by version because R and later added the
        // network through wifiHelper.
        MigrationLog.logErrorTagged(LOG_TAG, "onWifiConnectFailed mNetWorkId" + savedWifiState.networkId);

        // Remove the saved network configuration.
        if (savedWifiState.networkId >= 0) {
            if (!DeviceUtil.isAndroidROrLater()) {
                wifiManager.removeNetwork(savedWifiState.networkId);
            } else {
                wifiHelper.removeNetwork(savedWifiState.networkId);
            }
        }
        // Keeping the id negative makes the next pre-R connectToConfig add the network from
        // scratch.
        savedWifiState.networkId = -2; // Invalidate the net work id.

        eventHandler.removeMessages(CMD_WAIT_WIFI_ENABLE);
        eventHandler.removeMessages(CMD_CONNECT_FAILED);

        resetCodeInput(true);
        transferSession.reportConnectFailed();
    }

    /**
     * Must run before resetCodeInput in onCreate, because the watcher it installs reacts to the
     * setText there by starting the cursor blink.
     */
    public final void initCodeEditor() {
        codeEditText.setBackground(null);
        TypefaceHelper.applyFontFromAsset(this, codeEditText, "fonts/SFDIN-Bold.otf");
        codeWatcher = new CodeTextWatcher(this, codeEditText);
        codeEditText.addTextChangedListener(codeWatcher);
    }

    /**
     * Takes the snapshot before any Wi-Fi change, so savedWifiState records the hotspot and mode
     * as they were.
     */
    public final void initWifiState() {
        savedWifiState = WifiStateUtil.captureWifiState(this);

        // If the SoftAp is on, turn off it now.
        WifiApHelper wifiApHelper = WifiApHelper.getInstance(this);
        if (savedWifiState.softApEnabled) {
            wifiApHelper.setSoftApEnabled(null, false);
        }

        // Switch back to the default wifi mode.
        int settingWifiMode = savedWifiState.wifiMode;
        if (settingWifiMode != WifiApHelper.DEFAULT_MODE) {
            wifiApHelper.setWifiMode(WifiApHelper.DEFAULT_MODE, true);
        }
    }

    /**
     * Reads the value saveLocationState stored in onCreate; a missing key defaults to 0, which
     * counts as off.
     */
    public final boolean isLocationOff() {
        SharedPreferences pref = getSharedPreferences("data_migration_preferences", Context.MODE_PRIVATE);
        int state = pref.getInt("key_location_state", 0);
        return state == 0;
    }

    /**
     * Null gives an empty string, and Q and later get the value unchanged. Otherwise a value
     * longer than one character is wrapped only when neither end is a quote: abc becomes "abc",
     * while a single character is returned as is.
     */
    public final String quoteSsid(String str) {
        if (str == null) {
            return "";
        } else if (DeviceUtil.isAndroidQOrLater()) {
            return str;
        }

        final int strLen = str.length();
        if (strLen > 1 && ((str.charAt(0) != '"') && (str.charAt(strLen - 1) != '"'))) {
            return "\"" + str + "\"";
        }
        return str;
    }

    /**
     * Called from both onBackPressed and onDestroy; nulling migrationService and serviceConnection
     * makes the second call skip the stop and the unbind. Timers are cancelled first so no queued
     * message runs against a released service.
     */
    public final void releaseMigrationService() {
        eventHandler.removeMessages(CMD_CONNECT_FAILED);
        eventHandler.removeMessages(CMD_WAIT_WIFI_ENABLE);

        if (migrationService != null) {
            // Only a back press sets transferAborted, so only then is the transfer stopped and
            // reported as a user cancel.
            if (transferAborted) {
                migrationService.stopTransfer(0x1E3);//483
                transferSession.reportUserCancel();
            }
            migrationService.clearClientHandlerRef();
            migrationService.removeListener(migrationListener);
            migrationService = null;
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        codeTipsView.setState(0);
    }

    /**
     * Runs its checks on an io thread and reports back only by posting to eventHandler or by
     * requesting permissions. The steps are exclusive, so low space stops the flow before Wi-Fi is
     * touched. Request code 1 is the one onRequestPermissionsResult checks for.
     */
    public final void requestPermissions() {
        Single.create(new SingleOnSubscribe<Object>() {

            @Override
            public void subscribe(SingleEmitter<Object> emitter) {
                // 0. Check available space.
                if (!checkFreeSpace()) {
                    eventHandler.sendEmptyMessage(CMD_SETUP_NOT_ENOUGH_SPACE);
                }
                // 1. Enable wifi if it's disabled.
                else if (!(savedWifiState.wifiEnabled || wifiManager.setWifiEnabled(true))) {
                    eventHandler.sendEmptyMessage(CMD_SETUP_WIFI_ERROR);
                }
                else {
                    // 2. Combine all the permissions.
                    PermissionUtil.initPermissions(getApplicationContext());
                    String[] permissions = {
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.READ_SMS
                    };

                    // 3. Request all the necessary permissions.
                    List<String> deniedPermissions =
                            PermissionUtil.getDeniedPermissions(appContext, permissions);
                    int deniedCount = deniedPermissions.size();
                    if (deniedCount > 0) {
                        String[] deniedStringArray = deniedPermissions.toArray(new String[deniedCount]);
                        ActivityCompat.requestPermissions(DataSenderActivity.this, deniedStringArray, 1);
                    } else {
                        // Nothing is left to ask for, so the keyboard is shown directly.
                        eventHandler.sendEmptyMessage(CMD_SHOW_INPUT_METHOD);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Calls resumeSession on the bound service and does nothing while unbound; used for update
     * decision 1.
     */
    public final void stopMigrationService() {
        if (migrationService != null) {
            migrationService.resumeSession();
        }
    }

    /**
     * Hides every code-entry view and shows only the failure text and its confirm button.
     */
    public final void showFailureView() {
        codeTipsView.setVisibility(View.GONE);
        installTipView.setVisibility(View.GONE);
        codeBoxView.setVisibility(View.GONE);
        cursorView.setVisibility(View.GONE);
        codeEditText.setVisibility(View.GONE);
        codeTipsView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        failTipsView.setVisibility(View.VISIBLE);
        failConfirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clears and re-enables the input; setText("") makes CodeTextWatcher start the cursor blink.
     * reenter picks the re-enter tips and colour used after a failed connect instead of the normal
     * ones.
     */
    public final void resetCodeInput(boolean reenter) {
        codeEditText.setEnabled(true);
        codeEditText.setText("");
        codeEditText.setAlpha(1.0f);
        codeBoxView.setAlpha(1.0f);
        codeTipsView.setState(0);
        if (reenter) {
            codeTipsView.setText(R.string.data_sender_code_reenter_tips);
            codeTipsView.setTextColor(DeviceUtil.getColor(this, R.color.data_sender_code_reenter_tips));
        } else {
            codeTipsView.setText(R.string.data_sender_code_tips);
            codeTipsView.setTextColor(DeviceUtil.getColor(this, R.color.data_sender_code_tips_normal));
        }
        codeEditText.setFocusable(true);
        codeEditText.setFocusableInTouchMode(true);
        codeEditText.requestFocus();
        inputMethodManager.showSoftInput(codeEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Stores the location state as it was before onCreate changes it; commit writes synchronously,
     * so the value is on disk before location is switched.
     */
    public final void saveLocationState() {
        SharedPreferences pref = getSharedPreferences("data_migration_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("key_location_state", DeviceUtil.getLocationState(this));
        edit.commit();
    }

    /**
     * Passes the item to the service for install; nothing happens while unbound.
     */
    public final void sendItemInfo(ItemInfo2 itemInfo) {
        if (migrationService != null) {
            MigrationLog.logDebugTagged(LOG_TAG, "itemInfo -->> " + itemInfo);
            migrationService.installApp(itemInfo);
        }
    }

    /**
     * Locks the input while connecting: code and boxes dim to 0.3, the tips go to state 1, the
     * keyboard hides and editing is disabled, so no second code can be typed until resetCodeInput.
     */
    public final void showConnectingState() {
        codeTipsView.setText(getString(R.string.data_sender_code_connecting));
        codeTipsView.setTextColor(DeviceUtil.getColor(this, R.color.data_sender_code_tips_connecting));
        codeTipsView.setState(1);
        codeTipsView.setAlpha(1.0f);
        codeEditText.setAlpha(0.3f);
        codeBoxView.setAlpha(0.3f);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        inputMethodManager.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
        codeEditText.setEnabled(false);
        hintView.setVisibility(View.GONE);
    }

    /**
     * Ignored while finishing. Both timers are cancelled so no retry or reset runs over the
     * failure view, and the confirm button closes this and any install-tip screen.
     */
    public final void showFailure(int failString) {
        if (isFinishing()) {
            // if activity has been finished, just ignore it
            return;
        }
        eventHandler.removeMessages(CMD_WAIT_WIFI_ENABLE);
        eventHandler.removeMessages(CMD_CONNECT_FAILED);

        showFailureView();
        failTipsView.setText(failString);
        failConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                AppInstallTipActivity.finishCurrent();
            }
        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        codeEditText.setFocusable(false);
        inputMethodManager.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
    }

    /**
     * Not cancelable, so a button is the only way out and both buttons close this screen; the
     * junk-clean button exists only on supported devices.
     */
    public final void showNotEnoughSpaceDialog() {
        final MigrationDialog dialog = new MigrationDialog(this);
        final DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        finish();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        launchJunkClean();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        dialog.setMessage(getString(R.string.migration_not_enough_space));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.migration_got_it), onclickListener);
        if (DeviceUtil.isSupportedDevice()) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.migration_junk_clean), onclickListener);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Both buttons finish this screen. On supported devices the item goes to the service for
     * install, with a notification and the update screen; otherwise the APK at itemInfo.path is
     * installed directly.
     */
    public final void confirmItemSelectionDialog(final ItemInfo2 itemInfo) {
        showUpdateDialog(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        if (DeviceUtil.isSupportedDevice()) {
                            showUpdateNotification();
                            sendItemInfo(itemInfo);
                            openUpdateActivity();
                        } else {
                            String path = itemInfo.path;
                            installApk(path);
                        }

                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Not cancelable; its single OK button dismisses it and closes this screen.
     */
    public void showNoWifiPermissionDialog() {
        final MigrationDialog dialog = new MigrationDialog(this);
        final DialogInterface.OnClickListener onclickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        dialog.setMessage(getString(R.string.operate_wifi_no_permission_msg));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(android.R.string.ok), onclickListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Opens the cleaner through an implicit action and content URI; the dialog handler finishes
     * this screen right after.
     */
    public final void launchJunkClean() {
        Intent intent = new Intent();
        intent.setAction("com.meizu.safe.junkclean");
        intent.setData(Uri.parse("content://com.meizu.safe.junkclean/source?event=datamigration"));
        startActivity(intent);
    }

    /**
     * transferAborted is set before releasing, so the service stops the transfer and any later
     * status 0 launches nothing.
     */
    @Override
    public void onBackPressed() {
        MigrationLog.logDebugTagged(LOG_TAG, "onBackPressed");
        transferAborted = true;
        releaseMigrationService();
        super.onBackPressed();
    }

    /**
     * The install tip sets returnedFromInstall before the rapid-click check; failTipsView is
     * registered too but matches neither id, so its clicks only log.
     */
    @Override
    public void onClick(View view) {
        MigrationLog.logDebugTagged(LOG_TAG, "onClick");
        int viewId = view.getId();
        if (viewId == R.id.tv_migration_send_install) {
            returnedFromInstall = true;
            if (isRapidClick()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, AppInstallTipActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.app_install_activity_slide_in_from_bottom,
                    R.anim.no_animation);
        } else if (viewId == R.id.tv_migration_send_qa) {
            Intent qaIntent = new Intent();
            qaIntent.setClass(this, ConnectInfoActivity.class);
            startActivity(qaIntent);
            transferSession.reportConnectInfoClicked();
        }
    }

    /**
     * Order matters: appContext, views and system services are set before initCodeEditor and
     * resetCodeInput use them, and initWifiState fills savedWifiState before the service is bound.
     * The session gets role 0 and an empty session id for the new run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MigrationSession.getInstance(this).setRole(0);
        MigrationLog.logDebugTagged(LOG_TAG, "onCreate");
        setContentView(R.layout.activity_migration_data_send);

        appContext = getApplicationContext();
        installTipView = (TextView) findViewById(R.id.tv_migration_send_install);
        hintView = (TextView) findViewById(R.id.tv_migration_send_hint);
        qaView = (TextView) findViewById(R.id.tv_migration_send_qa);
        failTipsView = (TextView) findViewById(R.id.tv_migration_send_fail_tips);
        codeBoxView = (CodeBoxView) findViewById(R.id.cbv_migration_send_code);
        codeEditText = (DelSupportEditText) findViewById(R.id.dset_migration_send_del_et);
        codeTipsView = (DotAnimTextView) findViewById(R.id.datv_migration_send_code_tips);
        cursorView = (View) findViewById(R.id.v_migration_send_cursor);
        failConfirmButton = (Button) findViewById(R.id.btn_migration_send_fail_confirm);

        // Devices with a notch get 60 px top and bottom padding on the install tip.
        if (UiUtils.hasNotch(this)) {
            installTipView.setPadding(installTipView.getPaddingLeft(), 60,
                    installTipView.getPaddingRight(), 60);
        }
        installTipView.setOnClickListener(this);
        qaView.setOnClickListener(this);
        failTipsView.setOnClickListener(this);

        codeLength = getResources().getInteger(R.integer.migration_data_code_count);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        wifiHelper = WifiApHelper.getInstance(this);
        inputMethodManager =
                (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        transferSession = MigrationUsageStats.getInstance(appContext);
        migrationManager = MigrationSession.getInstance(appContext);
        migrationManager.setSessionId("");
        focusHandled = false;
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        initActionBar();
        initCodeEditor();
        resetCodeInput(false);
        initWifiState();
        bindMigrationService();// 绑定服务,在服务中注册

        // On supported devices location is switched to state 2 when it was 0, after the prior
        // state has been saved for onDestroy.
        if (DeviceUtil.isSupportedDevice()) {
            saveLocationState();
            if (DeviceUtil.getLocationState(this) == 0) {
                DeviceUtil.setLocationState(this, 2);
            }
        }
    }

    /**
     * Releases the service (a no-op after a back press already did it), turns location off again
     * only if it was off at start, and cancels the cursor blink.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MigrationLog.logDebugTagged(LOG_TAG, "onDestroy");

        releaseMigrationService();

        // Turn the location back off if it was off before.
        if (DeviceUtil.getLocationState(this) != 0
                && isLocationOff() && DeviceUtil.isSupportedDevice()) {
            DeviceUtil.setLocationState(this, 0);
        }

        if (cursorAnimator != null) {
            cursorAnimator.cancel();
            cursorAnimator = null;
        }
    }

    /**
     * Every menu item, including the action bar's Up button, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MigrationLog.logDebugTagged(LOG_TAG, "onOptionsItemSelected");
        onBackPressed();
        return true;
    }

    /**
     * Shows the keyboard 200 ms later whatever the grant results are, so denied permissions do not
     * block code entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MigrationLog.logDebugTagged(LOG_TAG, "onRequestPermissionsResult -> requestCode : " + requestCode);
        if (requestCode == 1) {
            // Post the message to ensure the focused input method is shown.
            eventHandler.sendEmptyMessageDelayed(CMD_SHOW_INPUT_METHOD, 200);
        }
    }

    /**
     * Re-applies the box span to the restored text.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        codeWatcher.applySpan();
        MigrationLog.logInfoTagged(LOG_TAG, "The activity has been restarted.");
    }

    /**
     * The first resume after onCreate is skipped; later resumes may move the code box.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            return;
        }
        // After returning from the install tips with a code entered, move the code box up.
        if (codeEditText.getText().toString().length() > 0 && returnedFromInstall) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) codeEditText.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.migration_sender_code_box_margin_top);
            codeEditText.setLayoutParams(params);
        }
    }

    /**
     * Clears the flag set by the install-tip click, so onResume moves the box only if this screen
     * was not stopped in between.
     */
    @Override
    public void onStop() {
        super.onStop();
        returnedFromInstall = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        MigrationLog.logDebugTagged(LOG_TAG, "onWindowFocusChanged : " + hasFocus);
        // Triggers requestPermissions on the first window focus only.
        if (hasFocus && !focusHandled) {
            // Handle this only once.
            focusHandled = true;
            requestPermissions();
        }
    }

    /**
     * Draws the code as boxes by keeping one CodeBoxSpan over the whole text and handles delete
     * through DelSupportEditText. It also toggles the cursor blink and tip opacity, and starts a
     * connect once codeLength characters are typed.
     */
    public class CodeTextWatcher implements TextWatcher {
        public CodeBoxSpan codeSpan;
        public DelSupportEditText codeEditText;

        public CodeTextWatcher(Context context, DelSupportEditText et) {
            codeEditText = et;
            codeEditText.setDelKeyEventListener(delKeyListener);

            CodeBoxSpan.CodeBoxSpanBuilder builder = new CodeBoxSpan.CodeBoxSpanBuilder();
            // Box geometry: charCount comes from the same resource as codeLength, the character
            // width is one "0" glyph in the outer edit text's paint, and the total width is a
            // dimension.
            builder.charCount = context.getResources().getInteger(R.integer.migration_data_code_count);
            builder.charWidth = DataSenderActivity.this.codeEditText.getPaint().measureText("0");
            builder.totalWidth = context.getResources().getDimensionPixelOffset(R.dimen.migration_sender_code_box_width);
            codeSpan = new CodeBoxSpan(builder);
        }

        /**
         * Deletes the last character, wherever the selection is, then spans the full text again.
         * Example: 123 becomes 12 with the span over 0 to 2.
         */
        public DelSupportEditText.DelKeyEventListener delKeyListener = new DelSupportEditText.DelKeyEventListener() {
            @Override
            public void onDelKeyPressed() {
                if (DataSenderActivity.this.codeEditText.getText().toString().length() > 0) {
                    Editable text = codeEditText.getText();
                    int selectionPos = text.length();
                    if (selectionPos > 0) {
                        text = text.delete(selectionPos - 1, selectionPos);
                    }
                    text.setSpan(codeSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        };

        @Override
        public void afterTextChanged(Editable text) {
            // Connects 200 ms after the text reaches exactly codeLength characters, and test mode
            // skips this. Example: with a length of 4, typing the fourth character posts
            // CMD_CONNECT_WIFI with the code.
            if (text.length() == codeLength && !MigrationConstants.isTestMode(DataSenderActivity.this)) {
                eventHandler.sendMessageDelayed(eventHandler.obtainMessage(CMD_CONNECT_WIFI,
                        text.toString()), 200);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Re-applying the span before every change keeps it over the whole current text.
            applySpan();
        }

        public void applySpan() {
            Editable text = codeEditText.getText();
            text.setSpan(codeSpan, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text starts the blinking cursor with full-opacity tips; any text hides the
            // cursor and fades the tips to 0.35.
            if (s.length() == 0) {
                animateCursor();
                codeTipsView.setAlpha(1.0f);
            } else {
                if (cursorAnimator != null) {
                    cursorAnimator.cancel();
                }
                cursorView.setVisibility(View.GONE);
                codeTipsView.setAlpha(0.35f);
            }
        }
    }
}
