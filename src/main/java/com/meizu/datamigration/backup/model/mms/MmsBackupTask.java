/*
 * Backs up MMS messages by writing each message's PDU bytes to a numbered .pdu file under an "Mms"
 * folder and then an index XML, and restores them by reading that index and recovering records in
 * batches on a shared executor. During restore, worker runnables post message 0 for success or 1
 * for failure to a main-thread Handler, which updates the counters and notifications. The thread
 * in restoreMms blocks on lock until restored is set, either by the handler on the last expected
 * result or by a runnable that sees stopped. countItems and backupMms share backupReader, and
 * countFiles and restoreMms share restoreHelper.
 */
package com.meizu.datamigration.backup.model.mms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meizu.datamigration.backup.controll.ActionBase;
import com.meizu.datamigration.backup.data.ItemInfo;
import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.ItemContentViewData;
import com.meizu.datamigration.backup.ui.SimCardDialog;
import com.meizu.datamigration.backup.utils.BackupSessionManager;
import com.meizu.datamigration.backup.utils.Logger2;
import com.meizu.datamigration.backup.utils.SystemUtils;

import com.meizu.datamigration.backup.exception.BackupException;
import com.meizu.datamigration.backup.exception.MmsPduException;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class MmsBackupTask extends ActionBase {
    public MmsBackup backupReader = null;
    public MmsRecoverer restoreHelper = null;
    /**
     * Monitor for the wait/notify handshake between restoreMms and the handler or runnables;
     * restored is only written while holding it.
     */
    public final Object lock = new Object();
    /**
     * Bound to the main looper, so restore counters are updated on one thread in message order,
     * whichever executor thread sent the result.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger2.log(">>>>>handleMessage :" + Thread.currentThread().getName() + progressCount + ", failureCount: " + failureCount + ",total:" + mTotal);
            // The last pending result wakes up the thread waiting in restoreMms
            if((progressCount + failureCount) ==  mTotal - 1 ) {
                Logger2.log(">>>>>handleMessage complete: " + progressCount + ", failureCount: " + failureCount);
                synchronized (lock) { restored = true; lock.notify(); }
                // Runs before the switch below, so the caches are cleared while the last message's
                // counter increment is still pending; e.g. with mTotal 3, the third message sees 2
                // == 2 and wakes the waiter.
                restoreHelper.clearCaches();
            }

            switch (msg.what) {
                case 0:
                    progressCount++;
                    notifyIncrease();
                    break;
                case 1:
                    failureCount++;
                    notifyFail();
                    break;
            }
        }
    };
    /** Set with the notify, so a wait that starts after the last result does not miss it. */
    public boolean restored;
    /**
     * Filled only when SystemUtils.isEnabled() returns true, in the iteration order of
     * progressView's MMS type set.
     */
    public int[] simIds;
    /**
     * Records to restore: the smaller of the PDU file count and the number of XML entries.
     */
    public int mTotal;
    public BackupSessionManager executor;

    public MmsBackupTask(Context context, RecordItem recordItem, ItemInfo itemInfo,
                         ItemContentViewData progressView) {
        super(context, recordItem, itemInfo, progressView);
        if (SystemUtils.isEnabled())
            loadSimIds();

        executor = BackupSessionManager.getInstance();
    }

    @Override
    public int countItems() throws BackupException {
        // Builds a fresh reader on every call; backupMms reuses it rather than rebuilding.
        initBackupReader();
        return backupReader.getCount();
    }

    @Override
    public int countFiles() throws BackupException {
        String baseDir = itemInfo.getBaseFileDir();
        String indexFile = baseDir + File.separator + "mms_backup.xml";
        // restoreMms reuses this helper if it is already set.
        restoreHelper = new MmsRecoverer(context, baseDir, indexFile);
        return restoreHelper.countPduFiles();
    }

    @Override
    public void setPaused(boolean paused) {

    }

    @Override
    public void prepare() throws BackupException {
        Logger2.log(">>>>>siminfo = " + progressView.getMmsTypes());
        backupMms(context, recordItem.getRecordDir());
    }

    @Override
    public void execute() throws BackupException {
        restoreMms(context, itemInfo.getBaseFileDir());
    }

    public final void backupMms(Context context, String dstFolder) throws BackupException {
        Logger2.log(">>>>>>>backup mms path:" + dstFolder);

        dstFolder = dstFolder + File.separator + "Mms";
        int i = 0;

        int count = 0;
        FileOutputStream os = null;
        try {
            if (backupReader == null) {
                initBackupReader();
            }
            count = backupReader.getCount();

            if (count == 0) {
                Logger2.log("total is 0");
                return;
            }
            Logger2.log(">>>>>>backup mms total is " + count);

            ensureDirectory(dstFolder);

            // moveToFirst checks there is a row, and moveToPrevious steps back before it so the
            // moveToNext loop starts on the first row.
            if (backupReader.moveToFirst()) {
                backupReader.moveToPrevious();
                while (backupReader.moveToNext()) {
                    try {
                        // i names the output file and only advances after a row that did not
                        // throw.
                        byte[] pdu = backupReader.getPdu(i, dstFolder);

                        if (pdu != null) {
                            os = createPduStream(dstFolder, i);
                            DataOutputStream dout = new DataOutputStream(new BufferedOutputStream(os));
                            dout.write(pdu);
                            dout.flush();
                            progressCount++;
                            notifyIncrease();
                        } else {
                            failureCount++;
                            Logger2.log(">>>>>mms backup failed " + failureCount);
                        }

                        i++;
                        // Leaves the loop after this row's file is written, but the finally block
                        // still closes the stream first.
                        if (stopped) break;
                    } catch (Exception e) {
                        Logger2.error("throw : ", e);
                        failureCount++;
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                Logger2.error("problem closing backup pdu", e);
                            }
                        }

                        if (stopped) break;

                        Logger2.log(">>>>>>progressCount = " + progressCount + ",     failed count = " + failureCount);

                        // Fires once every row is accounted for; e.g. count 5 with 4 written and 1
                        // null PDU gives 4 + 1 == 5, so the count is set to i = 5 and the index
                        // XML is written.
                        if (progressCount + failureCount == count) {
                            itemInfo.setCount(i);

                            File backupFile = new File(dstFolder + File.separator + "mms_backup.xml");
                            backupFile.createNewFile();
                            backupReader.writeXml(backupFile);
                        }
                        // Checked after the XML is written, so a partial backup keeps its index
                        // but still reports failure; thrown from inside the loop, this
                        // BackupException skips the IOException catch below.
                        if (failureCount > 0 && progressCount + failureCount == count) {
                            throw new BackupException(this);
                        }
                    }
                }
            }

        } catch (IOException e) {
            // Covers ensureDirectory and the index file creation, turning IO failures into a
            // BackupException.
            Logger2.error("create backup mms folder has exception throw ", e);
            throw new BackupException(this);
        } finally {
            // Closes the reader on every exit path, including the early return when there are no
            // messages.
            backupReader.close();
        }

    }

    /**
     * Creates "<index>.pdu" in dstFolder; both failures are logged and rethrown, so backupMms
     * counts them as a failed row.
     */
    public final FileOutputStream createPduStream(String dstFolder, int index) throws Exception {
        String pduPath = dstFolder + File.separator + index + ".pdu";
        File pduFile = new File(pduPath);
        FileOutputStream os;
        try {
            pduFile.createNewFile();
            os = new FileOutputStream(pduFile);
        } catch (FileNotFoundException e) {
            Logger2.error("throw : ", e);
            throw e;
        } catch (IOException e) {
            Logger2.error("MMS create File error ,have no space ", e);
            throw e;
        }
        return os;
    }

    public final void initBackupReader() {
        Set<SimCardDialog.SimCountInfo> infoSet = progressView.getMmsTypes();
        // With no MMS types selected the reader is built without a SIM filter.
        if (infoSet.isEmpty()) {
            backupReader = new MmsBackup(context);
        } else {
            backupReader = new MmsBackup(context, simIds);
        }
    }

    public final void loadSimIds() {
        Set<SimCardDialog.SimCountInfo> infoSet = progressView.getMmsTypes();
        simIds = new int[infoSet.size()];
        int i = 0;
        for (SimCardDialog.SimCountInfo info : infoSet) {
            simIds[i++] = info.getSimId();
        }
    }

    public final void restoreMms(Context context, String path) {
        long start = System.currentTimeMillis();
        String indexFile = path + File.separator + "mms_backup.xml";
        if (restoreHelper == null) {
            restoreHelper = new MmsRecoverer(context, path, indexFile);
        }
        mTotal = restoreHelper.countPduFiles();
        Logger2.log("restore total : " + mTotal);

        // Chooses which existing messages to cache, presumably so recoverRecord can compare
        // against them; the caches are cleared once restore finishes or when nothing is restored.
        if (SystemUtils.isEnabled()) {
            restoreHelper.cacheAllUuids();
        } else {
            restoreHelper.cacheRecentMessages();
        }
        ArrayList<MmsEntry> mmsEntries = (ArrayList) restoreHelper.readRecordsFromXml();
        // Keeps the index count and the records actually read from the XML consistent.
        if (mmsEntries.size() < mTotal) {
            mTotal = mmsEntries.size();
        }
        // With nothing submitted no result would ever set restored, so returning here avoids
        // waiting forever.
        if (mTotal == 0) {
            restoreHelper.clearCaches();
            return;
        }
        Logger2.log("currentThread: " + Thread.currentThread());
        // Restore in batches of up to 100 records per task
        for (int i1 = 0; i1 < mTotal; i1 += 100) {
            // Splits entries into runs of up to 100; e.g. with 250 entries the tasks cover 0 to
            // 99, 100 to 199 and 200 to 249.
            int count = (mmsEntries.size() - i1) < 100 ? (mmsEntries.size() - i1) : 100;
            PersistRunnable persistRunnable = new PersistRunnable(i1, count);
            executor.submit(persistRunnable);
        }
        // Submitted only after the whole loop, so every batch is queued before committing.
        executor.commit();
        long end = System.currentTimeMillis();
        Logger2.log("restore all mms totalTime: " + (end - start) / 1000 + " s");
        try {
            synchronized (lock) {
                // Looping on the flag handles spurious wakeups and a notify that came before this
                // wait started.
                while (!restored) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            Logger2.log("restore -> " + e);
            // Restores the interrupt flag and returns without waiting for the remaining results.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Restores the consecutive records from start to start + count - 1, posting one result message
     * per record.
     */
    public class PersistRunnable implements Runnable {
        public int start;
        public int count;

        public PersistRunnable(int start, int count) {
            this.start = start;
            this.count = count;
        }

        @Override
        public void run() {
            for (int i = 0; i < count; i++) {
                try {
                    // Checked before each record; setting restored here releases restoreMms even
                    // though the result counts will never reach mTotal.
                    if (stopped) {
                        synchronized (lock) { restored = true; lock.notify(); }
                        return;
                    }

                    // Post-increment moves the start field itself through the range.
                    boolean result = restoreHelper.recoverRecord(start++);
                    if(result) { handler.sendEmptyMessage(0); }
                    else { handler.sendEmptyMessage(1); }
                } catch (MmsPduException | IOException e) {
                    Logger2.log("PersistRunnable -> " + e);
                    // Exceptions count as failures so that, without a stop, the handler's total
                    // still reaches mTotal.
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

}
