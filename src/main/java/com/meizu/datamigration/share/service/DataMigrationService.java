package com.meizu.datamigration.share.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationConstants;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.PermissionUtil;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.WifiApHelper;
import com.meizu.datamigration.util.WifiStateUtil;

import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.ItemInfo2;

import action.ActionBase;
import action.ActionManager;

import app.migration.DbDataSource;
import app.migration.ReceiverAction;
import app.migration.ReceiverConnection;
import app.migration.session.BaseSessionHandler;
import app.migration.session.ClientHandler;
import app.migration.session.MigrationSession;
import app.migration.session.MigrationUsageStats;
import app.migration.session.ServerHandler;
import app.migration.session.SessionCallback;
import app.wlan.ActionRecord;
import app.wlan.CountryCodeObserver;
import app.wlan.WlanHelper;
import app.wlan.WlanProtocol;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class DataMigrationService extends Service {

    private static final String TAG = "DMService";
    private static final String[] messageNames = {
            "MSG_BACKUP",                               // 0
            "MSG_BACKUP_SINGLE_FILE",                   // 1
            "MSG_BACKUP_DIR_COMPLETE",                   // 2
            "MSG_SHARE",                                // 3
            "MSG_PEER_SOCKET_CONNECTED",                  // 4
            "MSG_SOCKET_DATA_TIMEOUT",                  // 5
            "MSG_ITEM_ADD",                             // 6
            "MSG_ITEM_START",                           // 7
            "MSG_ITEM_COMPLETE",                        // 8
            "MSG_BATCH_ADDED",                          // 9
            "MSG_BATCH_STARTED",                        // 10
            "MSG_BATCH_COMPLETE",                       // 11
            "MSG_SESSION_STARTED",                      // 12
            "MSG_SESSION_COMPLETED",                    // 13
            "MSG_START_DATA_MIGRATION",                 // 14
            "MSG_ON_BACKUP_DATA_READY",                 // 15
            "MSG_ACTION_ADD",                           // 16
            "MSG_SHARE_COMPLETE",                       // 17
            "MSG_SHARE_START",                          // 18
            "MSG_ACTION_COMPLETE",                      // 19
            "MSG_MIGRATION_COMPLETE",                   // 20
            "MSG_ALL_SESSIONS_SHARE_FINISH",            // 21
            "MSG_BACKUP_DATA_COMPLETE",                 // 22
            "MSG_ACTION_INFO_UPDATE",                   // 23
            "MSG_ACTION_DELETE",                        // 24
            "MSG_WIFI_5G_TIMEOUT",                      // 25
            "MSG_ACTION_ADD_SHARES",                    //26
            "MSG_AVAILABLE_SIZE_CHANGED",                //27
            "MSG_SEND_UPDATE_APP",                       //28
            "MSG_CHANGE_DEFAULT_SMS",                    //29
            "MSG_RECEIVER_SAFE_BOX_OPEND",               //30
            "MSG_UPDATE_ACTION_INSERT_DB_STATUS",        //31
            "MSG_UPDATE_RETRANS_MODE_ACTION_INFO",       //32
            "MSG_NOTIFY_CUSTOM_MSG",                     //33
    };

    private BatchManager socketManager = null;
    private ActionManager dataManager = null;
    private MigrationSession sessionSettings = null;
    private WlanProtocol networkHelper = null;

    private final Object stateLock = new Object();
    private BaseSessionHandler session;
    private boolean migrationStarted;
    private boolean wifiReady;
    private boolean shareRunning = false;
    private boolean migrationCompleteSent = false;
    private boolean peerConnected;
    private HandlerThread sessionThread;
    private WeakReference<Handler> clientHandlerRef;
    private ServiceHandler handler;
    private Context context;
    private List<SessionCallback> listeners;
    private ConnectivityManager connectivityManager = null;
    private WifiManager wifiManager = null;
    private WifiStateUtil.WifiSaveState wifiSaveState;
    private MigrationUsageStats transferListener;
    private WifiConfiguration targetWifiConfig;
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    private final Object wakeLockGuard = new Object();
    private WifiStateReceiver wifiStateReceiver;

    private void initClientSession(io.reactivex.ObservableEmitter emitter) throws Exception {
        dataManager.prepareDirectories();
        emitter.onNext(1);
    }


    private void onClientReady(Object o) throws Exception {
        dataManager.resetToDefault();
    }

    private void initServerSession(io.reactivex.ObservableEmitter emitter) throws Exception {
        dataManager.prepareDirectories();
    }

    public class ServiceHandler extends Handler {
        private WeakReference<DataMigrationService> serviceRef;

        public ServiceHandler(WeakReference<DataMigrationService> service) {
            super(Looper.getMainLooper());
            serviceRef = service;
        }

        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            DataMigrationService service = serviceRef.get();
            if (service == null) {
                MigrationLog.logDebugTagged(TAG, "DataMigrationService may be destroyed already!");
                return;
            }
            MigrationLog.logDebugTagged(TAG, "Receive message: " + messageNames[msg.what] + ", SessionHandler : " + session);

            switch (msg.what) {
                case 17: {
                    MigrationLog.logDebugTagged(TAG, "DMRCrash MSG_SHARE_COMPLETE " + msg.arg1);
                    boolean ignoresopen = true;
                    if (!ItemInfo2.isSharedType(msg.arg1) && session instanceof ServerHandler) {
                        ignoresopen = !dataManager.isReceiverOpenSoftBox();
                    }
                    if (ignoresopen) {
                        restoreWlanState();
                    }

                    dataManager.recordTimer(false);
                    dataManager.setAllActionStatus(msg.arg1);
                    dataManager.resumeForType(msg.arg1);
                    dataManager.updateStatus();
                    dataManager.setReason(msg.arg1);
                    if (MigrationSession.getInstance(context).getRole() == 1 && msg.arg1 == 200) {
                        MigrationLog.logDebugTagged(TAG, " migration success and is server, wait for recover");
                    } else {
                        MigrationLog.logDebugTagged(TAG, " MSG_SHARE_COMPLETE deleteFilesAsync now");
                        dataManager.deleteFilesAsync();
                    }

                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onCountChange(msg.arg1);
                    }
                    shareRunning = false;
                    notifyMigrationCompleteIfNeeded();
                    break;
                }
                case 21: {
                    if (session != null) {
                        session.stopTransfer(msg.arg1, false);
                    }
                    break;
                }
                case 25: {
                    sessionSettings.setWifiState(3);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onStatusChange(3);
                    }
                    break;
                }
                case 8: {
                    final ItemInfo2 itemInfo = (ItemInfo2) msg.obj;
                    MigrationLog.logDebugTagged(TAG, "DMRCrash MSG_ITEM_COMPLETE itemInfo " + itemInfo);
                    int transferRole = sessionSettings.getConnectStatus();
                    if (transferRole == 1) {
                        showUpdateAppTip(transferRole, itemInfo);
                    } else if (transferRole == 0) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onItemUpdate(transferRole, itemInfo);
                        }
                    } else {
                        if (MigrationSession.getInstance(context).getRole() == 1
                                && FileUtils2.isSupportedMediaType(itemInfo.itemType)) {
                            FileTime fileTime = FileTime.fromMillis(itemInfo.modifiedTime);
                            Path path = FileSystems.getDefault().getPath(Uri.parse(itemInfo.uri).getPath());
                            if (fileTime != null && path != null) {
                                try {
                                    if (Files.exists(path, LinkOption.NOFOLLOW_LINKS) && Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS)) {
                                        Files.setLastModifiedTime(path, fileTime);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (session != null) {
                            session.onItemComplete(itemInfo);
                        }
                    }
                    break;
                }
                case 15: {
                    MigrationLog.logDebugTagged(TAG, "DMRCrash MSG_ON_BACKUP_DATA_READY " + msg.arg1);
                    dataManager.updateTotalLength();
                    if (migrationStarted) {
                        if (dataManager.getStartMode() == 1) {
                            MigrationLog.logDebugTagged(TAG, "Backup data ready. type = " + msg.arg1);
                            dataManager.resumeAction(msg.arg1);
                        } else if (dataManager.hasContinueAction(msg.arg1)) {
                            MigrationLog.logDebugTagged(TAG, "Backup data ready. type = " + msg.arg1);
                            dataManager.resumeAction(msg.arg1);
                        }
                    } else {
                        MigrationLog.logDebugTagged(TAG, "Migration is not started, ignore data ready event, type = "
                                + msg.arg1);
                    }
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onBackupDataReady(msg.arg1);
                    }

                    break;
                }
                case 14: {
                    int provide = msg.arg1;
                    migrationStarted = true;
                    MigrationLog.logDebugTagged(TAG, "start send data");
                    dataManager.sendData();
                    if (session != null) {
                        if (provide == 2) {
                            session.onRefresh();
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        session.startTransfer();
                    }
                    dataManager.cleanUnselectedActions();
                    break;
                }
                case 11: {
                    final BatchInfo batchInfo = (BatchInfo) msg.obj;

                    MigrationLog.logDebugTagged(TAG, "DMRCrash MSG_BATCH_COMPLETE batchInfo " + batchInfo);
                    if (session != null) {
                        session.sendOutgoingItem(batchInfo);
                    }
                    markSettingComplete(batchInfo);
                    socketManager.removeBatch(batchInfo);
                    dataManager.removeBatch(batchInfo);
                    break;
                }
                case 4: {
                    int transferRole = msg.arg1;
                    MigrationLog.logErrorTagged(TAG, "MSG_PEER_SOCKET_CONNECTED code: " + transferRole);
                    sessionSettings.setWifiState(transferRole);
                    removeMessages(25);
                    if (transferRole == 2) {
                        wifiReady = false;
                    }
                    if (transferRole == 0) {
                        peerConnected = true;
                        if (session != null) {
                            session.onSocketConnected();
                        }
                        dataManager.prepareActions();
                    }
                    for (int i = 0, len = listeners.size(); i < len; i++) {
                        listeners.get(i).onStatusChange(transferRole);
                    }
                    break;
                }
                case 22: {
                    MigrationLog.logDebugTagged(TAG, "Backup date complete. type = "
                            + msg.arg1);
                    if (session != null) {
                        session.setDisplayMode(msg.arg1);
                    }
                    break;
                }
                case 19: {
                    ActionBase actionBase = (ActionBase) msg.obj;
                    if (sessionSettings.getRole() == 1 && dataManager.hasSystemSettingsBatch(actionBase)) {
                        restoreWlanState();
                    }
                    if (actionBase.getStatus() == 3) {
                        actionBase.setStatus(actionBase.getRealStatus());
                    }
                    dataManager.updateStatus();
                    MigrationLog.logDebugTagged(TAG, "Action complete, name = " + actionBase);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onActionComplete(actionBase);
                    }

                    reportActionStatus(actionBase);
                    notifyMigrationCompleteIfNeeded();
                    break;
                }

                case 20: {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onResumeCallback();
                    }
                    dataManager.resetAllActions();
                    if (session != null) {
                        session.setService(null);
                    }
                    dataManager.setStartMode(1);
                    int reason = dataManager.getReason();
                    int role = MigrationSession.getInstance(context).getRole();
                    if (200 == reason && role == 1) {
                        MigrationLog.logDebugTagged(TAG, " MSG_MIGRATION_COMPLETE " + reason + " ready to clear database connection");
                        ReceiverConnection receiverConnection = new ReceiverConnection();
                        receiverConnection.connectTime = MigrationSession.getInstance(serviceRef.get()).getTimeout();
                        receiverConnection.senderImei = MigrationSession.getInstance(serviceRef.get()).getRemoteImei();
                        DbDataSource.getInstance(serviceRef.get()).saveCloudInfoInBackground(receiverConnection);
                    }
                    if (session != null && session instanceof ServerHandler && wifiSaveState != null) {
                        restoreWlanState();
                    }
                    stopServiceIfIdle();
                    break;
                }
                case 12: {
                    ActionBase action = (ActionBase) msg.obj;
                    action.setStatus(2);
                    MigrationLog.logDebugTagged(TAG, " MSG_SESSION_STARTED actoin type " + action.getName() + " " + action.getActionType());
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onActionCancelled(action);
                    }
                    break;
                }
                case 13: {
                    final ActionBase action = (ActionBase) msg.obj;
                    if (session != null) {
                        session.onActionUpdate(action);
                    }
                    int status = action.getRealStatus();
                    if (status == 4 || status == 5) {
                        action.setStatus(4);
                    } else {
                        action.setStatus(3);
                    }
                    MigrationLog.logDebugTagged(TAG, "Session complete name = " + action.getName() + ", status = " + action.getStatus());
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onActionFailed(action);
                    }
                    break;
                }

                case 23:
                    MigrationLog.logDebugTagged(TAG, "DMRCrash MSG_ACTION_INFO_UPDATE " + msg.arg1 + " arg2 " + msg.arg2);
                    boolean isApp = msg.arg2 == 1;
                    if (isApp) {
                        dataManager.updateTotalLength();
                    }
                    if (msg.arg2 == 2 && session != null) {
                        session.onItemSelected(msg.arg1);
                    }
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onStopped(msg.arg1, isApp);
                    }
                    break;
                case 16: {
                    dataManager.updateTotalLength();
                    ActionBase action = (ActionBase) msg.obj;
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onActionAdd(action);
                    }
                    break;
                }

                case 18: {
                    MigrationLog.logDebugTagged(TAG, "DMRCrash MSG_SHARE_START ");
                    shareRunning = true;
                    dataManager.setStatus(2);
                    if (session != null) {
                        session.setService(service);
                        session.requestNotificationUpdate();
                    }

                    dataManager.recordTimer(true);
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onFinish();
                    }
                    break;
                }
                case 27: {
                    if (msg.arg1 != 1) {
                        dataManager.setSizeLimit((Long) msg.obj);
                    }


                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onPauseCallback();
                    }
                    break;
                }
                case 26: {
                    if (session != null && msg.arg1 == 1) {
                        final ArrayList<BatchManager.TransferElement> elems = (ArrayList<BatchManager.TransferElement>) msg.obj;
                        session.sendDataList(elems);
                    } else if (session != null) {
                        session.sendDataItem((BatchManager.TransferElement) msg.obj);
                    }
                    break;
                }
                case 28: {
                    sendDataMigrationApp();
                    break;
                }
                case 29:
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onDefaultSmsChanged(msg.arg1);
                    }
                    break;
                case 30: {
                    if (msg.obj != null) {
                        dataManager.setReceiverOpenSoftBox((Boolean) msg.obj);
                    }
                    break;
                }
                case 31: {
                    if (dataManager != null) {
                        dataManager.updateInsertStatus();
                        if (dataManager.isAllActionsInserted()) {
                            for (SessionCallback listener : listeners) {
                                listener.onStart();
                            }
                        }
                    }
                    break;
                }
                case 32: {
                    ActionRecord actionRecord = null;
                    actionRecord = dataManager.buildActionInfo(msg.arg1);
                    MigrationLog.logDebugTagged(TAG, " MSG_UPDATE_RETRANS_MODE_ACTION_INFO " + actionRecord);
                    if (actionRecord != null && session != null) {
                        session.sendMessage(session.obtainMessage(14, actionRecord));
                    }
                    break;
                }
                case 33: {
                    if (session != null && msg.obj != null) {
                        session.updateProgress((Integer) msg.obj);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void reportActionStatus(ActionBase actionBase) {
        if (actionBase != null && MigrationSession.getInstance(this.context).getRole() == 1
                && (actionBase.getStatus() == 4 || actionBase.getStatus() == 5)
                && actionBase.getActionType() != 769
                && ActionManager.isSupportedType(actionBase.getActionType())) {
            final ReceiverAction receiverAction = new ReceiverAction();
            final String senderImei = MigrationSession.getInstance(this.context).getRemoteImei();
            receiverAction.senderImei = senderImei;
            receiverAction.actionType = actionBase.getActionType();
            receiverAction.status = actionBase.getStatus();
            DbDataSource.getInstance(this.context).addReceiverActionInBackground(receiverAction);
        }
    }

    private void markSettingComplete(BatchInfo batchInfo) {

        int actionType = ItemInfo2.convertItemType(batchInfo.itemType);

        if (actionType == 265) {
            MigrationLog.logDebugTagged(TAG, "markSettingActionComplete " + batchInfo);
            if (MigrationSession.getInstance(this.context).getRole() == 1 &&
                    (batchInfo.status == 2 || batchInfo.status == 3)) {
                final ReceiverAction receiverAction = new ReceiverAction();
                final String senderImei = MigrationSession.getInstance(this.context).getRemoteImei();
                receiverAction.senderImei = senderImei;
                receiverAction.actionType = actionType;
                receiverAction.status = batchInfo.status == 2 ? 4 : 5;
                DbDataSource.getInstance(this.context).addReceiverActionInBackground(receiverAction);
            }
        }
    }

    public class LocalBinder extends Binder {
        public DataMigrationService getService() {
            return DataMigrationService.this;
        }
    }

    public void notifyMigrationCompleteIfNeeded() {
        int counts = this.dataManager.countUncompleteActions();
        MigrationLog.logDebugTagged(TAG, " notifyMigrationCompleteIfNeeded " + counts + " mShareRunning " + shareRunning + " mMigrationCompleteMsgSent " + migrationCompleteSent);
        if (counts == 0 && !shareRunning && !migrationCompleteSent) {
            handler.obtainMessage(20).sendToTarget();
            migrationCompleteSent = true;
        }

    }

    private void showUpdateAppTip(int role, ItemInfo2 itemInfo) {
        MigrationLog.logDebugTagged(TAG, "onShowUpdateAppTip transferRole : " + role + ", mItemType : " + itemInfo.itemType);
        ActionBase appAction = this.dataManager.findActionByCode(itemInfo.itemType);
        if (appAction != null && appAction instanceof AppAction) {
            String path = itemInfo.fileName;
            MigrationLog.logDebugTagged(TAG, "apkFileName : " + path);
            if (!TextUtils.isEmpty(path) && path.contains(this.getPackageName()) && path.endsWith(".apk")) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onItemUpdate(role, itemInfo);
                }
            }
        }
    }


    public void onWifiReady() {
        if (session == null) {
            MigrationLog.logDebugTagged(TAG, "Session handler is null.");
            return;
        }
        synchronized (stateLock) {
            if (wifiReady) {
                MigrationLog.logDebugTagged(TAG, "The wifi has been ready.");
            } else {
                session.onTransferStart();
                wifiReady = true;
                handler.removeMessages(25);
            }
        }
    }

    public void addListener(SessionCallback listener) {
        listeners.add(listener);
    }

    public void registerWifiStateReceiver(int type) {
        unregisterWifiStateReceiverSafe();

        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter intentFilter = new IntentFilter();

        if (type == 0) {
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        } else {
            intentFilter.addAction(WifiApHelper.ACTION_AP_STATE_CHANGED);
        }

        ReceiverUtil.registerReceiver(context, wifiStateReceiver, intentFilter);
    }

    public class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Handler clientHandler = null;
            if (clientHandlerRef != null) {
                clientHandler = clientHandlerRef.get();
            }
            if (clientHandler != null) {
                clientHandler.obtainMessage(200, intent).sendToTarget();
            }

            String action = intent.getAction();
            boolean disconnected = false;
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo nwInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                MigrationLog.logDebugTagged(TAG, "onReceive CONNECTIVITY_ACTION, networkInfo = " + nwInfo);
                if (nwInfo != null) {
                    int type = nwInfo.getType();
                    NetworkInfo.State state = nwInfo.getState();
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        if (wifiSaveState != null && nwInfo.isConnected()) {
                            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            MigrationLog.logDebugTagged(TAG, "WifiInfo: " + connectionInfo);
                            if (wifiSaveState == null || connectionInfo == null) {
                                MigrationLog.logDebugTagged(TAG, " mWifiState " + wifiSaveState);
                            } else {
                                String connectSsid = "";
                                if (connectionInfo.getNetworkId() > 0) {

                                    if (DeviceUtil.isAndroidQOrLater()) {
                                        connectSsid = connectionInfo.getSSID();
                                    } else {
                                        if (!TextUtils.isEmpty(nwInfo.getExtraInfo())) {
                                            connectSsid = nwInfo.getExtraInfo();
                                        }
                                    }
                                    MigrationLog.logDebugTagged(TAG, " ssid " + connectSsid + " networkId " + connectionInfo.getNetworkId() + " mWifiConfiguration " + targetWifiConfig);
                                    if (targetWifiConfig != null && !TextUtils.isEmpty(targetWifiConfig.SSID) && connectSsid != null && !TextUtils.isEmpty(connectSsid)) {
                                        if (connectSsid.replace('"', '\u0000').equals(targetWifiConfig.SSID.replace('"', '\u0000'))) {
                                            MigrationLog.logDebugTagged(TAG, "ssid equal,so  connected.");
                                            onWifiReady();
                                        }
                                    }
                                } else {
                                    if (DeviceUtil.isAndroidQOrLater()) {
                                        connectSsid = connectionInfo.getSSID();

                                    } else {
                                        if (!TextUtils.isEmpty(nwInfo.getExtraInfo())) {
                                            connectSsid = nwInfo.getExtraInfo();
                                        }
                                    }

                                    MigrationLog.logDebugTagged(TAG, " ssid " + connectSsid);

                                    if (targetWifiConfig != null && !TextUtils.isEmpty(targetWifiConfig.SSID)) {
                                        if (TextUtils.isEmpty(connectSsid) || connectSsid.contains("unknown")) {
                                            // SSID not readable: treat a 192.168.x gateway as the target network
                                            String apipAddress = WlanHelper.getRouteIp(DataMigrationService.this.context);
                                            MigrationLog.logDebugTagged(TAG, " apIp " + apipAddress);
                                            if (!TextUtils.isEmpty(apipAddress) && apipAddress.startsWith("192.168")) {
                                                onWifiReady();
                                            }
                                        } else {
                                            if (connectSsid.replace('"', '\u0000').equals(targetWifiConfig.SSID.replace('"', '\u0000'))) {
                                                MigrationLog.logDebugTagged(TAG, "ssid equal,so  connected.");
                                                onWifiReady();
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (peerConnected && state == NetworkInfo.State.DISCONNECTED) {
                            disconnected = true;
                        }
                    }
                }
            } else if (WifiApHelper.ACTION_AP_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(WifiApHelper.EXTRA_AP_STATE, -1);
                MigrationLog.logDebugTagged(TAG, "onReceive soft ap state = " + state);
                if (state == WifiApHelper.STATE_ENABLED) {
                    onWifiReady();
                    PermissionUtil.ensurePermission(getApplicationContext());
                    if (sessionSettings.getWifiState() == 2) {
                        MigrationLog.logDebugTagged(TAG, "Resend the message.");
                        handler.removeMessages(25);
                        handler.sendMessageDelayed(handler.obtainMessage(25), 60 * 1000);
                    }
                } else if (peerConnected && state == WifiApHelper.STATE_FAILED) {
                    disconnected = true;
                }
            }

            if (disconnected) {
                transferListener.reportDisconnected(wifiManager.getWifiState());
                session.stopTransfer(481, false);
            }
        }
    }

    public void setClientHandlerRef(WeakReference<Handler> clientHandlerRef) {
        this.clientHandlerRef = clientHandlerRef;
    }

    private void releaseWakeLock() {
        synchronized (wakeLockGuard) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
                MigrationLog.logDebugTagged(TAG, "Release wake lock");
            }
        }
    }

    public void restoreWlanState() {
        MigrationLog.logDebugTagged(TAG, "restoreWlanState mWifiState " + wifiSaveState);
        synchronized (this) {
            if (wifiSaveState == null) {
                return;
            }
            final WifiStateUtil.WifiSaveState saveState = wifiSaveState;
            wifiSaveState = null;

            if (connectivityManager != null) {
                WifiApHelper.getInstance(context).unregisterCallback(connectivityManager);
            }
            io.reactivex.Observable.empty().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.Observer<Object>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                }

                @Override
                public void onComplete() {
                    if (sessionSettings.getRole() == 0) {
                        WifiStateUtil.revertWifiState(context, saveState);
                    } else {
                        WifiStateUtil.restoreWifiState(context, saveState);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {

                }
            });
        }
    }

    public void saveWifiState(WifiStateUtil.WifiSaveState wifiState, WifiConfiguration wifiConfiguration) {
        wifiSaveState = wifiState;
        targetWifiConfig = wifiConfiguration;
    }

    public void setWifiSaveState(WifiStateUtil.WifiSaveState state) {
        wifiSaveState = state;
    }

    public void sendDataMigrationApp() {
        if (session != null) {
            session.setNotifyEnabled(false);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReentrantLock lock = AppAction.backupLock;
                synchronized (lock) {
                    try {
                        if (!lock.tryLock()) {
                            lock.wait(100 * 1000);
                        }
                        if (lock.isHeldByCurrentThread()) {
                            lock.unlock();
                        }
                        AppAction action = (AppAction) dataManager.findActionByType(257);
                        if (action == null) {
                            action = (AppAction) dataManager.createAction(257, false);
                        }
                        dataManager.resetActionStates();
                        action.addOwnAppItem(context);
                        action.setSelected(true);
                        action.sendPrepare();
                        dataManager.setTransferredBytes(0L);
                        dataManager.updateTotalLength();
                        dataManager.setStartMode(1);
                        dataManager.notifyMigrationStarted(0);
                    } catch (Exception e) {
                        MigrationLog.logDebugTagged(TAG, "sendDataMigrationApp : " + e);
                    }
                }
            }
        }).start();
    }

    public void cancelServerWait() {
        if (session != null && session instanceof ServerHandler) {
            ((ServerHandler) session).cancelTransfer();
        }
    }

    public void sendSyncFlag(boolean overwrite) {
        if (session != null) {
            session.sendSyncFlag(overwrite);
        }
    }

    public void resumeSession() {
        if (session != null) {
            session.resetSession();
        }
    }

    @SuppressLint("CheckResult")
    public void startClientSession() {
        stopSession();
        wifiReady = false;
        migrationCompleteSent = false;
        sessionThread = new HandlerThread(MigrationConstants.withDmPrefix("client"), 5);
        sessionThread.start();
        session = new ClientHandler(this, sessionThread.getLooper(), new WeakReference<Handler>(handler));
        session.onPause();
        MigrationLog.logDebugTagged(TAG, "Client session started");
        sessionSettings.reset();
        sessionSettings.setSessionId(UUID.randomUUID().toString());
        dataManager.resetState();
        socketManager.clearBatches();
        networkHelper.resetAdoptedCapability();
        final DataMigrationService service = this;
        io.reactivex.Observable.create(emitter -> service.initClientSession(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> service.onClientReady(o), new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        MigrationLog.logDebugTagged(TAG, throwable.toString());
                    }
                });

        acquireWakeLock();
    }

    public void startServerSession() {
        stopSession();
        wifiReady = false;
        migrationCompleteSent = false;

        sessionSettings.reset();
        dataManager.resetState();
        dataManager.resetActionList();
        socketManager.clearBatches();
        networkHelper.resetAdoptedCapability();

        sessionThread = new HandlerThread(MigrationConstants.withDmPrefix("server"), 5);
        sessionThread.start();
        session = new ServerHandler(this, sessionThread.getLooper(),
                new WeakReference<Handler>(handler));
        session.onPause();
        MigrationLog.logDebugTagged(TAG, "Server session started");
        final DataMigrationService service = this;
        io.reactivex.Observable.create(emitter -> service.initServerSession(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();

        acquireWakeLock();
    }

    public void stopServiceIfIdle() {
        MigrationLog.logDebugTagged(TAG, "Stop the service.");
        unregisterWifiStateReceiverSafe();
        handler.removeCallbacksAndMessages(null);
        if (sessionSettings.getConnectStatus() == 1) {
            return;
        }
        stopSession();
        stopSelf();
    }

    private void stopSession() {
        MigrationLog.logDebugTagged(TAG, "stopSession");
        migrationStarted = false;
        peerConnected = false;
        if (session != null) {
            session.quitSession();
            session = null;
        }
        releaseWakeLock();
    }

    public void stopTransfer(int reason) {
        MigrationLog.logDebugTagged(TAG, "Stop transfer reason = " + reason);
        if (session == null) {
            restoreWlanState();
            return;
        }
        session.stopTransfer(reason, true);
    }

    public void removeListener(SessionCallback listener) {
        listeners.remove(listener);
    }

    private void unregisterWifiStateReceiverSafe() {
        try {
            if (wifiStateReceiver != null) {
                context.unregisterReceiver(wifiStateReceiver);
                wifiStateReceiver = null;
            }
        } catch (Exception e) {
            MigrationLog.logDebugTagged(TAG, "unRegisterReceiverSafe:" + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MigrationLog.logDebugTagged(TAG, "onCreate");
        this.handler = new ServiceHandler(new WeakReference<>(this));
        sessionSettings = MigrationSession.getInstance(this);
        networkHelper = WlanProtocol.getInstance(this);
        socketManager = BatchManager.getInstance(this);
        socketManager.setHandler(new WeakReference<Handler>(handler));
        dataManager = ActionManager.getInstance(this);
        dataManager.setHandler(new WeakReference<Handler>(handler));
        dataManager.setProgressListener(socketManager);
        socketManager.setActionManager(dataManager);
        listeners = new ArrayList<>();
        CountryCodeObserver countryCodeObserver = new CountryCodeObserver(this, handler);
        countryCodeObserver.register();
        this.context = getApplicationContext();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        MigrationUsageStats.initAnalytics(getApplication());

        transferListener = MigrationUsageStats.getInstance(context);
        addListener(transferListener);
        BaseSessionHandler.removeDefaultChannel(this);
        MigrationLog.initLogging(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MigrationLog.logDebugTagged(TAG, "onDestroy");
        handler.removeCallbacksAndMessages(null);
        sessionSettings.setConnectStatus(2);
        stopSession();
        if (transferListener != null) {
            removeListener(transferListener);
            transferListener = null;
        }
        unregisterWifiStateReceiverSafe();
        releaseWakeLock();
    }

    /** Keeps the device (and Wi-Fi) awake while the user asks for the screen to stay on. */
    public void setScreenOn(boolean on) {
        if (on) {
            acquireWakeLock();
        } else {
            releaseWakeLock();
        }
    }

    private void acquireWakeLock() {
        synchronized (wakeLockGuard) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "datamigration:DataMigration-lock");
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
            if (wifiManager != null) {
                if (wifiLock == null) {
                    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "DataMigration-lock");
                    wifiLock.setReferenceCounted(false);
                }
                wifiLock.acquire();
            }
            MigrationLog.logDebugTagged(TAG, "Acquire wake lock");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    public void clearClientHandlerRef() {
        clientHandlerRef = null;
    }

    public void installApp(final ItemInfo2 itemInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ActionBase action = dataManager.findActionByCode(itemInfo.itemType);
                if (action == null || !(action instanceof AppAction)) {
                    MigrationLog.logDebugTagged(TAG, "Action is null with item type " + itemInfo.itemType);
                    return;
                }
                MigrationLog.logDebugTagged(TAG, "installDataMigrationApp");
                action.handleEvent(itemInfo);
            }
        }).start();
    }
}
