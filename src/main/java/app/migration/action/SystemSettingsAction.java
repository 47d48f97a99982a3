/*
 * Acts as a parent migration action that owns a list of child actions, each wrapped in an
 * ActionWrapperItem and keyed by an integer item type. On the sending side, the first runTask call
 * builds and backs up every child, and later calls run the send step of each selected child that
 * is enabled. On the receiving side, addTask creates children for incoming types, and handleTask
 * and handleEvent pass work to the child whose type matches. Children report back through the
 * shared callback, which counts completions and forwards transfer requests. The item list is
 * guarded by lock, and batchHelper together with a Wi‑Fi state receiver control when onRefresh
 * lets the Wi‑Fi child apply its configs.
 */
package app.migration.action;

import alarm.AlarmClockAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;

import app.batch.BatchInfo;
import app.batch.ItemInfo2;
import app.batch.BatchManager;
import app.bookmarks.BrowserBookmarkAction;
import app.migration.DbDataSource;
import app.migration.SenderAction;
import app.migration.session.MigrationSession;
import app.wlan.WlanProtocol;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.ReceiverUtil;
import com.meizu.datamigration.util.SignalFlag;
import com.meizu.datamigration.util.WifiApHelper;

import action.ActionBase;
import action.ActionItem;
import action.ActionManager;
import action.ActionWrapperItem;

