/*
 * Rebuilds iCloud contacts kept in shared preferences as vCard text, writes the text to a cache
 * file and imports it into the device contacts as a WorkManager job on the IO scheduler.
 * createWork runs the steps in order: read the entries, build the text, write the file, then parse
 * it. Each parsed entry is counted in contactCount and reported as progress, and the job succeeds
 * only when that count equals the number of entries read. An ICloudService binding is opened in
 * the constructor and released before each result is emitted. The parse may restart with another
 * restorer when the parser reports a different vCard version.
 */
package com.meizu.datamigration.data.icloud;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.meizu.datamigration.util.MigrationLog;


import contacts.VcardBuilder;
import contacts.VcardEntry;
import contacts.VcardEntryHandler;
import contacts.VcardImportTask;
import contacts.VcardRestorer;
import contacts.VcardRestorer21;
import contacts.VcardRestorer40;
import contacts.VcardRestorerDefault;

import com.meizu.datamigration.icloud4j.ContactsServiceOkhttp;
import com.meizu.datamigration.icloud4j.result.ICloudContactEntry;
import com.meizu.datamigration.icloud4j.result.ICloudPhone;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

import io.reactivex.schedulers.Schedulers;

public class ICloudContactsWork extends RxWorker {
    public final Context context;

    /**
     * Shared by buildVcardText and the import task; restoreVcardFile overwrites it when it retries
     * with a version-specific restorer.
     */
    public int vcardVersion;
    public String cacheFilePath;
    /**
     * Entries accepted by the import handler in the current parse; reset before each parse attempt
     * and compared with the entry count to pick the result.
     */
    public int contactCount;
    /**
     * Null until the first parse, which creates the default restorer; a version-specific restorer
     * set during a retry replaces it.
     */
    public VcardRestorer restorer;
    public ICloudService service;
    /**
     * True from an accepted bindService call until unbindICloudService runs, which prevents a
     * second bind and skips unbinding when nothing is bound.
     */
    public boolean shouldUnbind;

