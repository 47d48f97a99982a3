/*
 * Drives a backup-records screen through BackupView: init starts an asynchronous record query, a
 * delayed backup-directory setup and a cleanup of temporary backup directories, and picks which
 * button the view shows. Background work is delivered to the main thread, and every subscription
 * goes into disposables so onDestroy can cancel it. The in-memory records list is replaced on
 * load, trimmed after deletion and prepended on a new result; each change is redrawn with a header
 * from formatBackupTime, which also sets overdue, so it must run before overdue is handed to the
 * view.
 */
package migration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.utils.BackupPathUtils;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.MzBackupDataManager;
import com.meizu.datamigration.backup.utils.MzBackupUtils;
import com.meizu.datamigration.backup.utils.SdCardHelper;
import com.meizu.datamigration.backup.utils.SimCardUtils;
import com.meizu.datamigration.backup.utils.SystemUtils;
import com.meizu.datamigration.meizu.R;

import e9.AlwaysAllowPrefs;
import e9.BackupConfigStore;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainPresenterImpl implements BackupPresenter {
    public BackupView view;
    /**
     * Index 0 is read as the most recent backup when building the header; onResult inserts new
     * items at the front to keep that order.
     */
    public List<RecordItem> records = new ArrayList<>();
    /**
     * Written only by formatBackupTime: true when the formatted time is at least 24 hours old,
     * then passed to the view as its reminder flag.
     */
    public boolean overdue = false;
    public CompositeDisposable disposables;

    public MainPresenterImpl(BackupView view) {
        this.view = view;
        this.disposables = new CompositeDisposable();
        BackupConfigStore.setEnabled(false);
    }

    /**
     * Runs on the io scheduler. If the view is already finishing it completes without emitting, so
     * no UI update follows; otherwise it emits the queried list once.
     */
    private void loadRecords(ObservableEmitter<List<RecordItem>> emitter) throws Exception {
        if (view != null) {
            if (view.isFinishingOrDestroyed()) {
                Logger2.debug("MainPresenterImpl", "act is destory Observable donothing");
                emitter.onComplete();
                return;
            }
        }

        List<RecordItem> result = MzBackupDataManager.queryBackupRecords();
        emitter.onNext(result);
    }

    /**
     * Runs on the main thread and replaces records wholesale. With an empty list latest is null
     * and time 0 is formatted, so the difference is the whole epoch offset, the years branch is
     * taken and overdue becomes true.
     */
    private void onRecordsLoaded(List loaded) throws Exception {
        if (view != null) {
            if (view.isFinishingOrDestroyed()) {
                Logger2.debug("MainPresenterImpl", "act is destroy do return");
                return;
            }
        }

        records = loaded;
        Logger2.debug("MainPresenterImpl", "loadRecords mRecords:" + records.size());

        view.showRecords(records);
        // 10 tells the view the list is empty and 11 that it has entries; deleteRecords uses the
        // same mapping.
        int emptyShown = records.isEmpty() ? 10 : 11;

        RecordItem latest = records.isEmpty() ? null : (RecordItem) records.get(0);
        // formatBackupTime runs before updateDateTitle because it sets overdue, which that call
        // then receives.
        String[] date = formatBackupTime(latest == null ? 0 : latest.getTime());
        view.updateDateTitle(emptyShown, date, overdue);
    }

    public static void logLoadComplete() throws Exception {
        Logger2.error("MainPresenterImpl", "loadRecords complete");
    }

    public static void logLoadError(Throwable error) throws Exception {
        Logger2.error("MainPresenterImpl", "loadRecords error:" + error);
    }

    public void subscribeRecords() {
        Disposable disposable = Observable.<List<RecordItem>>create(emitter -> {
            loadRecords(emitter);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            onRecordsLoaded(result);
        }, error -> {
            logLoadError(error);
        }, () -> {
            logLoadComplete();
        });
        disposables.add(disposable);
    }

    /**
     * Waits one second, then creates the SD card backup directory when a card is mounted and in
     * every case ensures the main backup directory.
     */
    public final void startPathInit() {
        Disposable disposable = Observable.timer(1000L, TimeUnit.MILLISECONDS).subscribeOn(
                Schedulers.computation()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long time) throws Exception {
                if (SdCardHelper.getInstance().isMounted()) {
                    Logger2.debug("MainPresenterImpl", "will init sdcard path for backup");
                    SdCardHelper.getInstance().ensureBackupDir();
                }
                BackupPathUtils.ensureBackupDir();
            }
        });
        disposables.add(disposable);
    }

    @Override
    public void checkRecordFile(RecordItem recordItem) {
        String backupPath;
        File checkFile;
        if (recordItem == null) {
            return;
        }
        try {
            Logger2.debug("MainPresenterImpl", "check file start");
            backupPath = recordItem.getRecordDir();
            Logger2.debug("MainPresenterImpl", "recover dir:" + backupPath);
            // Only zipped records with a known directory are checked, against the directory path
            // plus .zip, e.g. /b/rec1 becomes /b/rec1.zip; other records go straight to
            // openRecord.
            if (!(backupPath == null || !recordItem.isZipped())) {
                String zipPath = backupPath + ".zip";
                checkFile = new File(zipPath);
                Logger2.debug("MainPresenterImpl", "path:" + zipPath);
                // A missing archive shows the notice and returns without opening the record.
                if (!checkFile.exists()) {
                    Logger2.debug("MainPresenterImpl", "zip file not found");
                    if (view != null) {
                        view.showZipMissing();
                    }
                    return;
                }
            }
        } catch (Exception e) {
            // An exception is only logged, and control falls through to openRecord as if the check
            // had passed.
            Logger2.error("MainPresenterImpl", "recover error:" + e);
        }

        Logger2.debug("MainPresenterImpl", "check file over");
        view.openRecord(recordItem);
    }

    @Override
    public void init(Context context) {
        // The query is asynchronous, so the list arrives after the rest of init has run. The
        // shop-demo flag is written before updateButtons so that call already sees always-allow
        // and shows the privacy state.
        subscribeRecords();
        if (SimCardUtils.isShopDemo() && !AlwaysAllowPrefs.isAlwaysAllow(context)) {
            AlwaysAllowPrefs.setAlwaysAllow(context, true);
        }
        updateButtons(context);
        startPathInit();
        cleanTmpDirs();
    }

    @Override
    public void backup() {
        view.startBackup();
    }

    @Override
    public void deleteRecords(List<RecordItem> selectedRecords) {
        final List<RecordItem> items = selectedRecords;
        // A null or empty selection does nothing, so no progress indicator appears.
        if (items == null || selectedRecords.size() == 0) {
            return;
        }

        // Deletion runs on the io scheduler, and records is updated and read afterwards on the
        // main thread in onSuccess.
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                MzBackupUtils.deleteRecords(items);
                emitter.onSuccess(Boolean.TRUE);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Boolean>()  {
            @Override
            public void onError(Throwable e) {
                // On failure only the loading state is cleared; records keeps its items and the
                // list is not redrawn.
                if (view != null) {
                    view.hideLoading();
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Runs before the io work starts, so the progress indicator is up first and
                // onDestroy can cancel the deletion.
                disposables.add(d);
                if (view != null) {
                    view.showProgress();
                }
            }

            @Override
            public void onSuccess(Boolean status) {
                // removeAll matches by equals, so the selected items leave the list only if they
                // are equal to entries held in records.
                records.removeAll(items);
                if (view == null) {
                    return;
                }
                view.hideLoading();

                int emptyShown = records.isEmpty() ? 10 : 11;
                RecordItem latest = records.isEmpty() ? null : (RecordItem) records.get(0);
                String[] date = formatBackupTime(latest == null ? 0 : latest.getTime());
                view.showRecordList(emptyShown, date,  records,  overdue);
            }
        });
    }

    @Override
    public void onDestroy() {
        // clear disposes every pending load, timer, deletion and cleanup while leaving the
        // container usable for later adds.
        disposables.clear();
        if (view != null) {
            view.hideLoading();
        }
    }

    @Override
    public void onResult(Intent data) {
        Logger2.debug("MainPresenterImpl", "onResult...");
        // The record from a finished backup comes from the addedRecordItem extra; initFromDir is
        // called before isZipped and getTime are read.
        RecordItem item = (RecordItem) data.getParcelableExtra("addedRecordItem");
        item.initFromDir();
        Logger2.debug("MainPresenterImpl", "onResult:" + item.isZipped());
        // A duplicate is not inserted, yet the header is still redrawn from the new item's time
        // rather than from records.get(0).
        if (!isDuplicate(item)) {
            records.add(0, item);
        }

        String[] date = formatBackupTime(item.getTime());
        // 11 holds either way: the item was just added or isDuplicate matched an existing entry,
        // so the list cannot be empty here.
        view.showRecordList(11, date, records, overdue);
    }

    public final void updateButtons(Context context) {
        // Always-allow or an international build shows the privacy state; otherwise the plain
        // backup button is shown.
        if (AlwaysAllowPrefs.isAlwaysAllow(context) || SystemUtils.isProductInternational()) {
            view.showPrivacy();
            return;
        }
        view.showBackupButton();
    }

    public void cleanTmpDirs() {
        // Deletes on the computation scheduler and logs the true or false outcome on the main
        // thread.
        Disposable disposable = Observable.<Boolean>create(emitter -> {
            deleteTmpDirs(emitter);
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            logDeleteResult(result);

        });
        disposables.add(disposable);
    }

    public static boolean isTmpBackupName(File file, String name) {
        // The file argument is ignored; any name containing .tmp_back_ at any position matches.
        return name.contains(".tmp_back_");
    }

    public static void deleteTmpDirs(ObservableEmitter<Boolean> emitter) throws Exception {
        // Scans the download path plus backup/. If that directory is missing nothing is emitted,
        // so no result gets logged.
        String backPath = BackupPathUtils.getDownloadPath() + "backup/";
        File backupDir = new File(backPath);
        if (!backupDir.exists() || !backupDir.isDirectory()) {
            return;
        }

        File[] files = backupDir.listFiles((dir, name) -> {
            return isTmpBackupName(dir, name);
        });
        // No matching entry counts as success and emits true.
        if (files == null || files.length <= 0) {
            emitter.onNext(true);
            return;
        }
        try {
            // Only matching directories are deleted; matching plain files stay. The first
            // exception ends the loop and emits false.
            for (File file : files) {
                if (file.isDirectory()) {
                    MzBackupUtils.deleteDirectory(file.getPath());
                }
            }
            emitter.onNext(true);
        } catch (Exception e) {
            Logger2.warn("delete tmpDir failed: " + e.toString());
            emitter.onNext(false);
        }
    }

    public static void logDeleteResult(Boolean result) throws Exception {
        Logger2.info("delete tmpDir result: " + result);
    }

    @SuppressLint({"StringFormatInvalid"})
    public final String[] formatBackupTime(long time) {
        String[] backup_date = new String[2];

        Resources resources = view.getResources2();
        long current = Calendar.getInstance().getTimeInMillis();
        long diff = current - time;
        // A time in the future is clamped to a difference of 0 and shows as just backed up.
        if (diff < 0) {
            diff = 0;
        }
        // Each unit is truncated integer division, and years counts 365-day years, so 730 days
        // shows as 2 years and 729 as 1.
        long min = diff / 60000;
        long hour = min / 60;
        long days = hour / 24;
        long years = days / 365;
        // Under one minute uses a fixed string with no number.
        if (min == 0) {
            overdue = false;
            backup_date[0] = resources.getString(R.string.just_backup_ago);
            backup_date[1] = resources.getString(R.string.just_backup_msg);
        } else if (min < 60) {
            overdue = false;
            backup_date[0] = resources.getString(R.string.just_backup, min + " " + resources.getStringArray(R.array.DATE_FORMAT_TITLE)[0]);
            backup_date[1] = resources.getString(R.string.just_backup_msg);
        } else if (hour < 24) {
            overdue = false;
            backup_date[0] = resources.getString(R.string.just_backup, hour + " " + resources.getStringArray(R.array.DATE_FORMAT_TITLE)[1]);
            backup_date[1] = resources.getString(R.string.recommend_backup_msg);
        } else if (days < 365) {
            overdue = true;
            backup_date[0] = resources.getString(R.string.backup_time, String.valueOf(days + " " + resources.getStringArray(R.array.DATE_FORMAT_TITLE)[2]));
            backup_date[1] = resources.getString(R.string.recommend_backup_msg);
        } else {
            overdue = true;
            backup_date[0] = resources.getString(R.string.backup_time, String.valueOf(years + " " + resources.getStringArray(R.array.DATE_FORMAT_TITLE)[3]));
            backup_date[1] = resources.getString(R.string.recommend_backup_msg);
        }
        return backup_date;
    }

    /**
     * Matches when the new directory equals an existing one ignoring case, or contains it as a
     * case-sensitive substring, e.g. existing /b/rec1 and new /b/rec1/part. Null entries are
     * skipped.
     */
    public final boolean isDuplicate(RecordItem newItem) {
        if (records.isEmpty()) {
            return false;
        }

        for (int i = 0; i < records.size(); i++) {
            RecordItem item = records.get(i);
            if (item != null && (newItem.getRecordDir().equalsIgnoreCase(item.getRecordDir()) || newItem.getRecordDir().contains(item.getRecordDir()))) {
                return true;
            }
        }

        return false;
    }
}
