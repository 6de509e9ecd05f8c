/*
 * Implements ConfigDao on a RoomDatabase by turning each method into SQLite work on
 * config_data_table. The constructor builds two reusable pieces. One is an insertion adapter that
 * flattens a ConfigData and its nested SyncConfig into eleven bound columns. The other is a shared
 * UPDATE statement for createdAt. insertData and updateConfigData each run inside a transaction
 * that is committed only when the statement finishes without throwing. getAll waits for a
 * subscriber before it queries, then rebuilds one ConfigData from the first row.
 * getMonitoringInterval queries at once on the calling thread.
 */
package com.norvivo.remotemonitoringlib.room;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvivo.remotemonitoringlib.converters.ExternalParamConverter;
import com.norvivo.remotemonitoringlib.converters.ListConverter;
import app.model.ConfigData;
import app.model.SyncConfig;

import io.reactivex.Single;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class ConfigDao_Impl implements ConfigDao {
  /**
   * Every statement runs against this database, and its begin, success and end calls bracket each
   * write.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert. Its INSERT OR REPLACE text means a
   * row with an existing id is overwritten instead of failing.
   */
  private final EntityInsertionAdapter<ConfigData> __insertionAdapterOfConfigData;

  /**
   * Reused across calls. updateConfigData acquires it, binds, executes and releases it in finally,
   * so the statement is not held after the call returns.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateConfigData;

  /**
   * Both the insert and the read use this converter, to turn the external parameter list into one
   * text column and back.
   */
  private final ExternalParamConverter __externalParamConverter = new ExternalParamConverter();

  public ConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfigData = new EntityInsertionAdapter<ConfigData>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 11 follow the column order listed here, and bind must use the same
        // indices. Adding a column means changing both this text and every index in bind.
        return "INSERT OR REPLACE INTO `config_data_table` (`id`,`isSuccess`,`name`,`awsRegion`,`kinesisStream`,`internalParameters`,`timeSlot`,`configSyncInterval`,`monitoringInterval`,`createdAt`,`externalParameters`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConfigData value) {
        stmt.bindLong(1, value.getId());
        final Integer _tmp;
        // The nullable Boolean is stored as an integer: true binds 1, false binds 0 and null binds
        // SQL NULL. getAll maps a NULL back to null through isNull.
        _tmp = value.getSuccess() == null ? null : (value.getSuccess() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // Every column from 3 on comes from the nested SyncConfig. When it is null, the else
        // branch binds NULL to each of 3 to 11, so every placeholder still gets a value.
        final SyncConfig _tmpData = value.getData();
        if (_tmpData != null) {
          if (_tmpData.getName() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpData.getName());
          }
          if (_tmpData.getAwsRegion() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpData.getAwsRegion());
          }
          if (_tmpData.getKinesisStream() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpData.getKinesisStream());
          }
          // ListConverter flattens the internal parameter list into one string, and a null result
          // is stored as NULL.
          final String _tmp_1 = ListConverter.ListToString(_tmpData.getIntParams());
          if (_tmp_1 == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmp_1);
          }
          // Column 7 (timeSlot) takes getTimeOffset and column 8 (configSyncInterval) takes
          // getConfigIntervalHours. getAll reads these columns back through setTimeSlot and
          // setConfigSyncInterval.
          stmt.bindLong(7, _tmpData.getTimeOffset());
          stmt.bindLong(8, _tmpData.getConfigIntervalHours());
          stmt.bindLong(9, _tmpData.getMonitoringInterval());
          // Column 10 (createdAt) takes getConfigTime, and getAll restores it with setCreatedAt.
          // updateConfigData later overwrites this same column.
          if (_tmpData.getConfigTime() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpData.getConfigTime());
          }
          final String _tmp_2 = __externalParamConverter.externalParamToString(_tmpData.getExtParams());
          if (_tmp_2 == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmp_2);
          }
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
        }
      }
    };
    // The UPDATE has no WHERE clause, so it sets createdAt on every row of the table.
    this.__preparedStmtOfUpdateConfigData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE config_data_table  SET createdAt=?";
        return _query;
      }
    };
  }

  @Override
  public void insertData(final ConfigData configData) {
    // This is a synchronous write and must not run inside a suspending transaction. If insert
    // throws, setTransactionSuccessful is never reached, so endTransaction rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfConfigData.insert(configData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateConfigData(final String createdAt) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction opens. A null createdAt binds SQL
    // NULL.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConfigData.acquire();
    int _argIndex = 1;
    if (createdAt == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, createdAt);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The release happens after endTransaction inside finally, so the shared statement is
      // returned even when executeUpdateDelete throws.
      __preparedStmtOfUpdateConfigData.release(_stmt);
    }
  }

  @Override
  public Single<ConfigData> getAll() {
    final String _sql = "SELECT * FROM config_data_table";
    // This zero-argument query holder belongs to the returned Single, and each subscription runs
    // call with it again. It is released only from finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<ConfigData>() {
      @Override
      public ConfigData call() throws Exception {
        // The query runs on whatever scheduler the subscriber picks. DatabaseClient subscribes on
        // the io scheduler.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name, so SELECT * works whatever the table's
          // physical column order. A missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAwsRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "awsRegion");
          final int _cursorIndexOfKinesisStream = CursorUtil.getColumnIndexOrThrow(_cursor, "kinesisStream");
          final int _cursorIndexOfInternalParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "internalParameters");
          final int _cursorIndexOfTimeSlot = CursorUtil.getColumnIndexOrThrow(_cursor, "timeSlot");
          final int _cursorIndexOfConfigSyncInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "configSyncInterval");
          final int _cursorIndexOfMonitoringInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "monitoringInterval");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfExternalParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "externalParameters");
          final ConfigData _result;
          // Only the first row is used. With two rows, the one SQLite returns first becomes the
          // result and the other is ignored.
          if(_cursor.moveToFirst()) {
            final SyncConfig _tmpData;
            _tmpData = new SyncConfig();
            _tmpData.setName(_cursor.getString(_cursorIndexOfName));
            _tmpData.setAwsRegion(_cursor.getString(_cursorIndexOfAwsRegion));
            _tmpData.setKinesisStream(_cursor.getString(_cursorIndexOfKinesisStream));
            _tmpData.setIntParams(ListConverter.stringToList(_cursor.getString(_cursorIndexOfInternalParameters)));
            _tmpData.setTimeSlot(_cursor.getInt(_cursorIndexOfTimeSlot));
            _tmpData.setConfigSyncInterval(_cursor.getInt(_cursorIndexOfConfigSyncInterval));
            _tmpData.setMonitoringInterval(_cursor.getInt(_cursorIndexOfMonitoringInterval));
            _tmpData.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfExternalParameters);
            _tmpData.setExtParams(__externalParamConverter.stringToExternalParamList(_tmp));
            _result = new ConfigData();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final Boolean _tmpIsSuccess;
            final Integer _tmp_1;
            // isNull is checked first, so a stored NULL comes back as a null Boolean. Otherwise
            // any non-zero integer means true: 1 gives true and 0 gives false.
            if (_cursor.isNull(_cursorIndexOfIsSuccess)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfIsSuccess);
            }
            _tmpIsSuccess = _tmp_1 == null ? null : _tmp_1 != 0;
            _result.setSuccess(_tmpIsSuccess);
            _result.setData(_tmpData);
          } else {
            _result = null;
          }
          // An empty table ends the Single with EmptyResultSetException instead of a null value.
          // DatabaseClient's onError handlers turn that into onConfigDataNotRetrieved or
          // onConfigTimeIsNotAvailable.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public int getMonitoringInterval() {
    final String _sql = "SELECT monitoringInterval FROM config_data_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking read on the caller's thread. The cursor is closed and the statement
    // released in finally, even if the read throws.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // With no row the result is 0, so a caller cannot tell an empty table from a stored interval
      // of 0. With several rows, only the first is read.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
