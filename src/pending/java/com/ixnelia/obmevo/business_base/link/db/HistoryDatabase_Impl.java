package com.ixnelia.obmevo.business_base.link.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import h3.e_2;

import j3.g_2;
import j3.h_2;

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

/**
 * Room database with two tables, slices and handshake. It declares no DAO getters of its own.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class HistoryDatabase_Impl extends HistoryDatabase {

  @Override
  public InvalidationTracker g() {
    HashMap hashMap = new HashMap(0);
    HashMap hashMap2 = new HashMap(0);
    // Lists both tables created below; a new table has to be added here as well.
    return new InvalidationTracker(this, hashMap, hashMap2, "slices", "handshake");
  }

  @Override
  public h_2 h(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The first string after the delegate is also written into
    // room_master_table.
    RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(g_2 db) {
        db.x("CREATE TABLE IF NOT EXISTS `slices` (`transId` INTEGER NOT NULL, `handshakeId` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, `sliceId` INTEGER NOT NULL, PRIMARY KEY(`sliceId`))");
        // deviceId is the primary key, so handshake keeps at most one row per device.
        db.x("CREATE TABLE IF NOT EXISTS `handshake` (`transId` INTEGER NOT NULL, `handshakeId` INTEGER NOT NULL, `path` TEXT NOT NULL, `ts` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, PRIMARY KEY(`deviceId`))");
        db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must stay equal to the first identity string passed to RoomOpenHelper; change both
        // together.
        db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '245908b983e6aed3c2e940ffc3e8fd7b')");
      }

      @Override
      public void b(g_2 db) {
        // Drops both tables and all their rows, then runs the callbacks.
        db.x("DROP TABLE IF EXISTS `slices`");
        db.x("DROP TABLE IF EXISTS `handshake`");
        if (HistoryDatabase_Impl.this.h != null) {
          int size = HistoryDatabase_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            ((RoomDatabase.Callback) HistoryDatabase_Impl.this.h.get(i)).b(db);
          }
        }
      }

      @Override
      public void c(g_2 db) {
        if (HistoryDatabase_Impl.this.h != null) {
          int size = HistoryDatabase_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            ((RoomDatabase.Callback) HistoryDatabase_Impl.this.h.get(i)).a(db);
          }
        }
      }

      @Override
      public void d(g_2 db) {
        // Sets a before v and the callbacks run, so they all work on this db.
        HistoryDatabase_Impl.this.a = db;
        HistoryDatabase_Impl.this.v(db);
        if (HistoryDatabase_Impl.this.h != null) {
          int size = HistoryDatabase_Impl.this.h.size();
          for (int i = 0; i < size; i++) {
            ((RoomDatabase.Callback) HistoryDatabase_Impl.this.h.get(i)).c(db);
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
        // Entries must agree with the CREATE TABLE statements above. Any mismatch returns a failed
        // result with the expected and found descriptions.
        HashMap hashMap = new HashMap(4);
        hashMap.put("transId", new e_2.a_2("transId", "INTEGER", true, 0, null, 1));
        hashMap.put("handshakeId", new e_2.a_2("handshakeId", "INTEGER", true, 0, null, 1));
        hashMap.put("deviceId", new e_2.a_2("deviceId", "TEXT", true, 0, null, 1));
        hashMap.put("sliceId", new e_2.a_2("sliceId", "INTEGER", true, 1, null, 1));
        HashSet hashSet = new HashSet(0);
        HashSet hashSet2 = new HashSet(0);
        e_2 slicesInfo = new e_2("slices", hashMap, hashSet, hashSet2);
        e_2 slicesExisting = e_2.a(db, "slices");
        if (!slicesInfo.equals(slicesExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "slices(com.ixnelia.obmevo.business_base.link.db.SlicesEntity).\n Expected:\n" + slicesInfo + "\n Found:\n" + slicesExisting);
        }
        HashMap hashMap2 = new HashMap(5);
        hashMap2.put("transId", new e_2.a_2("transId", "INTEGER", true, 0, null, 1));
        hashMap2.put("handshakeId", new e_2.a_2("handshakeId", "INTEGER", true, 0, null, 1));
        hashMap2.put("path", new e_2.a_2("path", "TEXT", true, 0, null, 1));
        hashMap2.put("ts", new e_2.a_2("ts", "INTEGER", true, 0, null, 1));
        // deviceId is the key here, while in slices it is an ordinary column.
        hashMap2.put("deviceId", new e_2.a_2("deviceId", "TEXT", true, 1, null, 1));
        HashSet hashSet3 = new HashSet(0);
        HashSet hashSet4 = new HashSet(0);
        e_2 handshakeInfo = new e_2("handshake", hashMap2, hashSet3, hashSet4);
        e_2 handshakeExisting = e_2.a(db, "handshake");
        if (!handshakeInfo.equals(handshakeExisting)) {
          return new RoomOpenHelper.ValidationResult(false, "handshake(com.ixnelia.obmevo.business_base.link.db.HandShakeEntity).\n Expected:\n" + handshakeInfo + "\n Found:\n" + handshakeExisting);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "245908b983e6aed3c2e940ffc3e8fd7b", "9de42a7314fc35ed61cc5506daec50ae");
    // Combines the configuration with openHelper; configuration.c builds the returned object from
    // it.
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
    return new HashSet();
  }

  @Override
  public Map<Class<?>, List<Class<?>>> p() {
    HashMap map = new HashMap();
    // One entry per DAO; a new DAO needs its converters listed here.
    map.put(SliceDao.class, SliceDaoImpl.getRequiredConverters());
    map.put(HandshakeDao.class, HandshakeDaoImpl.getRequiredConverters());
    return map;
  }

}
