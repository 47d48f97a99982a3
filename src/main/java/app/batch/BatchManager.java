/*
 * Builds transfer batches from files on disk and queues them for the action that handles their
 * item type. startTransfer and startSingleTransfer turn TransferElement descriptions into a
 * BatchInfo through collectFiles, which walks files and directories and fills the batch with
 * ItemInfo2 objects borrowed from a soft-reference pool or newly created. enqueueBatch puts a
 * batch into priorityBatches when its action is paused and into pendingBatches otherwise, tells
 * the listeners and hands the batch to the ActionManager. setActionManager has to be called before
 * batches are queued or removed, because both paths dereference the manager.
 */
package app.batch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import app.wlan.WlanProtocol;

import action.ActionBase;
import action.ActionManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.pool2.impl.SoftReferenceObjectPool;

public class BatchManager {
    public static volatile BatchManager instance;
    /**
     * instanceLock guards creation of the single instance, and batchLock guards both batch lists
     * and the listener list; both locks are created in the static block, which runs before
     * getInstance can be called.
     */
    public static Object instanceLock;
    public static Object batchLock;
    public Context context;
    public ActionManager actionManager;
    public WlanProtocol config;
    /**
     * Batches whose action is running are queued here, and batches whose action is paused go to
     * priorityBatches, which findPendingBatch(true) searches.
     */
    public List<BatchInfo> pendingBatches;
    public List<BatchInfo> priorityBatches;
    public List<BatchListener> listeners;
    public WeakReference<Handler> handler;
    /**
     * Pool of reusable items, created by init with a BackupFileManager as its object factory; the
     * collect methods borrow from it and recycleItemInfo returns items to it.
     */
    public SoftReferenceObjectPool<ItemInfo2> itemPool;

    /**
     * Double-checked creation: init runs before the volatile field is assigned, so other threads
     * never see a half-built manager. The context matters only on the first call; later calls
     * return the existing instance whatever context they pass.
     */
    public static BatchManager getInstance(final Context context) {
        if (BatchManager.instance == null) {
            synchronized (BatchManager.instanceLock) {
                if (BatchManager.instance == null) {
                    final BatchManager manager = new BatchManager();
                    manager.init(context);
                    BatchManager.instance = manager;
                }
            }
        }
        return BatchManager.instance;
    }

    public BatchManager() {
        this.context = null;
        this.actionManager = null;
        this.config = null;
        this.pendingBatches = null;
        this.priorityBatches = null;
        this.listeners = null;
        this.handler = null;
        this.itemPool = null;
    }

    /**
     * Appends the batch to the end of the chosen list.
     */
    public void addBatch(final BatchInfo batchInfo) {
        this.enqueueBatch(batchInfo, false);
    }

    /**
     * The target list depends on whether the batch's action is paused at this moment. A batch
     * whose type has no action is dropped with a log message, and no listener hears of it. isFront
     * puts the batch at index 0, so findPendingBatch reaches it before older batches. Listeners
     * are called while batchLock is held.
     */
    public void enqueueBatch(final BatchInfo batchInfo, final boolean isFront) {
        synchronized (BatchManager.batchLock) {
            final ActionBase action = this.actionManager.findActionByCodeOrDefault(batchInfo.itemType);
            if (action == null) {
                MigrationLog.logErrorTagged("BatchManager", "Action is null, with type "
                        + batchInfo.itemType);
                return;
            }
            List<BatchInfo> batches;
            if (action.isPaused()) {
                batches = BatchManager.this.priorityBatches;
            } else {
                batches = BatchManager.this.pendingBatches;
            }
            if (isFront) {
                batches.add(0, batchInfo);
            } else {
                batches.add(batchInfo);
            }
            for (int i = 0; i < BatchManager.this.listeners.size(); ++i) {
                BatchManager.this.listeners.get(i).onBatchAdded(batchInfo);
            }
            if (this.actionManager != null) {
                this.actionManager.addBatch(batchInfo);
            } else {
                MigrationLog.logErrorTagged("BatchManager", "The action manager is null.");
            }
        }
    }

