/*
 * Keeps one process-wide registry of migration actions, built by getInstance and init, and moves
 * those actions through preparing, selecting, sending and finishing. Three lists share the work.
 * senderActions holds the full set when the session role is 0. actions holds the receiver's set,
 * or whichever list switchActionList last installed. continueActions collects actions rebuilt from
 * stored sender records for a resumed transfer. Most lookups and changes pick a list from the
 * session role and the protocol's update decision, so those two values must stay the same between
 * adding an action and finding it. Start and add events reach the UI as Handler messages 14 and 16
 * and through a Boolean LiveData, while database writes and cache cleanup run on RxJava io
 * threads.
 */
package action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.batch.BatchInfo;
import app.batch.BatchManager;
import app.batch.ItemInfo2;
import app.gallery.GalleryAction;
import app.filebackup.FileBackupAction;
import app.migration.DbDataSource;
import app.migration.ReceiverAction;
import app.migration.SenderAction;
import app.migration.SenderConnection;
import app.migration.action.SystemSettingsAction;
import app.migration.session.MigrationSession;
import app.vmsg.VmsgAction;
import app.wlan.ActionRecord;
import app.wlan.WlanProtocol;

import calllog2.CallLogAction;
import contacts.ContactAction;

import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.data.app.PackageMapHelper;
import com.meizu.datamigration.data.app.ReportAppAction;
import com.meizu.datamigration.data.micromsg.MicroMsgAction;
import com.meizu.datamigration.util.AppUtils;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import io.reactivex.Observable;

import stats.StatsManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import video.VideoAction;
import document.DocumentAction;
import fallback.UnknownAction;
import content.ContentAction;
import settings.SettingsAction;

/**
 * Only addAction, removeAction and resetActionStates hold actionListLock. Every other method here
 * reads or changes the lists without it.
 */
public class ActionManager {

    private static final String TAG = "ActionManager";

    /**
     * Application context, assigned in init. It is null until then, and almost every method passes
     * it to the session, protocol or database singletons, so init must run before they are used.
     */
    public Context context = null;

    public BatchManager progressListener = null;
    /**
     * Receiver-side list, and also the list the UI works on after switchActionList. That method
     * can make this field the same object as senderActions or continueActions, so clearing it or
     * removing from it can change those lists too.
     */
    public List<ActionBase> actions = null;

    /**
     * Weak reference handed to every action that createActionByType builds, and the target for
     * messages 14 and 16. Actions built earlier keep the reference object they were given when a
     * later setHandler replaces this field.
     */
    public WeakReference<Handler> handlerRef = null;

    /**
     * Chosen once in init. prepareDirectories recreates this directory after deleteCacheFiles has
     * removed it.
     */
    public String cacheDir = null;
    /**
     * Sum of getTotalSize over the selected entries of actions, recomputed by updateTotalLength.
     * getRemainingTime uses it as the target size.
     */
    public long totalLength = 0;
    /**
     * Grown by addTransferredBytes and reset through setTransferredBytes(0) by resetToDefault and
     * resetActionList.
     */
    public long transferredBytes = 0;
    /**
     * Set by recordTimer(true). getRemainingTime measures elapsed time from it.
     */
    public long startTime = 0;
    public long elapsedTime = 0;

    /**
     * -1 is the default, and resetState restores it.
     */
    public long sizeLimit = -1;
    /**
     * Once ItemInfo2.isFinalReason accepts the stored value, setReason ignores later values.
     * resetState writes 200 directly and so bypasses that guard.
     */
    public int reason;

    public boolean receiverOpenSoftBox = false;

    /**
     * Aggregate status. init, resetToDefault and resetActionList set it to 1, and updateStatus
     * recomputes it from the selected actions. sendInitialData acts only while it is 1.
     */
    public int status;
    /**
     * notifyCreateContinueActionList does anything only when this and ready are both true.
     */
    public boolean enabled = false;
    public boolean ready = false;
    /**
     * Receiver records used by isPendingType, which matches on actionType. setPendingInfos ignores
     * null, so the previous list stays in place.
     */
    public List<ReceiverAction> pendingInfos = null;
    public ArrayList<ActionBase> continueActions = null;
    public List<ActionBase> senderActions = null;

    /**
     * Written by sendInitialData and updateInsertStatus, and read through the synchronized
     * isAllActionsInserted.
     */
    public volatile boolean allActionsInserted;
    /**
     * Set true by the completion step of notifyCreateContinueActionList. notifyMigrationStarted
     * polls it in mode 3.
     */
    public volatile boolean continueListCreated = false;
    /**
     * Modes 1, 2 and 3 change how findActionByType, canSendData, sendData and
     * cleanUnselectedActions behave. init and sendInitialData set it to 1.
     */
    public volatile int startMode;
    /**
     * Created with FALSE in init, so getValue in isMigrationActive returns a Boolean once init has
     * run.
     */
    public MutableLiveData<Boolean> migrationLiveData;

    /**
     * Stops two deleteCacheFiles runs from overlapping. A second caller returns at once instead of
     * waiting.
     */
    public final ReentrantLock delFileLock = new ReentrantLock();

    /**
     * Volatile so the double-checked read in getInstance sees a fully initialised manager.
     */
    public static volatile ActionManager instance;
    public static final Object instanceLock = new Object();

    /**
     * Static, so it guards the lists for every instance. getInstance only ever publishes one.
     */
    public static final Object actionListLock = new Object();

    /**
     * Static accessors like this one let the anonymous Rx callbacks reach instance state through
     * an explicit ActionManager argument.
     */
    public static ArrayList getContinueActions(ActionManager actionManager) {
        return actionManager.continueActions;
    }

    /**
     * Returns the value it stored, so a caller can use the assignment as an expression.
     */
    public static boolean setContinueListCreated(ActionManager actionManager, boolean created) {
        actionManager.continueListCreated = created;
        return created;
    }

    /**
     * Runs on the io thread for notifyMigrationStarted. It first deletes the stored connection
     * record for the current remote device, so saveSenderAction, which adds a record only when
     * none exists, creates a fresh one for this run. It then emits every entry of actions in list
     * order. A null or empty list completes with no items.
     */
    private void emitActions(io.reactivex.ObservableEmitter emitter) throws Exception {
        SenderConnection senderConnection = DbDataSource.getInstance(this.context).getAlbum(MigrationSession.getInstance(this.context).getRemoteImei());
        if (senderConnection != null) {
            DbDataSource.getInstance(this.context).deleteAlbum(senderConnection);
        }
        if (this.actions != null && this.actions.size() > 0) {
            Iterator it = this.actions.iterator();
            while (it.hasNext()) {
                emitter.onNext((ActionBase) it.next());
            }
        }
        emitter.onComplete();
    }

    public static Context getContext(ActionManager actionManager) {
        return actionManager.context;
    }

    /**
     * Type 265 actions expand into the records their own buildItemInfos returns. The cast means an
     * action of that type must be a SystemSettingsAction. Any other type becomes one record
     * carrying its type name, the remote identifier from the session, its type and its subtype.
     */
    private Observable<SenderAction> createSendObservable(ActionBase action) throws Exception {
        if (action.actionType == 265) {
            return Observable.fromIterable(((SystemSettingsAction) action).buildItemInfos());
        }
        SenderAction senderAction = new SenderAction();
        senderAction.actionName = action.getTypeName();
        senderAction.receiverImei = MigrationSession.getInstance(this.context).getRemoteImei();
        senderAction.actionType = action.getActionType();
        senderAction.actionSubType = action.getSubType();
        return Observable.just(senderAction);
    }

    public static MutableLiveData getMigrationLiveData(ActionManager actionManager) {
        return actionManager.migrationLiveData;
    }

