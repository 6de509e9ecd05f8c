/*
 * Stores and reads ServerTimings rows in server_timings_table through Room, binding each field to
 * its column by hand. The constructor prepares the insert adapter and the reusable SQL statements
 * once against the given RoomDatabase. Each method then runs its statement, wrapping writes in a
 * transaction and releasing statements and cursors in finally blocks. getTiming returns only the
 * first row, while updateTimes rewrites every row.
 */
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

import app.model.ServerTimings;

import androidx.room.EntityInsertionAdapter;

/**
 * DAO over server_timings_table. Each ServerTimings field maps to the column of the same name.
 */
public final class TimingDaoImpl implements TimingDao {
    /**
     * The database that all statements and transactions run against.
     */
    private final RoomDatabase __db;
    /**
     * Uses INSERT OR REPLACE, so an item whose id already exists replaces that row instead of
     * failing; for example, inserting id 1 twice leaves one row holding the second item's values.
     */
    private final EntityInsertionAdapter<ServerTimings> __insertionAdapterOfServerTimings;
    /**
     * Shared statement that clears the whole table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTiming;
    /**
     * Reused across updateTimes calls; it must be released after each use so that the next acquire
     * can take it again.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateTimes;
    /**
     * No type converters are needed because every column is bound as a long or a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    public TimingDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfServerTimings = new EntityInsertionAdapter<ServerTimings>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `server_timings_table` (`id`,`created_time`,`up_time`,`ts_upload_time`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ServerTimings value) {
                // Placeholders follow the column order in createQuery (id, created_time, up_time,
                // ts_upload_time), and null strings are bound as SQL NULL.
                statement.bindLong(1, value.getId());
                if (value.getCreatedTime() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getCreatedTime());
                }
                statement.bindLong(3, value.getUpTime());
                if (value.getUploadTime() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getUploadTime());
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
                // Has no WHERE clause, so every row gets the new created_time and up_time, while
                // ts_upload_time is left untouched.
                return "UPDATE server_timings_table  SET created_time=?,up_time=?";
            }
        };
    }

    @Override
    public int updateTimes(String createdTime, long timestamp) {
        // Room's check that the call is not made from inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.__preparedStmtOfUpdateTimes.acquire();
        if (createdTime == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, createdTime);
        }
        stmt.bindLong(2, timestamp);
        this.__db.beginTransaction();
        try {
            int _result = stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran; if executeUpdateDelete
            // throws, the update rolls back and the shared statement is still released.
            this.__db.endTransaction();
            this.__preparedStmtOfUpdateTimes.release(stmt);
        }
    }

    @Override
    public long insertTiming(ServerTimings item) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfServerTimings.insertAndReturnId(item);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public ServerTimings getTiming() {
        String str = "SELECT * FROM server_timings_table";
        // Zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(str, 0);
        this.__db.assertNotSuspendingTransaction();
        RoomDatabase _db = this.__db;
        Cursor _cursor = DBUtil.query(_db, _statement, false, null);
        try {
            // Throws if a column is missing from the result instead of reading a wrong index.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            int _cursorIndexOfUpTime = CursorUtil.getColumnIndexOrThrow(_cursor, "up_time");
            int _cursorIndexOfUploadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ts_upload_time");
            ServerTimings _result = null;
            // Only the first row is mapped; an empty table yields null.
            if (_cursor.moveToFirst()) {
                _result = new ServerTimings();
                _result.setId(_cursor.getInt(_cursorIndexOfId));
                String _createdTime;
                if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                    _createdTime = null;
                } else {
                    _createdTime = _cursor.getString(_cursorIndexOfCreatedTime);
                }
                _result.setCreatedTime(_createdTime);
                _result.setUpTime(_cursor.getLong(_cursorIndexOfUpTime));
                String _uploadTime;
                if (_cursor.isNull(_cursorIndexOfUploadTime)) {
                    _uploadTime = null;
                } else {
                    _uploadTime = _cursor.getString(_cursorIndexOfUploadTime);
                }
                _result.setUploadTime(_uploadTime);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the query run both on normal return and on
            // exception.
            _cursor.close();
            _statement.release();
        }
    }
}
