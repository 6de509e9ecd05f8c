/*
 * Concrete Room database for three tables: config data, telemetry records and server timings.
 * createOpenHelper builds an open helper whose delegate creates the tables on first open and
 * checks the on-disk schema against the expected columns on later opens. The delegate also passes
 * lifecycle events on to registered callbacks. Each DAO accessor lazily builds one instance that
 * all callers share. clearAllTables empties every table in one transaction and then compacts the
 * file.
 */
package com.norvivo.remotemonitoringlib.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.telemetry.data.TelemetryDaoImpl;
import app.telemetry.data.TimingDao;
import app.telemetry.data.TimingDaoImpl;
import app.telemetry.data.TelemetryDataDao;
import app.telemetry.data.ConfigDataDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RoomAppDataBase_Impl extends RoomAppDataBase {
  /**
   * Each DAO field is volatile so that the double-checked lazy creation below publishes a fully
   * built instance to other threads.
   */
  private volatile ConfigDataDao configDataDao;

  private volatile TimingDao serverTimingsDao;

  private volatile TelemetryDataDao telemetryDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1; RoomOpenHelper calls the delegate's methods as the file is created, opened
    // or migrated.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL flags here must match the expected TableInfo in
        // onValidateSchema, or the next open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `config_data_table` (`id` INTEGER NOT NULL, `isSuccess` INTEGER, `name` TEXT, `awsRegion` TEXT NOT NULL, `kinesisStream` TEXT, `kinesisOfflineStream` TEXT, `internalParameters` TEXT, `timeSlot` INTEGER NOT NULL, `configSyncInterval` INTEGER NOT NULL, `monitoringInterval` INTEGER NOT NULL, `createdAt` TEXT, `externalParameters` TEXT, PRIMARY KEY(`id`))");
        // Telemetry ids use AUTOINCREMENT, so SQLite never reuses the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `telemetry_data_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `parameterName` TEXT NOT NULL, `parameterValue` TEXT, `dataType` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `status` TEXT NOT NULL, `uptime` INTEGER NOT NULL, `durationType` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `server_timings_table` (`id` INTEGER NOT NULL, `created_time` TEXT NOT NULL, `up_time` INTEGER NOT NULL, `ts_upload_time` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row, so recreating the tables never duplicates the
        // stored identity hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cda43253d29564054a5263e744448258')");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Drops the three data tables for a destructive migration and then notifies every
        // registered callback.
        _db.execSQL("DROP TABLE IF EXISTS `config_data_table`");
        _db.execSQL("DROP TABLE IF EXISTS `telemetry_data_table`");
        _db.execSQL("DROP TABLE IF EXISTS `server_timings_table`");
        if (RoomAppDataBase_Impl.this.mCallbacks != null) {
          final int _size = RoomAppDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomAppDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase _db) {
        // Only passes creation on to registered callbacks; the tables themselves are made in
        // createAllTables.
        if (RoomAppDataBase_Impl.this.mCallbacks != null) {
          final int _size = RoomAppDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomAppDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker set up before the callbacks run, so a
        // callback that queries through Room has a working database.
        RoomAppDataBase_Impl.this.mDatabase = _db;
        RoomAppDataBase_Impl.this.internalInitInvalidationTracker(_db);
        if (RoomAppDataBase_Impl.this.mCallbacks != null) {
          final int _size = RoomAppDataBase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            RoomAppDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before a migration touches the schema.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Expected columns mirror createAllTables: in each TableInfo.Column the boolean is the NOT
        // NULL flag and the int is the primary-key position, 1 for id and 0 otherwise. For
        // example, awsRegion is NOT NULL in its CREATE statement, so its flag is true here.
        final HashMap<String, TableInfo.Column> _columnsConfigDataTable = new HashMap<String, TableInfo.Column>(12);
        _columnsConfigDataTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsConfigDataTable.put("isSuccess", new TableInfo.Column("isSuccess", "INTEGER", false, 0, null, 1));
        _columnsConfigDataTable.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("awsRegion", new TableInfo.Column("awsRegion", "TEXT", true, 0, null, 1));
        _columnsConfigDataTable.put("kinesisStream", new TableInfo.Column("kinesisStream", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("kinesisOfflineStream", new TableInfo.Column("kinesisOfflineStream", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("internalParameters", new TableInfo.Column("internalParameters", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("timeSlot", new TableInfo.Column("timeSlot", "INTEGER", true, 0, null, 1));
        _columnsConfigDataTable.put("configSyncInterval", new TableInfo.Column("configSyncInterval", "INTEGER", true, 0, null, 1));
        _columnsConfigDataTable.put("monitoringInterval", new TableInfo.Column("monitoringInterval", "INTEGER", true, 0, null, 1));
        _columnsConfigDataTable.put("createdAt", new TableInfo.Column("createdAt", "TEXT", false, 0, null, 1));
        _columnsConfigDataTable.put("externalParameters", new TableInfo.Column("externalParameters", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfigDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfigDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfigDataTable = new TableInfo("config_data_table", _columnsConfigDataTable, _foreignKeysConfigDataTable, _indicesConfigDataTable);
        // TableInfo.read reads the live table's structure; any difference in columns, types,
        // nullability, keys or indices fails the open.
        final TableInfo _existingConfigDataTable = TableInfo.read(_db, "config_data_table");
        // Tables are checked in order and the first mismatch returns at once, so the message names
        // only one table.
        if (!_infoConfigDataTable.equals(_existingConfigDataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "config_data_table(com.norvivo.remotemonitoringlib.pojo.ConfigData).\n"
                  + " Expected:\n" + _infoConfigDataTable + "\n"
                  + " Found:\n" + _existingConfigDataTable);
        }
        final HashMap<String, TableInfo.Column> _columnsTelemetryDataTable = new HashMap<String, TableInfo.Column>(9);
        _columnsTelemetryDataTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTelemetryDataTable.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0, null, 1));
        _columnsTelemetryDataTable.put("parameterName", new TableInfo.Column("parameterName", "TEXT", true, 0, null, 1));
        _columnsTelemetryDataTable.put("parameterValue", new TableInfo.Column("parameterValue", "TEXT", false, 0, null, 1));
        _columnsTelemetryDataTable.put("dataType", new TableInfo.Column("dataType", "TEXT", true, 0, null, 1));
        _columnsTelemetryDataTable.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        _columnsTelemetryDataTable.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, 1));
        _columnsTelemetryDataTable.put("uptime", new TableInfo.Column("uptime", "INTEGER", true, 0, null, 1));
        _columnsTelemetryDataTable.put("durationType", new TableInfo.Column("durationType", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTelemetryDataTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTelemetryDataTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTelemetryDataTable = new TableInfo("telemetry_data_table", _columnsTelemetryDataTable, _foreignKeysTelemetryDataTable, _indicesTelemetryDataTable);
        final TableInfo _existingTelemetryDataTable = TableInfo.read(_db, "telemetry_data_table");
        if (!_infoTelemetryDataTable.equals(_existingTelemetryDataTable)) {
          return new RoomOpenHelper.ValidationResult(false, "telemetry_data_table(com.norvivo.remotemonitoringlib.pojo.TelemetryData).\n"
                  + " Expected:\n" + _infoTelemetryDataTable + "\n"
                  + " Found:\n" + _existingTelemetryDataTable);
        }
        final HashMap<String, TableInfo.Column> _columnsServerTimingsTable = new HashMap<String, TableInfo.Column>(4);
        _columnsServerTimingsTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsServerTimingsTable.put("created_time", new TableInfo.Column("created_time", "TEXT", true, 0, null, 1));
        _columnsServerTimingsTable.put("up_time", new TableInfo.Column("up_time", "INTEGER", true, 0, null, 1));
        _columnsServerTimingsTable.put("ts_upload_time", new TableInfo.Column("ts_upload_time", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServerTimingsTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServerTimingsTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServerTimingsTable = new TableInfo("server_timings_table", _columnsServerTimingsTable, _foreignKeysServerTimingsTable, _indicesServerTimingsTable);
        final TableInfo _existingServerTimingsTable = TableInfo.read(_db, "server_timings_table");
        if (!_infoServerTimingsTable.equals(_existingServerTimingsTable)) {
          return new RoomOpenHelper.ValidationResult(false, "server_timings_table(com.norvivo.remotemonitoringlib.pojo.ServerTimings).\n"
                  + " Expected:\n" + _infoServerTimingsTable + "\n"
                  + " Found:\n" + _existingServerTimingsTable);
        }
        // All three tables matched, so the open goes ahead.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cda43253d29564054a5263e744448258", "928930531d72243e3c79af88e7cdda96");
    // The helper opens the file named in the configuration and routes every open event through
    // _openCallback; the factory in config chooses the SQLite implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables and no views, so observers hear only of writes to these three
    // table names.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "config_data_table","telemetry_data_table","server_timings_table");
  }

  @Override
  public void clearAllTables() {
    // Wiping tables blocks on disk I/O, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either every table is emptied or, on failure,
      // none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `config_data_table`");
      _db.execSQL("DELETE FROM `telemetry_data_table`");
      _db.execSQL("DELETE FROM `server_timings_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint after the transaction moves logged pages into the main file before
      // it is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation needs, so Room can match
    // them to the converters supplied when the database is built.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ConfigDataDao.class, ConfigDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TimingDao.class, TimingDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TelemetryDataDao.class, TelemetryDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // No auto-migrations are declared, so both this set and the list below are empty.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList(new Migration[] {});
  }

  @Override
  public ConfigDataDao configDao() {
    // Double-checked lazy creation: once the DAO is built, the unlocked read is the fast path; the
    // second check inside the lock stops two threads from each creating one.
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
  public TimingDao serverTimingsDao() {
    // Same pattern as configDao, locking on the database object.
    if (serverTimingsDao != null) {
      return serverTimingsDao;
    } else {
      synchronized(this) {
        if(serverTimingsDao == null) {
          serverTimingsDao = new TimingDaoImpl(this);
        }
        return serverTimingsDao;
      }
    }
  }

  @Override
  public TelemetryDataDao telemetryDao() {
    // Same pattern again; every DAO shares the one lock on this database.
    if (telemetryDataDao != null) {
      return telemetryDataDao;
    } else {
      synchronized(this) {
        if(telemetryDataDao == null) {
          telemetryDataDao = new TelemetryDaoImpl(this);
        }
        return telemetryDataDao;
      }
    }
  }
}