    /**
     * An action is sent only when it is non-null, selected and of a supported type.
     */
    public static boolean isSendable(ActionBase action) throws Exception {
        return action != null && action.isSelected() && isSupportedType(action.getActionType());
    }

    /**
     * Types 525 and 522 are excluded from sending, from the continue list and from
     * getTotalTransferSize. Every other value, including unknown types, counts as supported.
     */
    public static boolean isSupportedType(int actionType) {
        return !(actionType == 525 || actionType == 522);
    }

    /**
     * Called from doOnComplete after every sender record of the run has been saved. Each selected
     * action stores its selection data first, then message 14 is posted with the start mode as
     * arg1 and -1 as arg2.
     */
    private void notifyMigrationDone(int mode) throws Exception {
        if (this.actions != null && this.actions.size() > 0) {
            for (ActionBase action : this.actions) {
                if (action != null && action.isSelected()) {
                    action.storeSelectedData();
                }
            }
        }
        this.handlerRef.get().obtainMessage(14, mode, -1).sendToTarget();
    }

    /**
     * Type match used by the continueActions stream in findActionByType. hasTypeInList below
     * applies the same test to senderActions.
     */
    public static boolean hasType(int actionType, ActionBase action) {
        return action.getActionType() == actionType;
    }

    public static boolean hasTypeInList(int actionType, ActionBase action) {
        return action.getActionType() == actionType;
    }

    /**
     * Only ContentAction and MicroMsgAction entries are fully selected when the continue list is
     * shown. Other entries keep the selection they already have.
     */
    public static void showContinueAction(ActionBase action) {
        MigrationLog.logDebugTagged(TAG, "getActionList showContinueActions true : " + action);
        if (action != null && ((action instanceof ContentAction) || (action instanceof MicroMsgAction))) {
            action.selectAll();
        }
    }

    /**
     * Used for mode 2, where every sender action has its status reset before the list is shown
     * again.
     */
    public static void resetActionToDefault(ActionBase action) {
        MigrationLog.logDebugTagged(TAG, "getActionList resetToDefault " + action);
        if (action != null) {
            action.resetStatus();
        }
    }

    /**
     * Each removeAction goes through findActionByType, so it removes from whichever list the
     * current role and update decision select. When a type is removed twice, as 265 and 523 are
     * under protocol version 2 on a lite system, the second call finds nothing and returns null.
     */
    public void removeUnsupportedActions() {
        if (WlanProtocol.getInstance(this.context).getAdoptedCapability().getProtocolVersion() == 2) {
            removeAction(265);
            removeAction(257);
            removeAction(523);

        }

        // Type 525 stays only when the protect file is present.
        if (!EnvironmentUtil2.hasProtectFile()) {
            removeAction(525);
        }
        // The lite branch runs when either this device or the remote side reports a lite system.
        boolean liteOs = WlanProtocol.getInstance(this.context).getAdoptedCapability().isRemoteFlymeLiteOs();
        if (DeviceUtil.isLiteOs() || liteOs) {
            MigrationLog.logDebugTagged(TAG, " is lite os, remove action");
            removeAction(265);
            removeAction(523);
            removeAction(522);
        }
    }

    public String getCacheDir() {
        return this.cacheDir;
    }

    /**
     * Has three branches. With a nonzero update decision, only actions is searched. With decision
     * 0 and role 0, senderActions is searched directly in start mode 1 or when storage is not
     * scoped; otherwise continueActions is tried first and senderActions second. Any other role
     * searches actions. A missing type gives null.
     */
    @SuppressLint("NewApi")
    public ActionBase findActionByType(int actionType) {
        int role = MigrationSession.getInstance(this.context).getRole();
        int updateDecision = WlanProtocol.getInstance(this.context).getUpdateDecision();
        int i = 0;
        if (updateDecision != 0) {
            while (i < this.actions.size()) {
                ActionBase action = this.actions.get(i);
                if (action.actionType == actionType) {
                    return action;
                }
                i++;
            }
            return null;
        } else if (role == 0) {
            // Example: a sender in mode 3 on scoped storage, with type 259 in both continueActions
            // and senderActions, gets the continueActions entry.
            if (this.startMode == 1 || !DeviceUtil.isScopedStorage()) {
                while (i < this.senderActions.size()) {
                    ActionBase action = this.senderActions.get(i);
                    if (action.getActionType() == actionType) {
                        return action;
                    }
                    i++;
                }
                return null;
            }
            Optional continueMatch = Optional.empty();
            if (this.continueActions.size() > 0) {
                // findFirst on an ordered parallel stream still returns the earliest match in list
                // order, so the result is the same as a sequential scan.
                continueMatch = this.continueActions.parallelStream().filter(actionBase -> hasType(actionType, actionBase)).findFirst();
            }
            if (continueMatch.isPresent()) {
                return (ActionBase) continueMatch.get();
            }
            Optional<ActionBase> senderMatch = this.senderActions.parallelStream().filter(new Predicate() {
                @Override
                public final boolean test(Object obj) {
                    return hasTypeInList(actionType, (ActionBase) obj);
                }
            }).findFirst();
            if (senderMatch != null && senderMatch.isPresent()) {
                return senderMatch.get();
            }
            return null;
        } else {
            int j = 0;
            while (j < this.actions.size()) {
                ActionBase action = this.actions.get(j);
                if (action.actionType == actionType) {
                    return action;
                }
                j++;
            }
            return null;
        }
    }

    /**
     * Looks only in senderActions and only for role 0, ignoring the update decision and the
     * continue list. The continue-list builder needs exactly this instance, whatever list actions
     * currently points at.
     */
    public ActionBase findSenderActionByType(int actionType) {
        if (MigrationSession.getInstance(this.context).getRole() != 0) {
            return null;
        }
        for (int i = 0; i < this.senderActions.size(); i++) {
            ActionBase action = this.senderActions.get(i);
            if (action.actionType == actionType) {
                return action;
            }
        }
        return null;
    }

    /**
     * Falls back to type 767, which createActionByType would build as UnknownAction. It returns
     * null when neither type is registered in the list that findActionByType searches.
     */
    public ActionBase findActionOrDefault(int actionType) {
        ActionBase action = findActionByType(actionType);
        return action == null ? findActionByType(767) : action;
    }

    /**
     * Codes are turned into action types by ItemInfo2.toActionType before the lookup.
     */
    public ActionBase findActionByCode(int code) {
        return findActionByType(ItemInfo2.toActionType(code));
    }

    public ActionBase findActionByCodeOrDefault(int code) {
        return findActionOrDefault(ItemInfo2.toActionType(code));
    }

    /**
     * The type check runs before the cast, so only type 265 actions are cast to
     * SystemSettingsAction.
     */
    public boolean hasSystemSettingsBatch(ActionBase action) {
        if (action == null) {
            return false;
        }
        return action.getActionType() == 265 && ((SystemSettingsAction) action).hasBatchAction();
    }

