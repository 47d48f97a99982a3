/*
 * Links a screen to a bound local service that holds two download actions, index 0 for contacts
 * and 1 for photos, and mirrors them into LiveData. Once the service connects, contact and photo
 * metadata are fetched on the IO scheduler and saved to shared preferences or the photo database.
 * The outcome is then written back as fresh action items. Downloads are queued as unique
 * WorkManager jobs whose ids are registered with the service, which reports changes back through
 * accept. Every action change goes through updateActionValue, which stores the item in the service
 * and publishes an immutable snapshot, plus the summed progress and total of enabled actions when
 * asked.
 */
package app.icloud.viewmodel;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.work.Data;

import com.google.common.collect.ImmutableList;
import com.meizu.datamigration.data.icloud.ICloudContactsWork;
import com.meizu.datamigration.data.icloud.ICloudPhotoWork;
import com.meizu.datamigration.data.icloud.ICloudService;
import com.meizu.datamigration.util.MigrationLog;

import com.meizu.datamigration.icloud4j.ContactsServiceOkhttp;
import com.meizu.datamigration.icloud4j.ICloudServiceOkhttp;
import com.meizu.datamigration.icloud4j.PhotosServiceOkhttp;
import com.meizu.datamigration.icloud4j.photo.PhotoRecord;
import com.meizu.datamigration.icloud4j.result.ContactsICloudResult;
import com.meizu.datamigration.icloud4j.result.ICloudResult;
import com.meizu.datamigration.icloud4j.result.IndexPair;
import com.meizu.datamigration.icloud4j.result.PhotoICloudResult;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import model.ActionItem;
import model.ContactActionItem;
import model.PhotoActionItem;
import app.migration.DbDataSource;
import app.migration.ICloudPhotoItem;
import app.netlog.RequestLogInterceptor;
import okhttp3.OkHttpClient;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ICloudViewModel extends AndroidViewModel implements Consumer<Boolean> {

    public final SavedStateHandle stateHandle;
    /**
     * Shared by the contacts and photos fetchers created in loadContactsInfo and loadPhotoInfo.
     */
    public ICloudServiceOkhttp cloudClient = null;

    public ICloudViewModel(Application application, SavedStateHandle stateHandle) {
        super(application);
        this.stateHandle = stateHandle;
        MigrationLog.logDebugTagged("ICloudViewModel", "created");
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(1, TimeUnit.MINUTES);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(new RequestLogInterceptor());
        cloudClient = ICloudServiceOkhttp.create(application.getApplicationContext(), httpClientBuilder);
        // Binding is asynchronous: iCloudService stays null, and most methods return early, until
        // onServiceConnected runs.
        bindICloudService();
        // Seeds the pair with zero progress and zero total so observers get a value before any
        // action update.
        downloadLengthLiveData.postValue(new Pair<>(0L, 0L));
    }

    /**
     * Holds immutable snapshots of the service's action list, posted after each change.
     */
    public MutableLiveData<List<ActionItem>> actionsLiveData = new MutableLiveData<>();
    /**
     * First value is the summed progress, second the summed total, counting enabled actions only.
     */
    public MutableLiveData<Pair<Long, Long>> downloadLengthLiveData = new MutableLiveData<>();

    /**
     * Null before the connection and after a disconnect, so most methods check it first and return
     * a neutral result.
     */
    public ICloudService iCloudService;
    /**
     * True while a binding made by bindICloudService is held.
     */
    public boolean shouldUnbind = false;

    /**
     * True if any enabled action has the given running value, false when unbound or empty.
     * Example: contacts enabled with running 1 and photos disabled with running 1 gives true for
     * status 1 and false for status 2.
     */
    public boolean hasActionInStatus(int status) {
        boolean result = false;
        if (iCloudService != null && iCloudService.getActionCount() > 0) {
            for (ActionItem actionBase : iCloudService.getActions()) {
                if (actionBase.getRunning() == status && actionBase.isEnabled()) {
                    result = true;
                    MigrationLog.logDebugTagged("ICloudViewModel", "hasOneActionInStatus in " + status + ", actionBase " + actionBase);
                    break;
                }
            }
        }
        MigrationLog.logDebugTagged("ICloudViewModel", "hasOneActionInStatus result = " + result + " status = " + status);
        return result;
    }

    /**
     * The search result is negated: true when unbound, when there are no actions or when none is
     * enabled, and false as soon as one is enabled.
     */
    public boolean hasPendingAction() {
        boolean result = false;
        if (iCloudService != null && iCloudService.getActionCount() > 0) {
            for (ActionItem actionBase : iCloudService.getActions()) {
                if (actionBase.isEnabled()) {
                    result = true;
                    break;
                }
            }
        }
        return !result;
    }

    public boolean isLoadSuccess() {
        // Starts as true, so an unbound service or an empty list counts as success. An enabled
        // action whose running value is anything but 2 makes it false, and disabled actions are
        // ignored.
        boolean result = true;
        if (iCloudService != null && iCloudService.getActionCount() > 0) {
            for (ActionItem actionBase : iCloudService.getActions()) {
                if (actionBase.getRunning() != 2
                        && actionBase.isEnabled()) {
                    result = false;
                    MigrationLog.logDebugTagged("ICloudViewModel", "isLoadSuccess actionBase " + actionBase);
                    break;
                }
            }
        }
        MigrationLog.logDebugTagged("ICloudViewModel", "isLoadSuccess result " + result);
        return result;
    }

    public void loadContactsInfo() {
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "loadContactsInfo mICloudLocalService is null");
            return;
        }
        ActionItem actionBase = iCloudService.getAction(0);
        // State 2 means the metadata is already loaded, so no second fetch is made.
        if (actionBase.getState() == 2) {
            MigrationLog.logDebugTagged("ICloudViewModel", " contact info is loaded success, return");
            return;
        }
        // Any other non-zero state, such as -1 after a failure, is replaced with a fresh contacts
        // item so observers see the reset before the retry.
        if (actionBase.getState() != 0) {
            actionBase = new ContactActionItem(getApplication());
            updateActionValue(actionBase, false);
        }
        Observable.create((ObservableEmitter<ICloudResult> taskEmitter) -> {
                    MigrationLog.logDebugTagged("ICloudViewModel", " loadContactsInfo Observable.create");
                    ContactsServiceOkhttp fetcher = new ContactsServiceOkhttp(cloudClient);
                    String contactStr = fetcher.refreshClient();

                    boolean success = false;
                    List<IndexPair> contacts = null;
                    // Success needs a non-empty response that contains a "[" character. A
                    // non-empty response without one is still parsed but reported as failed.
                    if (!TextUtils.isEmpty(contactStr)) {
                        contacts = ContactsServiceOkhttp.parseResponse(contactStr);
                        if (contactStr.contains("[")) {
                            success = true;
                        }
                    }
                    MigrationLog.logDebugTagged("ICloudViewModel", "loadContactsInfo result " + success + ", contactStr " + contactStr);
                    ContactsICloudResult contactsResult = new ContactsICloudResult(success, contactStr, contacts);
                    taskEmitter.onNext(contactsResult);
                    taskEmitter.onComplete();
                }).subscribeOn(Schedulers.io()).doOnNext(new Consumer<ICloudResult>() {
                    // Runs on the IO thread, before observeOn switches threads, so the synchronous
                    // commit happens off the main thread. The index-pair JSON is written only when
                    // at least one pair was parsed; otherwise any earlier value under that key
                    // stays.
                    @Override
                    public void accept(ICloudResult cloudResult) throws Exception {
                        if (((ContactsICloudResult) cloudResult).mSuccess) {
                            Context context = getApplication();
                            SharedPreferences mSharedPreferences = context.getSharedPreferences(
                                    "icloud_contact_file", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("icloud_contact_key", ((ContactsICloudResult) cloudResult).getmContactsStr());
                            if (((ContactsICloudResult) cloudResult).getmContactIndexPair() != null
                                    && ((ContactsICloudResult) cloudResult).getmContactIndexPair().size() > 0) {
                                editor.putString("icloud_contact_key_index_pair", ((ContactsICloudResult) cloudResult).indexPairToJson());
                            }
                            editor.commit();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ICloudResult>() {
                    // Runs on the main thread after the preferences were written.
                    @Override
                    public void accept(ICloudResult t) throws Exception {
                        postContactsResult(t);
                    }
                }, new Consumer<Throwable>() {
                    // Errors are printed and the contacts action is marked failed with state -1.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ActionItem contactActionItem = new ContactActionItem(getApplication());
                        contactActionItem.setState(-1);
                        updateActionValue(contactActionItem, false);
                    }
                });

    }

    public void loadPhotoInfo() {

        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", " mICloudLocalService is null");
            return;
        }
        ActionItem actionBase = iCloudService.getAction(1);
        // State 2 means photo metadata is already loaded; any other non-zero state gets the same
        // reset as contacts.
        if (actionBase.getState() == 2) {
            MigrationLog.logDebugTagged("ICloudViewModel", " photo info is loaded success, return");
            return;
        }
        if (actionBase.getState() != 0) {
            actionBase = new PhotoActionItem(getApplication());
            updateActionValue(actionBase, false);
        }
        MigrationLog.logDebugTagged("ICloudViewModel", " loadingPhotoInfo ");
        Observable.create((ObservableEmitter<ICloudResult> taskEmitter) -> {
                    MigrationLog.logDebugTagged("ICloudViewModel", " loadingPhotoInfo Observable.create");
                    DbDataSource dbDataSource = DbDataSource.getInstance(getApplication());
                    // Clears all stored photo rows before fetching, so the table ends up holding
                    // only this run's valid records, or none if the fetch fails.
                    dbDataSource.deleteAllIcloudPhotos();
                    PhotoICloudResult photoResult = (PhotoICloudResult) new PhotosServiceOkhttp(cloudClient).getAllRecords();
                    taskEmitter.onNext(photoResult);
                    taskEmitter.onComplete();
                    MigrationLog.logDebugTagged("ICloudViewModel", " loadingPhotoInfo Observable.create onComplete");
                }).subscribeOn(Schedulers.io()).timeout(3, TimeUnit.MINUTES).doOnNext(new Consumer<ICloudResult>() {
                    @Override
                    public void accept(ICloudResult cloudResult) throws Exception {
                        PhotoICloudResult result = (PhotoICloudResult) cloudResult;
                        MigrationLog.logDebugTagged("ICloudViewModel", " loadingPhotoInfo photoResult " + result);
                        List<PhotoRecord> photos = result.getmPhotoRecords();
                        List<ICloudPhotoItem> photoItemsToSave = new ArrayList<>();
                        if (photos != null && photos.size() > 0) {
                            for (PhotoRecord photoRecord : photos) {
                                // Only records that pass isValid are saved. postPhotoResult later
                                // takes count and size from all returned records.
                                if (photoRecord.isValid()) {
                                    photoItemsToSave.add(new ICloudPhotoItem(photoRecord));
                                }
                            }
                        }
                        // Skips the database write when no record is valid.
                        if (photoItemsToSave.size() > 0) {
                            DbDataSource dbDataSource = DbDataSource.getInstance(getApplication());
                            dbDataSource.saveIcloudPhotos(photoItemsToSave);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ICloudResult>() {
                    @Override
                    public void accept(ICloudResult cloudResult) throws Exception {
                        postPhotoResult(cloudResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        ActionItem photoActionItem = new PhotoActionItem(getApplication());
                        photoActionItem.setState(-1);
                        updateActionValue(photoActionItem, false);
                    }
                });
    }


    public void onClickAction(int actionType) {
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "onClickActionBase mICloudLocalService is null");
            return;
        }
        MigrationLog.logDebugTagged("ICloudViewModel", "onClickActionBase actionType" + actionType);
        ActionItem actionValue = iCloudService.getAction(actionType);
        if (actionValue != null) {
            // Works on a clone so the stored item changes only through putAction. Toggling enabled
            // changes which actions count toward the pair, so the pair is recomputed.
            actionValue = (ActionItem) actionValue.clone();
            actionValue.setEnabled(!actionValue.isEnabled());
            updateActionValue(actionValue, true);
        }
    }

    /**
     * Requires a connected service, since iCloudService is used here without a null check.
     * Example: contacts enabled at 10 of 100 and photos disabled at 500 of 2000 posts (10, 100).
     * postValue lets this run from any thread.
     */
    public void postActionValue(boolean updateProgress) {
        MigrationLog.logDebugTagged("ICloudViewModel", "postActionValue updateLenProgress = " + updateProgress);
        if (updateProgress) {
            ActionItem contactsValue = iCloudService.getAction(0);
            ActionItem photoValue = iCloudService.getAction(1);
            long onProgress = (contactsValue.isEnabled() ? contactsValue.getProgress() : 0)
                    + (photoValue.isEnabled() ? photoValue.getProgress() : 0);
            long onTotal = (contactsValue.isEnabled() ? contactsValue.getTotal() : 0) + (photoValue.isEnabled() ? photoValue.getTotal() : 0);
            downloadLengthLiveData.postValue(new Pair<Long, Long>(onProgress, onTotal));
        }
        actionsLiveData.postValue(ImmutableList.copyOf(iCloudService.getActions()));
    }

    public final void postContactsResult(ICloudResult result) {
        if (result == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", " postContactsResult null ret");
            return;
        }
        MigrationLog.logDebugTagged("ICloudViewModel", "postContactsResult result " + result);
        if (result instanceof ContactsICloudResult) {
            ActionItem contactActionItem = new ContactActionItem(getApplication());
            // State 2 on success, -1 on failure. On failure, count and size keep the new item's
            // defaults.
            contactActionItem.setState(result.mSuccess ? 2 : -1);
            if (result.mSuccess) {
                List<IndexPair> contactRecords = ((ContactsICloudResult) result).getmContactIndexPair();
                contactActionItem.setCount(contactRecords == null ? 0 : contactRecords.size());
                // Contacts get a fixed total size of 1048576 rather than one measured from the
                // data.
                contactActionItem.setTotalSize(1048576L);
            }
            // The success flag doubles as updateLenProgress, so the pair is recomputed only after
            // a successful load.
            updateActionValue(contactActionItem, result.mSuccess);
        }
    }

    public final void postPhotoResult(ICloudResult result) {
        if (result == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", " postPhotoResult null ret");
            return;
        }
        MigrationLog.logDebugTagged("ICloudViewModel", "postPhotoResult result " + result);
        if (result instanceof PhotoICloudResult) {
            ActionItem photoActionItem = new PhotoActionItem(getApplication());
            PhotoICloudResult fromResult = (PhotoICloudResult) result;
            List<PhotoRecord> photoItems = fromResult.getmPhotoRecords();
            // On success the record list must be non-null, because its size and each file size are
            // read without a check.
            if (fromResult.mSuccess) {
                photoActionItem.setState(2);
                photoActionItem.setCount(photoItems.size());
                long totalSize = 0;
                // Example: file sizes 300 and 700 give a count of 2 and a total size of 1000.
                for (PhotoRecord photo : photoItems) {
                    totalSize += photo.getmFileSize();
                }
                photoActionItem.setTotalSize(totalSize);
            } else {
                photoActionItem.setState(-1);
            }
            updateActionValue(photoActionItem, fromResult.mSuccess);
        }
    }

    public void retryDownload(LifecycleOwner owner) {
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "retryDownload mICloudLocalService is null");
            return;
        }
        ActionItem contactsValue = iCloudService.getAction(0);
        ActionItem photoValue = iCloudService.getAction(1);
        // Re-queues each enabled action whose running value is not 2. Disabled actions and those
        // at 2 are left alone.
        if (contactsValue.getRunning() != 2 && contactsValue.isEnabled()) {
            MigrationLog.logDebugTagged("ICloudViewModel", " retryDownload contact");
            downloadContacts(owner);
        }
        if (photoValue.getRunning() != 2 && photoValue.isEnabled()) {
            MigrationLog.logDebugTagged("ICloudViewModel", " retryDownload photo");
            downloadAllPhoto(owner);
        }
    }

    public void retryLoadingInfo() {
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "retryLoadingInfo mICloudLocalService is null");
            return;
        }
        // Reloads only the metadata whose state is not 2, and each load repeats its own checks.
        if (iCloudService.getAction(0).getState() != 2) {
            MigrationLog.logDebugTagged("ICloudViewModel", " retryLoadingInfo contact");
            loadContactsInfo();
        }
        if (iCloudService.getAction(1).getState() != 2) {
            MigrationLog.logDebugTagged("ICloudViewModel", " retryLoadingInfo photo");
            loadPhotoInfo();
        }
    }

    public void startDownload(LifecycleOwner owner) {
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "startDownload mICloudLocalService is null");
            return;
        }
        // Queues every enabled action whatever its running value, unlike retryDownload.
        if (iCloudService.getAction(0).isEnabled()) {
            downloadContacts(owner);
        }
        if (iCloudService.getAction(1).isEnabled()) {
            downloadAllPhoto(owner);
        }
    }

    public final void updateActionValue(ActionItem actionBase, boolean updateLenProgress) {
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "updateActionValue mICloudLocalService is null");
            return;
        }
        // Replaces whatever the service holds under the item's key, so callers pass a complete
        // item, either new or cloned.
        iCloudService.putAction(actionBase.getKey(), actionBase);
        if (updateLenProgress) {
            ActionItem contactsValue = iCloudService.getAction(0);
            ActionItem photoValue = iCloudService.getAction(1);
            long onProgress = (contactsValue.isEnabled() ? contactsValue.getProgress() : 0) + (photoValue.isEnabled() ? photoValue.getProgress() : 0);
            long onTotal = (contactsValue.isEnabled() ? contactsValue.getTotal() : 0) + (photoValue.isEnabled() ? photoValue.getTotal() : 0);
            downloadLengthLiveData.postValue(new Pair<Long, Long>(onProgress, onTotal));
        }
        // copyOf takes a snapshot, so later changes to the service's list don't alter a posted
        // value; it rejects null elements. Several postValue calls in quick succession may reach
        // observers only as the last one.
        actionsLiveData.postValue(ImmutableList.copyOf(iCloudService.getActions()));
    }

    @Override
    public void accept(Boolean updateLenProgress) throws Exception {
        postActionValue(updateLenProgress);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        MigrationLog.logDebugTagged("ICloudViewModel", " onCleared ");
        // Releases the binding when the view model is destroyed.
        unbindICloudService();
    }

    /**
     * Android calls these methods on the main thread, which is why onServiceConnected can use
     * setValue.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MigrationLog.logDebugTagged("ICloudViewModel", "onServiceConnected");
            ICloudService.LocalBinder binder = (ICloudService.LocalBinder) service;
            iCloudService = binder.getService();
            // Registers this instance so the service's updates reach accept.
            iCloudService.setCallback(ICloudViewModel.this);
            actionsLiveData.setValue(ImmutableList.copyOf(iCloudService.getActions()));
            // Both loads start as soon as the service is available, and each skips metadata
            // already in state 2.
            loadContactsInfo();
            loadPhotoInfo();
            // Marks the binding live; unbindICloudService unbinds only while this is true.
            shouldUnbind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MigrationLog.logDebugTagged("ICloudViewModel", "onServiceDisconnected");
            if (iCloudService != null) {
                // After this, methods that need the service return early until a new connection is
                // made.
                iCloudService.clearCallback();
            }
            shouldUnbind = false;
            iCloudService = null;
        }
    };

    /**
     * synchronized keeps two concurrent calls from both binding before the flag is set.
     */
    public final synchronized void bindICloudService() {
        MigrationLog.logDebugTagged("ICloudViewModel", " doBindGattService mShouldUnbind " + shouldUnbind);
        // shouldUnbind turns true once bindService succeeds, so binding is skipped while a
        // binding is held.
        if (!shouldUnbind) {
            Intent bindIntent = new Intent(getApplication(), ICloudService.class);
            boolean succeed = getApplication().bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (!succeed) {
                MigrationLog.logErrorTagged("ICloudViewModel", "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it.");
            }
            shouldUnbind = succeed;
        }
    }

    public final synchronized void unbindICloudService() {
        MigrationLog.logDebugTagged("ICloudViewModel", " doUnbindGattService mShouldUnbind " + shouldUnbind);
        // Unbinds only while a binding is held. A failed bind leaves the flag false, so there is
        // nothing to release.
        if (shouldUnbind) {
            getApplication().unbindService(serviceConnection);
        }
    }

    public void cancelAllWork() {
        MigrationLog.logDebugTagged("ICloudViewModel", " workmanager cancel all work");
        // Cancels every WorkManager job of the app, not only the two download jobs.
        WorkManager.getInstance(getApplication()).cancelAllWork();
    }

    public void downloadAllPhoto(LifecycleOwner owner) {
        MigrationLog.logDebugTagged("ICloudViewModel", "downloadAllPhoto");
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "downloadAllPhoto mICloudLocalService is null");
            return;
        }
        // The photo job receives key_test_mode set to false as input.
        Data data = new Data.Builder().putBoolean("key_test_mode", false).build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ICloudPhotoWork.class).setInputData(data).build();
        // APPEND_OR_REPLACE chains the request after unfinished work of the same name, or starts a
        // new chain if that work failed or was cancelled. Repeated calls therefore queue downloads
        // instead of dropping one.
        WorkManager.getInstance(getApplication()).enqueueUniqueWork("ICloudPhotoWork", ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
        // Registers the job id under action index 1 so the service can link the job to the photos
        // action.
        iCloudService.registerWork(1, workRequest.getId());
        // Marks the action as running (1) on a clone and publishes it without recomputing the
        // pair.
        ActionItem value = (ActionItem) iCloudService.getAction(1).clone();
        value.setRunning(1);
        updateActionValue(value, false);
    }

    public void downloadContacts(LifecycleOwner owner) {
        MigrationLog.logDebugTagged("ICloudViewModel", "downloadContacts");
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "downloadContacts mICloudLocalService is null");
            return;
        }
        // The contacts job gets no input data, follows the same unique-work rules and is
        // registered under index 0.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ICloudContactsWork.class).build();
        WorkManager.getInstance(getApplication()).enqueueUniqueWork("ICloudContactsWork", ExistingWorkPolicy.APPEND_OR_REPLACE, workRequest);
        iCloudService.registerWork(0, workRequest.getId());
        ActionItem value = (ActionItem) iCloudService.getAction(0).clone();
        value.setRunning(1);
        updateActionValue(value, false);
    }

    public LiveData<List<ActionItem>> getActions() {
        return actionsLiveData;
    }

    /**
     * Sums the totals of enabled actions, or returns 0 when unbound. Example: contacts enabled
     * with total 1048576 and photos disabled gives 1048576.
     */
    public long getDownloadLen() {
        if (iCloudService == null) {
            MigrationLog.logDebugTagged("ICloudViewModel", "getDownloadLen mICloudLocalService is null");
            return 0L;
        }
        ActionItem contactsValue = iCloudService.getAction(0);
        ActionItem photoValue = iCloudService.getAction(1);
        return (contactsValue.isEnabled() ? contactsValue.getTotal() : 0)
                + (photoValue.isEnabled() ? photoValue.getTotal() : 0);
    }

    public LiveData<Pair<Long, Long>> getDownloadLengthLive() {
        return downloadLengthLiveData;
    }
}
