package com.norvivo.remotemonitoringlib.room;

import g0.g0_2;
import g0.k_2;

import app.telemetry.data.TelemetryDaoImpl;
import app.telemetry.data.TimingDao;
import app.telemetry.data.TimingDaoImpl;
import app.telemetry.data.TimingRecordDao;
import app.telemetry.data.TimingStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RoomAppDataBase_Impl extends RoomAppDataBase {
  private volatile TimingStore configDataDao;

  private volatile TimingDao telemetryDataDao;

  private volatile TimingRecordDao serverTimingsDao;

  @Override
  protected j0.h_2 h(g0.d_2 config) {
    final g0.g0_2 _openCallback = new g0_2(config, new g0.g0_2.b_2(1) {
      @Override
      public void a(final j0.g_2 _db) {
        _db.r("CREATE TABLE IF NOT EXISTS `config_data_table` (`id` INTEGER NOT NULL, `isSuccess` INTEGER, `name` TEXT, `awsRegion` TEXT NOT NULL, `kinesisStream` TEXT, `kinesisOfflineStream` TEXT, `internalParameters` TEXT, `timeSlot` INTEGER NOT NULL, `configSyncInterval` INTEGER NOT NULL, `monitoringInterval` INTEGER NOT NULL, `createdAt` TEXT, `externalParameters` TEXT, PRIMARY KEY(`id`))");
        _db.r("CREATE TABLE IF NOT EXISTS `telemetry_data_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `parameterName` TEXT NOT NULL, `parameterValue` TEXT, `dataType` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `status` TEXT NOT NULL, `uptime` INTEGER NOT NULL, `durationType` TEXT)");
        _db.r("CREATE TABLE IF NOT EXISTS `server_timings_table` (`id` INTEGER NOT NULL, `created_time` TEXT NOT NULL, `up_time` INTEGER NOT NULL, `ts_upload_time` TEXT, PRIMARY KEY(`id`))");
        _db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cda43253d29564054a5263e744448258')");
      }

      @Override
      public void b(final j0.g_2 _db) {
        _db.r("DROP TABLE IF EXISTS `config_data_table`");
        _db.r("DROP TABLE IF EXISTS `telemetry_data_table`");
        _db.r("DROP TABLE IF EXISTS `server_timings_table`");
        if (RoomAppDataBase_Impl.this.f != null) {
          final int _size = RoomAppDataBase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomAppDataBase_Impl.this.f.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(final j0.g_2 _db) {
        if (RoomAppDataBase_Impl.this.f != null) {
          final int _size = RoomAppDataBase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomAppDataBase_Impl.this.f.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(final j0.g_2 _db) {
        RoomAppDataBase_Impl.this.a = _db;
        RoomAppDataBase_Impl.this.u(_db);
        if (RoomAppDataBase_Impl.this.f != null) {
          final int _size = RoomAppDataBase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomAppDataBase_Impl.this.f.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(final j0.g_2 _db) {
      }

      @Override
      public void f(final j0.g_2 _db) {
        i0.b_2.a(_db);
      }

      @Override
      public g0_2.c_2 g(final j0.g_2 _db) {
        final HashMap<String, i0.d_2.a_2> _columnsConfigDataTable = new HashMap<String, i0.d_2.a_2>(12);
        _columnsConfigDataTable.put("id", new i0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsConfigDataTable.put("isSuccess", new i0.d_2.a_2("isSuccess", "INTEGER", false, 0, null, 1));
        _columnsConfigDataTable.put("name", new i0.d_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("awsRegion", new i0.d_2.a_2("awsRegion", "TEXT", true, 0, null, 1));
        _columnsConfigDataTable.put("kinesisStream", new i0.d_2.a_2("kinesisStream", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("kinesisOfflineStream", new i0.d_2.a_2("kinesisOfflineStream", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("internalParameters", new i0.d_2.a_2("internalParameters", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("timeSlot", new i0.d_2.a_2("timeSlot", "INTEGER", true, 0, null, 1));
        _columnsConfigDataTable.put("configSyncInterval", new i0.d_2.a_2("configSyncInterval", "INTEGER", true, 0, null, 1));
        _columnsConfigDataTable.put("monitoringInterval", new i0.d_2.a_2("monitoringInterval", "INTEGER", true, 0, null, 1));
        _columnsConfigDataTable.put("createdAt", new i0.d_2.a_2("createdAt", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("externalParameters", new i0.d_2.a_2("externalParameters", "TEXT", false, 0, null, 1));
        final HashSet<i0.d_2.c_2> _foreignKeysConfigDataTable = new HashSet<i0.d_2.c_2>(0);
        final HashSet<i0.d_2.e_2> _indicesConfigDataTable = new HashSet<i0.d_2.e_2>(0);
        final i0.d_2 _infoConfigDataTable = new i0.d_2("config_data_table", _columnsConfigDataTable, _foreignKeysConfigDataTable, _indicesConfigDataTable);
        final i0.d_2 _existingConfigDataTable = i0.d_2.a(_db, "config_data_table");
        if (!_infoConfigDataTable.equals(_existingConfigDataTable)) {
          return new g0_2.c_2(false, "config_data_table(com.norvivo.remotemonitoringlib.pojo.ConfigData).\n"
                  + " Expected:\n" + _infoConfigDataTable + "\n"
                  + " Found:\n" + _existingConfigDataTable);
        }
        final HashMap<String, i0.d_2.a_2> _columnsTelemetryDataTable = new HashMap<String, i0.d_2.a_2>(9);
        _columnsTelemetryDataTable.put("id", new i0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTelemetryDataTable.put("packageName", new i0.d_2.a_2("packageName", "TEXT", false, 0, null, 1));
        _columnsTelemetryDataTable.put("parameterName", new i0.d_2.a_2("parameterName", "TEXT", true, 0, null, 1));
        _columnsTelemetryDataTable.put("parameterValue", new i0.d_2.a_2("parameterValue", "TEXT", false, 0, null, 1));
        _columnsTelemetryDataTable.put("dataType", new i0.d_2.a_2("dataType", "TEXT", true, 0, null, 1));
        _columnsTelemetryDataTable.put("timeStamp", new i0.d_2.a_2("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsTelemetryDataTable.put("status", new i0.d_2.a_2("status", "TEXT", true, 0, null, 1));
        _columnsTelemetryDataTable.put("uptime", new i0.d_2.a_2("uptime", "INTEGER", true, 0, null, 1));
        _columnsTelemetryDataTable.put("durationType", new i0.d_2.a_2("durationType", "TEXT", false, 0, null, 1));
        final HashSet<i0.d_2.c_2> _foreignKeysTelemetryDataTable = new HashSet<i0.d_2.c_2>(0);
        final HashSet<i0.d_2.e_2> _indicesTelemetryDataTable = new HashSet<i0.d_2.e_2>(0);
        final i0.d_2 _infoTelemetryDataTable = new i0.d_2("telemetry_data_table", _columnsTelemetryDataTable, _foreignKeysTelemetryDataTable, _indicesTelemetryDataTable);
        final i0.d_2 _existingTelemetryDataTable = i0.d_2.a(_db, "telemetry_data_table");
        if (!_infoTelemetryDataTable.equals(_existingTelemetryDataTable)) {
          return new g0_2.c_2(false, "telemetry_data_table(com.norvivo.remotemonitoringlib.pojo.TelemetryData).\n"
                  + " Expected:\n" + _infoTelemetryDataTable + "\n"
                  + " Found:\n" + _existingTelemetryDataTable);
        }
        final HashMap<String, i0.d_2.a_2> _columnsServerTimingsTable = new HashMap<String, i0.d_2.a_2>(4);
        _columnsServerTimingsTable.put("id", new i0.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsServerTimingsTable.put("created_time", new i0.d_2.a_2("created_time", "TEXT", true, 0, null, 1));
        _columnsServerTimingsTable.put("up_time", new i0.d_2.a_2("up_time", "INTEGER", true, 0, null, 1));
        _columnsServerTimingsTable.put("ts_upload_time", new i0.d_2.a_2("ts_upload_time", "TEXT", false, 0, null, 1));
        final HashSet<i0.d_2.c_2> _foreignKeysServerTimingsTable = new HashSet<i0.d_2.c_2>(0);
        final HashSet<i0.d_2.e_2> _indicesServerTimingsTable = new HashSet<i0.d_2.e_2>(0);
        final i0.d_2 _infoServerTimingsTable = new i0.d_2("server_timings_table", _columnsServerTimingsTable, _foreignKeysServerTimingsTable, _indicesServerTimingsTable);
        final i0.d_2 _existingServerTimingsTable = i0.d_2.a(_db, "server_timings_table");
        if (!_infoServerTimingsTable.equals(_existingServerTimingsTable)) {
          return new g0_2.c_2(false, "server_timings_table(com.norvivo.remotemonitoringlib.pojo.ServerTimings).\n"
                  + " Expected:\n" + _infoServerTimingsTable + "\n"
                  + " Found:\n" + _existingServerTimingsTable);
        }
        return new g0_2.c_2(true, null);
      }
    }, "cda43253d29564054a5263e744448258", "928930531d72243e3c79af88e7cdda96");
    final j0.h_2.b_2 _sqliteConfig = j0.h_2.b_2.a(config.a)
        .c(config.b)
        .b(_openCallback)
        .a();
    final j0.h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected k_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new k_2(this, _shadowTablesMap, _viewTables, "config_data_table","telemetry_data_table","server_timings_table");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TimingStore.class, ConfigDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TimingDao.class, TimingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TimingRecordDao.class, TelemetryDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<Object>> o() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<h0.a_2> j(
      final Map<Class<Object>,Object> autoMigrationSpecsMap) {
    return Arrays.asList(new h0.a_2[] {});
  }

  @Override
  public TimingStore getConfigDataDao() {
    if (configDataDao != null) {
      return configDataDao;
    } else {
      synchronized(this) {
        if(configDataDao == null) {
          configDataDao = new ConfigDataDaoImpl(this);
        }
        return configDataDao;
      }
    }
  }

  @Override
  public TimingDao getTelemetryDataDao() {
    if (telemetryDataDao != null) {
      return telemetryDataDao;
    } else {
      synchronized(this) {
        if(telemetryDataDao == null) {
          telemetryDataDao = new TimingDaoImpl(this);
        }
        return telemetryDataDao;
      }
    }
  }

  @Override
  public TimingRecordDao getServerTimingsDao() {
    if (serverTimingsDao != null) {
      return serverTimingsDao;
    } else {
      synchronized(this) {
        if(serverTimingsDao == null) {
          serverTimingsDao = new TelemetryDaoImpl(this);
        }
        return serverTimingsDao;
      }
    }
  }
}
