package com.norvivo.remotemonitoringlib.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RxRoom;

import converter.ExternalParametersConverter;
import converter.InternalParametersConverter;

import app.telemetry.data.TimingStore;

import g0.h0_2;
import g0.h_2;
import g0.j0_2;

import j0.k_2;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.model.ConfigData;
import app.model.SyncConfig;

import v2.i_2;

/**
 * Room access for config_data_table. Writes go through the insert statement built below, and reads
 * map the columns back into a ConfigData with a nested SyncConfig.
 */
public final class ConfigDataDaoImpl implements TimingStore {
    private final RoomDatabase database;
    private final ExternalParametersConverter converter = new ExternalParametersConverter();
    private final h_2<ConfigData> insertionAdapter;

    public ConfigDataDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new h_2<ConfigData>(__db) {
            @Override
            public String e() {
                // INSERT OR REPLACE overwrites a row whose id already exists instead of adding a
                // second one. i() fills the twelve placeholders by position, so this column list
                // and those positions must change together.
                return "INSERT OR REPLACE INTO `config_data_table` (`id`,`isSuccess`,`name`,`awsRegion`,`kinesisStream`,`kinesisOfflineStream`,`internalParameters`,`timeSlot`,`configSyncInterval`,`monitoringInterval`,`createdAt`,`externalParameters`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void i(k_2 statement, ConfigData configData) {
                statement.u(1, (long) configData.getId());
                // Three states are kept: true is stored as 1, false as 0, and a null Boolean
                // leaves the column empty instead of defaulting to false.
                Integer l2 = configData.getIsSuccess() == null ? null : Integer.valueOf(configData.getIsSuccess().booleanValue() ? 1 : 0);
                if (l2 == null) {
                    statement.G(2);
                } else {
                    statement.u(2, l2.longValue());
                }
                // The SyncConfig fields are flattened into positions 3 to 12. Without a
                // SyncConfig, every one of those positions gets the same treatment as a null
                // string, including the int columns 8 to 10.
                SyncConfig __syncConfig = configData.getSyncConfig();
                if (__syncConfig != null) {
                    if (__syncConfig.getName() == null) {
                        statement.G(3);
                    } else {
                        statement.t(3, __syncConfig.getName());
                    }
                    if (__syncConfig.getAwsRegion() == null) {
                        statement.G(4);
                    } else {
                        statement.t(4, __syncConfig.getAwsRegion());
                    }
                    if (__syncConfig.getKinesisStream() == null) {
                        statement.G(5);
                    } else {
                        statement.t(5, __syncConfig.getKinesisStream());
                    }
                    if (__syncConfig.getKinesisOfflineStream() == null) {
                        statement.G(6);
                    } else {
                        statement.t(6, __syncConfig.getKinesisOfflineStream());
                    }
                    // Either converter may return null, and a null result takes the same branch as
                    // a null field.
                    String _tmp = InternalParametersConverter.toColumnValue(__syncConfig.getInternalParameters());
                    if (_tmp == null) {
                        statement.G(7);
                    } else {
                        statement.t(7, _tmp);
                    }
                    statement.u(8, (long) __syncConfig.getTimeSlot());
                    statement.u(9, (long) __syncConfig.getConfigSyncInterval());
                    statement.u(10, (long) __syncConfig.getMonitoringInterval());
                    if (__syncConfig.getCreatedAt() == null) {
                        statement.G(11);
                    } else {
                        statement.t(11, __syncConfig.getCreatedAt());
                    }
                    String _tmp2 = ConfigDataDaoImpl.this.converter.toColumnValue(__syncConfig.getExternalParameters());
                    if (_tmp2 == null) {
                        statement.G(12);
                    } else {
                        statement.t(12, _tmp2);
                    }
                } else {
                    statement.G(3);
                    statement.G(4);
                    statement.G(5);
                    statement.G(6);
                    statement.G(7);
                    statement.G(8);
                    statement.G(9);
                    statement.G(10);
                    statement.G(11);
                    statement.G(12);
                }
            }
        };
        new j0_2(__db) {
            @Override
            public String e() {
                return "UPDATE config_data_table  SET createdAt=?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int getMonitoringInterval() {
        // Stays 0 when the table is empty, so callers cannot tell an empty table from a stored
        // interval of 0.
        int _result = 0;
        h0_2 _statement = h0_2.f("SELECT monitoringInterval FROM config_data_table", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = i0.b_2.b(this.database, _statement, false, null);
        try {
            // Only the first row is read. The query has no ORDER BY, so if several rows exist,
            // which one comes first is not fixed.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.M();
        }
    }

    @Override
    public void insertConfigData(ConfigData configData) {
        this.database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction. If it throws, setTransactionSuccessful is
        // skipped and endTransaction rolls the write back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.j(configData);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public i_2<ConfigData> getConfigData() {
        // One statement object is created per getConfigData() call and reused by every run of
        // call(). Its M() cleanup is tied only to finalize() of the callable.
        final h0_2 _statement = h0_2.f("SELECT * FROM config_data_table", 0);
        return RxRoom.createSingle(new Callable<ConfigData>() {
            @Override
            protected void finalize() {
                _statement.M();
            }

            @Override
            public ConfigData call() throws Exception {
                ConfigData _result = null;
                Cursor _cursor = i0.b_2.b(ConfigDataDaoImpl.this.database, _statement, false, null);
                try {
                    // Indices are looked up by column name, so the column order of SELECT * does
                    // not matter.
                    int _cursorIndexOfId = i0.a_2.e(_cursor, "id");
                    int _cursorIndexOfIsSuccess = i0.a_2.e(_cursor, "isSuccess");
                    int _cursorIndexOfName = i0.a_2.e(_cursor, "name");
                    int _cursorIndexOfAwsRegion = i0.a_2.e(_cursor, "awsRegion");
                    int _cursorIndexOfKinesisStream = i0.a_2.e(_cursor, "kinesisStream");
                    int _cursorIndexOfKinesisOfflineStream = i0.a_2.e(_cursor, "kinesisOfflineStream");
                    int _cursorIndexOfInternalParameters = i0.a_2.e(_cursor, "internalParameters");
                    int _cursorIndexOfTimeSlot = i0.a_2.e(_cursor, "timeSlot");
                    int _cursorIndexOfConfigSyncInterval = i0.a_2.e(_cursor, "configSyncInterval");
                    int _cursorIndexOfMonitoringInterval = i0.a_2.e(_cursor, "monitoringInterval");
                    int _cursorIndexOfCreatedAt = i0.a_2.e(_cursor, "createdAt");
                    int _cursorIndexOfExternalParameters = i0.a_2.e(_cursor, "externalParameters");
                    if (_cursor.moveToFirst()) {
                        // A SyncConfig is always built for a found row. A ConfigData saved with a
                        // null SyncConfig therefore reads back with a non-null one filled from the
                        // empty columns.
                        SyncConfig __syncConfig = new SyncConfig();
                        __syncConfig.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                        __syncConfig.setAwsRegion(_cursor.isNull(_cursorIndexOfAwsRegion) ? null : _cursor.getString(_cursorIndexOfAwsRegion));
                        __syncConfig.setKinesisStream(_cursor.isNull(_cursorIndexOfKinesisStream) ? null : _cursor.getString(_cursorIndexOfKinesisStream));
                        __syncConfig.setKinesisOfflineStream(_cursor.isNull(_cursorIndexOfKinesisOfflineStream) ? null : _cursor.getString(_cursorIndexOfKinesisOfflineStream));
                        __syncConfig.setInternalParameters(InternalParametersConverter.fromColumnValue(_cursor.isNull(_cursorIndexOfInternalParameters) ? null : _cursor.getString(_cursorIndexOfInternalParameters)));
                        __syncConfig.setTimeSlot(_cursor.getInt(_cursorIndexOfTimeSlot));
                        __syncConfig.setConfigSyncInterval(_cursor.getInt(_cursorIndexOfConfigSyncInterval));
                        __syncConfig.setMonitoringInterval(_cursor.getInt(_cursorIndexOfMonitoringInterval));
                        __syncConfig.setCreatedAt(_cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt));
                        String _tmp = _cursor.isNull(_cursorIndexOfExternalParameters) ? null : _cursor.getString(_cursorIndexOfExternalParameters);
                        __syncConfig.setExternalParameters(ConfigDataDaoImpl.this.converter.fromColumnValue(_tmp));
                        _result = new ConfigData();
                        _result.setId(_cursor.getInt(_cursorIndexOfId));
                        Integer _tmpIsSuccess;
                        if (_cursor.isNull(_cursorIndexOfIsSuccess)) {
                            _tmpIsSuccess = null;
                        } else {
                            _tmpIsSuccess = _cursor.getInt(_cursorIndexOfIsSuccess);
                        }
                        // Any nonzero stored value reads back as true, and an empty column stays
                        // null.
                        _result.setIsSuccess(_tmpIsSuccess != null ? Boolean.valueOf(_tmpIsSuccess.intValue() != 0) : null);
                        _result.setSyncConfig(__syncConfig);
                    }
                    // An empty table makes call() throw instead of returning null.
                    if (_result == null) {
                        throw new g0.f_2("Query returned empty result set: " + _statement.c());
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }
        });
    }
}
