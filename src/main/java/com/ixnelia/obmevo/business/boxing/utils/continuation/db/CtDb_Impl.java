/*
 * Room database implementation at schema version 1, with three tables: ctRecord, ctGroup and
 * ctFile. Room calls createOpenHelper, which wires a RoomOpenHelper whose delegate creates, drops
 * and validates the tables and relays lifecycle events to registered callbacks. onOpen binds
 * mDatabase and starts the invalidation tracker, which watches the three tables. Each of the three
 * DAO getters builds its implementation once, on first call, using double-checked locking on this
 * instance over a volatile field. clearAllTables empties all three tables in one transaction and
 * must run off the main thread.
 */
package com.ixnelia.obmevo.business.boxing.utils.continuation.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.transfer.db.FileDao;
import app.transfer.db.FileDaoImpl;
import app.transfer.db.GroupDao;
import app.transfer.db.GroupDaoImpl;
import app.transfer.db.RecordDao;
import app.transfer.db.RecordDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class CtDb_Impl extends CtDb {

  // Holds the RecordDao that sessionDao builds on first call. It is volatile so that a read
  // outside the lock sees a fully constructed instance.
  public volatile RecordDao fileDao;
  // Holds the GroupDao that transferDao builds on first call.
  public volatile GroupDao groupDao;
  // Holds the FileDao that contentDao builds on first call.
  public volatile FileDao recordDao;

  // The unlocked read returns at once after the first call. The second null check inside the lock
  // keeps two racing threads from each creating a FileDaoImpl.
  @Override
  public FileDao contentDao() {
    if (this.recordDao != null) {
      return this.recordDao;
    }
    synchronized (this) {
      if (this.recordDao == null) {
        this.recordDao = new FileDaoImpl(this);
      }
      return this.recordDao;
    }
  }

  // The two empty maps mean there are no shadow tables and no views. Writes to the three named
  // tables notify observers.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    HashMap hashMap = new HashMap(0);
    HashMap hashMap2 = new HashMap(0);
    return new InvalidationTracker(this, hashMap, hashMap2, "ctRecord", "ctGroup", "ctFile");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. Of the two hash strings after the delegate,
    // RoomOpenHelper checks the stored hash against the first on open and accepts the second as a
    // legacy match.
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `ctRecord` (`uniqueId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`uniqueId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `ctGroup` (`uniqueId` TEXT NOT NULL, `parentId` TEXT NOT NULL, `groupId` INTEGER NOT NULL, `name` TEXT NOT NULL, `proceed` INTEGER NOT NULL, PRIMARY KEY(`uniqueId`))");
        // Only ctFile has an integer AUTOINCREMENT key, so SQLite never reuses the id of a deleted
        // row. No foreign key ties parentId to another table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ctFile` (`parentId` TEXT NOT NULL, `fileBean` TEXT NOT NULL, `isComplete` INTEGER NOT NULL, `uniqueId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 is the fixed row that Room reads on open to compare the stored identity hash.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02292e5530a5d196534b5a48a4bbe75f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `ctRecord`");
        db.execSQL("DROP TABLE IF EXISTS `ctGroup`");
        db.execSQL("DROP TABLE IF EXISTS `ctFile`");
        // After the tables are gone, each registered callback is told of the destructive
        // migration, in registration order.
        if (CtDb_Impl.this.mCallbacks != null) {
          int size = CtDb_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            CtDb_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (CtDb_Impl.this.mCallbacks != null) {
          int size = CtDb_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            CtDb_Impl.this.mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Sets mDatabase before the tracker and the callbacks run, so they all work on this db.
        CtDb_Impl.this.mDatabase = db;
        CtDb_Impl.this.internalInitInvalidationTracker(db);
        if (CtDb_Impl.this.mCallbacks != null) {
          int size = CtDb_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            CtDb_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Runs Room's cleanup of full-text-search sync triggers after a migration. None of the
        // three tables here is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares each table found in the database with the expected schema
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap hashMap = new HashMap(2);
        // The Column arguments begin with name, affinity, not-null and primary key position.
        // Position 1 makes uniqueId the sole key column, and position 0 keeps createTime out of
        // the key.
        hashMap.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 1, null, 1));
        hashMap.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
        HashSet hashSet = new HashSet(0);
        HashSet hashSet2 = new HashSet(0);
        TableInfo recordInfo = new TableInfo("ctRecord", hashMap, hashSet, hashSet2);
        TableInfo recordExisting = TableInfo.read(db, "ctRecord");
        // Validation stops at the first table that differs, so the report names only ctRecord even
        // when later tables differ as well.
        if (!recordInfo.equals(recordExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "ctRecord(com.ixnelia.obmevo.business.boxing.utils.continuation.db.CtRecordEntity).\n Expected:\n" + recordInfo + "\n Found:\n" + recordExisting);
        }
        HashMap hashMap2 = new HashMap(5);
        hashMap2.put("uniqueId", new TableInfo.Column("uniqueId", "TEXT", true, 1, null, 1));
        hashMap2.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0, null, 1));
        hashMap2.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, 1));
        hashMap2.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        hashMap2.put("proceed", new TableInfo.Column("proceed", "INTEGER", true, 0, null, 1));
        HashSet hashSet3 = new HashSet(0);
        HashSet hashSet4 = new HashSet(0);
        TableInfo groupInfo = new TableInfo("ctGroup", hashMap2, hashSet3, hashSet4);
        TableInfo groupExisting = TableInfo.read(db, "ctGroup");
        if (!groupInfo.equals(groupExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "ctGroup(com.ixnelia.obmevo.business.boxing.utils.continuation.db.CtGroupEntity).\n Expected:\n" + groupInfo + "\n Found:\n" + groupExisting);
        }
        HashMap hashMap3 = new HashMap(4);
        hashMap3.put("parentId", new TableInfo.Column("parentId", "TEXT", true, 0, null, 1));
        hashMap3.put("fileBean", new TableInfo.Column("fileBean", "TEXT", true, 0, null, 1));
        hashMap3.put("isComplete", new TableInfo.Column("isComplete", "INTEGER", true, 0, null, 1));
        // uniqueId is again the key, but with INTEGER affinity, unlike the TEXT keys of ctRecord
        // and ctGroup.
        hashMap3.put("uniqueId", new TableInfo.Column("uniqueId", "INTEGER", true, 1, null, 1));
        HashSet hashSet5 = new HashSet(0);
        HashSet hashSet6 = new HashSet(0);
        TableInfo fileInfo = new TableInfo("ctFile", hashMap3, hashSet5, hashSet6);
        TableInfo fileExisting = TableInfo.read(db, "ctFile");
        if (!fileInfo.equals(fileExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "ctFile(com.ixnelia.obmevo.business.boxing.utils.continuation.db.CtFileEntity).\n Expected:\n" + fileInfo + "\n Found:\n" + fileExisting);
        }
        // Reached only when all three tables match. A false result earlier makes RoomOpenHelper
        // throw with the message built there.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "02292e5530a5d196534b5a48a4bbe75f", "2287b4d8c3dd023682aed7645006e0b3");
    // Builds settings from the configuration plus openHelper; the configuration's factory turns
    // them into the returned object.
    SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(config);
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread, because the deletes, checkpoint and VACUUM all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      db.execSQL("DELETE FROM `ctRecord`");
      db.execSQL("DELETE FROM `ctGroup`");
      db.execSQL("DELETE FROM `ctFile`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction ends, a full WAL checkpoint writes the logged pages back to the main
      // file. VACUUM then compacts the file, but it is skipped while the connection is still
      // inside an outer transaction, where SQLite refuses it.
      db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!db.inTransaction()) {
        db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
    // Returns an empty list, because this class defines no automatic migrations.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    HashMap map = new HashMap();
    // Maps each DAO interface to the type converter classes its implementation reports.
    map.put(RecordDao.class, RecordDaoImpl.getRequiredConverters());
    map.put(GroupDao.class, GroupDaoImpl.getRequiredConverters());
    map.put(FileDao.class, FileDaoImpl.getRequiredConverters());
    return map;
  }

  // Uses the same double-checked locking as contentDao, building a single GroupDaoImpl.
  @Override
  public GroupDao transferDao() {
    if (this.groupDao != null) {
      return this.groupDao;
    }
    synchronized (this) {
      if (this.groupDao == null) {
        this.groupDao = new GroupDaoImpl(this);
      }
      return this.groupDao;
    }
  }

  // Uses the same double-checked locking, building a single RecordDaoImpl.
  @Override
  public RecordDao sessionDao() {
    if (this.fileDao != null) {
      return this.fileDao;
    }
    synchronized (this) {
      if (this.fileDao == null) {
        this.fileDao = new RecordDaoImpl(this);
      }
      return this.fileDao;
    }
  }

}
