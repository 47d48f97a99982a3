/*
 * Drives the sending side of a wlan transfer: run() connects to the server on port 48004, then
 * walks the pending batches of the waiting actions and, for each item, sends a header record
 * followed by the file bytes (a tar stream for folders, raw chunks otherwise). Session-start,
 * batch-start, batch-finish and session-finish records are only built, each nesting the previous
 * pending record under key 2305; the chain goes out when the next item header or the final
 * share-finish header is sent. batchLock, batchWaitDone and the batch listener pace the loop while
 * no batch is pending. stopSession sets stopped, clears running and closes the connection, which
 * ends connect retries, folder walks and the main loop.
 */
package app.wlan;

import action.ActionBase;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import app.batch.BatchInfo;
import app.batch.BatchManager.BatchListener;
import app.batch.BatchManager;
import app.batch.FileInfo2;
import app.batch.FileProgress;
import app.batch.ItemInfo2;
import com.meizu.datamigration.util.MigrationLog;
import com.meizu.datamigration.util.SignalFlag;
import okio.Buffer;
import okio.Okio;
import okio.Source;
import tar.TarOutput;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Client side of the wlan share. Connects to the server socket, exchanges the session and batch
 * headers, and sends the files of each batch.
 */

public class WlanClientSession extends HandlerSession{

    private static final String TAG = "OkioClientSession";

    /**
     * Upper bound for one read in sendSingleFile; the last chunk shrinks to what is left, so a
     * 150000-byte file goes out as 65535, 65535 and 18930 bytes.
     */
    public static int MAX_CHUNK_SIZE = 1024 * 64 - 1;

    public Context context = null;

    /**
     * The main loop waits on this for at most 100 ms at a time while no batch or item is pending;
     * it is signalled once before the loop, and reset when a batch is added and by stopSession.
     */
    public SignalFlag batchLock = null;

    /**
     * Set by advanceSession once no waiting action remains; from then on an empty batch queue ends
     * the main loop instead of waiting.
     */
    public boolean batchWaitDone = false;

    /**
     * Set together with fileInfo by prepareItem for the item being sent; both are read by the
     * header builders and the send methods.
     */
    public ItemInfo2 itemInfo = null;

    public FileInfo2 fileInfo = null;

    public BatchManager batchProvider = null;

    public CommandSender callback = null;

    public ActionBase action = null;

    public String host = null;

    /**
     * Set in run() and cleared in stopSession; connectWlanSocket checks it before every attempt so
     * a stop ends the retries.
     */
    public AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Scratch buffer for sendSingleFile, cleared before each read and again after the send so no
     * bytes carry over into the next item.
     */
    public Buffer buffer = new Buffer();

    public WlanClientSession(Context context, WeakReference<Handler> handleRecv,
            CommandSender callback) {
        super(context, handleRecv);
        this.context = context;
        this.callback = callback;
        // The route address is tried first; when it is unavailable the default access-point host
        // is used.
        host = WlanHelper.getRouteIp(context);
        if (host == null) {
            host = WlanHelper.getDefaultApHost();
        }
        batchProvider = BatchManager.getInstance(this.context);
        batchLock = new SignalFlag();
    }

    /**
     * Registered by run() just before the main loop and removed right after it, so a newly added
     * batch can end the wait on batchLock.
     */
    public BatchListener batchListener = new BatchListener() {
        @Override
        public void onBatchAdded(BatchInfo batchInfo) {
            batchLock.reset();
        }
    };

    /**
     * Send file via wlan. A folder item is sent as a tar stream, any other item
     * as a single file.
     * 
     * @param batch the batch the current item belongs to
     * @return the share status of the item
     */
    public final int sendFileByWlan(BatchInfo batch) {
        // -1 is returned only when prepareItem could not create the file information.
        if (fileInfo == null) {
            MigrationLog.logDebugTagged(TAG,
                    "error!!! sendFileByWlanW  fileInfo is null!");
            return -1;
        }
        // Folders go through the tar path; every other mime type is streamed as one file.
        if (ItemInfo2.isFolder(fileInfo.mimeType)) {
            return sendJtarStream(batch);
        } else {
            return sendSingleFile(batch);
        }
    }

