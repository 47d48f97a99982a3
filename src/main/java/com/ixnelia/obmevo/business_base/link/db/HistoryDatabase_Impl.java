/*
 * Room database implementation at schema version 1, with two tables: slices, keyed by sliceId, and
 * handshake, keyed by deviceId. createOpenHelper builds a RoomOpenHelper whose delegate creates,
 * drops and validates these tables and relays create, open and destructive-migration events to
 * registered callbacks. onOpen binds mDatabase and starts the invalidation tracker on slices and
 * handshake. clearAllTables empties both tables in one transaction and must run off the main
 * thread. This class declares no DAO getters.
 */
package com.ixnelia.obmevo.business_base.link.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import historydao.HandshakeDao;
import historydao.HandshakeDaoImpl;
import historydao.SliceDao;
import historydao.SliceDaoImpl;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class HistoryDatabase_Impl extends HistoryDatabase {

  // With no shadow tables and no views, only writes to slices and handshake reach observers.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    HashMap hashMap = new HashMap(0);
    HashMap hashMap2 = new HashMap(0);
    return new InvalidationTracker(this, hashMap, hashMap2, "slices", "handshake");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version. The hashes after the delegate are compared on open with the
    // one stored in room_master_table, and the second is accepted as a legacy match.
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Rows are keyed by sliceId alone, so a second row with the same sliceId conflicts even
        // when its transId or deviceId differs.
        db.execSQL("CREATE TABLE IF NOT EXISTS `slices` (`transId` INTEGER NOT NULL, `handshakeId` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `sliceId` INTEGER NOT NULL, PRIMARY KEY(`sliceId`))");
        // Keying by deviceId allows at most one handshake row per device. For example, a second
        // row for the same device conflicts rather than adding a record.
        db.execSQL("CREATE TABLE IF NOT EXISTS `handshake` (`transId` INTEGER NOT NULL, `handshakeId` INTEGER NOT NULL, `path` TEXT NOT NULL, `ts` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, PRIMARY KEY(`deviceId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into Room's fixed row 42, which is read back when the database
        // opens.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '245908b983e6aed3c2e940ffc3e8fd7b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `slices`");
        db.execSQL("DROP TABLE IF EXISTS `handshake`");
        // Callbacks hear of the destructive migration only after both tables are dropped.
        if (HistoryDatabase_Impl.this.mCallbacks != null) {
          int size = HistoryDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            HistoryDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (HistoryDatabase_Impl.this.mCallbacks != null) {
          int size = HistoryDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            HistoryDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker starts and before the callbacks run, so all of them
        // use this connection.
        HistoryDatabase_Impl.this.mDatabase = db;
        HistoryDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (HistoryDatabase_Impl.this.mCallbacks != null) {
          int size = HistoryDatabase_Impl.this.mCallbacks.size();
          for (int i = 0; i < size; i++) {
            HistoryDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        // Runs Room's cleanup of full-text-search sync triggers after a migration. Neither table
        // here is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares each table found in the database with the expected schema
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap hashMap = new HashMap(4);
        hashMap.put("transId", new TableInfo.Column("transId", "INTEGER", true, 0, null, 1));
        hashMap.put("handshakeId", new TableInfo.Column("handshakeId", "INTEGER", true, 0, null, 1));
        hashMap.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 0, null, 1));
        // sliceId has primary key position 1 and the other three columns have 0, so sliceId is the
        // only key column.
        hashMap.put("sliceId", new TableInfo.Column("sliceId", "INTEGER", true, 1, null, 1));
        HashSet hashSet = new HashSet(0);
        HashSet hashSet2 = new HashSet(0);
        TableInfo slicesInfo = new TableInfo("slices", hashMap, hashSet, hashSet2);
        TableInfo slicesExisting = TableInfo.read(db, "slices");
        // Returns on the first mismatch, so a differing handshake table goes unreported while
        // slices also differs.
        if (!slicesInfo.equals(slicesExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "slices(com.ixnelia.obmevo.business_base.link.db.SlicesEntity).\n Expected:\n" + slicesInfo + "\n Found:\n" + slicesExisting);
        }
        HashMap hashMap2 = new HashMap(5);
        hashMap2.put("transId", new TableInfo.Column("transId", "INTEGER", true, 0, null, 1));
        hashMap2.put("handshakeId", new TableInfo.Column("handshakeId", "INTEGER", true, 0, null, 1));
        hashMap2.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
        hashMap2.put("ts", new TableInfo.Column("ts", "INTEGER", true, 0, null, 1));
        // deviceId is the key column here, while in slices it is an ordinary not-null column.
        hashMap2.put("deviceId", new TableInfo.Column("deviceId", "TEXT", true, 1, null, 1));
        HashSet hashSet3 = new HashSet(0);
        HashSet hashSet4 = new HashSet(0);
        TableInfo handshakeInfo = new TableInfo("handshake", hashMap2, hashSet3, hashSet4);
        TableInfo handshakeExisting = TableInfo.read(db, "handshake");
        if (!handshakeInfo.equals(handshakeExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "handshake(com.ixnelia.obmevo.business_base.link.db.HandShakeEntity).\n Expected:\n" + handshakeInfo + "\n Found:\n" + handshakeExisting);
        }
        // Both tables match. A false result earlier makes RoomOpenHelper throw with its Expected
        // and Found text.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "245908b983e6aed3c2e940ffc3e8fd7b", "9de42a7314fc35ed61cc5506daec50ae");
    // Combines the context, the database name and the open helper into a configuration, which the
    // supplied factory turns into the returned helper.
    SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name).callback(openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(config);
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes, checkpoint and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      db.execSQL("DELETE FROM `slices`");
      db.execSQL("DELETE FROM `handshake`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint copies WAL pages into the main file once the transaction has ended, so
      // VACUUM can then compact the file.
      db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it runs only when no outer transaction is
      // still open.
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
    // Maps each DAO interface to the type converter classes its implementation reports needing.
    map.put(SliceDao.class, SliceDaoImpl.getRequiredConverters());
    map.put(HandshakeDao.class, HandshakeDaoImpl.getRequiredConverters());
    return map;
  }

}
