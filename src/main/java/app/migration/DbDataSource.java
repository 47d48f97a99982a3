/*
 * Wraps one MigrationDataBase and the DAOs it hands out behind a process-wide instance, checking
 * arguments before each DAO call. Count methods return -1 and list or lookup methods return null
 * when a required string is null or empty, so invalid input never reaches the database. The
 * InBackground methods hand their DAO work to the RxJava io scheduler and only print failures.
 * syncCloudInfo reads MigrationSession and ActionManager state and decides whether to insert or
 * update a stored connection.
 */
package app.migration;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.datamigration.persistence.MigrationDataBase;
import com.meizu.datamigration.util.MigrationLog;

import java.util.List;

import action.ActionManager;
import app.migration.session.MigrationSession;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class DbDataSource {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built object that another
     * thread published.
     */
    public static volatile DbDataSource instance = null;

    public final Context context;

    public MigrationDataBase database;

    public final SenderConnectionDao albumDao;

    public final SenderActionDao transferDao;

    public final SenderAppDao musicDao;

    public final GalleryDao galleryDao;

    public final BucketDao bucketDao;

    public final SenderMusicDao senderMusicDao;

    public final SenderDocDao photoDao;

    public final ReceiverConnectionDao cloudInfoDao;

    public final ReceiverActionDao receiverActionDao;

    public final ReceiverAppDao pendingDao;

    public final ICloudPhotoDao icloudPhotoDao;

    /**
     * Creates the instance on the first call under the class lock; the context of that call is
     * kept, and context arguments of later calls are ignored.
     */
    public static DbDataSource getInstance(Context context) {
        if (instance == null) {
            synchronized (DbDataSource.class) {
                if (instance == null) {
                    instance = new DbDataSource(context);
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database through MigrationDataBase.getInstance and calls onPrepare on it before
     * any DAO is fetched. Each DAO field is final, so it keeps the object fetched here for the
     * life of the instance.
     */
    public DbDataSource(Context context) {
        this.context = context;
        database = MigrationDataBase.getInstance(context);
        database.onPrepare();
        albumDao = database.getStateDao();
        transferDao = database.getTaskDao();
        musicDao = database.getRecordDao();
        galleryDao = database.getConfigDao();
        bucketDao = database.getMetaDao();
        senderMusicDao = database.getLogDao();
        photoDao = database.getCacheDao();
        cloudInfoDao = database.getFileDao();
        receiverActionDao = database.getConnectionDao();
        pendingDao = database.getPhotoDao();
        icloudPhotoDao = database.getSenderDao();
    }

    /**
     * Returns null, not an empty list, for a null or empty imei, so callers must check for null
     * before iterating.
     */
    public List<SenderAction> getAlbumsBySender(String receiverImei) {
        return !TextUtils.isEmpty(receiverImei) ? transferDao.getByReceiver(receiverImei) : null;
    }

    /**
     * Returns -1 for a null or empty imei, which callers can tell apart from a real count of 0.
     */
    public int getAlbumStatus(String receiverImei, int mediaType) {
        return !TextUtils.isEmpty(receiverImei) ? transferDao.countByReceiverAndSubType(receiverImei, mediaType) : -1;
    }

    /**
     * Both strings must be non-empty; if either is empty the DAO is not queried and -1 comes back.
     * The other count methods below follow the same rule.
     */
    public int countMusicRecords(String receiverImei, String packageName) {
        return !TextUtils.isEmpty(receiverImei) && !TextUtils.isEmpty(packageName) ? musicDao.countByReceiverAndPackage(receiverImei, packageName) : -1;
    }

    public SenderConnection getAlbum(String receiverImei) {
        return !TextUtils.isEmpty(receiverImei) ? albumDao.getByReceiver(receiverImei) : null;
    }

    public int countPhotos(String receiverImei, String fullPath) {
        return !TextUtils.isEmpty(receiverImei) && !TextUtils.isEmpty(fullPath) ? photoDao.countByReceiverAndPath(receiverImei, fullPath) : -1;
    }

    public int countGalleryItems(String receiverImei, String bucketId) {
        return !TextUtils.isEmpty(receiverImei) && !TextUtils.isEmpty(bucketId) ? galleryDao.countGallery(receiverImei, bucketId) : -1;
    }

    public int countMusicBySender(String receiverImei, String fullPath) {
        return !TextUtils.isEmpty(receiverImei) && !TextUtils.isEmpty(fullPath) ? senderMusicDao.countSenderMusic(receiverImei, fullPath) : -1;
    }

    public int countBuckets(String receiverImei, String bucketId) {
        return !TextUtils.isEmpty(receiverImei) && !TextUtils.isEmpty(bucketId) ? bucketDao.countBuckets(receiverImei, bucketId) : -1;
    }

    /**
     * Updates the stored connection only when it has a non-empty senderImei; otherwise nothing
     * happens and no error is reported.
     */
    public void saveCloudInfo(ReceiverConnection receiverConnection) {
        if (receiverConnection != null && !TextUtils.isEmpty(receiverConnection.senderImei)){
            cloudInfoDao.update(receiverConnection);
        }
    }

    /**
     * Deletes the given connection through the connection DAO. Observable.just emits at
     * subscription and observeOn moves the consumer onto an io thread, so the call returns without
     * waiting, and a failure is only printed.
     */
    public void saveCloudInfoInBackground(ReceiverConnection receiverConnection) {
        if (receiverConnection != null){
            Observable.just(receiverConnection).observeOn(Schedulers.io()).subscribe(new Consumer<ReceiverConnection>() {
                @Override
                public void accept(ReceiverConnection connection) throws Exception {
                    if (connection != null) {
                        getCloudInfoDao(DbDataSource.this).delete(connection);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
    }

    public void deleteAlbum(SenderConnection album){
        if (album != null){
            albumDao.delete(album);
        }
    }

    /**
     * Looks the connection up by imei and deletes it; when none exists getAlbum returns null,
     * which deleteAlbum ignores.
     */
    public void deleteAlbumByPath(String remoteImei) {
        if (!TextUtils.isEmpty(remoteImei)){
            deleteAlbum(getAlbum(remoteImei));
        }
    }

    /**
     * Removes the connection rows for the imei on an io thread; the call returns before the delete
     * runs, and errors are only printed.
     */
    public void deleteMusicPathInBackground(String senderImei){
        if (!TextUtils.isEmpty(senderImei)){
            Observable.just(senderImei).observeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    if (s != null){
                        getCloudInfoDao(DbDataSource.this).deleteByImei(s);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Logs, then removes every row of the photo table in one statement.
     */
    public void deleteAllIcloudPhotos() {
        MigrationLog.logDebugTagged("DbDataSource", "deleteAllIcloudPhoto");
        icloudPhotoDao.deleteAll();
    }

    public List<ICloudPhotoItem> getIcloudPhotos() {
        return icloudPhotoDao.getAll();
    }

    public List<ReceiverAction> getReceiverActions(String senderImei) {
        return !TextUtils.isEmpty(senderImei) ? receiverActionDao.getBySenderImei(senderImei) : null;
    }

    /**
     * Inserts each item in its own transaction, so if one insert throws, the items before it stay
     * stored and the rest are not written. A null or empty list does nothing.
     */
    public void saveIcloudPhotos(List<ICloudPhotoItem> list) {
        if (list!= null && list.size() > 0){
            for (ICloudPhotoItem item:list){
                icloudPhotoDao.insert(item);
            }
        }
    }

    public void addCloudInfo(ReceiverConnection cloudInfo) {
        if (cloudInfo != null && !TextUtils.isEmpty(cloudInfo.senderImei)){
            cloudInfoDao.insert(cloudInfo);
        }
    }

    public void addReceiverAction(ReceiverAction action) {
        if (action != null && !TextUtils.isEmpty(action.senderImei)){
            receiverActionDao.insert(action);
        }
    }

    /**
     * Runs addReceiverAction on an io thread, so the senderImei check happens there and an action
     * with an empty senderImei is dropped without notice; failures are printed and logged under
     * the DbDataSource tag.
     */
    public void addReceiverActionInBackground(ReceiverAction action) {
        if (action == null){
            return;
        }

        Observable.just(action).observeOn(Schedulers.io()).subscribe(new Consumer<ReceiverAction>() {
            @Override
            public void accept(ReceiverAction action) throws Exception {
                addReceiverAction(action);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                MigrationLog.logDebugTagged("DbDataSource", throwable.toString());
            }
        });
    }

    /**
     * Only a null array is skipped; an empty varargs call still reaches the DAO.
     */
    public void addSenderPhotos(SenderAction... senderActions) {
        if (senderActions != null){
            transferDao.insert(senderActions);
        }
    }

    public void addMusicRecord(SenderApp pendingTransferApp) {
        if (pendingTransferApp != null && !TextUtils.isEmpty(pendingTransferApp.receiverImei) && !TextUtils.isEmpty(pendingTransferApp.packageName)){
            musicDao.insert(pendingTransferApp);
        }
    }

    public void addAlbum(SenderConnection album) {
        if (album != null && !TextUtils.isEmpty(album.receiverImei)){
            albumDao.insert(album);
        }
    }

    public void addSenderPhoto(SenderDoc senderDoc) {
        if (senderDoc != null && !TextUtils.isEmpty(senderDoc.receiverImei) && !TextUtils.isEmpty(senderDoc.fullPath)){
            photoDao.insert(senderDoc);
        }
    }

    public void addSenderGallery(SenderVideo senderVideo) {
        if (senderVideo != null && !TextUtils.isEmpty(senderVideo.receiverImei) && !TextUtils.isEmpty(senderVideo.bucketId)){
            galleryDao.insert(senderVideo);
        }
    }

    public void addSenderMusic(MusicItem musicItem) {
        if (musicItem != null && !TextUtils.isEmpty(musicItem.receiverImei) && !TextUtils.isEmpty(musicItem.fullPath)){
            senderMusicDao.insert(musicItem);
        }
    }

    /**
     * Inserts the bucket only if a connection row already exists for its receiver imei. Locking on
     * bucketDao keeps that lookup and the insert together against other calls of this method on
     * the same instance, so one call cannot slip its insert between another call's check and
     * write.
     */
    public void addGalleryBucket(GalleryBucketItem item) {
        if (item != null && !TextUtils.isEmpty(item.receiverImei) && !TextUtils.isEmpty(item.bucketId)){
            synchronized (bucketDao) {
                if (albumDao.getByReceiver(item.receiverImei) != null) {
                    bucketDao.insert(item);
                }
            }
        }
    }

    /**
     * False for an empty imei as well as for a count of 0; unlike the count methods, there is no
     * -1 case here.
     */
    public boolean hasMusicRecord(String receiverImei) {
        return !TextUtils.isEmpty(receiverImei) && musicDao.countSenderDataByReceiver(receiverImei) > 0;
    }

    /**
     * Does nothing when the session role is 0. Otherwise it builds a connection record from the
     * session's remote imei and timeout; with no scheduler given, map and subscribe run on the
     * calling thread. The record is inserted when none is stored for that imei, updated when one
     * is stored and the start mode is 1, and dropped otherwise: for example role 2, a stored row
     * and start mode 0 write nothing.
     */
    public void syncCloudInfo() {
        int role = MigrationSession.getInstance(context).getRole();
        if (role == 0) {
            return;
        }

        Observable.just(new Object())
                .map(new Function<Object, ReceiverConnection>() {
                       @Override
                       public ReceiverConnection apply(Object o) {
                           final ReceiverConnection cloudInfo = new ReceiverConnection();
                           cloudInfo.senderImei = MigrationSession.getInstance(getContext(DbDataSource.this)).getRemoteImei();
                           cloudInfo.connectTime = MigrationSession.getInstance(getContext(DbDataSource.this)).getTimeout();
                           return cloudInfo;
                       }
                   }).subscribe(new Consumer<ReceiverConnection>() {
                    @Override
                    public void accept(ReceiverConnection cloudInfo) throws Exception{
                        String imei = MigrationSession.getInstance(getContext(DbDataSource.this)).getRemoteImei();
                        ReceiverConnection info = DbDataSource.getInstance(getContext(DbDataSource.this)).getCloudInfo(imei);
                        int startMode = ActionManager.getInstance(getContext(DbDataSource.this)).getStartMode();
                        if (info == null) {
                            DbDataSource.getInstance(getContext(DbDataSource.this)).addCloudInfo(cloudInfo);
                        } else if (startMode == 1) {
                            DbDataSource.getInstance(getContext(DbDataSource.this)).saveCloudInfo(cloudInfo);
                        }
                    }
                },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception{
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Same -1 rule as countMusicRecords, but delegates to countSenderDataByReceiverAndPackage with
     * folderId as its second argument.
     */
    public int countMusicRecordsByPath(String receiverImei, String folderId) {
        return !TextUtils.isEmpty(receiverImei) && !TextUtils.isEmpty(folderId) ? musicDao.countSenderDataByReceiverAndPackage(receiverImei, folderId) : -1;
    }

    /**
     * Unlike the other lookups it checks nothing and returns whatever the DAO gives for the action
     * type, null when no row matches.
     */
    public ReceiverAction getReceiverAction(int actionType) {
        return receiverActionDao.getByActionType(actionType);
    }

    /**
     * Null for an empty imei; otherwise the DAO's match for that imei, which syncCloudInfo uses to
     * choose between insert and update.
     */
    public ReceiverConnection getCloudInfo(String imei) {
        return !TextUtils.isEmpty(imei) ? cloudInfoDao.getByImei(imei) : null;
    }

    /**
     * Static accessors that the anonymous RxJava consumers above use to reach this instance's
     * fields through DbDataSource.this.
     */
    public static ReceiverConnectionDao getCloudInfoDao(DbDataSource dbDataSource) {
        return dbDataSource.cloudInfoDao;
    }

    public static Context getContext( DbDataSource dbDataSource) {
        return dbDataSource.context;
    }
}