    /**
     * Returns 3 for a null header or no response; otherwise the state derived by
     * setupClientFtpState from the server reply, which run() reads as 1 = send the file, 4 = item
     * already done, 2 = skip it, anything else = stop the share.
     */
    public final int sendHeader(ActionRecord header) {
        if (header == null) {
            MigrationLog.logErrorTagged(TAG, "The header is null when send the header.");
            return 3;
        }
        MigrationLog.logVerboseTagged(TAG, "Send header = " + header);
        // The 20 s timeout covers only this request and reply; it is removed before the reply is
        // examined.
        setupNetTimeout(20000L);
        ActionRecord response = WlanHelper.sendAndReceive(outputStream, inputStream, header);
        teardownNetTimeout();
        if (response != null) {
            MigrationLog.logDebugTagged(TAG, "Response = " + response);
            return setupClientFtpState(response); // response from server
        }
        MigrationLog.logDebugTagged(TAG, "Response header is null");
        return 3;
    }

    /**
     * Returns 200, or 491 if any exception escapes the folder walk or the end marker; the batch is
     * passed as the progress callback so tar bytes count toward its progress.
     */
    public final int sendJtarStream(BatchInfo batch) {
        MigrationLog.logDebugTagged(TAG, "DMRCrash sendJtarStream  iteminfo "
                + itemInfo);
        int ret = 200;
        long ts= System.currentTimeMillis();
        prepareTransfer();
        try{
            TarArchiver tarArchiver = new TarFileSender();
            TarOutput tar_output_stream = new TarOutput(outputStream);
            File folderFile = new File(itemInfo.path);
            // Entry names are rooted at "/", so a file "a.jpg" in a subfolder "DCIM" becomes the
            // entry "/DCIM/a.jpg".
            tarFolder(tarArchiver, "/", folderFile, tar_output_stream,batch);
            tarArchiver.writeEndMarker(itemInfo.path, tar_output_stream,batch, nameLimit);
        } catch (Exception e) {
            e.printStackTrace();
            ret = 491;
        }
        long interval = System.currentTimeMillis() - ts;
        MigrationLog.logDebugTagged(TAG, "DMRCrash sendJtarStream Done,  iteminfo "
                + itemInfo + " interval "+ interval);
        return ret;
    }

