package app.telemetry.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.model.KeyValueRecord;

import androidx.room.EntityInsertionAdapter;

/**
 * DAO over server_timings_table. KeyValueRecord fields map to differently named columns: attempts
 * is id, key is created_time, timestamp is up_time, and value is ts_upload_time.
 */
public final class TimingDaoImpl implements TimingDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<KeyValueRecord> __insertionAdapterOfKeyValueRecord;
    private final SharedSQLiteStatement __preparedStmtOfDeleteTiming;
    private final SharedSQLiteStatement __preparedStmtOfUpdateTimes;
    /**
     * No type converters are needed because every column maps to a primitive or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public TimingDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfKeyValueRecord = new EntityInsertionAdapter<KeyValueRecord>(__db) {
            @Override
            public String createQuery() {
                // A row that conflicts with an existing one replaces it instead of failing.
                return "INSERT OR REPLACE INTO `server_timings_table` (`id`,`created_time`,`up_time`,`ts_upload_time`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, KeyValueRecord value) {
                statement.bindLong(1, value.getAttempts());
                // A null string is bound as SQL NULL.
                if (value.getKey() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getKey());
                }
                statement.bindLong(3, value.getTimestamp());
                if (value.getValue() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getValue());
                }
            }
        };
        this.__preparedStmtOfDeleteTiming = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM server_timings_table";
            }
        };
        this.__preparedStmtOfUpdateTimes = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row gets the same created_time and up_time.
                return "UPDATE server_timings_table  SET created_time=?,up_time=?";
            }
        };
    }

    @Override
    public int updateTimes(String createdTime, long timestamp) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfUpdateTimes.acquire();
        if (createdTime == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, createdTime);
        }
        stmt.bindLong(2, timestamp);
        // The change is committed only if setTransactionSuccessful runs. If execution throws,
        // endTransaction rolls the update back.
        this.__db.beginTransaction();
        try {
            int _result = stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on every path, ending the transaction before the statement is handed back.
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateTimes.release(stmt);
        }
    }

    @Override
    public long insertTiming(KeyValueRecord item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfKeyValueRecord.insertAndReturnId(item);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Returns the first row only, or null when the table is empty.
     */
    @Override
    public KeyValueRecord getTiming() {
        String str = "SELECT * FROM server_timings_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(str, 0);
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase _db = this.__db;
        Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            // Columns are looked up by name, so the reads below do not depend on the column order
            // in the table.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "up_time");
            int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "ts_upload_time");
            KeyValueRecord _result = null;
            if (_cursor.moveToFirst()) {
                _result = new KeyValueRecord();
                _result.setAttempts(_cursor.getInt(_cursorIndexOfId));
                String _key;
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _key = null;
                } else {
                    _key = _cursor.getString(_cursorIndexOfKey);
                }
                _result.setKey(_key);
                _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
                String _value;
                if (_cursor.isNull(_cursorIndexOfValue)) {
                    _value = null;
                } else {
                    _value = _cursor.getString(_cursorIndexOfValue);
                }
                _result.setValue(_value);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
