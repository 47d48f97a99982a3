/*
 * Room database of migration records, opened as a process-wide singleton. getInstance builds
 * "migration-room.db" once, using double-checked locking on the volatile instance field, and
 * registers two schema migrations that add the senderDoc and IcloudPhoto tables. The abstract
 * getters are implemented by Room-generated code, and callers reach the DAOs through the
 * singleton. Main-thread queries are allowed, so any DAO call may block the UI thread.
 */
package com.meizu.datamigration.persistence;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.migration.BucketDao;
import app.migration.GalleryDao;
import app.migration.ICloudPhotoDao;
import app.migration.ReceiverActionDao;
import app.migration.ReceiverAppDao;
import app.migration.ReceiverConnectionDao;
import app.migration.SenderActionDao;
import app.migration.SenderAppDao;
import app.migration.SenderConnectionDao;
import app.migration.SenderDocDao;
import app.migration.SenderMusicDao;

public abstract class MigrationDataBase extends RoomDatabase {
    public static volatile MigrationDataBase instance;

    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // senderDoc rows are keyed by the pair (receiverImei, fullPath), so the same path can
            // be stored once per receiver. The cascading foreign key deletes a receiver's rows
            // when its senderConnection row is removed.
            database.execSQL("CREATE TABLE `senderDoc` (`receiverImei` TEXT NOT NULL, `fullPath` TEXT NOT NULL, PRIMARY KEY(`receiverImei`, `fullPath`),  FOREIGN KEY (receiverImei) REFERENCES senderConnection(receiverImei) ON DELETE CASCADE)");
        }
    };
    public static final Migration MIGRATION_2_3 = new Migration(2,3){
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // IcloudPhoto is keyed by mFileName alone, so two photos with the same file name map
            // to one row.
            database.execSQL("CREATE TABLE `IcloudPhoto` (`mFileName` TEXT NOT NULL, `mUrl` TEXT NOT NULL,"
                    + "`mCreatedTime` INTEGER NOT NULL, `mModifyTime` INTEGER NOT NULL, `mFileSize` INTEGER NOT NULL,"
                    + " PRIMARY KEY(`mFileName`))");
        }
    };

    /**
     * Each getter returns the DAO type it declares, whatever its name says; for example,
     * getMetaDao yields a BucketDao.
     */
    public abstract BucketDao getMetaDao();

    public abstract SenderMusicDao getLogDao();

    public abstract SenderConnectionDao getStateDao();

    public abstract SenderActionDao getTaskDao();

    public abstract SenderAppDao getRecordDao();

    public abstract SenderDocDao getCacheDao();

    public abstract ReceiverAppDao getPhotoDao();

    public abstract ReceiverActionDao getConnectionDao();

    public abstract ReceiverConnectionDao getFileDao();

    public abstract GalleryDao getConfigDao();

    public abstract ICloudPhotoDao getSenderDao();

    public static MigrationDataBase getInstance(Context context) {
        if (instance == null) {
            synchronized (MigrationDataBase.class) {
                if (instance == null) {
                    // The application context keeps the singleton from holding an Activity. The
                    // migrations chain 1→2→3, so a version-1 file runs both of them in order
                    // before Room opens it at version 3.
                    instance = (MigrationDataBase) Room.databaseBuilder(context.getApplicationContext(), MigrationDataBase.class, "migration-room.db")
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                            .build();
                }
            }
        }
        return instance;
    }

    public void onPrepare() {

    }
}
