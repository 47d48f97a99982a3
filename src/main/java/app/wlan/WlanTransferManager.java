/*
 * Runs one side of a phone-to-phone migration link over Wi-Fi. startServer(int) sets the role in
 * mode and starts a WlanCommandThread. Its replies come back through commandListener, which swaps
 * protocol headers, decides whether an earlier transfer can resume, and exchanges chained action
 * records that describe what will be sent. A data socket from ConnectThread, or a peer's Wi-Fi
 * ack, starts the session thread that moves the data. The flags socketReady and startTransfer must
 * both be set before action info is sent or a client session starts. Stop requests run a
 * three-step handshake with the peer, and every outcome reaches the UI as numbered messages on the
 * weakly held Handler.
 */
package app.wlan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import action.ActionBase;
import action.ActionManager;

import app.batch.ItemInfo2;
import app.migration.DbDataSource;
import app.migration.ReceiverAction;
import app.migration.ReceiverConnection;
import app.migration.SenderConnection;
import app.migration.session.BaseSessionHandler;
import app.migration.session.MigrationSession;

import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.SignalFlag;

import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.List;

public class WlanTransferManager {
    private static final String TAG = "WlanTransfer";
    private Context context = null;
    /**
     * Holds either a WlanClientSession from startClientSession or a ServerSession from the
     * ConnectThread callback; stopClientSession stops it and clears it.
     */
    private HandlerSession sessionThread = null;
    private SignalFlag utils = null;

    private String host = null;
    /**
     * Role set by startServer(int). Side 0 sends sync on connect, builds and sends the action
     * list, and opens ConnectThread from startConnect. Side 1 answers sync, receives session info
     * and opens ConnectThread after the peer's header.
     */
    private int mode = 0;
    private boolean socketReady = false;
    /**
     * Set by startTransfer(). Together with socketReady it gates sendSelectedActionInfo and
     * startClientSession, so whichever of the two becomes true last triggers the send.
     */
    private boolean startTransfer = false;


    private WifiManager wifiManager = null;

    private ActionManager migrationManager = null;
    private WlanProtocol wlanProtocol = null;
    /**
     * Status code that stopShare posts as arg1 of message 17; startServer(int) resets it to 200,
     * and stopTransfer or the peer's stop record overwrites it.
     */
    private int stopStatus = 200;

    /**
     * Guards commandThread between releaseSessions and onConnectionResult.
     */
    private Object lock = new Object();

    private WlanCommandThread commandThread = null;
    private ConnectThread connectThread = null;

    /**
     * Weak, so sendMessageDelayed drops messages once the handler has been collected instead of
     * keeping it alive.
     */
    public WeakReference<Handler> handlerRef = null;
    /**
     * Makes stopShare run only once per session; startServer(int) clears it and sendSyncCommand
     * refuses to send while it is set.
     */
    private boolean shareStopped = false;


    /**
     * Ensures only the first protocol header from the peer has its capability adopted and triggers
     * action filtering; later headers skip that block.
     */
    private boolean headerReceived = false;


    private BaseSessionHandler callback = null;


    private ConnectivityManager connectivityManager = null;

    /**
     * Only fetches system services and the shared singletons; no thread starts until
     * startServer(int).
     */
    public WlanTransferManager(Context context, WeakReference<Handler> handlerRef,
                               BaseSessionHandler callback) {
        this.context = context;
        this.handlerRef = handlerRef;
        this.utils = new SignalFlag();

        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

        connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        this.migrationManager = ActionManager.getInstance(context);
        this.wlanProtocol = WlanProtocol.getInstance(context);
        this.callback = callback;
    }