    public ICloudContactsWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        // vCard 3.0 generic type
        vcardVersion = -1073741823;
        restorer = null;
        shouldUnbind = false;
        this.context = context;
        // The path is fixed, so each run reuses the same file; writeVcardToCache deletes any old
        // copy first.
        cacheFilePath = context.getExternalCacheDir() + File.separator + "icloud_contact_vcard_cache.vcf";
        contactCount = 0;
        // The service is bound at construction; shouldUnbind is set as soon as the bind is
        // accepted.
        bindICloudService();
    }

    @Override
    public Scheduler getBackgroundScheduler() {
        return Schedulers.io();
    }

    @Override
    public Single<ListenableWorker.Result> createWork() {
        return Single.create(new SingleOnSubscribe<ListenableWorker.Result>() {
            @Override
            public void subscribe(SingleEmitter<ListenableWorker.Result> emitter) throws Exception {
                contactCount = 0;
                List<ICloudContactEntry> contactEntries = readContactsFromPrefs();
                // Null here covers missing preference text, missing index pairs, an unparseable
                // pair list or an empty one.
                if (contactEntries == null) {
                    MigrationLog.logDebugTagged("ICloudContactsWork", "contactEntries = null ");
                    unbindICloudService();
                    emitter.onSuccess(ListenableWorker.Result.failure());
                } else {
                    String vcardStr = buildVcardText(contactEntries);
                    File vcardFile = writeVcardToCache(vcardStr);
                    try {
                        // Null comes from empty vCard text, for example when no entry has both a
                        // name and a phone list. A failed write deletes the file, so its length
                        // reads as zero.
                        if (vcardFile == null || vcardFile.length() <= 0) {
                            unbindICloudService();
                            emitter.onSuccess(ListenableWorker.Result.failure());
                            return;
                        } else {
                            restoreVcardFile(context, vcardFile.getAbsolutePath());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    unbindICloudService();
                    // Entries skipped by buildVcardText are never parsed, so with 5 entries where
                    // one has no phone list at most 4 are counted and the result is failure.
                    emitter.onSuccess(contactCount == contactEntries.size() ? ListenableWorker.Result.success()
                            : ListenableWorker.Result.failure());
                }
            }

        });
    }

    /**
     * Concatenates one vCard for each entry that has both a name and a phone list; any other entry
     * adds nothing, and a null or empty list yields an empty string.
     */
    public final String buildVcardText(List<ICloudContactEntry> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (ICloudContactEntry rec : list) {
                // A fresh builder for each entry keeps the cards separate, each built with the
                // vcardVersion current at that moment.
                VcardBuilder builder = new VcardBuilder(vcardVersion, java.nio.charset.StandardCharsets.UTF_8.toString());
                if (rec.getName() != null && rec.getmPhoneEntrys() != null) {
                    List<android.content.ContentValues> contentValues = new ArrayList<ContentValues>();
                    ContentValues nameContentValues = new ContentValues();
                    nameContentValues.put("data1", rec.getName());
                    contentValues.add(nameContentValues);
                    builder.setNameValues(contentValues);
                    List<ICloudPhone> fields = rec.getmPhoneEntrys();
                    List<android.content.ContentValues> listContentValues = new ArrayList<ContentValues>();
                    if (fields.size() > 0) {
                        Iterator<ICloudPhone> it = fields.iterator();
                        while (it.hasNext()) {
                            ICloudPhone field = it.next();
                            ContentValues fieldContentValues = new ContentValues();
                            // Each phone becomes one property row, with data1 holding the field
                            // value and data3 holding the label.
                            fieldContentValues.put("data1", field.field);
                            fieldContentValues.put("data3", field.label);
                            listContentValues.add(fieldContentValues);
                        }
                        if (listContentValues.size() > 0) {
                            builder.addPropertyValues(listContentValues, null);
                        }
                    }
                    sb.append(builder.toString());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Synchronized with unbindICloudService so that reads and writes of shouldUnbind from the
     * constructor and from the worker thread do not interleave.
     */
    public final synchronized void bindICloudService() {
        MigrationLog.logDebugTagged("ICloudContactsWork", " doBindGattService mShouldUnbind " + shouldUnbind);
        // While shouldUnbind is true the service is already bound, so no second bind is made.
        if (!shouldUnbind) {
            shouldUnbind = context.bindService(new Intent(context, ICloudService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            if (!shouldUnbind) {
                MigrationLog.logErrorTagged("ICloudContactsWork",
                        "Error: The requested service doesn't exist, or this client isn't allowed access to it.");
            }
        }
    }

    public final synchronized void unbindICloudService() {
        MigrationLog.logDebugTagged("ICloudContactsWork", " doUnbindGattService mShouldUnbind " + shouldUnbind);
        // Unbinds whenever a bind was accepted, whether or not the connection has arrived.
        if (shouldUnbind) {
            context.unbindService(serviceConnection);
            shouldUnbind = false;
        }
    }

    /**
     * Field initializers run before the constructor body, so this connection already exists when
     * the constructor calls bindICloudService.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            MigrationLog.logDebugTagged("ICloudContactsWork", "onServiceConnected");

            ICloudService.LocalBinder binder = (ICloudService.LocalBinder) service;
            ICloudContactsWork.this.service = binder.getService();
            shouldUnbind = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            MigrationLog.logDebugTagged("ICloudContactsWork", "onServiceDisconnected");

            // Only the service reference is dropped; shouldUnbind stays true because the binding
            // itself lasts until unbindService is called.
            service = null;
        }
    };

    /**
     * Returns null unless both preference strings are non-empty and the index-pair JSON parses
     * into a non-empty list; the entries are then built from the stored text and those pairs.
     */
    public final List<ICloudContactEntry> readContactsFromPrefs() {
        List<ICloudContactEntry> list = null;
        SharedPreferences contactPreferences = context.getSharedPreferences(
                "icloud_contact_file", Context.MODE_PRIVATE);
        String realContactText = contactPreferences
                .getString("icloud_contact_key", "");
        String pairs = contactPreferences
                .getString("icloud_contact_key_index_pair", "");
        MigrationLog.logDebugTagged("ICloudContactsWork", " realContactText = " + realContactText);
        if (!TextUtils.isEmpty(realContactText)
                && !TextUtils.isEmpty(pairs)) {
            Gson gson = new Gson();
            List indexPairs = null;
            try {
                // A malformed pair string is printed and treated as absent, giving null instead of
                // an exception.
                indexPairs = gson.fromJson(pairs,
                        ContactsServiceOkhttp.getJsonType());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (indexPairs != null && indexPairs.size() > 0) {
                MigrationLog.logDebugTagged("ICloudContactsWork", " indexPairs = " + indexPairs.size());
                list = ICloudContactEntry.getContactEntryList(
                        realContactText, indexPairs);
            }
        }
        return list;
    }

    /**
     * Registers an import task on the restorer's parser, using the given vcard type and a
     * device-only account, so each entry that parseNext produces reaches handleEntry.
     */
    public final void restoreContacts(VcardRestorer restorer, int vcardType) {
        VcardImportTask importTask = new VcardImportTask(
                vcardType,
                new Account("DeviceOnly", "DeviceOnly"));
        VcardEntryHandler entryHandler = new VcardEntryHandler(
                context.getContentResolver()) {

            @Override
            public void handleEntry(VcardEntry vcardEntry) {
                MigrationLog.logDebugFlagged("ICloudContactsWork", ">>>>>>>vcardEntry = " + vcardEntry);

                // Once WorkManager stops the worker, any remaining entries are neither imported
                // nor counted.
                if (ICloudContactsWork.this.isStopped()) {
                    return;
                }

                super.handleEntry(vcardEntry);

                // An entry is counted only after the base handler returns, and the running total
                // is published as progress under key_contact_item_count.
                contactCount++;
                ICloudContactsWork.this.setProgressAsync(new Data.Builder().putInt(
                        "key_contact_item_count",
                        contactCount)
                        .build());

            }
        };
        importTask.setEntryHandler(entryHandler);
        restorer.getParser().addHandler(importTask);
    }

    /**
     * Parses the file with the current restorer and retries recursively with a 2.1 or 4.0 restorer
     * when the exception text mentions a version; a missing file or an IO error is logged, and
     * other errors are rethrown.
     */
    public final void restoreVcardFile(Context context, String fileAbsPath)
            throws Exception {
        Uri vCardUri = Uri.parse("file://" + fileAbsPath);
        MigrationLog.logDebugTagged("ICloudContactsWork", ">>>>>>uri = " + vCardUri);
        if (vCardUri != null) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(
                        vCardUri);

                if (restorer == null) {
                    restorer = new VcardRestorerDefault(fileAbsPath);
                }
                restoreContacts(this.restorer, vcardVersion);
                MigrationLog.logDebugTagged("ICloudContactsWork", "restore total : " + this.restorer.getTotalCount());
                // Reset for each attempt, so entries counted before a version error are not
                // counted twice in the retry.
                contactCount = 0;
                // Loops until parseNext returns false or the worker is stopped; a stop request
                // ends the loop after the current step.
                while (this.restorer.parseNext(inputStream)) {
                    if (isStopped()) {
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                MigrationLog.logErrorTagged("ICloudContactsWork", ">>>file not found!!!");
            } catch (IOException e) {
                e.printStackTrace();
                MigrationLog.logErrorTagged("ICloudContactsWork", ">>>>has IO exception!!!");
            } catch (Exception e) {
                // Retry with the restorer matching the vCard version named in the error
                if (e.toString().contains("version")) {
                    // The version is read by position: the third colon-separated piece, from its
                    // second character up to two characters before its first "!"; for example, the
                    // piece " 2.1 !" gives substring(1, 4) = "2.1".
                    String[] splitStrs = e.toString().split(":");
                    String versionText = splitStrs[2];
                    String version = versionText.substring(1, versionText.indexOf("!") - 1);
                    // The restorer and vcardVersion are replaced before recursing so the retry
                    // parses with the new version; this call's finally block still closes the
                    // first stream.
                    if ("2.1".equals(version)) {
                        restorer = new VcardRestorer21(
                                fileAbsPath);
                        // vCard 2.1 generic type
                        vcardVersion = -1073741824;
                        restoreVcardFile(context, fileAbsPath);
                        return;
                    }
                    // A version that is neither 2.1 nor 4.0 leaves the catch without rethrowing,
                    // so the method returns with whatever was counted.
                    if ("4.0".equals(version)) {
                        restorer = new VcardRestorer40(
                                fileAbsPath);
                        // vCard 4.0 generic type
                        vcardVersion = -1073741822;
                        restoreVcardFile(context, fileAbsPath);
                        return;
                    }
                } else {
                    // Errors that do not mention a version propagate to createWork.
                    MigrationLog.logErrorTaggedWithException("ICloudContactsWork", "throw : ", e);
                    throw e;
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Writes the text as UTF-8 to the cache path, replacing any old file. It returns null for
     * empty text, and after a failed write it returns the deleted file, whose length of zero makes
     * createWork report failure.
     */
    public final File writeVcardToCache(String vcardStr) {
        if (TextUtils.isEmpty(vcardStr)) {
            MigrationLog.logDebugTagged("ICloudContactsWork", "vcardStr = null ");
            return null;
        }
        MigrationLog.logDebugTagged("ICloudContactsWork", "vcardStr = " + vcardStr);
        File vcardFile = new File(cacheFilePath);
        if (vcardFile.exists()) {
            vcardFile.delete();
        }
        boolean writeFailed = false;
        BufferedSink sink = null;
        try {
            vcardFile.createNewFile();
            sink = Okio.buffer(Okio.sink(vcardFile));
            sink.writeUtf8(vcardStr);
            // The flush happens before returning, and the finally block closes the sink on both
            // the success and the failure path.
            sink.flush();
            return vcardFile;
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (writeFailed) {
            vcardFile.delete();
        }
        return vcardFile;
    }
}
