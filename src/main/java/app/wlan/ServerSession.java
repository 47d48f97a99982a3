package app.wlan;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import action.ActionBase;
import app.batch.BatchInfo;
import app.batch.ItemInfo2;

import com.meizu.datamigration.util.MigrationLog;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kb.TarEntry;

/**
 * Receiving side of the WLAN share, on the socket ConnectThread accepted. It reads the headers
 * WlanClientSession sends (each one chains the earlier ones under key 2305: 4 session, 1 batch,
 * 3 item, 2 batch finished, 6 session finished, 8 share finished), answers every exchange under
 * key 773 (1 send the file, 2 skip it, 200 done) and writes the files that follow an item header:
 * its raw bytes, or a tar stream ending with the ".MigrationEOF/" entry for a folder.
 */
public class ServerSession extends HandlerSession {

    private static final String TAG = "ServerSession";

    private static final String EOF_ENTRY = ".MigrationEOF/";

    public CommandSender callback;

    private final Map<Integer, BatchInfo> batches = new HashMap<>();

    private final byte[] chunk = new byte[64 * 1024];

    private int lastBatchType;

    public ServerSession(Context context, Socket socket, WeakReference<Handler> handlerRef,
                         CommandSender callback) {
        super(context, handlerRef);
        this.socket = socket;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (Exception e) {
            MigrationLog.logErrorTagged(TAG, "no streams: " + e);
            shareStatus = 481;
            finish();
            return;
        }
        sendMessage(18, -1, -1, null);
        InputStream in = inputStream;
        OutputStream out = outputStream;
        while (!stopped) {
            ActionRecord header;
            try {
                header = WlanHelper.parseResponse(in);
            } catch (IOException e) {
                header = null;
            }
            if (header == null) {
                if (!stopped) {
                    MigrationLog.logErrorTagged(TAG, "The link dropped before the share finished.");
                    shareStatus = 481;
                }
                break;
            }
            List<ActionRecord> chain = new ArrayList<>();
            for (ActionRecord r = header; r != null; r = (ActionRecord) r.get(2305)) {
                chain.add(0, r);
            }
            int reply = 200;
            ItemInfo2 item = null;
            boolean finished = false;
            for (ActionRecord r : chain) {
                Integer code = (Integer) r.get(776);
                if (code == null) {
                    continue;
                }
                switch (code) {
                    case 4:
                        onSessionStart(r);
                        break;
                    case 1:
                        onBatchStart(r);
                        break;
                    case 3:
                        item = onItemHeader(r);
                        reply = item == null ? 2 : 1;
                        break;
                    case 2:
                        onBatchFinish(r);
                        break;
                    case 6:
                        onSessionFinish(r);
                        break;
                    case 8:
                        finished = true;
                        break;
                    default:
                        break;
                }
            }
            ActionRecord response = new ActionRecord();
            response.put(776, 5);
            response.put(772, 3);
            response.put(773, reply);
            if (!WlanHelper.sendRequestSafely(out, response)) {
                shareStatus = 481;
                break;
            }
            if (item != null) {
                int status = receiveItem(in, item);
                item.status = status;
                itemStatus = status;
                sendMessage(8, -1, -1, item);
                if (ItemInfo2.isErrorStatus(status)) {
                    shareStatus = status;
                    break;
                }
            }
            if (finished) {
                break;
            }
        }
        finish();
    }

    private void finish() {
        closeConnection();
        sendMessage(21, shareStatus, -1, null);
    }

    private void onSessionStart(ActionRecord r) {
        ActionBase action = actionManager.findActionByType((Integer) r.get(775));
        if (action != null) {
            sendMessage(12, -1, -1, action);
        }
    }

    private void onSessionFinish(ActionRecord r) {
        ActionBase action = actionManager.findActionByType((Integer) r.get(775));
        if (action != null) {
            sendMessage(13, -1, -1, action);
        }
    }