    /**
     * Returns 200 only when exactly fileInfo.length bytes were written; a short source, a lost
     * output stream, a failed open or any exception gives 491.
     */
    public final int sendSingleFile(BatchInfo batch) {
        MigrationLog.logDebugTagged(TAG, "DMRCrash sendSingleFile, batchinfo :"
                + batch + "\n iteminfo " + itemInfo);
        long ts = System.currentTimeMillis();
        boolean fail = false;
        Source source = null;
        long offset=0;
        try {
            source = Okio.buffer(Okio.source(fileInfo.openInputStream(context)));
            FileProgress progress = new FileProgress();
            // The loop also stops when outputStream is gone, which then leaves offset short of the
            // length and marks the send failed.
            while (outputStream != null && offset < fileInfo.length ) {
                int bytesToSend = MAX_CHUNK_SIZE;
                if (fileInfo.length - offset <= MAX_CHUNK_SIZE) bytesToSend = (int) (fileInfo.length - offset);

                buffer.clear();
                long bytes = source.read(buffer,bytesToSend);
                if (bytes > 0) {
                    buffer.writeTo(outputStream, bytes);
                    buffer.flush();
                    offset += bytes;
                }

                // A read of 0 bytes still reports progress and keeps looping; only -1, meaning the
                // source is exhausted, leaves the loop early.
                if(bytes!=-1){
                    itemInfo.sentBytes = offset;
                    progress.bytes = bytes;
                    batch.addFileProgress(progress);
                    continue;
                }
                MigrationLog.logDebugTagged(TAG, " mFileInfo "+fileInfo+" exhausted");
                break;
            }

            // Example: a 1000-byte file whose source ends after 800 bytes leaves offset 800, so
            // the send counts as failed.
            if (offset == fileInfo.length) {
                fail = false;
                MigrationLog.logDebugTagged(TAG, "Success to sendFile, finished send out file "+fileInfo.fileName+" length "+fileInfo.length);
            }else{
                fail = true;
                MigrationLog.logDebugTagged(TAG, "Fail to sendFile, interrupted when send out file "+
                       fileInfo.fileName +" at "+offset+ " of "+fileInfo.length);
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail = true;
        } finally {
            long interval = System.currentTimeMillis() - ts;
            MigrationLog.logDebugTagged(TAG, "DMRCrash send out file "+
                    fileInfo.fileName +" at "+offset+ " of "+fileInfo.length+ " interval "+ interval);
            // Clearing here drops bytes left over from a failed write before the next item reuses
            // the buffer.
            buffer.clear();
            try {
                if(source!=null) {
                    source.close();
                } else {
                    // A null source means the open failed, so the send is counted as failed even
                    // if the exception path did not already say so.
                    fail = true;
                    MigrationLog.logDebugTagged(TAG, "Error! a is null!");
                }
                if(fail) {
                    MigrationLog.logDebugTagged(TAG, "Error in [ sendFileByWlan ]!!!fileInfo.fileName:" + fileInfo.fileName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a failed close keeps the result of the send
                MigrationLog.logDebugTagged(TAG, "Error when closing stream after send");
            }
        }
        if(fail) {
            return 491;
        }
        return 200;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Recurses depth first, appending each subfolder name and a separator to the entry prefix;
     * returns false when the folder cannot be listed or stopped is set, though recursive results
     * and per-file results are not checked.
     */
    public final boolean tarFolder(TarArchiver tarArchiver, String entryName,
            File folderFile, TarOutput tar_output_stream, FileProgress.ProgressCallback progress) throws
    IOException {
        File[] files = folderFile.listFiles();
        if (files == null) {
            MigrationLog.logDebugTagged(TAG, "folder is error. " + folderFile);
            return false;
        }
        for (File f : files) {
            // Checked before every child, so a stop takes effect between files but not in the
            // middle of one.
            if (stopped) {
                return false;
            }
            if (f.isDirectory()) {

                tarFolder(tarArchiver, entryName + f.getName()
                        + File.separator, f, tar_output_stream, progress);

            } else {
                tarArchiver.writeArchive(entryName, tar_output_stream, f, progress, nameLimit);
            }
        }
        return true;
    }

    /**
     * Update the path name and size of the item from its file information.
     * @param fileInfo File information.
     * @param itemInfo The snapshot of item.
     * @return false if either is missing or the file has an error status
     */
    public final boolean updateShareInfo(final FileInfo2 fileInfo, final ItemInfo2 itemInfo) {
        // Returns false for missing arguments or an error status, which makes run() skip the item
        // and stay on the same batch.
        if (fileInfo == null || itemInfo == null) {
            MigrationLog.logDebugTagged(TAG, "The file = " + fileInfo + ", share info = " + itemInfo);
            return false;
        }
        if (ItemInfo2.isErrorStatus(fileInfo.status)) {
            MigrationLog.logDebugTagged(TAG, "The status of file is " + fileInfo.status);
            return false;
        }
        /**
         * When the size changed, the total size of the action is adjusted too.
         */
        long oldTotalLength = itemInfo.totalBytes;
        itemInfo.fileName = fileInfo.fileName;
        // The assignment inside the condition always stores the new length; only a change triggers
        // the adjustment, e.g. 1000 to 1200 bytes calls adjustTotalLength(1000, 1200) on the
        // item's action and then recomputes the overall total.
        if (oldTotalLength != (itemInfo.totalBytes = fileInfo.length)) {
            MigrationLog.logDebugTagged(TAG, "total bytes = " + oldTotalLength + ", length = "
                    + fileInfo.length);
            actionManager.findActionByCode(itemInfo.itemType)
                    .adjustTotalLength(oldTotalLength, fileInfo.length);
            actionManager.updateTotalLength();
        }
        return true;
    }

    @Override
    public void stopSession() {
        MigrationLog.logDebugTagged(TAG, "Session stopped");
        // Resetting the lock lets a loop waiting on it return early, and setting stopped ends the
        // loop and the folder walk.
        batchLock.reset();
        stopped = true;
        running.set(false);
        closeConnection();
    }

    // ============================================================
    // Here are the operation for building the sender header of action.
    // Each header chains the previous pending header under key 2305.
    // ============================================================

    public final void prepareItem(ItemInfo2 itemInfo) {
        // Must run before updateShareInfo and the header builders, which read both fields.
        this.itemInfo = itemInfo;
        fileInfo = FileInfo2.create(context, itemInfo);
    }

    /**
     * Key 776 takes a different value in each builder here: 4 session info, 1 batch info, 3 item
     * info, 2 batch finish, 6 session finish, 8 share finish.
     */
    public final ActionRecord buildBatchFinishHeader(BatchInfo batchInfo, ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, "The batch is finished. batchInfo = " + batchInfo);
        final ActionRecord share_info = new ActionRecord();
        share_info.put(776, 2);
        share_info.put(772, 1);
        share_info.put(2305, header);
        return share_info;
    }

    public final ActionRecord buildBatchInfoHeader(BatchInfo batch, ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, " buildBatchInfoHeader " + batch);
        ActionBase action = actionManager.findActionByCode(batch.itemType);
        ActionRecord share_info = new ActionRecord();
        share_info.put(776, 1);
        share_info.put(775, batch.itemType);
        share_info.put(2052, batch.relativePath);
        share_info.put(772, 1);
        // The counts are added only when non-negative, so the receiver gets no count key when the
        // action reports a negative value.
        share_info.put(1537, action.getTotalSize());
        long selected_count = action.getSelectedCount();
        if (selected_count >= 0) {
            share_info.put(1538, selected_count);
        }
        int selected_items = action.getSelectedItems();
        if (selected_items >= 0) {
            share_info.put(778, selected_items);
        }
        share_info.put(2305, header);
        return share_info;
    }

    public final ActionRecord buildItemInformationHeader(ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, "buildItemInformationHeader mFileInfo.mFileName=" + fileInfo.fileName);
        final ActionRecord share_info = new ActionRecord();
        share_info.put(2049, fileInfo.fileName);
        share_info.put(1537, fileInfo.length);
        share_info.put(1281, itemInfo.id);
        String mime = fileInfo.mimeType;
        // A missing mime type is sent as the wildcard type.
        share_info.put(2053, mime != null ? mime : "*/*");
        share_info.put(2052, itemInfo.name);
        share_info.put(775, itemInfo.itemType);
        // The action's total is sent next to the item length so the receiver sees the current
        // total after any size adjustment in updateShareInfo.
        share_info.put(1282, actionManager.findActionByCode(itemInfo.itemType).getTotalSize());
        share_info.put(776, 3);
        share_info.put(772, 1);
        share_info.put(2305, header);
        return share_info;
    }

    public  ActionRecord buildSessionFinishHeader(ActionBase action, ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, "The session is finished. action = " + action);
        ActionRecord share_info = new ActionRecord();
        share_info.put(776, 6);
        share_info.put(775, action.getActionType());
        share_info.put(772, 1);
        share_info.put(2305, header);
        return share_info;
    }