    /**
     * Matches by action type, not identity, and searches only actions. -1 for an absent type lets
     * nextWaitingAction start from index 0.
     */
    public int indexOfAction(ActionBase action) {
        int actionType = action.getActionType();
        for (int i = 0; i < this.actions.size(); i++) {
            if (this.actions.get(i).getActionType() == actionType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The cast relies on type 257 being built as AppAction by createActionByType.
     */
    public void stopNotifying() {
        AppAction appAction = (AppAction) findActionByType(257);
        if (appAction != null) {
            appAction.stopNotifying();
        } else {
            MigrationLog.logDebugTagged(TAG, "stop notifying because appAction is null");
        }
    }

    /**
     * Sender role always gets senderActions, even after switchActionList has pointed actions
     * elsewhere.
     */
    public List<ActionBase> getActiveActions() {
        if (MigrationSession.getInstance(this.context).getRole() == 0) {
            return this.senderActions;
        }
        return this.actions;
    }

    /**
     * Rebuilds continueActions from the sender records stored for the current remote device, only
     * when enabled and ready are both true. Clearing the list and dropping continueListCreated
     * happen on the calling thread. The database read and each action update run on an io thread,
     * and completion then sets the flag and sends a local ACTION_CONTINUE_LIST_CREATED broadcast.
     * That flag is what notifyMigrationStarted's mode 3 polling waits for.
     */
    public void notifyCreateContinueActionList() {
        if (this.enabled && this.ready) {
            if (this.continueActions != null) {
                this.continueActions.clear();
            }
            this.continueListCreated = false;

            Observable.create(new io.reactivex.ObservableOnSubscribe<List<SenderAction>>() {
                @Override
                public void subscribe(io.reactivex.ObservableEmitter emitter) {
                    // With no stored records nothing is emitted, but the stream still completes,
                    // so the completion step below still runs.
                    List<SenderAction> albumsBySender = DbDataSource.getInstance(ActionManager.this.context).getAlbumsBySender(MigrationSession.getInstance(ActionManager.this.context).getRemoteImei());
                    if (albumsBySender != null && albumsBySender.size() > 0) {
                        emitter.onNext(albumsBySender);
                    }
                    emitter.onComplete();
                }
            })
                    .flatMap(new io.reactivex.functions.Function<List<SenderAction>, Observable<SenderAction>>() {
                        @Override
                        public Observable<SenderAction> apply(List<SenderAction> senderActionList) {
                            if (senderActionList != null && senderActionList.size() > 0) {
                                for (SenderAction hashMap : senderActionList) {
                                    MigrationLog.logDebugTagged(ActionManager.TAG,
                                            " notifyCreateContinueActionList senderaction " + hashMap);
                                }
                                return Observable.fromIterable(senderActionList);
                            } else {
                                return null;
                            }
                        }
                    })
                    .filter(new io.reactivex.functions.Predicate<SenderAction>() {
                        @Override
                        public boolean test(SenderAction senderAction) throws Exception {
                            if (senderAction == null) {
                                return false;
                            }
                            // For type 265 only the record with subtype 0 passes. Types 525 and
                            // 522 are dropped as unsupported.
                            if (senderAction.actionType == 265 && senderAction.actionSubType != 0) {
                                return false;
                            }
                            if (!isSupportedType(senderAction.actionType)) {
                                return false;
                            }
                            return true;
                        }
                    })
                    .doOnComplete(new io.reactivex.functions.Action() {

                        @Override
                        public void run() throws Exception {
                            // Runs after every record has been handled. If type 769 is registered
                            // in senderActions it is reset, prepared and added even when no stored
                            // record names it, and then the list is marked created.
                            ActionBase action = ActionManager.this.findSenderActionByType(769);
                            if (action != null) {
                                action.resetStatus();
                                if (!action.isReady()) {
                                    action.sendPrepare();
                                }
                                if (!getContinueActions(ActionManager.this).contains(action)) {
                                    MigrationLog.logDebugTagged(TAG, " notifyCreateContinueActionList action base be inserted to mContinueActionList " + action);
                                    getContinueActions(ActionManager.this).add(action);
                                }
                            }
                            setContinueListCreated(ActionManager.this, true);
                            Intent intent = new Intent("android.intent.action.ACTION_CONTINUE_LIST_CREATED");
                            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(ActionManager.getContext(ActionManager.this)).sendBroadcast(intent);
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<SenderAction>() {
                        @Override
                        public void accept(SenderAction senderAction) {
                            // Each record is matched to its senderActions instance. A type listed
                            // in pendingInfos is reset, prepared and added to the continue list.
                            // Any other type gets status and real status 4 and is left out.
                            // Example: pending types 259 and 518, with records 259 and 260, add
                            // 259 and mark 260 with status 4.
                            ActionBase action = ActionManager.this.findSenderActionByType(senderAction.actionType);
                            if (action != null) {
                                boolean isPendingType = ActionManager.this.isPendingType(action.getActionType());
                                if (!isPendingType) {
                                    action.setStatus(4);
                                    action.setRealStatus(4);
                                } else {
                                    action.resetStatus();
                                    if (!action.isReady()) {
                                        action.sendPrepare();
                                    }
                                }
                                if (!getContinueActions(ActionManager.this).contains(action) && isPendingType) {
                                    MigrationLog.logDebugTagged(TAG, " notifyCreateContinueActionList action base be inserted to mContinueActionList " + action);
                                    getContinueActions(ActionManager.this).add(action);
                                }
                            }
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {

                        @Override
                        public void accept(Throwable th) throws Exception {
                            // On an error the completion step does not run, so continueListCreated
                            // stays false and a mode 3 start waits through all 20 polling rounds.
                            th.printStackTrace();
                            MigrationLog.logDebugTagged(TAG, " throwable " + th.toString());
                        }
                    });
        }
    }

    /**
     * Mode 3 makes actions the same object as continueActions and selects its ContentAction and
     * MicroMsgAction entries. Mode 2 makes actions the sender list with every status reset. Any
     * other mode installs the sender list unchanged. The returned list is the live field, not a
     * copy.
     */
    @SuppressLint("NewApi")
    public List<ActionBase> switchActionList(int mode) {
        if (mode == 3) {
            this.actions = this.continueActions;
            if (this.actions != null && this.actions.size() > 0) {
                this.actions.stream().forEach(actionBase -> showContinueAction(actionBase));
            }
        } else if (mode == 2) {
            this.actions = this.senderActions;
            if (this.actions != null && this.actions.size() > 0) {
                this.actions.stream().forEach(actionBase -> resetActionToDefault(actionBase));
            }
        } else {
            this.actions = this.senderActions;
        }
        return this.actions;
    }

    /**
     * Nothing happens when the handler has been collected. Modes 1 and 2 save a sender record for
     * each sendable action on an io thread, and notifyMigrationDone posts message 14 when saving
     * ends. Mode 3 blocks the caller for up to 20 × 300 ms = 6 s while the continue list is built,
     * then posts 14. Every other mode posts 14 at once.
     */
    @SuppressLint("CheckResult")
    public void notifyMigrationStarted(int startMode) {
        if (this.handlerRef.get() != null) {

            MigrationLog.logDebugTagged(TAG, " notifyMigrationStarted startMode " + startMode);
            if (startMode == 1 || startMode == 2) {

                // Pipeline: emitActions, then isSendable, then createSendObservable, then
                // saveSenderAction for each record on the io thread.
                Observable.create(new io.reactivex.ObservableOnSubscribe<ActionBase>() {

                    @Override
                    public void subscribe(io.reactivex.ObservableEmitter emitter) throws Exception {
                        emitActions(emitter);
                    }
                })
                        .filter(new io.reactivex.functions.Predicate<ActionBase>() {
                            @Override
                            public boolean test(ActionBase actionBase) throws Exception {
                                return isSendable(actionBase);
                            }
                        })
                        .flatMap(new io.reactivex.functions.Function<ActionBase, Observable<SenderAction>>() {
                            @Override
                            public Observable<SenderAction> apply(ActionBase actionBase) throws Exception {
                                return createSendObservable(actionBase);
                            }
                        })
                        .doOnComplete(new io.reactivex.functions.Action() {

                            @Override
                            public void run() throws Exception {
                                // doOnComplete runs only after every onNext, and so every save,
                                // has finished. The stored selection data and message 14 therefore
                                // follow the last database write.
                                notifyMigrationDone(startMode);
                            }
                        })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.functions.Consumer<SenderAction>() {
                            @Override
                            public void accept(SenderAction senderAction) throws Exception {
                                saveSenderAction(senderAction);
                            }
                        }, new io.reactivex.functions.Consumer<Throwable>() {

                            @Override
                            public void accept(Throwable th) throws Exception {
                                // After an error notifyMigrationDone does not run, so no message
                                // 14 is posted for this start.
                                logError(th);
                            }
                        });
            }
            if (startMode == 3) {
                int i = 0;
                while (true) {
                    // An interrupted sleep is logged and counted as a round, so interruption does
                    // not end the wait early.
                    if (this.continueListCreated || i >= 20) {
                        break;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        MigrationLog.logDebugTagged(TAG, e.toString());
                    }
                    MigrationLog.logDebugTagged(TAG, "wait for continue list to be created times " + i);
                    i++;
                }
                // Posted even when the list is still not built after the 20th round.
                this.handlerRef.get().obtainMessage(14, startMode, -1).sendToTarget();
            }
            if (startMode != 1 && startMode != 2 && startMode != 3) {
                this.handlerRef.get().obtainMessage(14, startMode, -1).sendToTarget();
            }
        }
    }

    /**
     * A connection record for the remote device is created once, with the session timeout as
     * connectTime, and later records in the same run reuse it. The record passed in, named hashMap
     * here, is then stored.
     */
    private void saveSenderAction(SenderAction hashMap) throws Exception {

        if (DbDataSource.getInstance(this.context).getAlbum(MigrationSession.getInstance(this.context).getRemoteImei()) == null) {
            SenderConnection senderConnection = new SenderConnection();
            senderConnection.connectTime = MigrationSession.getInstance(this.context).getTimeout();
            senderConnection.receiverImei = MigrationSession.getInstance(this.context).getRemoteImei();
            DbDataSource.getInstance(this.context).addAlbum(senderConnection);
        }
        DbDataSource.getInstance(this.context).addSenderPhotos(hashMap);

    }

    public synchronized boolean isAllActionsInserted() {
        return this.allActionsInserted;
    }

    /**
     * Marks the action's batch addition complete. The value from getFailedCount is then used as an
     * action type: when it is nonzero and canSendData passes for it, that action is finished.
     * canSendData returns false for an unknown type, so the second lookup finds an action whenever
     * it is reached.
     */
    public void startAction(int actionType) {
        ActionBase action = findActionByType(actionType);
        if (action != null) {
            action.setBatchAddComplete(true);
            int failedCount = action.getFailedCount();
            if (failedCount != 0 && canSendData(failedCount)) {
                findActionByType(failedCount).sendFinish();
            }
        }
    }

    public long getSizeLimit() {
        return this.sizeLimit;
    }

    /**
     * canSendData returns true only for an action it found, so action is non-null whenever
     * sendFinish is called.
     */
    public void resumeAction(int actionType) {
        ActionBase action = findActionByType(actionType);
        if (canSendData(actionType)) {
            action.sendFinish();
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Prepares each action that is not ready yet, using senderActions for role 0 and actions
     * otherwise.
     */
    public void prepareActions() {
        int role = MigrationSession.getInstance(this.context).getRole();
        int i = 0;
        if (role == 0) {
            while (i < this.senderActions.size()) {
                ActionBase action = this.senderActions.get(i);
                if (!action.isReady()) {
                    action.sendPrepare();
                }
                i++;
            }
            return;
        }
        while (i < this.actions.size()) {
            ActionBase action = this.actions.get(i);
            if (!action.isReady()) {
                action.sendPrepare();
            }
            i++;
        }
    }

    public List<ActionBase> getContinueActionList() {
        return this.continueActions;
    }

    /**
     * Returns true only when a type 265 action exists and has a batch action; Wi-Fi is enabled and
     * registration started only in that case.
     */
    public boolean finishSoftBoxAction() {
        SystemSettingsAction systemSettingsAction = (SystemSettingsAction) findActionByType(265);
        if (systemSettingsAction == null) {
            return false;
        }
        if (!systemSettingsAction.hasBatchAction()) {
            return false;
        }
        systemSettingsAction.enableWifiAndRegister();
        return true;
    }

    /**
     * Sums getTotalSize over continueActions, skipping types 525 and 522 and any ReportAppAction.
     * Example: entries of 10 MB (type 259) and 1 MB (ReportAppAction) give 10 MB. A null or empty
     * list gives 0.
     */
    @SuppressLint("NewApi")
    public long getTotalTransferSize() {
        if (this.continueActions == null || this.continueActions.size() <= 0) {
            return 0;
        }
        return this.continueActions.stream().filter(new Predicate<ActionBase>() {
            @Override
            public boolean test(ActionBase action) {
                return ActionManager.isSupportedType(action.getActionType()) && !(action instanceof ReportAppAction);
            }
        }).mapToLong(new ToLongFunction<ActionBase>() {
            @Override
            public long applyAsLong(ActionBase action) {
                return action.getTotalSize();
            }
        }).sum();
    }

    public void resetAllActions() {
        for (int i = 0; i < this.actions.size(); i++) {
            this.actions.get(i).resetStatus();
        }
    }

    public long getCompletedBytes() {
        return this.transferredBytes;
    }

    public void setHandler(WeakReference<Handler> weakReference) {
        this.handlerRef = weakReference;
    }

    /**
     * Counts selected actions with status 5 in actions only.
     */
    public int countCompletedActions() {
        int count = 0;
        for (int i = 0; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            if (action.isSelected() && action.getStatus() == 5) {
                count++;
            }
        }
        return count;
    }

    /**
     * A null observer is ignored rather than passed to LiveData.
     */
    public void observeMigrationState(LifecycleOwner lifecycleOwner, Observer<Boolean> observer) {
        if (observer != null) {
            this.migrationLiveData.observe(lifecycleOwner, observer);
        }
    }

    /**
     * Lookup and removal both happen under actionListLock. The entry is taken out of senderActions
     * or actions by the same rule as addAction, so an action that findActionByType found in
     * continueActions stays there. The return value is the removed action, or null when nothing
     * matched.
     */
    public ActionBase removeAction(int actionType) {
        ActionBase action;
        int role = MigrationSession.getInstance(this.context).getRole();
        int updateDecision = WlanProtocol.getInstance(this.context).getUpdateDecision();
        synchronized (actionListLock) {
            action = findActionByType(actionType);
            if (action != null) {
                if (updateDecision == 0) {
                    if (role == 0) {
                        this.senderActions.remove(action);
                    } else {
                        this.actions.remove(action);
                    }
                } else {
                    this.actions.remove(action);
                }
                // Recomputed from actions even when the removal was from senderActions.
                updateTotalLength();
                MigrationLog.logWarnTagged(TAG, "Remove action name = " + action.getName());
            }
        }
        return action;
    }

    public int getStartMode() {
        return this.startMode;
    }

    /**
     * The batch's item type is a code mapped through ItemInfo2.toActionType, with the type 767
     * action as a fallback.
     */
    public void removeBatch(BatchInfo batchInfo) {
        ActionBase action = findActionByCodeOrDefault(batchInfo.itemType);
        if (action == null) {
            MigrationLog.logErrorTagged(TAG, "Can't find the action when remove batch. type = " + batchInfo.itemType);
            return;
        }
        action.removeTask(batchInfo);
    }

    /**
     * Returns the first selected action with status 1 after current's position in actions. A null
     * or absent current scans from the start. Example: [A status 5, B selected with status 1] with
     * current A returns B.
     */
    public ActionBase nextWaitingAction(ActionBase current) {
        int indexOfAction;
        if (current != null) {
            indexOfAction = indexOfAction(current);
        } else {
            indexOfAction = -1;
        }
        for (int i = indexOfAction + 1; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            if (action.isSelected() && action.getStatus() == 1) {
                return action;
            }
        }
        return null;
    }

    /**
     * Acts only while the aggregate status is 1. It switches to start mode 1, marks all actions
     * inserted and forces every sender action to status 1, then deletes the stored album for the
     * remote device on an io thread.
     */
    public void sendInitialData() {
        if (this.status == 1) {
            setStartMode(1);
            this.allActionsInserted = true;
            if (this.senderActions != null && this.senderActions.size() > 0) {
                Iterator it = this.senderActions.iterator();
                while (it.hasNext()) {
                    ActionBase action = (ActionBase) it.next();
                    if (action.getStatus() != 1) {
                        action.setStatus(1);
                    }
                }
            }

            // The remote identifier is read on the calling thread when just runs; only the delete
            // runs on the io thread.
            Observable.just(MigrationSession.getInstance(this.context).getRemoteImei())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new io.reactivex.functions.Consumer<String>() {
                        @Override
                        public void accept(String remoteImei) {
                            DbDataSource.getInstance(ActionManager.this.context).deleteAlbumByPath(remoteImei);
                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            MigrationLog.logDebugTagged(TAG, throwable.toString());
                        }
                    });
        }
    }

    /**
     * Turns a byte length into coarse units: 8,388,608 bytes per unit when 5G is supported,
     * 4,194,304 otherwise. Example: 10,000,000 bytes gives 1 unit with 5G and 2 units without it.
     */
    public long toProgress(long length) {
        long progress;
        if (WlanProtocol.getInstance(this.context).getAdoptedCapability().isSupport5G()) {
            progress = length >> 23;
        } else {
            progress = length >> 22;
        }
        // Never report zero progress for a non-empty length
        if (progress == 0 && length != 0) {
            return 1;
        }
        return progress;
    }

    /**
     * Deselects every action in the list chosen by the same role and update-decision rule as
     * addAction, under actionListLock.
     */
    public void resetActionStates() {
        synchronized (actionListLock) {
            int role = MigrationSession.getInstance(ActionManager.this.context).getRole();
            if (WlanProtocol.getInstance(this.context).getUpdateDecision() == 0) {
                Iterator<ActionBase> uiIterator;
                if (role == 0) {
                    uiIterator = this.senderActions.iterator();
                } else {
                    uiIterator = this.actions.iterator();
                }
                while (uiIterator.hasNext()) {
                    uiIterator.next().deselectAll();
                }
            } else {
                Iterator<ActionBase> uiIterator;
                uiIterator = this.actions.iterator();
                while (uiIterator.hasNext()) {
                    uiIterator.next().deselectAll();
                }
            }
        }
    }

    public int getReason() {
        return this.reason;
    }

    /**
     * With a nonzero update decision, only the type 257 action is finished, and nothing happens
     * when it is absent. Otherwise each entry of actions that passes canSendData is finished, with
     * sendUpdate called first in start mode 2.
     */
    public void sendData() {
        int updateDecision = WlanProtocol.getInstance(this.context).getUpdateDecision();
        int startMode = getStartMode();
        if (updateDecision != 0) {
            AppAction appAction = (AppAction) findActionByType(257);
            if (appAction != null) {
                MigrationLog.logDebugTagged(TAG, " sendData, update migration app ,just send appAction");
                appAction.sendFinish();
                return;
            }
            return;
        }
        int i = 0;
        while (i < this.actions.size()) {
            ActionBase action = this.actions.get(i);
            if (canSendData(action.getActionType())) {
                if (startMode == 2) {
                    action.sendUpdate();
                }
                action.sendFinish();
            }
            i++;
        }
    }

    public boolean isReceiverOpenSoftBox() {
        return this.receiverOpenSoftBox;
    }

    public void recordTimer(boolean start) {
        if (start) {
            this.startTime = System.currentTimeMillis();
            return;
        }
        this.elapsedTime = System.currentTimeMillis() - this.startTime;
    }

    /**
     * Returns the first selected action with status 3 in actions, or null.
     */
    public ActionBase findActionInProgress() {
        for (int i = 0; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            if (action.isSelected() && action.getStatus() == 3) {
                return action;
            }
        }
        return null;
    }

    public void setSizeLimit(long sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    /**
     * Extrapolates from the average rate so far. Example: 100 MB total, 25 MB sent after 20 s
     * gives 75 MB × 20,000 ms / 25 MB / 1000 = 60 s. It returns null before any bytes are counted,
     * and clamps to 0 when more has been sent than the total.
     */
    public String getRemainingTime() {
        if (this.transferredBytes <= 0) {
            return null;
        }
        long remainingSeconds = (this.totalLength - this.transferredBytes) * (System.currentTimeMillis() - this.startTime) / this.transferredBytes / 1000;
        if (remainingSeconds < 0) {
            MigrationLog.logDebugTagged(TAG, "The remain time is " + remainingSeconds);
            remainingSeconds = 0;
        }
        return DeviceUtil.formatRemainingTime(this.context, remainingSeconds);
    }

    public void setProgressListener(BatchManager batchManager) {
        this.progressListener = batchManager;
    }

    /**
     * Keys 1538 and 778 are added only for positive counts, so readers of the record must handle
     * their absence. An unknown type gives null.
     */
    public ActionRecord buildActionInfo(int actionType) {
        ActionBase action = findActionByType(actionType);
        if (action == null) {
            return null;
        }
        ActionRecord record = new ActionRecord();
        record.put(776, 4);
        record.put(775, action.getActionType());
        record.put(1537, action.getStartTime());
        record.put(772, 1);
        long remainingCount = action.getRemainingCount();
        if (remainingCount > 0) {
            record.put(1538, remainingCount);
        }
        int selectedItems = action.getSelectedItems();
        if (selectedItems > 0) {
            record.put(778, selectedItems);
        }
        return record;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Returns false when there is no list or no type 525 action; otherwise it relies on that type
     * being built as SettingsAction.
     */
    public boolean isSoftBoxConnected() {
        if (this.actions == null) {
            return false;
        }
        SettingsAction settingsAction = (SettingsAction) findActionByType(525);
        if (settingsAction == null) {
            return false;
        }
        return settingsAction.isSoftBoxConnected();
    }

    public void setTransferredBytes(long transferredBytes) {
        this.transferredBytes = transferredBytes;
    }

    /**
     * Relies on the value never being null. init seeds it with FALSE, and every later post passes
     * a Boolean.
     */
    public boolean isMigrationActive() {
        return this.migrationLiveData.getValue().booleanValue();
    }

    public void setStartMode(int startMode) {
        this.startMode = startMode;
    }

    /**
     * Counts selected actions other than ReportAppAction, reading senderActions when actions is
     * null or empty.
     */
    public int countVisibleActions() {
        List<ActionBase> list;
        int count = 0;
        if (this.actions != null && this.actions.size() > 0) {
            list = this.actions;
        } else {
            list = this.senderActions;
        }
        for (int i = 0; i < list.size(); i++) {
            ActionBase action = list.get(i);
            if (action.isSelected() && !(action instanceof ReportAppAction)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The guard tests the stored reason, not the new one. Once a final reason is stored, later
     * calls are logged and dropped, while a final incoming reason is still stored if the current
     * one is not final.
     */
    public void setReason(int reason) {
        if (ItemInfo2.isFinalReason(this.reason)) {
            MigrationLog.logDebugTagged(TAG, "Reason = " + this.reason + ", status = " + reason);
            return;
        }
        this.reason = reason;
    }

    public boolean isContinueEnabled() {
        return this.enabled;
    }

    public void setReceiverOpenSoftBox(boolean open) {
        MigrationLog.logDebugTagged(TAG, " setReceiverOpenSoftBox " + open);
        this.receiverOpenSoftBox = open;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Does nothing when there is no list or no type 525 action.
     */
    public void setSoftBoxOpenState(boolean open) {
        if (this.actions == null) {
            return;
        }
        SettingsAction settingsAction = (SettingsAction) findActionByType(525);
        if (settingsAction == null) {
            return;
        }
        settingsAction.setSoftBoxOpenState(open);
    }

    /**
     * Counts selected actions with status 4 in actions only.
     */
    public int countSkippedActions() {
        int count = 0;
        for (int i = 0; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            if (action.isSelected() && action.getStatus() == 4) {
                count++;
            }
        }
        return count;
    }

    /**
     * Even on the main thread postValue delivers asynchronously, so observers see the new value a
     * moment after this call returns.
     */
    public void updateLiveState(boolean active) {

        Observable.just(Boolean.valueOf(active)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        ActionManager.getMigrationLiveData(ActionManager.this).postValue(bool);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable th) throws Exception {
                        th.printStackTrace();
                        MigrationLog.logDebugTagged(TAG, th.toString());
                    }
                });
    }

    public long getTotalLength() {
        return this.totalLength;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Counts selected actions whose status is neither 4 nor 5, logging each selected action it
     * checks.
     */
    public int countUncompleteActions() {
        int count = 0;
        for (int i = 0; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            if (action != null && action.isSelected()) {
                MigrationLog.logDebugTagged(TAG, " getUncompleteActionCount " + action);
                int status = action.getStatus();
                if (status != 4 && status != 5) {
                    count++;
                }
            }
        }
        MigrationLog.logDebugTagged(TAG, " getUncompleteActionCount count " + count);
        return count;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean hasPendingInfos() {
        return this.pendingInfos != null && this.pendingInfos.size() > 0;
    }

    /**
     * Stops every action only when reason is final, and does nothing otherwise.
     */
    public void resumeForType(int reason) {
        // stopAction reaches only the entries of actions, not senderActions or continueActions.
        if (ItemInfo2.isFinalReason(reason)) {
            for (int i = 0; i < this.actions.size(); i++) {
                this.actions.get(i).stopAction();
            }
        }
    }

    /**
     * The application context is kept because the instance lives as long as the process. The
     * LiveData gets its first value through its constructor, so the first call may come from any
     * thread. The cache dir falls back to Download/DataMigration on primary storage when there is no external
     * cache dir.
     */
    public final void init(Context context) {
        // The three lists start empty and non-null, which many methods rely on because they use
        // size() without a null check.
        this.context = context.getApplicationContext();
        this.actions = new ArrayList();
        this.senderActions = new ArrayList();
        this.continueActions = new ArrayList();
        // This 1 ends up as the initial startMode.
        int i = 1;
        this.status = 1;
        File externalCacheDir = this.context.getExternalCacheDir();
        if (externalCacheDir != null) {
            this.cacheDir = externalCacheDir.getAbsolutePath() + "/DataMigration";
        } else {
            this.cacheDir = EnvironmentUtil2.getPrimaryStorageDirectory(this.context).getPath() + "/Download/DataMigration";
        }

        // Statistics setup and the package map request run once, on the thread that first calls
        // getInstance.
        StatsManager.getInstance(this.context).initialize();
        PackageMapHelper.getInstance(this.context).requestPackageMapInfo();
        this.startMode = i;
        this.allActionsInserted = false;
        this.continueListCreated = false;
        // Set through the constructor: init may run off the main thread, where setValue throws.
        this.migrationLiveData = new MutableLiveData<>(Boolean.FALSE);
    }

    /**
     * init runs before the instance is published, so no thread sees a manager without lists. The
     * context passed on later calls is ignored.
     */
    public static ActionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    ActionManager manager = new ActionManager();
                    manager.init(context);
                    instance = manager;
                }
            }
            return instance;
        }
        return instance;
    }

    /**
     * Only a type 258 action is refreshed; the cast relies on createActionByType building that
     * type as VmsgAction.
     */
    public void refreshAction() {
        VmsgAction vmsgAction = (VmsgAction) findActionByType(258);
        if (vmsgAction != null) {
            vmsgAction.refresh();
        }
    }

    /**
     * reason goes straight to 200 here, skipping the final-reason guard in setReason.
     */
    public void resetState() {
        this.reason = 200;
        this.sizeLimit = -1;
        this.receiverOpenSoftBox = false;
    }

    /**
     * Does nothing for a null observer or when no observers are attached.
     */
    public void removeObserver(Observer<Boolean> observer) {
        if (observer != null && this.migrationLiveData.hasObservers()) {
            this.migrationLiveData.removeObserver(observer);
        }
    }

    /**
     * Role 0 releases the threads of senderActions and tolerates a null list; other roles release
     * those of actions.
     */
    public void releaseActions() {
        int role = MigrationSession.getInstance(this.context).getRole();
        int i = 0;
        if (role == 0) {
            if (this.senderActions != null) {
                while (i < this.senderActions.size()) {
                    this.senderActions.get(i).releaseThread();
                    i++;
                }
                return;
            }
            return;
        }
        while (i < this.actions.size()) {
            this.actions.get(i).releaseThread();
            i++;
        }
    }

    /**
     * Only the sender role forwards the state; for other roles the call just logs the list size.
     */
    public void notifyActions(int state) {
        MigrationLog.logDebugTagged(TAG, "mActionList size : " + this.actions.size());
        if (MigrationSession.getInstance(this.context).getRole() == 0) {
            for (int i = 0; i < this.senderActions.size(); i++) {
                this.senderActions.get(i).notifyActionState(state);
            }
        }
    }

    /**
     * Old files go first, then the cache directory is recreated with a single-level mkdir, then
     * the stored apk is removed. If deleteCacheFiles returns early because its lock is held, mkdir
     * still runs.
     */
    public void prepareDirectories() {
        deleteCacheFiles();
        new File(this.cacheDir).mkdir();
        deleteMigrationApk();
    }

    /**
     * An empty list means false and start mode 2 means true. Otherwise the flag is true only when
     * every selected action reports isStored.
     */
    public void updateInsertStatus() {
        if (this.actions.size() <= 0) {
            this.allActionsInserted = false;
        } else if (this.startMode == 2) {
            MigrationLog.logDebugTagged(TAG, " updateActionInsertToDbStatus user select retransmission mode");
            this.allActionsInserted = true;
        } else {
            boolean allInserted = true;
            for (ActionBase action : this.actions) {
                MigrationLog.logDebugTagged(TAG, "updateActionInsertToDbStatus action " + action.actionType + " " + action.name + " isStoredToDb " + action.isStored());
                if (action.isSelected() && !action.isStored()) {
                    allInserted = false;
                }
            }
            this.allActionsInserted = allInserted;
            MigrationLog.logDebugTagged(TAG, " updateActionInsertToDbStatus mAllActionInsertToDb " + this.allActionsInserted);
        }
    }

    /**
     * Clears both main lists and rebuilds the default set. The createAction order becomes list
     * order, which drives send order, nextWaitingAction and progress weights. Each createAction
     * also recomputes the weights through addAction.
     */
    public void resetToDefault() {
        this.migrationLiveData.postValue(Boolean.FALSE);
        this.senderActions.clear();
        this.actions.clear();
        this.status = 1;
        this.enabled = false;
        this.ready = false;
        this.continueListCreated = false;
        createAction(259, false);
        createAction(260, false);
        createAction(258, false);
        createAction(257, false);
        // Type 523 is added only when extended migration is supported and a specific package is
        // installed.
        if (DeviceUtil.isExtendedMigrationSupported() && AppUtils.isPackageInstalled(this.context, "com.tencent.mm")) {
            createAction(523, false);
        }
        if (DeviceUtil.isExtendedMigrationSupported()) {
            createAction(265, false);
        }

        createAction(520, false);
        createAction(518, false);
        createAction(519, false);
        if (!DeviceUtil.isContentMigrationDisabled()) {
            createAction(524, false);
        }
        if (DeviceUtil.isExtendedMigrationSupported()) {
            createAction(522, false);
        }
        // Type 769 is always added, after all the others.
        createAction(769, false);
        setTransferredBytes(0);
        // totalLength is rebuilt from actions, so for role 0, whose defaults go into
        // senderActions, it reflects whatever actions still holds.
        updateTotalLength();
    }

    /**
     * Status 1 or 2 on any selected action makes the result 2 at once. Otherwise 3 wins over 5,
     * and 5 replaces the starting 4. Examples: [5, 3] gives 3, [3, 5] stays 3, [4, 5] gives 5, and
     * no selected actions gives 4. An empty list gives 5.
     */
    public void updateStatus() {
        if (this.actions.size() == 0) {
            MigrationLog.logDebugTagged(TAG, "There's no actions.");
            this.status = 5;
            return;
        }

        int finalStatus = 4;
        for (int i = 0; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            if (action.isSelected()) {
                int actionStatus = action.getStatus();
                if (actionStatus == 1 || actionStatus == 2) {
                    finalStatus = 2;
                    break;
                } else if (actionStatus == 3) {
                    finalStatus = 3;
                } else if (actionStatus == 5 && isFinalStatus(finalStatus)) {
                    finalStatus = 5;
                }
            }
        }
        this.status = finalStatus;
    }

    /**
     * Builds the action for the type and registers it through addAction; flag true also posts
     * message 16 with the action.
     */
    public ActionBase createAction(int type, boolean flag) {
        ActionBase actionBase = createActionByType(type);
        if (actionBase == null) {
            MigrationLog.logDebugTagged(TAG, "The action was not supported. type = " + type);
            return null;
        }

        addAction(actionBase, flag);
        return actionBase;
    }

    /**
     * Only actions is cleared. When it aliases senderActions or continueActions, that list is
     * emptied too.
     */
    public void resetActionList() {
        this.migrationLiveData.postValue(Boolean.FALSE);
        this.actions.clear();
        this.status = 1;
        setTransferredBytes(0);
    }

    /**
     * Splits 100 among the list so the weights always add up to 100. Example: 11 actions each get
     * 100 / 11 = 9, and the last gets 100 − 90 = 10 instead. The sender list is weighted only for
     * role 0 with update decision 0.
     */
    public final void updateProgress() {
        int role = MigrationSession.getInstance(this.context).getRole();
        int i = 0;
        if (role == 0 && WlanProtocol.getInstance(this.context).getUpdateDecision() == 0) {
            int size = this.senderActions.size();
            int weight;
            if (size > 0) {
                weight = 100 / size;
            } else {
                weight = 0;
            }
            int sum = 0;
            for (; i < size - 1; i++) {
                this.senderActions.get(i).setProgressWeight(weight);
                sum += weight;
            }
            this.senderActions.get(i).setProgressWeight(100 - sum);
        } else {
            int size = this.actions.size();
            int weight = 100 / size;
            int sum = 0;
            for (; i < size - 1; i++) {
                this.actions.get(i).setProgressWeight(weight);
                sum += weight;
            }
            this.actions.get(i).setProgressWeight(100 - sum);
        }
    }

    /**
     * Uses the same list choice as removeAction and skips an action already present by equals.
     * Weights are recomputed inside the lock. With flag set and the handler alive, message 16 is
     * posted with the action as its object.
     */
    public void addAction(ActionBase action, boolean flag) {
        int role = MigrationSession.getInstance(this.context).getRole();
        int updateDecision = WlanProtocol.getInstance(this.context).getUpdateDecision();
        synchronized (actionListLock) {
            if (updateDecision == 0) {
                if (role == 0) {
                    if (!this.senderActions.contains(action)) {
                        MigrationLog.logDebugTagged(TAG, "addAction  mSenderFullActionList " + action);
                        this.senderActions.add(action);
                    }
                } else if (!this.actions.contains(action)) {
                    this.actions.add(action);
                }
            } else if (!this.actions.contains(action)) {
                this.actions.add(action);
            }
            updateProgress();
        }
        if (flag) {
            Handler handler = this.handlerRef.get();
            if (handler != null) {
                handler.obtainMessage(16, action).sendToTarget();
            }
        }
    }

    public void setPendingInfos(List<ReceiverAction> list) {
        if (list != null) {
            this.pendingInfos = list;
        }
    }

    /**
     * Only selected entries of actions count. The log line prints the previous total, because the
     * field is assigned after it.
     */
    public long updateTotalLength() {
        long total = 0;
        for (int i = 0; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            if (action != null && action.isSelected()) {
                total += action.getTotalSize();
            }
        }
        MigrationLog.logDebugTagged(TAG, "updateTotalLength " + this.totalLength);
        this.totalLength = total;
        return total;
    }

    /**
     * Same lookup as removeBatch, falling back to the type 767 action. A batch with no matching
     * action is logged and dropped.
     */
    public void addBatch(BatchInfo batchInfo) {
        ActionBase action = findActionByCodeOrDefault(batchInfo.itemType);
        if (action == null) {
            MigrationLog.logErrorTagged(TAG, "Can't find the action. type = " + batchInfo.itemType);
            return;
        }
        action.addTask(batchInfo);
    }

    public boolean isTerminalStatus() {
        return isFinalStatus(this.status);
    }

    public void addTransferredBytes(long bytes) {
        this.transferredBytes += bytes;
    }

    public boolean isContinueListNull() {
        return this.continueActions == null;
    }

    /**
     * Goes through the singleton and assumes a type 257 AppAction is registered. The command
     * carries the given path, a fixed launcher path and command code 65795.
     */
    public void sendFilePath(String path) {
        ((AppAction) getInstance(this.context).findActionByType(257)).sendCommand(path, "/Download/DataMigration" + File.separator + "launcher", 65795);
    }

    /**
     * Searches only continueActions, by type.
     */
    public boolean hasContinueAction(int actionType) {
        if (this.continueActions == null) {
            return false;
        }
        for (int i = 0; i < this.continueActions.size(); i++) {
            if (this.continueActions.get(i).getActionType() == actionType) {
                return true;
            }
        }
        return false;
    }

    /**
     * The action must be found, selected, not at status 4, and ready. For a receiver, sending
     * waits while any selected action whose getFailedCount equals this type has not completed its
     * batch addition. A sender outside start mode 1 always passes. A sender in mode 1 applies the
     * same wait over senderActions. startAction marks batches complete and then retries through
     * this check.
     */
    public boolean canSendData(int type) {
        ActionBase actionBase = findActionByType(type);
        MigrationLog.logDebugTagged(TAG, " checkActionCanSendData " + actionBase);
        if (actionBase != null && actionBase.selected && actionBase.getStatus() != 4) {
            if (!actionBase.isReady()) {
                MigrationLog.logDebugTagged(TAG, "Action should not be send because data is not ready. " + actionBase);
                return false;
            }
            int role = MigrationSession.getInstance(this.context).getRole();
            if (role != 0) {
                int size = this.actions.size();
                for (int i = 0; i < size; i++) {
                    ActionBase action = this.actions.get(i);
                    if (action.isSelected() && action.getFailedCount() == type && !action.isBatchAddComplete()) {
                        MigrationLog.logDebugTagged(TAG, "mIsClientRole " + role + " isBatchAddComplete " + action.isBatchAddComplete());
                        return false;
                    }
                }
            } else if (this.startMode != 1) {
                MigrationLog.logDebugTagged(TAG, "checkActionCanSendData is retrans, return true");
                return true;
            } else {
                int size = this.senderActions.size();
                for (int i = 0; i < size; i++) {
                    ActionBase action = this.senderActions.get(i);
                    if (action.isSelected() && action.getFailedCount() == type && !action.isBatchAddComplete()) {
                        MigrationLog.logDebugTagged(TAG, "mSenderFullActionList mIsClientRole " + role + " isBatchAddComplete " + action.isBatchAddComplete());
                        return false;
                    }
                }
            }
            return true;
        }
        MigrationLog.logDebugTagged(TAG, "Action should not be send because it is unselected or already finish to send last time " + actionBase + "\n");
        return false;
    }

    /**
     * Statuses 4 and 5 are the terminal values used by updateStatus and isTerminalStatus.
     */
    public boolean isFinalStatus(int status) {
        return status == 4 || status == 5;
    }

    /**
     * Running actions are skipped, so only idle ones are finished with the given status.
     */
    public void setAllActionStatus(int status) {
        for (int i = 0; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            if (!action.isRunning()) {
                action.finishAction(status);
            }
        }
    }

    /**
     * Unselected idle actions are finished with 200. In start mode 2 the sender list is swept the
     * same way.
     */
    public void cleanUnselectedActions() {
        for (int i = 0; i < this.actions.size(); i++) {
            ActionBase action = this.actions.get(i);
            MigrationLog.logDebugTagged(TAG, " cleanUnSelectedActions action " + action);
            if (!action.isSelected() && !action.isRunning()) {
                action.finishAction(200);
            }
        }
        if (this.startMode == 2 && this.senderActions != null && this.senderActions.size() > 0) {
            for (int i = 0; i < this.senderActions.size(); i++) {
                ActionBase action = this.senderActions.get(i);
                MigrationLog.logDebugTagged(TAG, "mSenderFullActionList cleanUnSelectedActions action " + action);
                if (!action.isSelected() && !action.isRunning()) {
                    action.finishAction(200);
                }
            }
        }
    }

    /**
     * False when pendingInfos is null or empty, so with no receiver records every type is treated
     * as not pending.
     */
    public boolean isPendingType(int actionType) {
        List<ReceiverAction> list = this.pendingInfos;
        if (list != null && list.size() > 0) {
            Iterator<ReceiverAction> uiIterator = this.pendingInfos.iterator();
            while (uiIterator.hasNext()) {
                if (uiIterator.next().actionType == actionType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 265 builds SystemSettingsAction and 769 builds ReportAppAction; the nested switches
     * cover the other listed types. Any other value is logged and built as UnknownAction, so this
     * method never returns null. initHandler runs on every action before it is returned.
     */
    public ActionBase createActionByType(int type) {
        ActionBase action;

        if (type != 265) {
            if (type != 769) {
                switch (type) {
                    case 257:
                        action = new AppAction(this.context, this.handlerRef);
                        break;
                    case 258:
                        action = new VmsgAction(this.context, this.handlerRef);
                        break;
                    case 259:
                        action = new ContactAction(this.context, this.handlerRef);
                        break;
                    case 260:
                        action = new CallLogAction(this.context, this.handlerRef);
                        break;
                    default:
                        switch (type) {
                            case 518:
                                action = new GalleryAction(this.context, this.handlerRef);
                                break;
                            case 519:
                                action = new VideoAction(this.context, this.handlerRef);
                                break;
                            case 520:
                                action = new DocumentAction(this.context, this.handlerRef);
                                break;
                            default:
                                switch (type) {
                                    case 522:
                                        action = new FileBackupAction(this.context, this.handlerRef);
                                        break;
                                    case 523:
                                        action = new MicroMsgAction(this.context, this.handlerRef);
                                        break;
                                    case 524:
                                        action = new ContentAction(this.context, this.handlerRef);
                                        break;
                                    case 525:
                                        action = new SettingsAction(this.context, this.handlerRef);
                                        break;
                                    default:
                                        MigrationLog.logDebugTagged(TAG, "Unkown type = " + type);
                                        action = new UnknownAction(this.context, this.handlerRef);
                                        break;
                                }
                        }
                }
            } else {
                action = new ReportAppAction(this.context, this.handlerRef);
            }
        } else {
            action = new SystemSettingsAction(this.context, this.handlerRef);
        }
        action.initHandler();
        return action;
    }

    /**
     * isLocked also turns away a nested call from the thread that already holds the lock, which
     * tryLock alone would let through because the lock is reentrant. Under scoped storage the
     * cache directory is cleared through the app cache rather than deleted by path. The default
     * Download and backup directories are removed in either case, and the lock is released in
     * finally even if a delete throws.
     */
    public void deleteCacheFiles() {
        File file;
        if (this.delFileLock.isLocked() || !this.delFileLock.tryLock()) {
            MigrationLog.logDebugTagged(TAG, " mDelFileLock is locked");
            return;
        }
        try {
            file = new File(this.cacheDir);
            if (file.exists()) {
                if (!DeviceUtil.isScopedStorage()) {
                    FileUtils2.deletePath(file.getAbsolutePath());
                } else {
                    FileUtils2.clearAppCache(this.context);
                }
                MigrationLog.logDebugTagged(TAG, "Deleted cache files");
            }
            File downloadDir = new File(EnvironmentUtil2.getPrimaryStorageDirectory(this.context).getPath() + "/Download/DataMigration");
            if (downloadDir.exists()) {
                FileUtils2.deletePath(downloadDir.getAbsolutePath());
                MigrationLog.logDebugTagged(TAG, "Deleted default files " + downloadDir);
            }
            File backupDir = new File(EnvironmentUtil2.getPrimaryStorageDirectory(this.context).getPath() + "/backup/DataMigration/");
            if (backupDir.exists()) {
                FileUtils2.deletePath(backupDir.getAbsolutePath());
                MigrationLog.logDebugTagged(TAG, "Deleted backup files " + backupDir);
            }
        } finally {
            this.delFileLock.unlock();
        }
    }

    /**
     * An empty Observable completes at once on the io thread, so onComplete runs the deletion
     * there. Errors are ignored.
     */
    public void deleteFilesAsync() {
        Observable.empty().subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.Observer<Object>() {

            @Override
            public void onComplete() {
                MigrationLog.logDebugTagged(TAG, "deleteFiles aSync start");
                deleteCacheFiles();
                MigrationLog.logDebugTagged(TAG, "deleteFiles aSync done");
            }

            @Override
            public void onError(Throwable th) {

            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }

            @Override
            public void onNext(Object t) {

            }
        });
    }

    /**
     * Removes a stored apk at a fixed path under primary storage. The result of delete is not
     * checked.
     */
    public final void deleteMigrationApk() {
        File file = new File(EnvironmentUtil2.getPrimaryStorageDirectory(this.context).getPath() + "/Android/data/com.meizu.datamigration/files" + File.separator + "base.apk");
        if (file.exists()) {
            MigrationLog.logDebugTagged(TAG, " delete migrationApk " + file.getAbsolutePath());
            file.delete();
        }
    }

    /**
     * Errors reported to this handler are only logged.
     */
    public static void logError(Throwable th) throws Exception {
        MigrationLog.logDebugTagged(TAG, " throwable " + th.toString());
    }

}