    /**
     * Borrows a pooled item and resets it with the given values; if the pool throws or yields
     * null, a new item with a fresh id from ItemInfo2.obtainId is built instead, so the result is
     * never null.
     */
    public ItemInfo2 obtainItemInfo(final String uri, final String path, final String name, final String dirName, final String mimeType,
                                    final int itemType, final int direction, final int status, final int confirm, final long totalBytes, final long sentBytes, final long time, final boolean mediaScanned) {
        ItemInfo2 itemInfo2 = null;
        try {
            itemInfo2 = this.itemPool.borrowObject();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        if (itemInfo2 == null) {
            MigrationLog.logDebugTagged("BatchManager", "createItemInfo item = null ,create it by ourself");
            itemInfo2 = new ItemInfo2(ItemInfo2.obtainId(), uri, path, name, dirName, mimeType, itemType, direction, status, confirm, totalBytes, sentBytes, time, mediaScanned);
        } else {
            itemInfo2.reset(uri, path, name, dirName, mimeType, itemType, direction, status, confirm, totalBytes, sentBytes, time, mediaScanned);
        }
        return itemInfo2;
    }

    /**
     * Returns the first batch with status 0 in list order, or null when there is none; high
     * selects priorityBatches and false selects pendingBatches.
     */
    public BatchInfo findPendingBatch(final boolean high) {
        synchronized (BatchManager.batchLock) {
            List<BatchInfo> list;
            if (high) {
                list = this.priorityBatches;
            } else {
                list = this.pendingBatches;
            }
            for (int i = 0; i < list.size(); ++i) {
                final BatchInfo batch = list.get(i);
                if (batch.status == 0) {
                    return batch;
                }
            }
            return null;
        }
    }

    /**
     * Keeps the application context rather than the one passed in, so the long-lived singleton
     * holds no shorter-lived context; the method always returns true.
     */
    public final boolean init(final Context context) {
        this.context = context.getApplicationContext();
        this.pendingBatches = new ArrayList<BatchInfo>();
        this.priorityBatches = new ArrayList<BatchInfo>();
        this.listeners = new ArrayList<BatchListener>();
        this.config = WlanProtocol.getInstance(this.context);
        this.itemPool = new SoftReferenceObjectPool<ItemInfo2>(new BackupFileManager());
        return true;
    }

    /**
     * The lists are cleared under batchLock, but the pool is cleared and the actions are released
     * only after the lock has been let go.
     */
    public void clearBatches() {
        MigrationLog.logDebugTagged("BatchManager", "cleare the batches.");
        synchronized (BatchManager.batchLock) {
            this.pendingBatches.clear();
            this.priorityBatches.clear();
        }
        this.itemPool.clear();
        if (this.actionManager != null) {
            this.actionManager.releaseActions();
        } else {
            MigrationLog.logErrorTagged("BatchManager", "The action manager is null when init the list.");
        }
    }

    /**
     * A null item is ignored, and errors from the pool are logged rather than rethrown.
     */
    public void recycleItemInfo(final ItemInfo2 item) {
        try {
            if (item != null) {
                this.itemPool.returnObject(item);
            }
        } catch (final Exception e) {
            MigrationLog.logDebugTagged("BatchManager", "recycleItemInfo " + item);
            e.printStackTrace();
        }
    }

    public void setHandler(final WeakReference<Handler> handler) {
        this.handler = handler;
    }

    public void addListener(final BatchListener listener) {
        synchronized (BatchManager.batchLock) {
            this.listeners.add(listener);
        }
    }

    /**
     * Searches the list chosen by the action's current paused state, so the batch is found only if
     * that state matches the one it had when it was queued. Returns whether the batch was removed,
     * and false when no action exists for its type.
     */
    public boolean removeBatch(final BatchInfo info) {
        synchronized (BatchManager.batchLock) {
            final ActionBase action = this.actionManager.findActionByCodeOrDefault(info.itemType);
            if (action == null) {
                MigrationLog.logErrorTagged("BatchManager", "Action is null, with type "
                        + info.itemType);
                return false;
            }
            List<BatchInfo> currentBatches;
            if (action.isPaused()) {
                currentBatches = BatchManager.this.priorityBatches;
            } else {
                currentBatches = BatchManager.this.pendingBatches;
            }
            return currentBatches.remove(info);
        }
    }

    public void setActionManager(final ActionManager manager) {
        this.actionManager = manager;
    }

    /**
     * All elements go into one batch whose type and relative path come from the first element. The
     * caller's list is emptied before queuing, even when nothing gets queued. The batch is queued
     * only if at least one source existed: with two elements of which only the second exists,
     * hasPath ends true and the batch holds only the second element's items.
     */
    public void startTransfer(final ArrayList<TransferElement> transferList) {
        final int size = transferList.size();
        if (size == 0) {
            MigrationLog.logDebugTagged("BatchManager", "The size of element is 0");
            return;
        }
        final int type = transferList.get(0).type;
        final BatchInfo batch = new BatchInfo(type, 0, transferList.get(0).relativePath);
        boolean hasPath = false;
        for (int i = 0; i < size; ++i) {
            final boolean sourceExists = this.collectFiles(transferList.get(i), batch);
            hasPath = (hasPath || sourceExists);
        }
        boolean needInsert = false;
        // needInsert, taken from the first element, is honored only for these six type codes; for
        // every other type the batch goes to the end of its list.
        switch (type) {
            case 133889:
            case 133890:
            case 133891:
            case 133892:
            case 65793:
            case 65796:
                needInsert = transferList.get(0).needInsert;
                break;
            default:
                needInsert = false;
                break;
        }
        transferList.clear();
        MigrationLog.logDebugTagged("BatchManager", "DMRCrash startTransfer elementList " + batch + " insertToHead " + needInsert);
        if (hasPath) {
            this.enqueueBatch(batch, needInsert);
        }
    }

    /**
     * Unlike startTransfer, this uses the element's needInsert whatever its type is.
     */
    public void startSingleTransfer(final TransferElement element) {
        final int type = element.type;
        final BatchInfo elementList = new BatchInfo(type, 0, element.relativePath);
        MigrationLog.logDebugTagged("BatchManager", "DMRCrash startTransfer single element " + elementList + " mInsert " + element.needInsert);
        if (this.collectFiles(element, elementList)) {
            this.enqueueBatch(elementList, element.needInsert);
        }
    }

    /**
     * Returns false only when the source path does not exist; a source that exists but is empty or
     * hidden still returns true with no items added.
     */
    public final boolean collectFiles(final TransferElement element, BatchInfo batch) {
        final File src = new File(element.absolutePath);
        if (!src.exists()) {
            MigrationLog.logErrorTagged("BatchManager", "The file doesn't exist. " + element);
            return false;
        }
        // A null relative path falls back to a fixed default destination directory.
        String dstPath = element.relativePath != null ? element.relativePath : "/Download/DataMigration";
        // When the adopted capability reports tar stream support and the MIME type is supported,
        // the whole source becomes a single stream item, whether it is a directory or not, and no
        // walk is done.
        if (this.config.getAdoptedCapability().isSupportTarStream() && ItemInfo2.isSupportedMimeType(element.mimeType)) {
            this.collectStreamFile(src, dstPath, element.type, batch, element);
            return true;
        }
        // Read once, so every item from this element gets the same timestamp unless collectFile
        // replaces it with the file's modification time.
        long time = System.currentTimeMillis();
        if (src.isDirectory()) {
            // With allFile the tree is walked recursively; without it only files directly inside
            // the directory are taken and subdirectories are skipped. A null result from listFiles
            // adds nothing.
            if (element.allFile) {
                this.collectDirectory(src, dstPath, element.type, time, batch);
            } else {
                final File[] files = src.listFiles();
                if (files != null) {
                    for (final File file : files) {
                        if (!file.isDirectory()) {
                            this.collectFile(file, dstPath, element.type, time, batch);
                        }
                    }
                }
            }
        } else if (element.uri != null) {
            this.collectFileWithUri(src, dstPath, element.type, time, batch, element.uri);
        } else {
            this.collectFile(src, dstPath, element.type, time, batch);
        }
        return true;
    }

    /**
     * A hidden directory is skipped together with its whole subtree. Each subdirectory extends the
     * destination path with the separator and its name, so path Music with subdirectory Live gives
     * Music/Live, while files keep the path of the directory they sit in.
     */
    public final void collectDirectory(final File dir, final String path, final int type, final long time, final BatchInfo batch) {
        if (dir.isHidden()) {
            MigrationLog.logDebugTagged("BatchManager", "The directory is hidden. path = " + dir.getAbsolutePath());
            return;
        }
        final File[] fileList = dir.listFiles();
        if (fileList == null || fileList.length == 0) {
            MigrationLog.logDebugTagged("BatchManager", "The file is null. " + dir);
            return;
        }
        for (final File f : fileList) {
            if (f.isDirectory()) {
                final String sub = path + File.separator + f.getName();
                this.collectDirectory(f, sub, type, time, batch);
            } else {
                this.collectFile(f, path, type, time, batch);
            }
        }
    }

    /**
     * Hidden files are skipped. For supported media types the given time is replaced by the file's
     * last-modified time, read without following symbolic links; if that read fails the given time
     * is kept. New items get direction 0, status 190, confirm 0 and no sent bytes, and 190 is the
     * status nextPendingItem looks for.
     */
    @SuppressLint({"NewApi"})
    public final void collectFile(final File f, final String path, final int type, long time, final BatchInfo batch) {
        if (f.isHidden()) {
            MigrationLog.logDebugTagged("BatchManager", "The file is hidden. path = " + f.getAbsolutePath());
            return;
        }
        final String name = f.getName();
        final String filePath = f.getPath();
        final String mimeType = FileUtils2.getMimeType(name);
        final long length = f.length();
        if (FileUtils2.isSupportedMediaType(type)) {
            try {
                time = Files.getLastModifiedTime(FileSystems.getDefault().getPath(f.getAbsolutePath()), LinkOption.NOFOLLOW_LINKS).toMillis();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ItemInfo2 itemInfo2 = null;
        try {
            itemInfo2 = this.itemPool.borrowObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (itemInfo2 == null) {
            MigrationLog.logDebugTagged("BatchManager", "startTransferSingleFile item = null ,create it by ourself");
            itemInfo2 = new ItemInfo2(ItemInfo2.obtainId(), Uri.fromFile(f).toString(), filePath, name, path, mimeType, type, 0, 190, 0, length, 0, time, false);
        } else {
            itemInfo2.reset(Uri.fromFile(f).toString(), filePath, name, path, mimeType, type, 0, 190, 0, length, 0, time, false);
        }
        batch.addItem(itemInfo2);
    }

    /**
     * Works like collectFile, except that the item's uri is the given one rather than one built
     * from the file.
     */
    @SuppressLint({"NewApi"})
    public final void collectFileWithUri(final File f, final String path, final int type, long time, final BatchInfo batch, final Uri inUri) {
        if (f.isHidden()) {
            MigrationLog.logDebugTagged("BatchManager", "The file is hidden. path = " + f.getAbsolutePath());
            return;
        }
        final String name = f.getName();
        final String filePath = f.getPath();
        final String mimeType = FileUtils2.getMimeType(name);
        final long length = f.length();
        if (FileUtils2.isSupportedMediaType(type)) {
            try {
                time = Files.getLastModifiedTime(FileSystems.getDefault().getPath(f.getAbsolutePath()), LinkOption.NOFOLLOW_LINKS).toMillis();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ItemInfo2 itemInfo2 = null;
        try {
            itemInfo2 = this.itemPool.borrowObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (itemInfo2 == null) {
            MigrationLog.logDebugTagged("BatchManager", "startTransferSingleFile item = null ,create it by ourself");
            itemInfo2 = new ItemInfo2(ItemInfo2.obtainId(), inUri.toString(), filePath, name, path, mimeType, type, 0, 190, 0, length, 0, time, false);
        } else {
            itemInfo2.reset(inUri.toString(), filePath, name, path, mimeType, type, 0, 190, 0, length, 0, time, false);
        }
        batch.addItem(itemInfo2);
    }

    /**
     * Unlike collectFile, this makes no hidden check, takes the MIME type from the element and
     * stamps the current time. The element's length is used when it is positive; 0 or less falls
     * back to the file's length.
     */
    public final void collectStreamFile(final File f, final String path, final int type, final BatchInfo batch, final TransferElement element) {
        final String name = f.getName();
        final String filePath = f.getPath();
        final String mimeType = element.mimeType;
        long dataLength = element.length;
        if (dataLength <= 0) {
            dataLength = f.length();
        }
        final long time = System.currentTimeMillis();
        ItemInfo2 itemInfo2 = null;
        try {
            itemInfo2 = this.itemPool.borrowObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (itemInfo2 == null) {
            MigrationLog.logDebugTagged("BatchManager", "startTransferStreamFile item = null ,create it by ourself");
            itemInfo2 = new ItemInfo2(ItemInfo2.obtainId(), Uri.fromFile(f).toString(), filePath, name, path, mimeType, type, 0, 190, 0, dataLength, 0, time, false);
        } else {
            itemInfo2.reset(Uri.fromFile(f).toString(), filePath, name, path, mimeType, type, 0, 190, 0, dataLength, 0, time, false);
        }
        batch.addItem(itemInfo2);
    }

    public void removeListener(final BatchListener listener) {
        synchronized (BatchManager.batchLock) {
            this.listeners.remove(listener);
        }
    }

    static {
        BatchManager.instance = null;
        BatchManager.instanceLock = new Object();
        BatchManager.batchLock = new Object();
    }

    public interface BatchListener {
        void onBatchAdded(final BatchInfo p0);
    }

    /**
     * Describes one source to transfer: its absolute path, the destination directory, the item
     * type, and options for front insertion, recursive collection, a stream MIME type, a length
     * and an optional content uri.
     */
    public static class TransferElement {
        public String absolutePath;
        public String relativePath;
        public int type;
        public boolean needInsert;
        public boolean allFile;
        public String mimeType;
        public long length;
        public Uri uri;

        /**
         * Defaults to collecting directories recursively.
         */
        public TransferElement(final String absolutePath, final String relativePath, final int type) {
            this(absolutePath, relativePath, type, true);
        }

        public void setMimeType(final String mtype) {
            this.mimeType = mtype;
        }

        public TransferElement(final String absolutePath, final String relativePath, final int type, final boolean allSubFiles) {
            this.mimeType = null;
            this.length = 0;
            this.absolutePath = absolutePath;
            this.relativePath = relativePath;
            this.type = type;
            this.allFile = allSubFiles;
            this.needInsert = false;
        }

        public TransferElement(final String absolutePath, final String relativePath, final int type, final boolean allSubFiles, final Uri inUri) {
            this.mimeType = null;
            this.length = 0;
            this.absolutePath = absolutePath;
            this.relativePath = relativePath;
            this.type = type;
            this.allFile = allSubFiles;
            this.needInsert = false;
            this.uri = inUri;
        }

        public void setNeedInsert(final boolean needInsert) {
            this.needInsert = needInsert;
        }

        /**
         * With no uri on this element, equality needs both paths to be non-null on both sides and
         * equal, plus equal types; with a uri, only the type and the uri are compared. The mode is
         * chosen from this element alone.
         */
        @Override
        public boolean equals(final Object o) {
            if (o != null && o instanceof TransferElement) {
                final TransferElement element = (TransferElement) o;
                if (this.uri == null) {
                    return this.absolutePath != null && this.relativePath != null && element.relativePath != null && element.absolutePath != null
                            && this.absolutePath.equals(element.absolutePath) && this.relativePath.equals(element.relativePath) && this.type == element.type;
                }
                return this.type == element.type && this.uri.equals(element.uri);
            }
            return false;
        }

        @Override
        public String toString() {
            return "absolutePath = " + this.absolutePath + ";relativePath = " + this.relativePath + ";type = " + this.type
                    + ";allFile = " + this.allFile + ";need Insert = " + this.needInsert + ";mime type = "
                    + this.mimeType + ";mUri = " + this.uri + ";mLength = " + this.length + ";";
        }
    }
}
