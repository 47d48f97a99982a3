/*
 * Builds a list of image folders from the device's MediaStore and sends the image files of the
 * chosen folders through sendItem. runTask works in two stages. The first call clears items,
 * scans, sets ready and reports through onPrepareResult. Each later call runs startBackupImpl,
 * unless isBatchAddComplete is already true. The start mode from ActionManager decides which
 * folders count: in mode 1 the folders the user marked selected, in mode 2 those that galleryDao
 * records for the remote device, and in any other mode none. storeSelectedData writes the mode 1
 * choices into galleryDao, and recountItems sums the mode 2 ones.
 */
package app.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.EnvironmentUtil2;
import com.meizu.datamigration.util.FileUtils2;
import com.meizu.datamigration.util.MigrationLog;

import app.migration.DbDataSource;
import app.migration.SenderVideo;
import app.migration.session.MigrationSession;
import app.batch.BatchManager;

import action.ActionItem;
import action.ActionManager;
import action.FileActionBase;
import action.GalleryItem;
import action.MediaItem;

import io.reactivex.Observable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.functions.Action;

import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryAction extends FileActionBase {

    /**
     * Shared ActionManager instance; its getStartMode value decides between selected-folder,
     * recorded-folder and base-class behaviour throughout this class.
     */
    public ActionManager settings;

    /**
     * Holds per-folder records keyed by remote id and bucket id; storeSelectedData writes them and
     * querySenderGallery counts them.
     */
    public DbDataSource galleryDao;

    public GalleryAction(Context c, WeakReference<Handler> h) {
        super(c, h);
        skipped = true;
        sortOrder = R.drawable.action_image;
        actionType = 518;
        nameResId = R.string.action_name_image;
        name = c.getString(nameResId);
        // ready starts false so the first runTask call scans instead of sending files.
        ready = false;
        pause = false;
        failedCount = 519;

        settings = ActionManager.getInstance(context);
        galleryDao = DbDataSource.getInstance(context);
        // cacheRoot is static, so this sets the storage root for every ActionItem; startBackupImpl
        // strips it from file paths to form the destination folder.
        ActionItem.cacheRoot = EnvironmentUtil2.getPrimaryStorageDirectory(context).getAbsolutePath();
    }

    @Override
    public boolean runTask() {
        if (ready) {
            // When the batch has already been handed over, no files are sent again and the task
            // still reports success.
            if (isBatchAddComplete()) {
                MigrationLog.logDebugTagged("GalleryAction" , " batch is add to wlanclientsession, so pass");
                return true;
            }

            MigrationLog.logDebugTagged("GalleryAction" , "GalleryAction startBackupImpl");
            return startBackupImpl();
        } else {
            // The scan runs on the caller's thread before ready is set, so the prepare result is
            // posted only after items are filled or the scan was cancelled.
            resetAndScan();
            ready = true;
            onPrepareResult(actionType);
            return true;
        }
    }

    @Override
    public void storeSelectedData() {
        super.storeSelectedData();
        // Only mode 1 stores choices, and only when items is non-empty; a selection of zero
        // folders still completes the stream and posts message 31.
        boolean selectMode = settings.getStartMode() == 1;
        if(selectMode && (items != null && items.size() > 0)){

            // Read once here so every stored record carries the same remote id.
            final String remoteImei = MigrationSession.getInstance(context).getRemoteImei();

            // The chain subscribes on the io scheduler, so this method returns before rows are
            // written; message 31 is posted from doOnComplete after the last addSenderGallery
            // call, and not at all if an error ends the stream.
            Observable.fromIterable(items)
                    .filter(new Predicate<ActionItem>() {
                        @Override
                        public boolean test(ActionItem actionItem) throws Exception {
                            return actionItem != null && actionItem.selected;
                        }
                    }).map(new Function<ActionItem, SenderVideo>() {
                        @Override
                        public SenderVideo apply(ActionItem actionItem) {
                            // The cast relies on items holding GalleryItem entries, which is what
                            // scanMediaStore adds.
                            GalleryItem item = (GalleryItem) actionItem;
                            SenderVideo video = new SenderVideo();
                            video.receiverImei = remoteImei;
                            video.bucketId = item.getBucketId();
                            return video;
                        }
                    }).doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            postMessage(31,-1,-1,null);
                        }
                    }).subscribeOn(Schedulers.io())
                    .subscribe(new Consumer<SenderVideo>() {
                        @Override
                        public void accept(SenderVideo senderVideo) throws Exception {
                            MigrationLog.logDebugTagged("GalleryAction" , " storeSelectedActionDataToDb " + senderVideo.bucketId);
                            galleryDao.addSenderGallery(senderVideo);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            MigrationLog.logDebugTagged("GalleryAction" , " " + throwable);
                        }
                    });
        }
    }

    @Override
    public void recountItems(final boolean notiUi) {
        int transMode = settings.getStartMode();
        if (transMode == 2) {
            // calculate selected file size and count
            if (items != null && items.size() > 0) {
                selectedCount = 0;
                totalSize = 0;

                Observable.fromIterable(items)
                        .observeOn(Schedulers.computation())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                if (notiUi) {
                                    postMessage(23, actionType, 1, null);
                                }
                            }
                        })
                        .subscribe(new Consumer<ActionItem>() {
                            @Override
                            public void accept(ActionItem actionItem) throws Exception {
                                GalleryItem mediaItem = (GalleryItem) actionItem;
                                // A folder counts when querySenderGallery finds records for it,
                                // and selectedCount grows by the folder's media count, not by one:
                                // matching folders of 3 and 5 images give 8.
                                if (querySenderGallery(mediaItem.getBucketId())) {
                                    selectedCount += mediaItem.getCount();
                                    totalSize += actionItem.size;
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });

            }
        } else {
            // Modes other than 2 use the base class counting.
            super.recountItems(notiUi);
        }
        MigrationLog.logDebugTagged("GalleryAction" , " transMode " + transMode + " mSelectedItemCount " + selectedCount);
    }

    /**
     * Reads every image row of external MediaStore and groups the valid rows into one GalleryItem
     * per bucket id.
     */
    public final void scanMediaStore() {
        Cursor mLocalImageCursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // query iamges in local store
            mLocalImageCursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null);

            if (mLocalImageCursor != null) {
                mLocalImageCursor.moveToFirst();
                while (!mLocalImageCursor.isAfterLast()) {
                    // Cancelling returns at once; the finally block still closes the cursor, but
                    // recountSelectedSize is skipped and items stays partly filled.
                    if (cancelFlag.get()) {
                        MigrationLog.logDebugTagged("GalleryAction" , "The operation should be stopped.");
                        return;
                    }

                    MediaItem mediaItem = new MediaItem(mLocalImageCursor, 132609);
                    MigrationLog.logDebugTagged("GalleryAction"," element uri " + mediaItem.contentUri);

                    // A row needs a positive media id and a path that FileUtils2 accepts; other
                    // rows are skipped.
                    if (mediaItem.mediaId > 0 && !FileUtils2.isPathInvalid(mediaItem.path)) {
                        // Lookup goes by bucket id, so all images of one bucket gather in the same
                        // GalleryItem.
                        GalleryItem galleryItem = findItemByPath(mediaItem.bucketId);
                        if (galleryItem == null) {
                            galleryItem = new GalleryItem(context);
                            // If initFrom fails, the new item and this image are dropped; a later
                            // image of the same bucket tries again, since nothing was added for
                            // it.
                            if (galleryItem.initFrom(mediaItem)) {
                                // The item is placed into items first and then receives its first
                                // image.
                                addItemSorted(galleryItem, true);
                                galleryItem.addMedia(mediaItem);
                            }
                        } else {
                            galleryItem.addMedia(mediaItem);
                        }
                    }
                    mLocalImageCursor.moveToNext();
                }

                recountSelectedSize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mLocalImageCursor != null)
                mLocalImageCursor.close();
        }
    }

    public final boolean startBackupImpl() {
        List<MediaItem> mediaList = new ArrayList<>();
        int transMode = settings.getStartMode();

        /**
         * get all or selected images depending on trascation mode
         */
        for (int i = 0; i < items.size(); i++) {
            GalleryItem info = (GalleryItem) items.get(i);
            if(querySenderGallery(info.getBucketId()) && (transMode != 1 || info.selected)){
                MigrationLog.logDebugTagged("GalleryAction","info " + info.getBucketId() + " " + info.getName() + " " + info.selected);
                mediaList.addAll(info.getMediaList());
            }
        }

        // Sorting uses MediaItem's natural order, so images go out in that order rather than
        // folder by folder.
        Collections.sort(mediaList);
        recountSelectedSize();
        // Counts are refreshed before sending; in mode 2 this count finishes asynchronously.
        recountItems(true);
        MigrationLog.logDebugTagged("GalleryAction"," mItemInfoList size " + items.size());
        List<BatchManager.TransferElement> mTransList = new ArrayList<>();
        // transfer images
        MigrationLog.logDebugTagged("GalleryAction"," mediaList " + mediaList.size());
        for (MediaItem element : mediaList) {
            // A cancel stops the loop but still returns true, the same as a finished run.
            if (cancelFlag.get()) {
                MigrationLog.logDebugTagged("GalleryAction", "The operation should be stopped.");
                return true;
            }

            String remotePath = element.path;
            // The destination is the parent directory with cacheRoot removed; with cacheRoot
            // /storage/emulated/0, the file /storage/emulated/0/DCIM/Camera/a.jpg gives
            // /DCIM/Camera.
            String remotePathPre = remotePath.substring(0, remotePath.lastIndexOf("/")).replaceFirst(ActionItem.cacheRoot, "");
            BatchManager.TransferElement transElement = new BatchManager.TransferElement(element.path, remotePathPre, 132609,false, element.contentUri);
            // Duplicates are judged by TransferElement equality, so an element equal to one
            // already listed is sent only once.
            if (!mTransList.contains(transElement)){
                mTransList.add(transElement);
                // Checked again so that a cancel arriving after the loop check sends nothing for
                // this element.
                if (!cancelFlag.get()){
                    sendItem(transElement);
                }
            }
        }
        return true;
    }

    public void resetAndScan(){
        // A new empty list replaces items, so earlier folders and their selected flags are
        // discarded before the scan.
        items = new ArrayList<>();
        scanMediaStore();
    }

    /**
     * Mode 1 accepts every folder without a lookup. Otherwise it reads the count of stored records
     * for the remote id and bucket id, and only mode 2 with at least one record returns true, so
     * any other mode yields false even after the query.
     */
    public final boolean querySenderGallery(String bucketId){
        int transMode = settings.getStartMode();
        if(transMode == 1) return true;
        final String imei = MigrationSession.getInstance(context).getRemoteImei();
        int count = galleryDao.countGalleryItems(imei, bucketId);
        MigrationLog.logDebugTagged("GalleryAction" , " querySenderGallery mBucketId " + bucketId + " count " + count);
        return transMode == 2 && count > 0;
    }
}
