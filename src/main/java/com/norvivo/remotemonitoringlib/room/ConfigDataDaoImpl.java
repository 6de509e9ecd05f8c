/*
 * Stores and loads ConfigData rows in config_data_table through Room. The insertion adapter built
 * in the constructor flattens a ConfigData into twelve placeholders: its id, its success flag, and
 * the fields of its nested SyncConfig. insertConfigData runs that adapter inside a transaction.
 * getMonitoringInterval reads one column synchronously. getConfigData builds a ConfigData from the
 * first row inside a Callable, and RxRoom wraps that Callable in a Single. Text written by
 * ListConverter and ExternalParamConverter on insert is parsed back by the matching converter
 * method on read.
 */
package com.norvivo.remotemonitoringlib.room;

import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import androidx.room.EmptyResultSetException;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RxRoom;

import com.norvivo.remotemonitoringlib.converters.ExternalParamConverter;
import com.norvivo.remotemonitoringlib.converters.ListConverter;

import app.telemetry.data.ConfigDataDao;

import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.model.ConfigData;
import app.model.SyncConfig;

import io.reactivex.Single;

public final class ConfigDataDaoImpl implements ConfigDataDao {
    private final RoomDatabase database;
    /**
     * Converter for the externalParameters column, used in both directions. bind reaches it
     * through ConfigDataDaoImpl.this because the adapter is an anonymous inner class.
     */
    private final ExternalParamConverter converter = new ExternalParamConverter();
    /**
     * Created once in the constructor and reused for every insert. Its column list and the index
     * order used in bind must stay aligned one to one.
     */
    private final EntityInsertionAdapter<ConfigData> insertionAdapter;