import vpn.VpnBackupAction;
import wifi.backup.WifiConfigAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SystemSettingsAction extends ActionBase {

    private static final String TAG = "SystemSettingsAction";
    /**
     * Supplies the start mode and the pending types that isTypeEnabled checks first.
     */
    public ActionManager settingsManager;
    /**
     * Per-peer store that isTypeEnabled queries by remote imei and item type; a stored value above
     * zero enables the type.
     */
    public DbDataSource senderSettings;
    /**
     * Gate for the Wi‑Fi child. createAction signals it when the 67845 action is built and
     * onRefresh awaits it before applying configs. The Wi‑Fi receiver, a refused enable request in
     * enableWifiAndRegister and stopAction reset it.
     */
    public SignalFlag batchHelper;
    /**
     * Guards the items list in addAction, findItem, stopAction and filterItems.
     */
    public Object lock = new Object();

    /**
     * createAction installs this on each child it accepts, so child completions and file transfers
     * flow through this parent.
     */
    public BaseMailAction.ActionCallback callback = new BaseMailAction.ActionCallback() {
        @Override
        public void onFinished(int type, boolean status) {
            MigrationLog.logDebugTagged(TAG, "Recover complete, type = " + type + ", status = " + status);
            // Each finished child restore adds one to the parent's count, whatever its status.
            ++currentCount;
        }

        @Override
        public void requestTransfer(String srcPath, String destPath, int type, boolean isDir) {
            BatchManager.TransferElement element = new BatchManager.TransferElement(srcPath, destPath, type, isDir);
            // The element is marked for insertion and sent through this parent's sendItem, so the
            // transfer is queued under the settings action.
            element.setNeedInsert(true);
            SystemSettingsAction.this.sendItem(element);
        }
    };

    /**
     * The action starts not ready, so the first runTask builds the child list. skipped is true,
     * and the type code 265 is what buildItemInfos checks.
     */
    public SystemSettingsAction(Context context, WeakReference<Handler> handler) {
        super(context, handler);
        dataRoot = dataRoot + "/SystemSettings";
        ready = false;
        skipped = true;
        sortOrder = R.drawable.action_settings;
        actionType = 265;
        name = context.getString(R.string.action_name_settings);
        nameResId = R.string.action_name_settings;
        failedCount = 519;
        batchHelper = new SignalFlag();
        settingsManager = ActionManager.getInstance(context);
        senderSettings = DbDataSource.getInstance(context);
    }

    @Override
    public boolean runTask() {
        if (ready) {
            // Once the batch has been handed to the session, a repeated send call returns at once.
            if (isBatchAddComplete()) {
                MigrationLog.logDebugTagged(TAG," batch is add to wlanclientsession, so pass");
                return true;
            }
            for (ActionItem item : items) {
                if (item.selected) {
                    // Unselected items are only logged, and selected items that are not enabled
                    // for this peer or start mode are skipped.
                    boolean isEnabled = isTypeEnabled(item.itemType);
                    MigrationLog.logDebugTagged(TAG, item.getItemName() + " " + isEnabled);
                    if (!isEnabled) {
                        continue;
                    }
                    ((ActionWrapperItem)item).getAction().runTask();
                } else {
                    MigrationLog.logErrorTagged(TAG, "action is not selected: " + item.itemName);
                }
            }
        } else {
            initActionList();
            final int count = items.size();
            ActionBase action;
            ActionWrapperItem wrapper;
            for (int i = 0; i < count; ++i) {
                // A cancel ends the backup loop early, but onPrepareResult still runs with the
                // children backed up so far.
                if (cancelFlag.get()) {
                    break;
                }
                wrapper = (ActionWrapperItem) items.get(i);
                action = wrapper.getAction();
                action.runTask();
                // The child's size is copied into its wrapper right after its backup, so each item
                // carries its own size.
                wrapper.setSize(action.getTotalSize());
                MigrationLog.logDebugTagged(TAG, "[DM-PerfDebug]: end backing up " + action.getName());
            }
            onPrepareResult(actionType);
        }
        return true;
    }

    @Override
    public boolean handleTask(BatchInfo batch) {
        // On an unsupported device, both handleTask and handleEvent refuse work by returning
        // false.
        if (!DeviceUtil.isSupported()) {
            return false;
        }
        // The batch's itemType selects the child, and a type that was never added gives false.
        final ActionWrapperItem item = findItem(batch.itemType);
        if (item == null) {
            return false;
        }

        final ActionBase action = item.getAction();
        // The child's own result is ignored; true only means that a child was found and called.
        action.handleTask(batch);
        return true;
    }

    @Override
    public boolean handleEvent(ItemInfo2 item) {
        if (!DeviceUtil.isSupported()) {
            return false;
        }
        final ActionWrapperItem wrapperItem = findItem(item.itemType);
        if (wrapperItem == null) {
            return false;
        }
        final ActionBase mailAction = wrapperItem.getAction();
        mailAction.handleEvent(item);
        return true;
    }

    @Override
    public void onTaskFinished(BatchInfo batch) {
        // Counts finished batches, while currentCount is advanced separately by the child
        // callback.
        handledCount++;
    }

    @Override
    public void onEventHandled(ItemInfo2 item) {

    }

    @Override
    public void stopAction() {
        super.stopAction();
        batchHelper.reset();
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // that case is only logged. After a successful unregister the field is null, and later
        // calls skip it.
        try {
            unregisterWifiReceiver();
        } catch (IllegalArgumentException e) {
            MigrationLog.logDebugTagged(TAG, "Wifi state receiver was not registered");
        }
        if (items == null) {
            return;
        }
        // Every child is cast to BaseMailAction here, so each class createAction builds must
        // extend it.
        synchronized (lock) {
            for (ActionItem item : items) {
                final BaseMailAction action = (BaseMailAction) ((ActionWrapperItem) item).getAction();
                action.stopAction();
            }
        }
    }

    public final void addAction(ActionBase action) {
        // createAction returns null for an unknown or unavailable type, so initActionList can pass
        // its results here unchecked.
        if (action == null) {
            MigrationLog.logDebugTagged(TAG, "The action is null. No need add");
            return ;
        }
        synchronized (lock) {
            final ActionItem item = new ActionWrapperItem(context, action);
            final String itemName = action.getName();
            item.itemName = itemName;
            final char initial = item.computeInitial(itemName);
            item.initial = Character.toUpperCase(initial);
            // The child's action type becomes the item type that findItem, filterItems and
            // finishBackup match on.
            item.itemType = action.getActionType();
            // New children start selected, so runTask and buildItemInfos include them unless they
            // are deselected later.
            item.selected = true;
            addItem(item);
        }
    }

    public ActionBase createAction(int type) {
        BaseMailAction action = null;
        // Maps each item type to a new child that shares this action's handler; an unknown type
        // logs a warning and yields null.
        switch (type) {
            case 67841:
                action = new DisplayAction(context, new WeakReference<Handler>(handler));
                break;
            case 67842:
                action = new SoundSettingsAction(context, new WeakReference<Handler>(handler));
                break;
            case 67843:
                action = new AlarmClockAction(context, new WeakReference<Handler>(handler));
                break;
            case 67844:
                action = new BrowserBookmarkAction(context, new WeakReference<Handler>(handler));
                break;
            case 67845:
                action = new WifiConfigAction(context, new WeakReference<Handler>(handler));
                // Only the 67845 child raises batchHelper, so the wait in onRefresh concerns only
                // that child.
                batchHelper.signal();
                break;
            case 67846:
                action = new VpnBackupAction(context, new WeakReference<Handler>(handler));
                break;
            case 67847:
                action = new MailAction(context, new WeakReference<Handler>(handler));
                break;
            case 67848:
                action = new InputMethodAction(context, new WeakReference<Handler>(handler));
                break;
            case 67849:
                action = new WallpaperAction(context, new WeakReference<Handler>(handler));
                break;
            case 67850:
                action = new AccountAction(context, new WeakReference<Handler>(handler));
                break;
            default:
                MigrationLog.logWarnTagged(TAG, "Unsupport type = " + type);
                break;
        }
        if (action == null) {
            return null;
        }
        // A child whose isAvailable check fails is dropped, so its type never enters items.
        if (!action.isAvailable()) {
            MigrationLog.logErrorTagged(TAG, "The action init failed.");
            return null;
        }
        // Only accepted children get the shared callback.
        action.setCallback(callback);
        return action;
    }

    public List<SenderAction> buildItemInfos() {
        // Only the type 265 set in the constructor produces a list; any other actionType returns
        // null.
        if (actionType == 265) {
            List<SenderAction> list = new ArrayList<SenderAction>();
            String imei= MigrationSession.getInstance(context).getRemoteImei();
            String name = getTypeName();
            SenderAction info = new SenderAction();
            info.receiverImei = imei;
            info.actionName = name;
            // The first entry, with subtype 0, stands for the parent itself. Each selected child
            // then adds one entry with its itemType as subtype, so three selected children give
            // four entries.
            info.actionSubType = 0;
            info.actionType = actionType;
            list.add(info);
            if (items.size() > 0) {
                for (ActionItem item : items) {
                    if (item.selected) {
                        info = new SenderAction();
                        info.receiverImei = imei;
                        info.actionName = name;
                        info.actionSubType = item.itemType;
                        info.actionType = actionType;
                        list.add(info);
                    }
                }
            }

            return list;
        }
        return null;
    }

    public ActionWrapperItem findItem(int type) {
        // items stays null until initActionList or addTask creates it, so a lookup before that
        // logs and returns null.
        if (items == null) {
            MigrationLog.logErrorTagged(TAG, "Error, item list is null.");
            return null;
        }
        synchronized (lock) {
            for (ActionItem item : items) {
                if (type == item.itemType) {
                    return (ActionWrapperItem) item;
                }
            }
            return null;
        }
    }

    /**
     * True when a WifiConfigAction child was added, since createAction builds that class for
     * 67845.
     */
    public boolean hasBatchAction() {
        return findItem(67845) != null;
    }

    public void initActionList() {
        // Replaces any previous list, then adds children in a fixed order that becomes their list
        // order. Types whose action is unavailable are skipped by addAction.
        items = new ArrayList<>();
        ActionBase action = createAction(67845);
        if (action != null) {
            action.setSubType(67845);
        }
        addAction(action);
        action = createAction(67846);
        if (action != null) {
            action.setSubType(67846);
        }
        addAction(action);
        action = createAction(67841);
        if (action != null) {
            action.setSubType(67841);
        }
        addAction(action);
        action = createAction(67843);
        if (action != null) {
            action.setSubType(67843);
        }
        addAction(action);
        addAction(createAction(67844));
        action = createAction(67849);
        if (action != null) {
            action.setSubType(67849);
        }
        addAction(action);
        action = createAction(67850);
        if (action != null) {
            action.setSubType(67850);
        }
        addAction(action);
        action = createAction(67847);
        if (action != null) {
            action.setSubType(67847);
        }
        addAction(action);
    }

    @Override
    public void addTask(BatchInfo info) {
        super.addTask(info);
        // Role 1 batches create the matching child; batches with other roles go only through the
        // base class.
        if (info.role == 1) {
            // Each role 1 call adds a new child even if one of that type already exists, and
            // findItem then returns the earlier one.
            final ActionBase action = createAction(info.itemType);
            if (action == null) {
                return;
            }
            if (items == null) {
                items = new ArrayList<>();
            }
            addAction(action);
        }
    }

    public final boolean isTypeEnabled(int type) {
        boolean result = false;
        // Start mode 1, or a pending type, enables any type without consulting the stored peer
        // settings.
        if (settingsManager.getStartMode() == 1) {
            return true;
        }
        if (settingsManager.isPendingType(type)) {
            return true;
        }
        MigrationSession session = MigrationSession.getInstance(context);
        String imei = session.getRemoteImei();
        // Otherwise the stored status for this peer and type decides: above 0 enables the type,
        // while 0 or a negative value disables it.
        int value = senderSettings.getAlbumStatus(imei, type);
        MigrationLog.logDebugTagged(TAG, " querySenderActionSettingsType  imei "
                + imei + " query value " + value);
        if (value > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Reacts only to WIFI_STATE_ENABLED, which releases batchHelper and unregisters the receiver;
     * all other states are ignored.
     */
    public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // A missing extra reads as 0, which falls to the ignored default branch.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                MigrationLog.logDebugTagged(TAG, "Receive WIFI_STATE_CHANGED_ACTION state " + state);
                switch (state) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        batchHelper.reset();
                        unregisterWifiReceiver();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The receiver is registered before Wi‑Fi is requested, so the enabled broadcast can be
     * caught. The helper is asked to turn its soft AP off first.
     */
    public void enableWifiAndRegister() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ReceiverUtil.registerReceiver(context, wifiStateReceiver, filter);
        final WifiApHelper helper = WifiApHelper.getInstance(context);
        helper.setSoftApEnabled(null, false);
        WifiManager wifiManager = (WifiManager) context
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // If the enable request is refused, the gate is reset and the receiver removed at once
        // instead of waiting for a broadcast.
        if (!wifiManager.setWifiEnabled(true)) {
            batchHelper.reset();
            unregisterWifiReceiver();
        }
    }

    public final void unregisterWifiReceiver() {
        if (wifiStateReceiver != null) {
            context.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    public final void finishBackup() {
        // Every mail, input method or account item gets its size refreshed
        for (ActionItem item : items) {
            int type = item.itemType;
            if (type == 67847 || type == 67848 || type == 67850) {
                ActionWrapperItem wrapper = (ActionWrapperItem) item;
                wrapper.setSize(wrapper.getAction().getTotalSize());
            }
        }
        // Runs after the sizes are refreshed, so the recount sees the new values.
        recountItems(true);
    }

    @Override
    public void onProgress(int progress) {
        // Progress 1 removes items the peer cannot accept; 2, 3 and 4 refresh the sizes of
        // late-sized items; any other value does nothing.
        if (progress == 1) {
            filterItems();
        } else if (progress == 2
                || progress == 3
                || progress == 4) {
            finishBackup();
        }
    }

    @Override
    public void onRefresh() {
        // Runs the children's finish steps in order: Wi‑Fi configs after the gate opens, then
        // waiting on the mail child, then resetting the input method and account timeouts.
        ActionBase action = null;
        ActionWrapperItem item = findItem(67845);
        if (item != null) {
            action = item.getAction();
            // Blocks on batchHelper; if a cancel happened by the time it returns, the configs are
            // not applied.
            batchHelper.await();
            if (!cancelFlag.get()) {
                ((WifiConfigAction)action).applyWifiConfigs();
            }
        }
        item = findItem(67847);
        if (item != null) {
            action = item.getAction();
            ((MailAction)action).waitForTask();
        }
        item = findItem(67848);
        if (item != null) {
            action = item.getAction();
            ((InputMethodAction)action).resetTimeout();
        }
        item = findItem(67850);
        if (item != null) {
            action = item.getAction();
            ((AccountAction)action).resetTimeout();
        }

    }

    // Removes items the peer's protocol version or installed apps cannot take
    public final void filterItems() {
        boolean isChanged = false;
        boolean isSupported = false;
        synchronized (lock) {
            WlanProtocol wlan = WlanProtocol.getInstance(context);
            int version = wlan.getAdoptedCapability().getProtocolVersion();
            if (items == null) {
                MigrationLog.logDebugTagged(TAG, " mItemInfoList is null");
                return;
            }
            // The index advances only when an item is kept, because a removal shifts the next item
            // into slot i.
            for (int i = 0; i < items.size();) {
                final ActionItem item = items.get(i);
                final int minVersion = wlan.getMinVersion(item.itemType);
                // Example: with peer version 3, an item with minimum 4 is removed. An item with
                // minimum 2 is kept, unless it is one of the three types below and the peer lacks
                // the required app.
                isSupported = minVersion <= version;
                if (isSupported) {
                    switch (item.itemType) {
                        case 67847:
                            isSupported = wlan.isThirdPartyEnabled("com.android.email");
                            if (isSupported) {
                                i++;
                                continue;
                            }
                            break;
                        case 67848:
                            isSupported = wlan.isThirdPartyEnabled("com.meizu.flyme.input");
                            if (isSupported) {
                                i++;
                                continue;
                            }
                            break;
                        case 67850:
                            isSupported = wlan.isThirdPartyEnabled("com.meizu.account");
                            if (isSupported) {
                                i++;
                                continue;
                            }
                            break;
                        default:
                            i++;
                            continue;
                    }
                }
                // Reached when the version is too low or the required app is not enabled on the
                // peer.
                items.remove(i);
                isChanged = true;
            }

            // The selected count is set to the number of surviving items.
            setSelectedItems(items.size());
            if (isChanged) {
                // A recount happens only if something was removed.
                recountItems(true);
            }
        }
    }

    @Override
    public void setSelectedCount(int count) {
        super.setSelectedCount(count);
        // Also stores the count as totalCount, so the parent's total follows the selected count.
        totalCount = count;
    }
}