    public ActionRecord buildSessionInfoHeader(ActionBase action, ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, " buildSessionInfoHeader " + action);
        ActionRecord share_info = new ActionRecord();
        share_info.put(776, 4);
        share_info.put(775, action.getActionType());
        share_info.put(1537, action.getTotalSize());
        share_info.put(772, 1);
        long total_count = action.getSelectedCount();
        if (total_count >= 0) {
            share_info.put(1538, total_count);
        }
        share_info.put(2305, header);
        return share_info;
    }

    public final ActionRecord buildShareFinishHeader(ActionRecord header) {
        final ActionRecord share_info = new ActionRecord();
        share_info.put(776, 8);
        share_info.put(772, 1);
        share_info.put(2305, header);
        MigrationLog.logDebugTagged(TAG, " buildShareFinishHeader " + share_info);
        return share_info;
    }

    public final boolean connectWlanSocket() {
        if (host == null) {
            MigrationLog.logDebugTagged(TAG, "The host is null.");
            return false;
        }
        MigrationLog.logDebugTagged(TAG, "connectWlanSocket mHost : " + host);
        int i = 0;
        // Up to 21 attempts (i from 0 through 20); each can take up to the 4 s connect timeout
        // plus the 200 ms pause after a failure.
        InetSocketAddress inetSocketAddres = new InetSocketAddress(host, 48004);
        while (i <= 20) {
            try {
                if (!running.get()) {
                    MigrationLog.logErrorTagged(TAG, "client session is stopped, stop connecting!");
                    return false;
                }

                socket = HandlerSession.createSocket(context);
                socket.setSoLinger(true, 4);
                socket.setPerformancePreferences(0, 0, 1);
                socket.connect(inetSocketAddres, 4000);
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                break;
            } catch (Exception e) {
                MigrationLog.logErrorTagged(TAG, "Failed to connect server: " + e);
                e.printStackTrace();
                // The half-opened connection is closed before the next attempt creates a new
                // socket.
                closeConnection();
                try {
                    Thread.sleep(200);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            i++;
        }
        MigrationLog.logDebugTagged(TAG,"connectWlanSocket end! mWlanSocket="
                + socket + ", mInetSocketaddres=" + inetSocketAddres);
        // The result is whether the socket field is set once the loop ends.
        return socket == null ? false : true;
    }

    @Override
    public void run() {
        running.set(true);
        if (!connectWlanSocket()) {
            return;
        }
        // The first waiting action after the current one starts the session; without one the
        // connection is closed and nothing is sent.
        ActionBase session = actionManager.nextWaitingAction(action);
        if (session == null) {
            MigrationLog.logErrorTagged(TAG, "Error, The action is null.");
            closeConnection();
            return;
        }
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(
                WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        // The high-performance wifi lock is held for the whole loop and released only after the
        // final header and the connection close.
        wifiLock.acquire();
        BatchInfo batchInfo = null;
        ActionRecord header = null;
        // lastBatch holds a batch found through takeBatch when takeNextBatch had nothing;
        // isLastBatch marks that the current batch came from that path, so the next round looks
        // for a new batch before continuing it.
        BatchInfo lastBatch = null;
        boolean isLastBatch = false;
        sendMessage(18, -1, -1, null);
        header = onSessionStart(session,header);
        batchProvider.addListener(batchListener);
        batchLock.signal(); // set lock
        mainloop: while(!stopped){
            BatchInfo tmpBatch = null;
            // A new batch is looked up when there is no current batch or the current one is the
            // fallback batch; otherwise items keep coming from the same batch.
            if (batchInfo == null || isLastBatch) {
            	tmpBatch = takeNextBatch();
                if (tmpBatch == null) {
                    if (lastBatch == null) {
                        lastBatch = takeBatch();
                        if (lastBatch == null) {
                            MigrationLog.logDebugTagged(TAG, "Need wait for the next batch.");
                            // With no batch at all, advanceSession may finish the current action
                            // and start the next, which can set batchWaitDone.
                            header = advanceSession(action, header);
                            if (!batchWaitDone) {
                                MigrationLog.logDebugTagged(TAG, " batch mBatchLock.waitForResult ");
                                batchLock.awaitWithTimeout(100);
                                batchInfo = null;
                                continue mainloop;
                            }
                            break mainloop;
                        }
                    }
                    tmpBatch = lastBatch;
                    isLastBatch = true;
                } else if (isLastBatch) {
                    isLastBatch = false;
                    MigrationLog.logDebugTagged(TAG, "CurrentAction batch prepare reday, batchInfo type = "
                            + tmpBatch.itemType);
                }
                header = onBatchStart(tmpBatch, header);
                batchLock.reset();
            }else {
                tmpBatch = batchInfo;
            }

            // A null item means the batch has nothing pending, which leads to the batch-finish
            // branch.
            ItemInfo2 itemInfo = tmpBatch.nextPendingItem();
            if (itemInfo != null) {
                prepareItem(itemInfo); // set fileInfo according to itemInfo
                if (!updateShareInfo(fileInfo, this.itemInfo)) {
                    MigrationLog.logDebugTagged(TAG, "update the share info error.");
                    batchInfo = tmpBatch;
                } else {
                    // Notify send info
                    {
                        // Status 192 is reported before the header goes out so the item shows as
                        // in progress.
                        this.itemInfo.status = 192;
                        sendMessage(7, -1, -1,
                                this.itemInfo);
                    }

                    int ret;
                    final ActionRecord share_info = buildItemInformationHeader(header);
                    ret = sendHeader(share_info);
                    share_info.recycle();
                    // The pending chain went out with this item header, so later records start a
                    // new chain.
                    header = null;
                    if (ret == 1) {
                        ret = sendFileByWlan(tmpBatch);
                        this.itemInfo.status = ret;
                        itemStatus = ret;
                        sendMessage(8, -1, -1, this.itemInfo);
                        // The first error status is kept in shareStatus; later errors do not
                        // overwrite it.
                        if (ItemInfo2.isErrorStatus(ret)) {
                            MigrationLog.logErrorTagged(TAG, "The share will be stopped, status = " + ret);
                            if (!ItemInfo2.isErrorStatus(shareStatus)) {
                                shareStatus = ret;
                            }
                            break mainloop;
                        }
                    } else if (ret == 4) {
                        // A reply of 4 marks the item 201 and counts its whole size as progress,
                        // so the batch totals still add up without sending bytes.
                        this.itemInfo.status = 201;
                        FileProgress progress = new FileProgress();
                        progress.bytes = this.itemInfo.totalBytes;
                        tmpBatch.addFileProgress(progress);
                        sendMessage(8, -1, -1, this.itemInfo);
                    } else if (ret != 2) {
                        if (!ItemInfo2.isErrorStatus(shareStatus)) {
                            shareStatus = 481;
                        }
                        break mainloop;
                    }
                    batchInfo = tmpBatch;
                }
            } else {
                batchInfo = tmpBatch;
                // onBatchFinish may also close out the action and start the next one through
                // advanceSession.
                header = onBatchFinish(batchInfo, header);
                if (isLastBatch) {
                    isLastBatch = false;
                    lastBatch = null;
                }
                if (!batchWaitDone) {
                    MigrationLog.logDebugTagged(TAG, " iteminfo mBatchLock.waitForResult ");
                    batchLock.awaitWithTimeout(100);
                    batchInfo = null;
                    continue mainloop;
                }
                break mainloop;
            }
        }
        batchProvider.removeListener(batchListener);
        // The share-finish header carries any records still pending in the chain, so they reach
        // the server before the connection closes.
        header = buildShareFinishHeader(header);
        sendHeader(header);
        onShareFinish();
        closeConnection();
        wifiLock.release();
    }

    /**
     * Passes true to findPendingBatch; run() uses it only as a fallback when takeNextBatch found
     * nothing.
     */
    public final BatchInfo takeBatch() {
        return batchProvider.findPendingBatch(true);
    }

    public final BatchInfo takeNextBatch() {
        // A running action asks for a pending batch with false and a paused one with true.
        if (!action.isPaused()) {
            return batchProvider.findPendingBatch(false);
        }
        return batchProvider.findPendingBatch(true);
    }

    /**
     * Acts only when the action reports that all its batches have been added; it then finishes it,
     * starts the next waiting action and recurses, so several complete actions are closed in one
     * call, and with none left it sets batchWaitDone and clears action.
     */
    public final ActionRecord advanceSession(ActionBase action, ActionRecord header) {
        if (action.checkBatchAddComplete()) {
            header = onSessionFinish(action, header);
            ActionBase nextAction = actionManager.nextWaitingAction(this.action);
            MigrationLog.logDebugTagged(TAG, "DMRCrash nextAction "+nextAction);
            if (nextAction == null) {
                batchWaitDone = true;
                this.action = null;
            } else {
                header = onSessionStart(nextAction, header);
                header = advanceSession(nextAction, header);
            }
        }
        return header;
    }

    public final ActionRecord onBatchFinish(BatchInfo batchInfo, ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, " onBatchFinish " + batchInfo);
        batchInfo.status = 2;
        sendMessage(11,
                -1, -1, batchInfo);
        header = buildBatchFinishHeader(batchInfo, header);
        int type = ItemInfo2.toActionType(batchInfo.itemType);
        // Only a batch of the current action's type can advance the session; with action already
        // null this step is skipped.
        if (action != null && type == action.getActionType()) {
            header = advanceSession(actionManager.findActionByType(type), header);
        }
        return header;
    }

    public final ActionRecord onBatchStart(BatchInfo batchInfo, ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, " onBatchStart " + batchInfo);
        // Status 1 marks the batch as started before message 10 is sent; onBatchFinish later sets
        // status 2.
        batchInfo.status = 1;
        sendMessage(10,
                -1, -1, batchInfo);
        header = buildBatchInfoHeader(batchInfo, header);
        return header;
    }

    public final ActionRecord onSessionFinish(ActionBase action, ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, " onSessionFinish " + action);
        sendMessage(13,
                -1, -1, action);
        return buildSessionFinishHeader(action, header);
    }

    public final ActionRecord onSessionStart(ActionBase action, ActionRecord header) {
        MigrationLog.logDebugTagged(TAG, " onSessionStart " + action);
        // The field is what takeNextBatch and onBatchFinish consult, so it must be set before the
        // next batch is taken.
        this.action = action;
        sendMessage(12,
                -1, -1, action);
        header = buildSessionInfoHeader(action, header);
        return header;
    }

    public final void onShareFinish() {
        MigrationLog.logDebugTagged(TAG, " onShareFinish, send MSG_ALL_SESSIONS_SHARE_FINISH");
        // shareStatus is passed as the first argument so the receiver of message 21 learns whether
        // the share ended with an error.
        sendMessage(21,
                shareStatus, -1, null);
    }
}
