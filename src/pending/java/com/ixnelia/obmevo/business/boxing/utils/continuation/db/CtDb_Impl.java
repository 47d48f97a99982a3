package com.ixnelia.obmevo.business.boxing.utils.continuation.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import app.transfer.db.FileDao;
import app.transfer.db.FileDaoImpl;
import app.transfer.db.GroupDao;
import app.transfer.db.GroupDaoImpl;
import app.transfer.db.RecordDao;
import app.transfer.db.RecordDaoImpl;

import h3.e_2;

import j3.g_2;
import j3.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database with three tables, ctRecord, ctGroup and ctFile, each reached through its own
 * lazily created DAO.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class CtDb_Impl extends CtDb {

  // fileDao holds the RecordDao and recordDao holds the FileDao; the getters below depend on this
  // pairing.
  public volatile RecordDao fileDao;
  public volatile GroupDao groupDao;
  public volatile FileDao recordDao;

  @Override
  public FileDao contentDao() {
    // The volatile read skips the lock once the DAO exists. The second null check under the lock
    // keeps two threads from building two FileDaoImpl instances.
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

  @Override
  public InvalidationTracker g() {
    HashMap hashMap = new HashMap(0);
    HashMap hashMap2 = new HashMap(0);
    // Lists every table created below; a new table has to be added here too.
    return new InvalidationTracker(this, hashMap, hashMap2, "ctRecord", "ctGroup", "ctFile");
  }

  @Override
  public h_2 h(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The first string after the delegate is also written into
    // room_master_table below.
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(g_2 db) {
        db.x("CREATE TABLE IF NOT EXISTS `ctRecord` (`uniqueId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, PRIMARY KEY(`uniqueId`))");
        db.x("CREATE TABLE IF NOT EXISTS `ctGroup` (`uniqueId` TEXT NOT NULL, `parentId` TEXT NOT NULL, `groupId` INTEGER NOT NULL, `name` TEXT NOT NULL, `proceed` INTEGER NOT NULL, PRIMARY KEY(`uniqueId`))");
        // Only ctFile uses an autoincremented integer key, so SQLite assigns its uniqueId on
        // insert.
        db.x("CREATE TABLE IF NOT EXISTS `ctFile` (`parentId` TEXT NOT NULL, `fileBean` TEXT NOT NULL, `isComplete` INTEGER NOT NULL, `uniqueId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity string must stay equal to the first string passed to RoomOpenHelper;
        // change both together.
        db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02292e5530a5d196534b5a48a4bbe75f')");
      }

      @Override
      public void b(g_2 db) {
        // Drops all three tables, losing every stored row, before the registered callbacks run.
        db.x("DROP TABLE IF EXISTS `ctRecord`");
        db.x("DROP TABLE IF EXISTS `ctGroup`");
        db.x("DROP TABLE IF EXISTS `ctFile`");
        if (CtDb_Impl.this.h != null) {
          int size = CtDb_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            ((RoomDatabase.Callback) CtDb_Impl.this.h.get(i)).b(db);
          }
        }
      }

      @Override
      public void c(g_2 db) {
        if (CtDb_Impl.this.h != null) {
          int size = CtDb_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            ((RoomDatabase.Callback) CtDb_Impl.this.h.get(i)).a(db);
          }
        }
      }

      @Override
      public void d(g_2 db) {
        // Sets a before v and the callbacks run, so they all work on this db.
        CtDb_Impl.this.a = db;
        CtDb_Impl.this.v(db);
        if (CtDb_Impl.this.h != null) {
          int size = CtDb_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            ((RoomDatabase.Callback) CtDb_Impl.this.h.get(i)).c(db);
          }
        }
      }

      @Override
      public void e(g_2 db) {
      }

      @Override
      public void f(g_2 db) {
        h3.b_2.a(db);
      }

      // Compares each table found in the database with the expected schema
      @Override
      public RoomOpenHelper.ValidationResult g(g_2 db) {
        // Each entry must agree with its column in the CREATE TABLE statements above. Only the key
        // column uniqueId has 1 as the fourth argument. Any difference returns a failed result
        // holding both descriptions.
        HashMap hashMap = new HashMap(2);
        hashMap.put("uniqueId", new e_2.a_2("uniqueId", "TEXT", true, 1, null, 1));
        hashMap.put("createTime", new e_2.a_2("createTime", "INTEGER", true, 0, null, 1));
        HashSet hashSet = new HashSet(0);
        HashSet hashSet2 = new HashSet(0);
        e_2 recordInfo = new e_2("ctRecord", hashMap, hashSet, hashSet2);
        e_2 recordExisting = e_2.a(db, "ctRecord");
        if (!recordInfo.equals(recordExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "ctRecord(com.ixnelia.obmevo.business.boxing.utils.continuation.db.CtRecordEntity).\n Expected:\n" + recordInfo + "\n Found:\n" + recordExisting);
        }
        HashMap hashMap2 = new HashMap(5);
        hashMap2.put("uniqueId", new e_2.a_2("uniqueId", "TEXT", true, 1, null, 1));
        hashMap2.put("parentId", new e_2.a_2("parentId", "TEXT", true, 0, null, 1));
        hashMap2.put("groupId", new e_2.a_2("groupId", "INTEGER", true, 0, null, 1));
        hashMap2.put("name", new e_2.a_2("name", "TEXT", true, 0, null, 1));
        hashMap2.put("proceed", new e_2.a_2("proceed", "INTEGER", true, 0, null, 1));
        HashSet hashSet3 = new HashSet(0);
        HashSet hashSet4 = new HashSet(0);
        e_2 groupInfo = new e_2("ctGroup", hashMap2, hashSet3, hashSet4);
        e_2 groupExisting = e_2.a(db, "ctGroup");
        if (!groupInfo.equals(groupExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "ctGroup(com.ixnelia.obmevo.business.boxing.utils.continuation.db.CtGroupEntity).\n Expected:\n" + groupInfo + "\n Found:\n" + groupExisting);
        }
        HashMap hashMap3 = new HashMap(4);
        hashMap3.put("parentId", new e_2.a_2("parentId", "TEXT", true, 0, null, 1));
        hashMap3.put("fileBean", new e_2.a_2("fileBean", "TEXT", true, 0, null, 1));
        hashMap3.put("isComplete", new e_2.a_2("isComplete", "INTEGER", true, 0, null, 1));
        // Here uniqueId is INTEGER, unlike the TEXT keys of ctRecord and ctGroup.
        hashMap3.put("uniqueId", new e_2.a_2("uniqueId", "INTEGER", true, 1, null, 1));
        HashSet hashSet5 = new HashSet(0);
        HashSet hashSet6 = new HashSet(0);
        e_2 fileInfo = new e_2("ctFile", hashMap3, hashSet5, hashSet6);
        e_2 fileExisting = e_2.a(db, "ctFile");
        if (!fileInfo.equals(fileExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "ctFile(com.ixnelia.obmevo.business.boxing.utils.continuation.db.CtFileEntity).\n Expected:\n" + fileInfo + "\n Found:\n" + fileExisting);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "02292e5530a5d196534b5a48a4bbe75f", "2287b4d8c3dd023682aed7645006e0b3");
    // Builds settings from the configuration plus openHelper; configuration.c turns them into the
    // returned object.
    h_2.b_2 config = h_2.b_2.a(configuration.a).d(configuration.b).c(openHelper).b();
    return configuration.c.a(config);
  }

  @Override
  public List<g3.b_2> j(Map<Class<? extends g3.a_2>, g3.a_2> map) {
    // Always empty, whatever the map holds.
    return Arrays.asList(new g3.b_2[0]);
  }

  @Override
  public Set<Class<? extends g3.a_2>> o() {
    // Always an empty set.
    return new HashSet();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> p() {
    HashMap map = new HashMap();
    // One entry per DAO; a new DAO needs its converters listed here.
    map.put(RecordDao.class, RecordDaoImpl.getRequiredConverters());
    map.put(GroupDao.class, GroupDaoImpl.getRequiredConverters());
    map.put(FileDao.class, FileDaoImpl.getRequiredConverters());
    return map;
  }

  @Override
  public GroupDao transferDao() {
    // Same double-checked creation as contentDao: at most one GroupDaoImpl per database.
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

  @Override
  public RecordDao sessionDao() {
    // Same double-checked creation: at most one RecordDaoImpl per database.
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