    private void onBatchStart(ActionRecord r) {
        int itemType = (Integer) r.get(775);
        BatchInfo batch = new BatchInfo(itemType, 1, (String) r.get(2052));
        batch.status = 1;
        batches.put(itemType, batch);
        lastBatchType = itemType;
        actionManager.addBatch(batch);
        sendMessage(10, -1, -1, batch);
    }

    private void onBatchFinish(ActionRecord r) {
        // The sender's batch-finish header names no type: it ends the batch begun last.
        BatchInfo batch = batches.remove(lastBatchType);
        if (batch != null) {
            batch.status = 2;
            sendMessage(11, -1, -1, batch);
        }
    }

    /** The item to receive, or null to have the sender skip it (no action or no batch for it). */
    private ItemInfo2 onItemHeader(ActionRecord r) {
        int itemType = (Integer) r.get(775);
        BatchInfo batch = batches.get(itemType);
        ActionBase action = actionManager.findActionByCode(itemType);
        if (batch == null || action == null) {
            MigrationLog.logErrorTagged(TAG, "No batch or action for item type " + itemType);
            return null;
        }
        Long size = (Long) r.get(1537);
        ItemInfo2 item = new ItemInfo2(ItemInfo2.obtainId(), null, null, (String) r.get(2052),
                batch.relativePath, (String) r.get(2053), itemType, 1, 192, 0,
                size == null ? 0 : size, 0, System.currentTimeMillis(), false);
        item.fileName = (String) r.get(2049);
        String target = action.getFilePath(item);
        item.path = target;
        item.hint = target;
        item.uri = Uri.fromFile(new File(target)).toString();
        batch.addItem(item);
        sendMessage(7, -1, -1, item);
        return item;
    }

    private int receiveItem(InputStream in, ItemInfo2 item) {
        try {
            if (ItemInfo2.isFolder(item.mimeType)) {
                receiveTarStream(in, new File(item.path), item);
            } else {
                File file = new File(item.path);
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                copy(in, file, item.totalBytes, item);
            }
            return 200;
        } catch (IOException e) {
            MigrationLog.logErrorTagged(TAG, "receive " + item + " failed: " + e);
            return 491;
        }
    }

    private void receiveTarStream(InputStream in, File root, ItemInfo2 item) throws IOException {
        byte[] block = new byte[TarEntry.HEADER_SIZE];
        while (true) {
            readFully(in, block, TarEntry.HEADER_SIZE);
            TarEntry entry = new TarEntry(block);
            if (EOF_ENTRY.equals(entry.getName())) {
                return;
            }
            File target = new File(root, entry.getName());
            String rootPath = root.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                throw new IOException("tar entry outside the folder: " + entry.getName());
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            target.getParentFile().mkdirs();
            copy(in, target, entry.getSize(), item);
            int pad = (int) (entry.getSize() % TarEntry.HEADER_SIZE);
            if (pad > 0) {
                readFully(in, block, TarEntry.HEADER_SIZE - pad);
            }
        }
    }

    private void copy(InputStream in, File target, long size, ItemInfo2 item) throws IOException {
        BatchInfo batch = batches.get(item.itemType);
        try (OutputStream os = new BufferedOutputStream(new FileOutputStream(target))) {
            long left = size;
            while (left > 0) {
                int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
                if (n < 0) {
                    throw new EOFException("link closed with " + left + " bytes of " + target.getName() + " left");
                }
                os.write(chunk, 0, n);
                left -= n;
                item.sentBytes += n;
                if (batch != null) {
                    batch.onProgress(n);
                }
            }
        }
    }

    private static void readFully(InputStream in, byte[] buf, int len) throws IOException {
        int off = 0;
        while (off < len) {
            int n = in.read(buf, off, len - off);
            if (n < 0) {
                throw new EOFException("link closed inside a tar block");
            }
            off += n;
        }
    }
}
