/*
 * Holds the Room database for a migration feature, with a sender-side group of tables keyed by
 * receiverImei, a receiver-side group keyed by senderImei, and a standalone IcloudPhoto table.
 * createOpenHelper supplies a delegate that the open helper calls back into to create, drop,
 * validate and open the schema, and it hands SQLite creation to the configured factory.
 * createInvalidationTracker and clearAllTables act on the same eleven tables named in
 * createAllTables, so a table added in one place must be added in all of them. Each DAO getter
 * builds its implementation lazily under the instance lock and caches it in one of the volatile
 * fields, so every caller shares one DAO object per database instance.
 */
package com.meizu.datamigration.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.migration.GalleryDao;
import app.migration.GalleryDaoImpl;
import app.migration.ReceiverActionDao;
import app.migration.ReceiverActionDaoImpl;
import app.migration.ReceiverAppDao;
import app.migration.ReceiverAppDaoImpl;
import app.migration.ReceiverConnectionDao;
import app.migration.ReceiverConnectionDaoImpl;
import app.migration.SenderActionDao;
import app.migration.SenderActionDaoImpl;
import app.migration.SenderAppDao;
import app.migration.SenderAppDaoImpl;
import app.migration.SenderConnectionDao;
import app.migration.SenderConnectionDaoImpl;
import app.migration.SenderDocDao;
import app.migration.SenderDocDaoImpl;
import app.migration.SenderMusicDao;
import app.migration.SenderMusicDaoImpl;
import app.migration.SenderVideoDaoImpl;
import app.migration.BucketDao;
import app.migration.ICloudPhotoDao;
import app.migration.ICloudPhotoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The suppressed unchecked and deprecation warnings only silence compiler diagnostics for the
 * calls below; removing the annotation does not change behavior.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MigrationDataBase_Impl extends MigrationDataBase {
  // Each volatile field caches one DAO built on first request by its getter; volatile lets the
  // unlocked fast-path read in the getter see a fully constructed instance published by another
  // thread under the lock.
  public volatile SenderConnectionDao senderConnectionDao;

  public volatile SenderDocDao senderDocDao;

  public volatile SenderMusicDao senderMusicDao;

  // Filled by getConfigDao with a GalleryDaoImpl.
  public volatile GalleryDao senderGalleryDao;

  // Declared as BucketDao but filled by getMetaDao with a SenderVideoDaoImpl, matching the
  // BucketDao entry in getRequiredTypeConverters.
  public volatile BucketDao senderVideoDao;

  public volatile SenderActionDao senderActionDao;

  public volatile SenderAppDao senderAppDao;

  public volatile ReceiverConnectionDao receiverConnectionDao;

  public volatile ReceiverAppDao receiverAppDao;

  public volatile ReceiverActionDao receiverActionDao;

  // Filled by getSenderDao with an ICloudPhotoDaoImpl.
  public volatile ICloudPhotoDao icloudPhotoDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate carries schema version 3; the first hash string passed after it must equal the
    // one written into room_master_table in createAllTables, because the open helper compares the
    // stored value with it on open to detect a schema that changed without a version bump.
    final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      // Runs only when the database file is first created (or after a destructive migration drops
      // everything), and builds every table, index and the master row in one pass.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // senderAction names senderConnection as its foreign-key parent before that table exists;
        // SQLite accepts this because foreign keys are resolved when rows are written, not when
        // the table is created.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `senderAction` (`receiverImei` TEXT NOT NULL, `actionName` TEXT NOT NULL, `actionType` INTEGER NOT NULL, `actionSubType` INTEGER NOT NULL, PRIMARY KEY(`receiverImei`, `actionType`, `actionSubType`), FOREIGN KEY(`receiverImei`) REFERENCES `senderConnection`(`receiverImei`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `senderApp` (`packageName` TEXT NOT NULL, `receiverImei` TEXT NOT NULL, `senderData` INTEGER NOT NULL, PRIMARY KEY(`receiverImei`, `packageName`), FOREIGN KEY(`receiverImei`) REFERENCES `senderConnection`(`receiverImei`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // This index is also declared in onValidateSchema; creating an index here without
        // declaring it there, or the reverse, makes validation fail on the next open.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_senderApp_receiverImei` ON `senderApp` (`receiverImei`)");
        // Parent of six child tables; with foreign keys enabled, deleting a row here deletes every
        // senderAction, senderApp, senderGallery, senderVideo, senderMusic and senderDoc row with
        // the same receiverImei.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `senderConnection` (`receiverImei` TEXT NOT NULL, `connectTime` INTEGER NOT NULL, PRIMARY KEY(`receiverImei`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_senderConnection_receiverImei` ON `senderConnection` (`receiverImei`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `senderGallery` (`receiverImei` TEXT NOT NULL, `bucketId` TEXT NOT NULL, PRIMARY KEY(`receiverImei`, `bucketId`), FOREIGN KEY(`receiverImei`) REFERENCES `senderConnection`(`receiverImei`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `senderVideo` (`receiverImei` TEXT NOT NULL, `bucketId` TEXT NOT NULL, PRIMARY KEY(`receiverImei`, `bucketId`), FOREIGN KEY(`receiverImei`) REFERENCES `senderConnection`(`receiverImei`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `senderMusic` (`receiverImei` TEXT NOT NULL, `fullPath` TEXT NOT NULL, PRIMARY KEY(`receiverImei`, `fullPath`), FOREIGN KEY(`receiverImei`) REFERENCES `senderConnection`(`receiverImei`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `senderDoc` (`receiverImei` TEXT NOT NULL, `fullPath` TEXT NOT NULL, PRIMARY KEY(`receiverImei`, `fullPath`), FOREIGN KEY(`receiverImei`) REFERENCES `senderConnection`(`receiverImei`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Parent of receiverAction and receiverApp, whose rows cascade away when the matching
        // senderImei row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `receiverConnection` (`senderImei` TEXT NOT NULL, `connectTime` INTEGER NOT NULL, PRIMARY KEY(`senderImei`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_receiverConnection_senderImei` ON `receiverConnection` (`senderImei`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `receiverAction` (`senderImei` TEXT NOT NULL, `actionType` INTEGER NOT NULL, `status` INTEGER NOT NULL, PRIMARY KEY(`senderImei`, `actionType`), FOREIGN KEY(`senderImei`) REFERENCES `receiverConnection`(`senderImei`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `receiverApp` (`packageName` TEXT NOT NULL, `senderImei` TEXT NOT NULL, PRIMARY KEY(`senderImei`, `packageName`), FOREIGN KEY(`senderImei`) REFERENCES `receiverConnection`(`senderImei`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_receiverApp_senderImei` ON `receiverApp` (`senderImei`)");
        // Has no foreign keys, so its rows are unaffected by deleting either connection table;
        // mFileName alone is the key, so a second row with the same file name conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IcloudPhoto` (`mFileName` TEXT NOT NULL, `mUrl` TEXT NOT NULL, `mCreatedTime` INTEGER NOT NULL, `mModifyTime` INTEGER NOT NULL, `mFileSize` INTEGER NOT NULL, PRIMARY KEY(`mFileName`))");
        // The master table holds one row under a fixed id; INSERT OR REPLACE overwrites it rather
        // than adding a second row if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6eb338dc690d601a9b37acdf4594fd9b')");
      }

      // Used for destructive migration: drops every entity table but leaves room_master_table,
      // whose row createAllTables then replaces.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `senderAction`");
        _db.execSQL("DROP TABLE IF EXISTS `senderApp`");
        _db.execSQL("DROP TABLE IF EXISTS `senderConnection`");
        _db.execSQL("DROP TABLE IF EXISTS `senderGallery`");
        _db.execSQL("DROP TABLE IF EXISTS `senderVideo`");
        _db.execSQL("DROP TABLE IF EXISTS `senderMusic`");
        _db.execSQL("DROP TABLE IF EXISTS `senderDoc`");
        _db.execSQL("DROP TABLE IF EXISTS `receiverConnection`");
        _db.execSQL("DROP TABLE IF EXISTS `receiverAction`");
        _db.execSQL("DROP TABLE IF EXISTS `receiverApp`");
        _db.execSQL("DROP TABLE IF EXISTS `IcloudPhoto`");
        // mCallbacks is null when no callbacks were registered, so each loop over it is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Table creation has already happened in createAllTables by the time this runs; it only
      // forwards the event to registered callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so the invalidation tracker and callbacks that follow can use the
        // open connection.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Nothing needs to happen before migrations run.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Drops the FTS sync triggers after migrations run; no FTS tables are declared in this
        // schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Rebuilds the expected shape of each table and compares it with what TableInfo.read finds
      // in the file, returning a failed result at the first table that differs, so tables later in
      // the list are not checked after a mismatch.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSenderAction = new HashMap<String, TableInfo.Column>(4);
        // Column arguments are name, SQL type, not-null flag, primary-key position, default value
        // and origin; position 0 means not in the key, so receiverImei=1, actionType=2,
        // actionSubType=3 mirror PRIMARY KEY(receiverImei, actionType, actionSubType) in that
        // order.
        _columnsSenderAction.put("receiverImei", new TableInfo.Column("receiverImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderAction.put("actionName", new TableInfo.Column("actionName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderAction.put("actionType", new TableInfo.Column("actionType", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderAction.put("actionSubType", new TableInfo.Column("actionSubType", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSenderAction = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are parent table, on-delete action, on-update action, child columns
        // and parent columns, matching ON DELETE CASCADE ON UPDATE NO ACTION in the CREATE
        // statement.
        _foreignKeysSenderAction.add(new TableInfo.ForeignKey("senderConnection", "CASCADE", "NO ACTION", Arrays.asList("receiverImei"), Arrays.asList("receiverImei")));
        // No indices are expected here, matching createAllTables, which creates none for
        // senderAction.
        final HashSet<TableInfo.Index> _indicesSenderAction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSenderAction = new TableInfo("senderAction", _columnsSenderAction, _foreignKeysSenderAction, _indicesSenderAction);
        final TableInfo _existingSenderAction = TableInfo.read(_db, "senderAction");
        // Equality compares columns, foreign keys and indices; any added or retyped column,
        // changed key order or missing index makes this false.
        if (! _infoSenderAction.equals(_existingSenderAction)) {
          // The message names the table and its entity class, then prints the expected and found
          // layouts so the mismatch can be read from the failure.
          return new RoomOpenHelper.ValidationResult(false, "senderAction(com.meizu.datamigration.persistence.SenderAction).\n"
                  + " Expected:\n" + _infoSenderAction + "\n"
                  + " Found:\n" + _existingSenderAction);
        }
        final HashMap<String, TableInfo.Column> _columnsSenderApp = new HashMap<String, TableInfo.Column>(3);
        // Key positions give packageName=2 and receiverImei=1, matching PRIMARY KEY(receiverImei,
        // packageName) even though the columns are declared in the other order; senderData is not
        // part of the key.
        _columnsSenderApp.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderApp.put("receiverImei", new TableInfo.Column("receiverImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderApp.put("senderData", new TableInfo.Column("senderData", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSenderApp = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSenderApp.add(new TableInfo.ForeignKey("senderConnection", "CASCADE", "NO ACTION", Arrays.asList("receiverImei"), Arrays.asList("receiverImei")));
        final HashSet<TableInfo.Index> _indicesSenderApp = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, columns and sort orders; false here matches the
        // plain CREATE INDEX, and a UNIQUE index would not compare equal.
        _indicesSenderApp.add(new TableInfo.Index("index_senderApp_receiverImei", false, Arrays.asList("receiverImei"), Arrays.asList("ASC")));
        final TableInfo _infoSenderApp = new TableInfo("senderApp", _columnsSenderApp, _foreignKeysSenderApp, _indicesSenderApp);
        final TableInfo _existingSenderApp = TableInfo.read(_db, "senderApp");
        if (! _infoSenderApp.equals(_existingSenderApp)) {
          return new RoomOpenHelper.ValidationResult(false, "senderApp(com.meizu.datamigration.persistence.SenderApp).\n"
                  + " Expected:\n" + _infoSenderApp + "\n"
                  + " Found:\n" + _existingSenderApp);
        }
        final HashMap<String, TableInfo.Column> _columnsSenderConnection = new HashMap<String, TableInfo.Column>(2);
        // receiverImei is the sole key column, so one row exists per receiverImei.
        _columnsSenderConnection.put("receiverImei", new TableInfo.Column("receiverImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderConnection.put("connectTime", new TableInfo.Column("connectTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSenderConnection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSenderConnection = new HashSet<TableInfo.Index>(1);
        // Expected alongside the primary key on the same column, as created in createAllTables.
        _indicesSenderConnection.add(new TableInfo.Index("index_senderConnection_receiverImei", false, Arrays.asList("receiverImei"), Arrays.asList("ASC")));
        final TableInfo _infoSenderConnection = new TableInfo("senderConnection", _columnsSenderConnection, _foreignKeysSenderConnection, _indicesSenderConnection);
        final TableInfo _existingSenderConnection = TableInfo.read(_db, "senderConnection");
        if (! _infoSenderConnection.equals(_existingSenderConnection)) {
          return new RoomOpenHelper.ValidationResult(false, "senderConnection(com.meizu.datamigration.persistence.SenderConnection).\n"
                  + " Expected:\n" + _infoSenderConnection + "\n"
                  + " Found:\n" + _existingSenderConnection);
        }
        final HashMap<String, TableInfo.Column> _columnsSenderGallery = new HashMap<String, TableInfo.Column>(2);
        // The composite key (receiverImei, bucketId) allows several bucket ids per receiverImei
        // but each pair only once.
        _columnsSenderGallery.put("receiverImei", new TableInfo.Column("receiverImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderGallery.put("bucketId", new TableInfo.Column("bucketId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSenderGallery = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSenderGallery.add(new TableInfo.ForeignKey("senderConnection", "CASCADE", "NO ACTION", Arrays.asList("receiverImei"), Arrays.asList("receiverImei")));
        final HashSet<TableInfo.Index> _indicesSenderGallery = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSenderGallery = new TableInfo("senderGallery", _columnsSenderGallery, _foreignKeysSenderGallery, _indicesSenderGallery);
        final TableInfo _existingSenderGallery = TableInfo.read(_db, "senderGallery");
        if (! _infoSenderGallery.equals(_existingSenderGallery)) {
          return new RoomOpenHelper.ValidationResult(false, "senderGallery(com.meizu.datamigration.persistence.SenderGallery).\n"
                  + " Expected:\n" + _infoSenderGallery + "\n"
                  + " Found:\n" + _existingSenderGallery);
        }
        final HashMap<String, TableInfo.Column> _columnsSenderVideo = new HashMap<String, TableInfo.Column>(2);
        // Same layout as senderGallery, checked separately because it is a distinct table with its
        // own name.
        _columnsSenderVideo.put("receiverImei", new TableInfo.Column("receiverImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderVideo.put("bucketId", new TableInfo.Column("bucketId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSenderVideo = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSenderVideo.add(new TableInfo.ForeignKey("senderConnection", "CASCADE", "NO ACTION", Arrays.asList("receiverImei"), Arrays.asList("receiverImei")));
        final HashSet<TableInfo.Index> _indicesSenderVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSenderVideo = new TableInfo("senderVideo", _columnsSenderVideo, _foreignKeysSenderVideo, _indicesSenderVideo);
        final TableInfo _existingSenderVideo = TableInfo.read(_db, "senderVideo");
        if (! _infoSenderVideo.equals(_existingSenderVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "senderVideo(com.meizu.datamigration.persistence.SenderVideo).\n"
                  + " Expected:\n" + _infoSenderVideo + "\n"
                  + " Found:\n" + _existingSenderVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsSenderMusic = new HashMap<String, TableInfo.Column>(2);
        // The key is (receiverImei, fullPath), so the same path can appear once for each
        // receiverImei.
        _columnsSenderMusic.put("receiverImei", new TableInfo.Column("receiverImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderMusic.put("fullPath", new TableInfo.Column("fullPath", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSenderMusic = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSenderMusic.add(new TableInfo.ForeignKey("senderConnection", "CASCADE", "NO ACTION", Arrays.asList("receiverImei"), Arrays.asList("receiverImei")));
        final HashSet<TableInfo.Index> _indicesSenderMusic = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSenderMusic = new TableInfo("senderMusic", _columnsSenderMusic, _foreignKeysSenderMusic, _indicesSenderMusic);
        final TableInfo _existingSenderMusic = TableInfo.read(_db, "senderMusic");
        if (! _infoSenderMusic.equals(_existingSenderMusic)) {
          return new RoomOpenHelper.ValidationResult(false, "senderMusic(com.meizu.datamigration.persistence.SenderMusic).\n"
                  + " Expected:\n" + _infoSenderMusic + "\n"
                  + " Found:\n" + _existingSenderMusic);
        }
        final HashMap<String, TableInfo.Column> _columnsSenderDoc = new HashMap<String, TableInfo.Column>(2);
        // Same key shape as senderMusic, keyed by fullPath under each receiverImei.
        _columnsSenderDoc.put("receiverImei", new TableInfo.Column("receiverImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSenderDoc.put("fullPath", new TableInfo.Column("fullPath", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSenderDoc = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSenderDoc.add(new TableInfo.ForeignKey("senderConnection", "CASCADE", "NO ACTION", Arrays.asList("receiverImei"), Arrays.asList("receiverImei")));
        final HashSet<TableInfo.Index> _indicesSenderDoc = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSenderDoc = new TableInfo("senderDoc", _columnsSenderDoc, _foreignKeysSenderDoc, _indicesSenderDoc);
        final TableInfo _existingSenderDoc = TableInfo.read(_db, "senderDoc");
        if (! _infoSenderDoc.equals(_existingSenderDoc)) {
          return new RoomOpenHelper.ValidationResult(false, "senderDoc(com.meizu.datamigration.persistence.SenderDoc).\n"
                  + " Expected:\n" + _infoSenderDoc + "\n"
                  + " Found:\n" + _existingSenderDoc);
        }
        final HashMap<String, TableInfo.Column> _columnsReceiverConnection = new HashMap<String, TableInfo.Column>(2);
        // senderImei is the sole key column, mirroring senderConnection on the receiver side.
        _columnsReceiverConnection.put("senderImei", new TableInfo.Column("senderImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiverConnection.put("connectTime", new TableInfo.Column("connectTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceiverConnection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReceiverConnection = new HashSet<TableInfo.Index>(1);
        _indicesReceiverConnection.add(new TableInfo.Index("index_receiverConnection_senderImei", false, Arrays.asList("senderImei"), Arrays.asList("ASC")));
        final TableInfo _infoReceiverConnection = new TableInfo("receiverConnection", _columnsReceiverConnection, _foreignKeysReceiverConnection, _indicesReceiverConnection);
        final TableInfo _existingReceiverConnection = TableInfo.read(_db, "receiverConnection");
        if (! _infoReceiverConnection.equals(_existingReceiverConnection)) {
          return new RoomOpenHelper.ValidationResult(false, "receiverConnection(com.meizu.datamigration.persistence.ReceiverConnection).\n"
                  + " Expected:\n" + _infoReceiverConnection + "\n"
                  + " Found:\n" + _existingReceiverConnection);
        }
        final HashMap<String, TableInfo.Column> _columnsReceiverAction = new HashMap<String, TableInfo.Column>(3);
        // Key (senderImei, actionType) allows one row per action type for each senderImei; status
        // is not part of the key.
        _columnsReceiverAction.put("senderImei", new TableInfo.Column("senderImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiverAction.put("actionType", new TableInfo.Column("actionType", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiverAction.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceiverAction = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysReceiverAction.add(new TableInfo.ForeignKey("receiverConnection", "CASCADE", "NO ACTION", Arrays.asList("senderImei"), Arrays.asList("senderImei")));
        final HashSet<TableInfo.Index> _indicesReceiverAction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReceiverAction = new TableInfo("receiverAction", _columnsReceiverAction, _foreignKeysReceiverAction, _indicesReceiverAction);
        final TableInfo _existingReceiverAction = TableInfo.read(_db, "receiverAction");
        if (! _infoReceiverAction.equals(_existingReceiverAction)) {
          return new RoomOpenHelper.ValidationResult(false, "receiverAction(com.meizu.datamigration.persistence.ReceiverAction).\n"
                  + " Expected:\n" + _infoReceiverAction + "\n"
                  + " Found:\n" + _existingReceiverAction);
        }
        final HashMap<String, TableInfo.Column> _columnsReceiverApp = new HashMap<String, TableInfo.Column>(2);
        // Key positions give senderImei=1 and packageName=2, matching PRIMARY KEY(senderImei,
        // packageName).
        _columnsReceiverApp.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReceiverApp.put("senderImei", new TableInfo.Column("senderImei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReceiverApp = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysReceiverApp.add(new TableInfo.ForeignKey("receiverConnection", "CASCADE", "NO ACTION", Arrays.asList("senderImei"), Arrays.asList("senderImei")));
        final HashSet<TableInfo.Index> _indicesReceiverApp = new HashSet<TableInfo.Index>(1);
        _indicesReceiverApp.add(new TableInfo.Index("index_receiverApp_senderImei", false, Arrays.asList("senderImei"), Arrays.asList("ASC")));
        final TableInfo _infoReceiverApp = new TableInfo("receiverApp", _columnsReceiverApp, _foreignKeysReceiverApp, _indicesReceiverApp);
        final TableInfo _existingReceiverApp = TableInfo.read(_db, "receiverApp");
        if (! _infoReceiverApp.equals(_existingReceiverApp)) {
          return new RoomOpenHelper.ValidationResult(false, "receiverApp(com.meizu.datamigration.persistence.ReceiverApp).\n"
                  + " Expected:\n" + _infoReceiverApp + "\n"
                  + " Found:\n" + _existingReceiverApp);
        }
        final HashMap<String, TableInfo.Column> _columnsIcloudPhoto = new HashMap<String, TableInfo.Column>(5);
        // Only mFileName carries a key position; the other four columns are NOT NULL but may
        // repeat between rows.
        _columnsIcloudPhoto.put("mFileName", new TableInfo.Column("mFileName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcloudPhoto.put("mUrl", new TableInfo.Column("mUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcloudPhoto.put("mCreatedTime", new TableInfo.Column("mCreatedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcloudPhoto.put("mModifyTime", new TableInfo.Column("mModifyTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIcloudPhoto.put("mFileSize", new TableInfo.Column("mFileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIcloudPhoto = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIcloudPhoto = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIcloudPhoto = new TableInfo("IcloudPhoto", _columnsIcloudPhoto, _foreignKeysIcloudPhoto, _indicesIcloudPhoto);
        final TableInfo _existingIcloudPhoto = TableInfo.read(_db, "IcloudPhoto");
        if (! _infoIcloudPhoto.equals(_existingIcloudPhoto)) {
          return new RoomOpenHelper.ValidationResult(false, "IcloudPhoto(com.meizu.datamigration.persistence.ICloudPhotoItem).\n"
                  + " Expected:\n" + _infoIcloudPhoto + "\n"
                  + " Found:\n" + _existingIcloudPhoto);
        }
        // Every table matched, so the open proceeds with no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6eb338dc690d601a9b37acdf4594fd9b", "136187a6b8c9192e372b6187de1869d3");
    // Wraps the delegate-backed helper as the SQLite callback under the configured name and
    // context, so opening the returned helper drives the create, validate and open methods above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
    // Creation is delegated to the factory from the configuration; nothing is opened here, since
    // the database file is only opened on the first readable or writable request.
    final SupportSQLiteOpenHelper helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return helper;
  }

  // Change notifications are tracked per table name, so these names must match the table names in
  // createAllTables exactly.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "senderAction","senderApp","senderConnection","senderGallery","senderVideo","senderMusic","senderDoc","receiverConnection","receiverAction","receiverApp","IcloudPhoto");
  }

  // Empties every table in one transaction, then checkpoints and compacts the file.
  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread, since the deletes and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    // Getting the writable database may open the file and run the delegate's create or validate
    // steps first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deferring foreign-key checks to commit means the order of the deletes below cannot trip a
      // constraint partway through, for example when a child table is emptied after its parent.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `senderAction`");
      _db.execSQL("DELETE FROM `senderApp`");
      // With foreign keys on, this delete also cascades into the sender child tables, so the later
      // deletes of senderGallery, senderVideo, senderMusic and senderDoc may find them already
      // empty.
      _db.execSQL("DELETE FROM `senderConnection`");
      _db.execSQL("DELETE FROM `senderGallery`");
      _db.execSQL("DELETE FROM `senderVideo`");
      _db.execSQL("DELETE FROM `senderMusic`");
      _db.execSQL("DELETE FROM `senderDoc`");
      _db.execSQL("DELETE FROM `receiverConnection`");
      _db.execSQL("DELETE FROM `receiverAction`");
      _db.execSQL("DELETE FROM `receiverApp`");
      _db.execSQL("DELETE FROM `IcloudPhoto`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint writes the logged deletes back into the main file before it is
      // compacted; the cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so compaction is skipped when the caller had
      // an outer transaction still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation declares, so the database
  // can check that every required type converter was supplied when it was built.
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _result = new HashMap<Class<?>, List<Class<?>>>();
    _result.put(SenderConnectionDao.class, SenderConnectionDaoImpl.getRequiredConverters());
    _result.put(SenderActionDao.class, SenderActionDaoImpl.getRequiredConverters());
    _result.put(SenderAppDao.class, SenderAppDaoImpl.getRequiredConverters());
    _result.put(GalleryDao.class, GalleryDaoImpl.getRequiredConverters());
    // BucketDao is paired with SenderVideoDaoImpl, the same implementation getMetaDao builds.
    _result.put(BucketDao.class, SenderVideoDaoImpl.getRequiredConverters());
    _result.put(SenderMusicDao.class, SenderMusicDaoImpl.getRequiredConverters());
    _result.put(SenderDocDao.class, SenderDocDaoImpl.getRequiredConverters());
    _result.put(ReceiverConnectionDao.class, ReceiverConnectionDaoImpl.getRequiredConverters());
    _result.put(ReceiverActionDao.class, ReceiverActionDaoImpl.getRequiredConverters());
    _result.put(ReceiverAppDao.class, ReceiverAppDaoImpl.getRequiredConverters());
    _result.put(ICloudPhotoDao.class, ICloudPhotoDaoImpl.getRequiredConverters());
    return _result;
  }

  // Returns an empty set: no auto-migration specs are needed.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // A fixed-size empty list, so no automatic schema migrations are applied and version changes
    // rely on migrations supplied at build time.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // Double-checked lazy creation: the unlocked read returns the cached DAO when present, and the
  // locked re-check keeps two racing threads from building two instances; getSenderDao returns the
  // ICloudPhotoDaoImpl.
  @Override
  public ICloudPhotoDao getSenderDao() {
    if (icloudPhotoDao != null) {
      return icloudPhotoDao;
    } else {
      synchronized(this) {
        if(icloudPhotoDao == null) {
          icloudPhotoDao = new ICloudPhotoDaoImpl(this);
        }
        return icloudPhotoDao;
      }
    }
  }

  // Builds or returns the cached ReceiverActionDaoImpl under the same double-checked pattern.
  @Override
  public ReceiverActionDao getConnectionDao() {
    if (receiverActionDao != null) {
      return receiverActionDao;
    } else {
      synchronized(this) {
        if(receiverActionDao == null) {
          receiverActionDao = new ReceiverActionDaoImpl(this);
        }
        return receiverActionDao;
      }
    }
  }

  // Builds or returns the cached ReceiverAppDaoImpl; every instance is given this database object.
  @Override
  public ReceiverAppDao getPhotoDao() {
    if (receiverAppDao != null) {
      return receiverAppDao;
    } else {
      synchronized(this) {
        if(receiverAppDao == null) {
          receiverAppDao = new ReceiverAppDaoImpl(this);
        }
        return receiverAppDao;
      }
    }
  }

  // Builds or returns the cached ReceiverConnectionDaoImpl stored in receiverConnectionDao.
  @Override
  public ReceiverConnectionDao getFileDao() {
    if (receiverConnectionDao != null) {
      return receiverConnectionDao;
    } else {
      synchronized(this) {
        if(receiverConnectionDao == null) {
          receiverConnectionDao = new ReceiverConnectionDaoImpl(this);
        }
        return receiverConnectionDao;
      }
    }
  }

  // Builds or returns the cached SenderActionDaoImpl stored in senderActionDao.
  @Override
  public SenderActionDao getTaskDao() {
    if (senderActionDao != null) {
      return senderActionDao;
    } else {
      synchronized(this) {
        if(senderActionDao == null) {
          senderActionDao = new SenderActionDaoImpl(this);
        }
        return senderActionDao;
      }
    }
  }

  // Builds or returns the cached SenderAppDaoImpl stored in senderAppDao.
  @Override
  public SenderAppDao getRecordDao() {
    if (senderAppDao != null) {
      return senderAppDao;
    } else {
      synchronized(this) {
        if(senderAppDao == null) {
          senderAppDao = new SenderAppDaoImpl(this);
        }
        return senderAppDao;
      }
    }
  }

  // Builds or returns the cached SenderConnectionDaoImpl stored in senderConnectionDao.
  @Override
  public SenderConnectionDao getStateDao() {
    if (senderConnectionDao != null) {
      return senderConnectionDao;
    } else {
      synchronized(this) {
        if(senderConnectionDao == null) {
          senderConnectionDao = new SenderConnectionDaoImpl(this);
        }
        return senderConnectionDao;
      }
    }
  }

  // Builds or returns the cached SenderDocDaoImpl stored in senderDocDao.
  @Override
  public SenderDocDao getCacheDao() {
    if (senderDocDao != null) {
      return senderDocDao;
    } else {
      synchronized(this) {
        if(senderDocDao == null) {
          senderDocDao = new SenderDocDaoImpl(this);
        }
        return senderDocDao;
      }
    }
  }

  // Builds or returns the cached GalleryDaoImpl stored in senderGalleryDao.
  @Override
  public GalleryDao getConfigDao() {
    if (senderGalleryDao != null) {
      return senderGalleryDao;
    } else {
      synchronized(this) {
        if(senderGalleryDao == null) {
          senderGalleryDao = new GalleryDaoImpl(this);
        }
        return senderGalleryDao;
      }
    }
  }

  // Builds or returns the cached SenderMusicDaoImpl stored in senderMusicDao.
  @Override
  public SenderMusicDao getLogDao() {
    if (senderMusicDao != null) {
      return senderMusicDao;
    } else {
      synchronized(this) {
        if(senderMusicDao == null) {
          senderMusicDao = new SenderMusicDaoImpl(this);
        }
        return senderMusicDao;
      }
    }
  }

  // Builds or returns the cached SenderVideoDaoImpl, typed as BucketDao and stored in
  // senderVideoDao.
  @Override
  public BucketDao getMetaDao() {
    if (senderVideoDao != null) {
      return senderVideoDao;
    } else {
      synchronized(this) {
        if(senderVideoDao == null) {
          senderVideoDao = new SenderVideoDaoImpl(this);
        }
        return senderVideoDao;
      }
    }
  }
}
