/*
 * Feeds migrated files to Android's media scanner and queues items until the
 * MediaScannerConnection is up. Before Android Q the constructor connects at once, and each item
 * is scanned or queued. From Q on, the connection opens only when a gallery, video or document
 * item arrives, and an AppAction or MicroMsgAction item closes it. onMediaScannerConnected scans
 * the queue through flushPendingScans, and disconnectScanner drops it.
 */
package app.migration.session;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.datamigration.data.app.AppAction;
import com.meizu.datamigration.data.micromsg.MicroMsgAction;
import com.meizu.datamigration.util.DeviceUtil;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import java.util.ArrayList;

import action.ActionBase;
import app.batch.ItemInfo2;
import app.filebackup.FileBackupAction;
import app.gallery.GalleryAction;
import video.VideoAction;
import document.DocumentAction;

/** Media scanner helper that scans migrated items. */
public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    /** The context used by the scanner. */
    public Context context;
    /** The media scanner connection. */
    public MediaScannerConnection scanner;
    /** Media item pending for scan. */
    public ArrayList<ItemInfo2> pendingItems;
    
    /**
     * Constructs a media scanner helper.
     * @param context The context to use.
     */
    public MediaScanHelper(Context context) {
        this.context = context;
        scanner = new MediaScannerConnection(this.context, this);
        pendingItems = new ArrayList<ItemInfo2>();
        // On Android Q and later the connection waits for the first media item in scanItem.
        if (!DeviceUtil.isAtLeastQ()) {
            connectScanner();
        }
    }
    
    /**
     * Add item to this scanner.
     * @param action action from which to restore media
     * @param item restored media item
     */
    public void scanItem(ActionBase action, ItemInfo2 item) {
        // On Q and later only the five action types checked below are handled; items of any other
        // action are not scanned or queued.
        if ( DeviceUtil.isAtLeastQ()){
            if(action instanceof AppAction || action instanceof MicroMsgAction){
                // These items close an open connection and are not scanned themselves. Queued
                // items stay queued until a later connect flushes them.
                if ( scanner.isConnected()) {
                    MigrationLog.logDebugTagged("MediaScanner", " q, appAction or MicroMsgAction disconnect");
                    scanner.disconnect();
                }
            }else if (action instanceof GalleryAction 
                        || action instanceof VideoAction
                        || action instanceof DocumentAction) {
                if (scanner.isConnected()) {
                    if (isScannable(FileUtils2.getMimeType(item.fileName))) {
                        scanner.scanFile(item.hint, item.mimeType);
                        MigrationLog.logDebugTagged("MediaScanner",
                                "Scan mItemInfo.mHint = " + item.hint);
                    }
                } else {
                    // The item is queued whatever its type; flushPendingScans later filters it by
                    // item.mimeType.
                    connectScanner();
                    MigrationLog.logDebugTagged("MediaScanner",
                            "The connection is not ready, so add for later connect");
                    pendingItems.add(item);
                }
            }
            return;
        }
        // Before Q, a scannable item waits in the queue while the scanner is not connected. A
        // non-scannable one falls through and is dropped by the checks below.
        if (!scanner.isConnected() && isScannable(FileUtils2.getMimeType(item.fileName))) {
            MigrationLog.logDebugTagged("MediaScanner","The connection is not ready");
            pendingItems.add(item);
            return;
        } else {
            if (action instanceof FileBackupAction && isImageOrVideo(item.mimeType)) {
                // Images and videos of file backups are not scanned here.
                return;
            }
            // The check uses the type derived from the file name, while item.mimeType is what goes
            // to the scanner.
            if (isScannable(FileUtils2.getMimeType(item.fileName))) {
                scanner.scanFile(item.hint, item.mimeType);
                MigrationLog.logDebugTagged("MediaScanner",
                        "Scan mItemInfo.mHint = " + item.hint);
            }
        }
    }

    public final void connectScanner() {
        MigrationLog.logDebugTagged("MediaScanner", "Connect media scanner.");
        scanner.connect();
    }
    
    public void disconnectScanner() {
        pendingItems.clear();
        scanner.disconnect();
        MigrationLog.logDebugTagged("MediaScanner", "The media scanner has been disconnect.");
    }
    
    /**
     * Example: "video/mp4" gives true, "audio/mpeg" gives false, and null gives false.
     */
    public final boolean isImageOrVideo(String mimeType) {
        if (TextUtils.isEmpty(mimeType)){
            return false;
        }
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            return true;
        }
        return false;
    }
    
    /**
     * Example: "text/plain" is scannable before Q but not on Q, while "audio/mpeg" is scannable on
     * both; null gives false.
     */
    public final boolean isScannable(String mimeType) {
        if (TextUtils.isEmpty(mimeType)){
            return false;
        }
        if( DeviceUtil.isAtLeastQ()){
            if (mimeType.startsWith("image/") || mimeType.startsWith("video/") || mimeType.startsWith("audio/")) {
                return true;
            }
            return false;
        }
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")
                || mimeType.startsWith("audio/") || mimeType.startsWith("application/")
                || mimeType.startsWith("text/")) {
            return true;
        }
        return false;
    }
    
    /**
     * Scans each queued item whose own mimeType passes isScannable, then clears the queue, so
     * skipped items are dropped too.
     */
    public final void flushPendingScans() {
        int size = pendingItems.size();
        for (int index = 0; index < pendingItems.size(); index++) {
            ItemInfo2 item = pendingItems.get(index);
            if (isScannable(item.mimeType)) {
                scanner.scanFile(item.hint, item.mimeType);
                MigrationLog.logDebugTagged("MediaScanner",
                        "Scan queue file mHint = " + item.hint);
            }
        }
        pendingItems.clear();
    }
    
    @Override
    public void onMediaScannerConnected() {
        MigrationLog.logDebugTagged("MediaScanner",
                "MediaScannerConnection onMediaScannerConnected");
        flushPendingScans();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Completion is only logged; no queue is changed here.
        MigrationLog.logVerboseTagged("MediaScanner", "Scan complete " + path);
    }
}