    /**
     * Builds one action record and links it to parent under key 2305, so repeated calls form a
     * chain headed by the newest action. For actions A then B, the result is B -> A -> null. Key
     * 776 is set to 4, which addActionInfo checks before following the link. Key 1538 is added
     * only when the selected total is >= 0, and key 778 only when more than zero items are
     * selected.
     */
    public final ActionRecord buildActionMessage(ActionBase action, ActionRecord parent) {
        ActionRecord header = new ActionRecord();

        header.put(776, 4);
        header.put(775, action.getActionType());

        header.put(1537, action.getTotalSize());
        header.put(2305, parent);

        long bytes = action.getSelectedTotal();
        if (bytes >= 0) {
            header.put(1538, bytes);
        }

        int selectedItems = action.getSelectedItems();
        if (selectedItems > 0) {
            header.put(778, selectedItems);
        }

        return header;
    }

    /**
     * Returns at once when the peer id is unknown. Otherwise it looks up the stored
     * SenderConnection on the io scheduler and deletes by its receiverImei; a lookup that finds
     * nothing does nothing, and errors are only logged.
     */
    public void deleteLocalConnection() {
        final String remoteImei = MigrationSession.getInstance(context).getRemoteImei();
        if (remoteImei == null) {
            MigrationLog.logDebugTagged(TAG, "delLocalConnection remoteImei null, return");
            return;
        }

        io.reactivex.Observable.just(remoteImei)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String imei) throws Exception {
                        SenderConnection localConnection = DbDataSource.getInstance(context).getAlbum(imei);
                        if (localConnection != null) {
                            DbDataSource.getInstance(context).deleteAlbumByPath(localConnection.receiverImei);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MigrationLog.logDebugTagged(TAG, throwable.toString());
                    }
                });
    }

    /**
     * Recurses to the tail before handling its own record, so actions are added in the order the
     * sender built them, oldest first. Keys 775 and 1537 must be present because they are unboxed
     * directly; buildActionMessage always sets both. A missing 1538 or 778 becomes -1.
     */
    private final void addActionInfo(ActionRecord header) {
        ActionRecord parentHeader = (ActionRecord) header.get(2305);
        if (parentHeader != null && (int) header.get(776) == 4) {
            addActionInfo(parentHeader);
        }

        int actionType = (int) header.get(775);
        long totalBytes = (long) header.get(1537);
        Long selectedBytes = (Long) header.get(1538);
        int totalBytesInt = -1;
        if (selectedBytes != null) {
            totalBytesInt = selectedBytes.intValue();
        }
        Integer selectedCount = (Integer) header.get(778);
        int selectedCountInt = -1;
        if (selectedCount != null) {
            selectedCountInt = selectedCount;
        }

        // Only the head record carries key 257 (added in sendSelectedActionInfo): true maps to
        // start mode 1 and false to 2.
        Boolean startMode = (Boolean) header.get(257);
        if (startMode != null) {
            migrationManager.setStartMode(startMode ? 1 : 2);
        }

        // Unknown types are created so the receiving side can mirror actions it did not list
        // itself; every received action is marked selected.
        ActionBase action = migrationManager.findActionByType(actionType);
        if (action == null) {
            action = migrationManager.createActionByType(actionType);
        }
        action.setTotalSize(totalBytes);
        action.setSelectedCount(totalBytesInt);
        action.setSelectedItems(selectedCountInt);
        action.setSelected(true);

        MigrationLog.logDebugTagged(TAG, " addAction " + action);

        migrationManager.addAction(action, true);
    }

    /**
     * Sends free storage to the peer only when it differs from the recorded limit. The limit is
     * stored only after sendAvailableSize returns true, so a failed send is retried on the next
     * call.
     */
    public synchronized void startServer() {
        long spaceSize = EnvironmentUtil2.getAllAvailableSize(context);

        if (migrationManager.getSizeLimit() == spaceSize) {
            return;
        }

        if (commandThread != null && commandThread.sendAvailableSize(spaceSize)) {
            migrationManager.setSizeLimit(spaceSize);
        }
    }

    public void deleteRemoteConnection() {
        if (commandThread != null) {
            commandThread.sendDelCurrentConnection();
        }
    }

    /**
     * Dropped with a log both after stopShare and when no command thread exists.
     */
    public void sendSyncCommand() {
        if (shareStopped) {
            MigrationLog.logErrorTagged(TAG, "Session stopped! No SYNC will be sent!");
            return;
        }
        if (commandThread != null) {
            commandThread.sendSyncMessage();
            return;
        }
        MigrationLog.logErrorTagged(TAG, "Session stopped! No SYNC will be sent!");
    }

    public void sendCommand(ActionRecord header) {
        if (commandThread != null && header != null) {
            commandThread.sendRetransModeInfo(header);
        }
    }

    public void sendScreenStatus(boolean isScreenOn) {
        if (commandThread != null) {
            commandThread.sendScreenStatus(isScreenOn);
        }
    }

    /**
     * Returns unless both socketReady and startTransfer are set; that is why both startTransfer()
     * and the protocol-accept path call it.
     */
    private final synchronized void sendSelectedActionInfo() {
        MigrationLog.logDebugTagged(TAG, "Send action info ready = " + socketReady + ", start = " + startTransfer);
        if (!socketReady || !startTransfer) {
            return;
        }


        int userSelectTransMode = migrationManager.getStartMode();

        int updateStatus = WlanProtocol.getInstance(context).getUpdateDecision();
        // A nonzero update decision forces the local mode to 1, so only the app action (type 257)
        // is considered below, and only when it is selected.
        if (updateStatus != 0) {
            userSelectTransMode = 1;
        }

        MigrationLog.logDebugTagged(TAG, "send the selected action info to the remote. " +
                "userSelectTransMode " + userSelectTransMode
                + " WlanProtocol getUpdateStatus " + updateStatus);

        int currentUpdateStatus = WlanProtocol.getInstance(context).getUpdateDecision();
        ActionRecord header = null;

        if (currentUpdateStatus != 0) {
            AppAction appAction = (AppAction) migrationManager.findActionByType(257);
            MigrationLog.logDebugTagged(TAG, "sendSelectedActionInfo updateStatus "
                    + currentUpdateStatus + " " + appAction);
            if (appAction != null && userSelectTransMode == 1 && appAction.isSelected()) {
                header = buildActionMessage(appAction, null);
            }

        } else {
            // Without an update pending, mode 1 lists from switchActionList(1) and sends only
            // selected actions. Any other mode lists from switchActionList(3) and sends every
            // action whose status is not 4.
            List<ActionBase> currentActions = migrationManager.switchActionList(userSelectTransMode == 1 ? 1 : 3);

            for (int i = 0; i < currentActions.size(); ++i) {
                ActionBase action = currentActions.get(i);

                MigrationLog.logDebugTagged(TAG, "userSelectTransMode " + userSelectTransMode
                        + " sendSelectedActionInfo " + action);

                if (userSelectTransMode == 1) {
                    if (action.isSelected()) {
                        header = buildActionMessage(action, header);
                    }
                } else {
                    if (action.getStatus() != 4) {
                        header = buildActionMessage(action, header);
                    }
                }
            }
        }


        if (header != null) {
            // Reads the manager's start mode, not the local value forced above. With start mode 2
            // and an update pending, the app action is chosen under mode 1 but key 257 is still
            // false.
            header.put(257, new Boolean(migrationManager.getStartMode() == 1));
        }

        // Nothing is sent when nothing qualified or the command thread has already been released.
        if (commandThread == null || header == null) {
            MigrationLog.logDebugTagged(TAG, "value is null. need return,"
                    + " mCommandThread " + commandThread + " header " + header);
            return;
        }

        commandThread.sendSessionInfo(header);
    }

    private final void sendMessage(int type) {
        sendMessageDelayed(type, 0, 0, null, 0L);
    }

    private final void sendMessage(int type, int arg1, int arg2, Object obj) {
        sendMessageDelayed(type, arg1, arg2, obj, 0L);
    }

    /**
     * Delivers type as Message.what; with a delay of 0 the message is queued immediately.
     */
    private final void sendMessageDelayed(int type, int arg1, int arg2, Object obj, long delayTime) {
        Handler handler = handlerRef.get();
        if (handler == null) {
            MigrationLog.logWarnTagged(TAG, "handler is null");
            return;

        }
        handler.sendMessageDelayed(handler.obtainMessage(type, arg1, arg2, obj), delayTime);
    }

    public synchronized void sendActionToCommand(ActionBase action) {
        if (commandThread != null) {
            commandThread.sendUpdateActionInfo(action);
        }
    }

    /**
     * Asks the peer for its update-app info, and on side 0 starts at most one ConnectThread on
     * port 48004, whose socket reaches startServerSession through socketListener.
     */
    public synchronized void startConnect() {
        if (commandThread != null) {
            commandThread.sendUpdateAppMessage();
        }
        if (connectThread == null && mode == 0) {
            connectThread = new ConnectThread(context, socketListener, 48004);
            connectThread.start();
        }
    }

    /**
     * Sets mode before anything else, then tears down earlier command and connect threads and
     * clears the stop state. It talks to the route IP when known, otherwise the default AP host.
     */
    public void startServer(int modeId) {

        mode = modeId;
        releaseSessions();
        shareStopped = false;
        stopStatus = 200;

        String peerAddress = WlanHelper.getRouteIp(context);
        if (peerAddress == null) {
            peerAddress = WlanHelper.getDefaultApHost();
        }
        commandThread = new WlanCommandThread(context, modeId, commandListener);
        commandThread.setPeerAddress(peerAddress);
        commandThread.start();
    }

    /**
     * Triggered by the peer's Wi-Fi ack and runs at most once while sessionThread is null; without
     * both readiness flags the ack is ignored.
     */
    public synchronized void startClientSession() {
        MigrationLog.logDebugTagged(TAG, "Start client session. socket = "
                + socketReady + ", startTransfer = " + startTransfer);
        if (sessionThread == null && socketReady && startTransfer) {
            sessionThread = new WlanClientSession(context, handlerRef, commandThread);
            if (host != null && !"0.0.0.0".equals(host)) {
                WlanClientSession clientSession = (WlanClientSession) sessionThread;
                clientSession.setHost(host);
            }
            sessionThread.start();
        }
    }

    private ConnectThread.SocketListener socketListener = new ConnectThread.SocketListener() {
        @Override
        public void onSocketReady(Socket socket) {
            startServerSession(socket);
        }
    };

    /**
     * Runs on the ConnectThread callback. The session shares the current command thread for
     * control messages.
     */
    public void startServerSession(Socket socket) {
        ServerSession serverSession = new ServerSession(context, socket, handlerRef,
                commandThread);
        sessionThread = serverSession;
        serverSession.start();
    }

    public void startTransfer() {
        startTransfer = true;
        sendSelectedActionInfo();
    }

    /**
     * Order matters: the session stops before the command and connect threads are released, and
     * message 17 carries stopStatus as it is at this moment.
     */
    private final synchronized void stopShare() {
        MigrationLog.logDebugTagged(TAG, "Stop the share. And send the message.");
        if (shareStopped) {
            return;
        }
        stopClientSession();
        releaseSessions();
        sendMessage(17, stopStatus, -1, null);
        shareStopped = true;
    }

    private final void stopClientSession() {
        if (sessionThread != null) {
            sessionThread.stopSession();
            sessionThread = null;
        }
    }

    /**
     * The command thread is stopped and cleared under lock so onConnectionResult cannot use it
     * halfway through; the connect thread is cancelled outside the lock.
     */
    public void releaseSessions() {
        synchronized (lock) {
            if (commandThread != null) {
                commandThread.stopCommandThread();
                commandThread = null;
            }
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    /**
     * When a sync is requested and the link is up, the peer is told and the local stop waits for
     * the handshake, with message 17 posted after 5000 ms so the handler hears of the stop even if
     * that handshake never ends. Otherwise the local stop happens at once.
     */
    public void stopTransfer(int errorCode, boolean needSyncToCommand) {
        MigrationLog.logDebugTagged(TAG, "Stop transfer. status = "
                + errorCode + ", sync = " + needSyncToCommand);
        stopStatus = errorCode;

        if (sessionThread != null) {
            sessionThread.stopTransfer(errorCode);
        }
        if (needSyncToCommand && commandThread != null && commandThread.isConnected()) {
            commandThread.sendStopTransfer(stopStatus);

            sendMessageDelayed(17, errorCode, 0, null, 5000L);
        } else {
            stopShare();
        }
    }

    /**
     * Parses the record the same way as addActionInfo but only updates actions already known;
     * unknown types are ignored and post nothing. Posts message 23 with the action type and arg2
     * 1.
     */
    private final void updateActionInfo(ActionRecord header) {
        int actionType = (int) header.get(775);
        long totalBytes = (long) header.get(1537);
        Long selectedBytes = (Long) header.get(1538);
        int totalBytesInt = -1;
        if (selectedBytes != null) {
            totalBytesInt = selectedBytes.intValue();
        }
        Integer selectedCount = (Integer) header.get(778);
        int selectedCountInt = -1;
        if (selectedCount != null) {
            selectedCountInt = selectedCount;
        }
        ActionBase action = migrationManager.findActionByType(actionType);
        if (action == null) {
            return;
        }
        action.setTotalSize(totalBytes);
        action.setSelectedCount(totalBytesInt);
        action.setSelectedItems(selectedCountInt);

        MigrationLog.logDebugTagged(TAG, "updateActionInfo : " + action.getName() + ", totalLength : " + totalBytes);

        sendMessage(23, action.getActionType(), 1, null);
    }

    private final void sendRemoteSettingMessage(Object obj) {
        sendMessage(27, -1, -1, obj);
    }

    private final void sendRemoteSafeBoxMessage(Object obj) {
        sendMessage(30, -1, -1, obj);
    }

    /**
     * Runs callback.onSyncReceived on the computation scheduler, off the command thread that
     * delivered the sync.
     */
    private io.reactivex.functions.Consumer<Integer> syncConsumer = new io.reactivex.functions.Consumer<Integer>() {
        @Override
        public void accept(Integer integer) throws Exception {
            if (callback != null) {
                callback.onSyncReceived();
            }
        }
    };

    private CommandListener commandListener = new CommandListener() {
        @Override
        public void onConnectionResult(boolean isConnected) {
            // A failed connection posts message 4 with arg1 1; no header is sent.
            if (!isConnected) {
                sendMessage(4, 1, -1, null);
                return;
            }
            // Each side opens with its protocol header (capability, device id, role); the peer's
            // onProtocolMessage adopts it.
            // Locked because releaseSessions clears commandThread under the same lock.
            synchronized (lock) {
                if (commandThread != null) {
                    commandThread.sendProtocolMessage();
                    // Side 0 sends sync right after its header; side 1 sends its sync only after
                    // receiving the peer's header.
                    if (mode == 0) {
                        commandThread.sendSyncMessage();
                    }
                }
            }
        }

        @Override
        public void onProtocolMessage(ActionRecord header) {
            MigrationLog.logDebugTagged(TAG, " onRecvProtocolMsg headerSet " + header);
            MigrationSession migrationSession = MigrationSession.getInstance(context);
            migrationSession.setRemoteImei((String) header.get(1793));
            migrationSession.setRemoteNumber((String) header.get(1795));
            Object remoteMeizu = header.get(261);
            if (remoteMeizu != null) {
                migrationSession.setRemoteMeizu((Boolean) remoteMeizu);
            }
            Object remoteSdk = header.get(1027);
            if (null != remoteSdk) {
                migrationSession.setSdkVersion((Integer) remoteSdk);
            }

            // Side 1 answers the header with a sync, which completes the sync started by side 0 in
            // onConnectionResult.
            if (mode == 1) {
                commandThread.sendSyncMessage();
            }

            int error = 0;

            if (mode == 0) {
                Object settingMode = header.get(778);
                if (null != settingMode) {
                    int setting = (int) settingMode;
                    MigrationLog.logDebugTagged(TAG, " remoteSetupMode " + Integer.toHexString(setting));
                    WlanProtocol.getInstance(context).
                            setRemoteInSetupMode(setting == 1);
                }
            }

            if (!headerReceived) {

                wlanProtocol.adoptCapability(header);
                headerReceived = true;

                // Only side 0 filters its actions by the adopted capability, because that side
                // builds the list to send.
                if (mode == 0) {
                    wlanProtocol.updateThirdPartyFlags(header);
                    migrationManager.removeUnsupportedActions();
                    migrationManager.notifyActions(1);
                }
            }

            if (mode == 0) {
                Object remoteSettings = header.get(1282);
                if (null != remoteSettings) {
                    sendRemoteSettingMessage(remoteSettings);
                }

                Object remoteSecBack = header.get(260);
                if (null != remoteSecBack) {
                    MigrationLog.logDebugTagged(TAG, " receiverOpenedSafeBox "
                            + (boolean) remoteSecBack);
                    sendRemoteSafeBoxMessage(remoteSecBack);
                }
            }

            if (mode == 0) {
                Boolean is5GBand = (Boolean) header.get(257);
                if (null != is5GBand) {
                    wlanProtocol.setCountrySupports5G(is5GBand);
                }
            } else {
                String gesture = (String) header.get(1794);
                migrationSession.setSessionId(gesture);
            }
            int updateDecision = WlanProtocol.getInstance(context).getUpdateDecision();

            // Unless the session started from boot-up, a peer that supports 5G causes the threads
            // to be released and error 2 to be reported, and socketReady stays false, so no action
            // info is sent on this link.
            if (!wlanProtocol.isEnteredFromBootUp() && wlanProtocol.getAdoptedCapability().isSupport5G()) {
                MigrationLog.logDebugTagged(TAG, "Need change to 5G.");
                releaseSessions();
                error = 2;
            } else {

                socketReady = true;

                if (mode == 0) {

                    // With no update pending, side 0 first evaluates resume state. If both sides
                    // can resume, the UI is asked to build the continue list and the peer name is
                    // stored, falling back to "unKnown". Otherwise start mode is forced to 1 and
                    // the action list goes out now.
                    if (updateDecision == 0) {
                        tryGetServerContinueInfo(migrationSession, header);
                        tryGetClientContinueInfo();
                        checkContinueState();

                        if (migrationManager.isReady() && migrationManager.isContinueEnabled()) {
                            migrationManager.notifyCreateContinueActionList();
                            String alias = (String) header.get(1796);
                            migrationSession.setRemoteName(
                                    TextUtils.isEmpty(alias) ? "unKnown" : alias);
                        } else {
                            migrationManager.setStartMode(1);
                            sendSelectedActionInfo();
                        }
                    } else {
                        sendSelectedActionInfo();
                    }

                } else {
                    // Side 1 opens its data socket here, after the header, rather than in
                    // startConnect.
                    connectThread = new ConnectThread(context, socketListener, 48004);
                    connectThread.start();
                }
            }

            sendMessage(4, error, -1, null);
        }

        // Sets the ready flag true only on Android O or later and when the local database holds a
        // SenderConnection for the peer id; the lookup runs on the calling thread.
        public final void tryGetClientContinueInfo() {
            if (!DeviceUtil.isAndroidOAndAbove()) {
                MigrationLog.logDebugTagged(TAG,"tryGetClientContinueInfo, continue transfer "+
                        "is not support under android o");
                migrationManager.setReady(false);
                return;
            }
            SenderConnection connection = DbDataSource.getInstance(context).getAlbum(
                    MigrationSession.getInstance(context).getRemoteImei());
            if (connection != null) {
                migrationManager.setReady(true);
            } else {
                migrationManager.setReady(false);
            }

        }

        // Takes the peer's timeout from key 1281. A recent connection from key 2050 enables
        // resume; a stale one disables it and deletes the records on both sides; one that fails to
        // parse disables it. When key 2050 is absent, only the final check can change the flag.
        public final void tryGetServerContinueInfo(MigrationSession migrationSession, ActionRecord headerSet) {
            if (migrationSession == null || headerSet == null) {
                MigrationLog.logDebugTagged(TAG, "tryGetServerContinueInfo, migrationManager "
                        + migrationSession + " headerSet " + headerSet);
                return;
            }

            if (!DeviceUtil.isAndroidOAndAbove()) {
                MigrationLog.logDebugTagged(TAG, " continue transfer is not support under android o");
                migrationManager.setEnabled(false);
                return;
            }

            Long timeout = (Long) headerSet.get(1281);
            if (timeout != null) {
                migrationSession.setTimeout(timeout);
            }
            String connJsonStr = (String) headerSet.get(2050);

            MigrationLog.logDebugTagged(TAG, " tryGetServerContinueInfo connJsonStr " + connJsonStr);

            if (connJsonStr != null) {
                ReceiverConnection receiverConnection = ReceiverConnection.parse(connJsonStr);

                MigrationLog.logDebugTagged(TAG, " tryGetServerContinueInfo ReceiverConnection "
                        + receiverConnection);

                if (receiverConnection != null) {

                    if (receiverConnection.isRecent(System.currentTimeMillis())) {
                        MigrationLog.logDebugTagged(TAG, "UnCompleted connection " + receiverConnection);
                        migrationManager.setEnabled(true);
                    } else {
                        migrationManager.setEnabled(false);
                        MigrationLog.logDebugTagged(TAG, " connection from server is out of date, "+
                                "our date is over 1 day");
                        deleteRemoteConnection();
                        deleteLocalConnection();
                    }
                } else {
                    migrationManager.setEnabled(false);
                }
            }

            String actionJsonStr = (String) headerSet.get(2052);
            MigrationLog.logDebugTagged(TAG, " tryGetServerContinueInfo actionJsonStr " + actionJsonStr);
            if (actionJsonStr != null) {
                // A non-empty pending list from key 2052 is stored; an empty or unparsable one
                // leaves earlier pending infos as they are.
                List<ReceiverAction> pendingInfos = ReceiverAction.listFromJson(actionJsonStr);
                if (pendingInfos != null && pendingInfos.size() > 0) {
                    for (ReceiverAction info : pendingInfos) {
                        MigrationLog.logDebugTagged(TAG, "Unfinished action " + info);
                    }
                    migrationManager.setPendingInfos(pendingInfos);
                }
            }

            // The final check overrides the connection result. A recent connection with no pending
            // actions ends up disabled.
            if (!migrationManager.hasPendingInfos()) {
                migrationManager.setEnabled(false);
            }
        }


        // Must run after both try methods, whose flags it compares; when both sides or neither
        // side have state, nothing is deleted.
        public final void checkContinueState() {
            MigrationLog.logDebugTagged(TAG, " getClientHasActionContinue "
                    + migrationManager.isReady() + " getServerHasActionContinue "
                    + migrationManager.isContinueEnabled());

            boolean getClientHasActionContinue = migrationManager.isReady();
            boolean getServerHasActionContinue = migrationManager.isContinueEnabled();

            // Only one side still holds resumable state, so drop that side's record.
            if (getClientHasActionContinue && !getServerHasActionContinue) {
                deleteLocalConnection();
            } else if (!getClientHasActionContinue && getServerHasActionContinue) {
                deleteRemoteConnection();
            }
        }

        @Override
        public void onSyncRequest(ActionRecord header) {
            MigrationLog.logDebugTagged(TAG, " onRecvSyncNetwork ");
            io.reactivex.Observable.just(1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .subscribe(syncConsumer);

            if (commandThread != null) {
                commandThread.sendSyncAck();
            }
        }

        @Override
        public void onSyncAck(ActionRecord headerSet) {
            MigrationLog.logDebugTagged(TAG, " onRecvSyncNetworkAck ");
            io.reactivex.Observable.just(1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .subscribe(syncConsumer);
        }

        @Override
        public void onAvailableSize(ActionRecord header) {
            sendRemoteSettingMessage(header.get(1537));
        }

        @Override
        public void onSessionInfo(ActionRecord headerSet) {
            boolean isNoSyncDeviceScanActions = WlanProtocol.getInstance(context).getUpdateDecision() == 0;

            if (mode == 1 && isNoSyncDeviceScanActions) {
                DbDataSource.getInstance(context).syncCloudInfo();
            }

            addActionInfo(headerSet);

            if (mode == 1 && isNoSyncDeviceScanActions) {
                List<ActionBase> activeActionList = migrationManager.getActiveActions();
                if (activeActionList != null && activeActionList.size() > 0) {

                    int startMode = migrationManager.getStartMode();
                    if (startMode == 1) {
                        io.reactivex.Observable.fromIterable(activeActionList)
                                .filter(new io.reactivex.functions.Predicate<ActionBase>() {
                                    @Override
                                    public boolean test(ActionBase action) throws Exception {
                                        if (action == null) {
                                            return false;
                                        }
                                        if (!ActionManager.isSupportedType(action.getActionType())) {
                                            return false;
                                        }
                                        return true;
                                    }
                                })
                                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                .subscribe(new io.reactivex.functions.Consumer<ActionBase>() {
                                    @Override
                                    public void accept(ActionBase action) throws Exception {
                                        if (DbDataSource.getInstance(context)
                                                .getReceiverAction(action.getActionType()) == null) {

                                            ReceiverAction info = new ReceiverAction();
                                            info.senderImei = MigrationSession.getInstance(context).getRemoteImei();
                                            info.actionType = action.getActionType();
                                            info.status = action.getStatus();
                                            DbDataSource.getInstance(context)
                                                    .addReceiverActionInBackground(info);
                                        }
                                    }
                                }, new io.reactivex.functions.Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        throwable.printStackTrace();
                                        MigrationLog.logDebugTagged(TAG, " throwable " + throwable.toString());
                                    }
                                });
                    }
                }
            }

            commandThread.sendTransferAck();
        }

        @Override
        public void onUpdateActionInfo(ActionRecord headerSet) {
            updateActionInfo(headerSet);
        }

        @Override
        public void onStopTransfer(ActionRecord headerSet) {
            // Second step of the stop handshake: the peer's status code is converted, the session
            // is stopped, and a SynAck is returned.
            stopStatus = ItemInfo2.fromStatusCode((Integer) headerSet.get(773));
            if (sessionThread != null) {
                sessionThread.stopTransfer(stopStatus);
            }
            commandThread.sendStopTransferSynAck(stopStatus);
        }

        @Override
        public void onStopTransferSynAck(ActionRecord headerSet) {
            // Third step: the SynAck is answered with the final Ack and this side stops; the peer
            // stops on that Ack in onStopTransferAck.
            commandThread.sendStopTransferAck(stopStatus);
            stopShare();
        }

        @Override
        public void onStopTransferAck(ActionRecord headerSet) {
            stopShare();
        }

        @Override
        public void onConnectionLost() {
            // Only releases the threads; no message 17 is posted and shareStopped is left
            // unchanged.
            releaseSessions();
        }

        @Override
        public void onWlanAck(ActionRecord headerSet) {
            // startClientSession still requires both readiness flags, so an ack that arrives early
            // starts nothing.
            startClientSession();
        }

        @Override
        public void onUpdateAppInfo(ActionRecord headerSet) {
            host = (String) headerSet.get(1793);
            MigrationLog.logDebugTagged(TAG, "onRecvUpdateAppMsg mHost -----> " + host);
            // The peer asks for this app as soon as its receive screen opens; the app goes only
            // when the link's update decision calls for it, as sendSelectedActionInfo has it.
            if (WlanProtocol.getInstance(context).getUpdateDecision() != 0) {
                // Message 28 carries no arguments; the host stored above is what a later client
                // session connects to.
                sendMessage(28);
            }
        }
    };
}