    public ConfigDataDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<ConfigData>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row whose id already exists instead of failing,
                // so repeated saves with the same id leave a single row. Placeholders 1 to 12
                // follow this column order, and bind depends on it.
                return "INSERT OR REPLACE INTO `config_data_table` (`id`,`isSuccess`,`name`,`awsRegion`,`kinesisStream`,`kinesisOfflineStream`,`internalParameters`,`timeSlot`,`configSyncInterval`,`monitoringInterval`,`createdAt`,`externalParameters`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ConfigData configData) {
                statement.bindLong(1, configData.getId());
                // A nullable Boolean is stored as an SQLite integer: true becomes 1, false becomes
                // 0, and null is bound as NULL. On read, any nonzero value turns back into true.
                Integer l2 = configData.getSuccess() == null ? null : Integer.valueOf(configData.getSuccess().booleanValue() ? 1 : 0);
                if (l2 == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, l2.longValue());
                }
                // When the nested SyncConfig is null, the else branch binds NULL to every column
                // from 3 to 12. That includes the numeric columns 8 to 10, which otherwise always
                // get a value.
                SyncConfig __syncConfig = configData.getData();
                if (__syncConfig != null) {
                    if (__syncConfig.getName() == null) {
                        statement.bindNull(3);
                    } else {
                        statement.bindString(3, __syncConfig.getName());
                    }
                    if (__syncConfig.getAwsRegion() == null) {
                        statement.bindNull(4);
                    } else {
                        statement.bindString(4, __syncConfig.getAwsRegion());
                    }
                    if (__syncConfig.getKinesisStream() == null) {
                        statement.bindNull(5);
                    } else {
                        statement.bindString(5, __syncConfig.getKinesisStream());
                    }
                    if (__syncConfig.getKinesisOfflineStream() == null) {
                        statement.bindNull(6);
                    } else {
                        statement.bindString(6, __syncConfig.getKinesisOfflineStream());
                    }
                    // The list is stored as one string. If the converter returns null, the column
                    // is bound as NULL.
                    String _tmp = ListConverter.ListToString(__syncConfig.getIntParams());
                    if (_tmp == null) {
                        statement.bindNull(7);
                    } else {
                        statement.bindString(7, _tmp);
                    }
                    // Columns 8, 9, 10 and 11 (timeSlot, configSyncInterval, monitoringInterval,
                    // createdAt) take getTimeOffset, getConfigIntervalHours, getMonitoringInterval
                    // and getConfigTime. The read path fills setTimeSlot, setConfigSyncInterval,
                    // setMonitoringInterval and setCreatedAt from these same columns.
                    statement.bindLong(8, __syncConfig.getTimeOffset());
                    statement.bindLong(9, __syncConfig.getConfigIntervalHours());
                    statement.bindLong(10, __syncConfig.getMonitoringInterval());
                    if (__syncConfig.getConfigTime() == null) {
                        statement.bindNull(11);
                    } else {
                        statement.bindString(11, __syncConfig.getConfigTime());
                    }
                    String _tmp2 = ConfigDataDaoImpl.this.converter.externalParamToString(__syncConfig.getExtParams());
                    if (_tmp2 == null) {
                        statement.bindNull(12);
                    } else {
                        statement.bindString(12, _tmp2);
                    }
                } else {
                    statement.bindNull(3);
                    statement.bindNull(4);
                    statement.bindNull(5);
                    statement.bindNull(6);
                    statement.bindNull(7);
                    statement.bindNull(8);
                    statement.bindNull(9);
                    statement.bindNull(10);
                    statement.bindNull(11);
                    statement.bindNull(12);
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE config_data_table  SET createdAt=?";
            }
        };
    }

    /**
     * Returns an empty list, so no type converters are declared as required for this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int getMonitoringInterval() {
        // Starts at 0, so an empty table returns 0 rather than failing the way getConfigData does.
        int _result = 0;
        // The query has no WHERE or ORDER BY. If several rows exist, the value comes from
        // whichever row the cursor returns first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT monitoringInterval FROM config_data_table", 0);
        // Runs synchronously on the calling thread. Room's assertion throws if the call happens
        // inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertConfigData(ConfigData configData) {
        this.database.assertNotSuspendingTransaction();
        // setTransactionSuccessful is reached only when insert returns normally. If insert throws,
        // endTransaction rolls the insert back and the exception propagates.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(configData);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Single<ConfigData> getConfigData() {
        // The statement is acquired once, when the Single is built, not once per subscription.
        // Every subscription reuses it, and it is released only when the Callable is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM config_data_table", 0);
        return RxRoom.createSingle(new Callable<ConfigData>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public ConfigData call() throws Exception {
                ConfigData _result = null;
                // Runs on the scheduler the subscriber picks. TelemetryRepository subscribes on
                // Schedulers.io().
                Cursor _cursor = DBUtil.query(ConfigDataDaoImpl.this.database, _statement, false, null);
                try {
                    // Columns are looked up by name, so the column order of SELECT * does not
                    // matter. A missing column throws.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfAwsRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "awsRegion");
                    int _cursorIndexOfKinesisStream = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesisStream");
                    int _cursorIndexOfKinesisOfflineStream = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesisOfflineStream");
                    int _cursorIndexOfInternalParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "internalParameters");
                    int _cursorIndexOfTimeSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSlot");
                    int _cursorIndexOfConfigSyncInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "configSyncInterval");
                    int _cursorIndexOfMonitoringInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "monitoringInterval");
                    int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    int _cursorIndexOfExternalParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "externalParameters");
                    if (_cursor.moveToFirst()) {
                        SyncConfig __syncConfig = new SyncConfig();
                        __syncConfig.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                        __syncConfig.setAwsRegion(_cursor.isNull(_cursorIndexOfAwsRegion) ? null : _cursor.getString(_cursorIndexOfAwsRegion));
                        __syncConfig.setKinesisStream(_cursor.isNull(_cursorIndexOfKinesisStream) ? null : _cursor.getString(_cursorIndexOfKinesisStream));
                        __syncConfig.setKinesisOfflineStream(_cursor.isNull(_cursorIndexOfKinesisOfflineStream) ? null : _cursor.getString(_cursorIndexOfKinesisOfflineStream));
                        __syncConfig.setIntParams(ListConverter.stringToList(_cursor.isNull(_cursorIndexOfInternalParameters) ? null : _cursor.getString(_cursorIndexOfInternalParameters)));
                        // These three columns are read as primitive ints with no isNull check,
                        // unlike the string and boolean columns.
                        __syncConfig.setTimeSlot(_cursor.getInt(_cursorIndexOfTimeSlot));
                        __syncConfig.setConfigSyncInterval(_cursor.getInt(_cursorIndexOfConfigSyncInterval));
                        __syncConfig.setMonitoringInterval(_cursor.getInt(_cursorIndexOfMonitoringInterval));
                        __syncConfig.setCreatedAt(_cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt));
                        String _tmp = _cursor.isNull(_cursorIndexOfExternalParameters) ? null : _cursor.getString(_cursorIndexOfExternalParameters);
                        __syncConfig.setExtParams(ConfigDataDaoImpl.this.converter.stringToExternalParamList(_tmp));
                        // A SyncConfig is always created and attached, even when every column it
                        // reads is NULL. A row written with a null SyncConfig therefore reads back
                        // with a non-null one.
                        _result = new ConfigData();
                        _result.setId(_cursor.getInt(_cursorIndexOfId));
                        Integer _tmpIsSuccess;
                        if (_cursor.isNull(_cursorIndexOfIsSuccess)) {
                            _tmpIsSuccess = null;
                        } else {
                            _tmpIsSuccess = _cursor.getInt(_cursorIndexOfIsSuccess);
                        }
                        // Worked values: 1 gives true, 0 gives false, and NULL gives null.
                        _result.setSuccess(_tmpIsSuccess != null ? Boolean.valueOf(_tmpIsSuccess.intValue() != 0) : null);
                        _result.setData(__syncConfig);
                    }
                    // An empty table leaves _result null. Throwing EmptyResultSetException makes
                    // the Single call onError, because an RxJava Single cannot emit null.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                } finally {
                    _cursor.close();
                }
                return _result;
            }
        });
    }
}
