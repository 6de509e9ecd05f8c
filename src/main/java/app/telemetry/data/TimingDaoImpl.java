package app.telemetry.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import g0.h0_2;
import g0.j0_2;

import i0.a_2;
import i0.b_2;

import j0.k_2;

import java.util.Collections;
import java.util.List;

import app.model.KeyValueRecord;

import g0.h_2;

/**
 * DAO over server_timings_table. KeyValueRecord fields map to differently named columns: attempts
 * is id, key is created_time, timestamp is up_time, and value is ts_upload_time.
 */
public final class TimingDaoImpl implements TimingDao {
    private final RoomDatabase __db;
    private final h_2<KeyValueRecord> __insertionAdapterOfKeyValueRecord;
    private final j0_2 __preparedStmtOfDeleteTiming;
    private final j0_2 __preparedStmtOfUpdateTimes;
    /**
     * No type converters are needed because every column maps to a primitive or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public TimingDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfKeyValueRecord = new h_2<KeyValueRecord>(__db) {
            @Override
            public String e() {
                // A row that conflicts with an existing one replaces it instead of failing.
                return "INSERT OR REPLACE INTO `server_timings_table` (`id`,`created_time`,`up_time`,`ts_upload_time`) VALUES (?,?,?,?)";
            }

            @Override
            public void i(k_2 statement, KeyValueRecord value) {
                statement.u(1, value.getAttempts());
                // A null string is bound as SQL NULL.
                if (value.getKey() == null) {
                    statement.G(2);
                } else {
                    statement.t(2, value.getKey());
                }
                statement.u(3, value.getTimestamp());
                if (value.getValue() == null) {
                    statement.G(4);
                } else {
                    statement.t(4, value.getValue());
                }
            }
        };
        this.__preparedStmtOfDeleteTiming = new j0_2(__db) {
            @Override
            public String e() {
                return "DELETE FROM server_timings_table";
            }
        };
        this.__preparedStmtOfUpdateTimes = new j0_2(__db) {
            @Override
            public String e() {
                // There is no WHERE clause, so every row gets the same created_time and up_time.
                return "UPDATE server_timings_table  SET created_time=?,up_time=?";
            }
        };
    }

    @Override
    public int updateTimes(String createdTime, long timestamp) {
        this.__db.assertNotSuspendingTransaction();
        k_2 stmt = this.__preparedStmtOfUpdateTimes.b();
        if (createdTime == null) {
            stmt.G(1);
        } else {
            stmt.t(1, createdTime);
        }
        stmt.u(2, timestamp);
        // The change is committed only if setTransactionSuccessful runs. If execution throws,
        // endTransaction rolls the update back.
        this.__db.beginTransaction();
        try {
            int _result = stmt.A();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on every path, ending the transaction before the statement is handed back.
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateTimes.h(stmt);
        }
    }

    @Override
    public long insertTiming(KeyValueRecord item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfKeyValueRecord.k(item);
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
        final h0_2 _statement = h0_2.f(str, 0);
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase _db = this.__db;
        Cursor _cursor = b_2.b(_db, _statement, false, null);
        try {
            // Columns are looked up by name, so the reads below do not depend on the column order
            // in the table.
            int _cursorIndexOfId = a_2.e(_cursor, "id");
            int _cursorIndexOfKey = a_2.e(_cursor, "created_time");
            int _cursorIndexOfTimestamp = a_2.e(_cursor, "up_time");
            int _cursorIndexOfValue = a_2.e(_cursor, "ts_upload_time");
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
            _statement.M();
        }
    }
}
