/*
 * Stores and reads telemetry rows in the SQLite table telemetry_data_table through Room, mapping
 * each row to and from a TelemetryData object with nine columns. Whole entities are written
 * through an insertion adapter or a full-row update adapter. Column-level updates and deletes go
 * through one of seven shared statements that the constructor builds once and every later call
 * reuses. Each write checks Room's transaction assertion, binds its arguments, runs inside a
 * database transaction, and then ends the transaction and returns any shared statement in a
 * finally block. Each read binds its arguments into a pooled query and copies the cursor into new
 * objects, strings or a count. It then closes the cursor and releases the query however the read
 * ends.
 */
package app.telemetry.data;

import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.TelemetryData;

/**
 * Implementation of TelemetryDataDao
 */
public final class TelemetryDaoImpl implements TelemetryDataDao {
    /**
     * The one database that every method queries and opens transactions on; the adapters and
     * shared statements below are all created against this same instance, so they share its
     * connection and transaction state.
     */
    private final RoomDatabase __db;

    /**
     * Supplies and binds the INSERT used by insertTelemetryData; one adapter object serves every
     * insert made through this instance.
     */
    private final EntityInsertionAdapter<TelemetryData> __insertionAdapterOfTelemetryData;

    /**
     * Supplies and binds the full-row UPDATE keyed on id; only updateTelemetryDataList uses it.
     */
    private final EntityDeletionOrUpdateAdapter<TelemetryData> __updateAdapterOfTelemetryData;

    /**
     * Used by updateStatus; acquire hands out a compiled statement, and each use must end with
     * release so the same statement can be handed out to the next call.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    /**
     * Used by deleteByStatus, acquired and released around each call in the same way.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByStatus;

    /**
     * Used by updateStatusByNameAndTime; its three placeholders are bound in the same order as
     * that method's parameters.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateStatusByNameAndTime;

    /**
     * Used by updateTimeAndStatus; its five placeholders are bound in SQL order, which differs
     * from the method's parameter order.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateTimeAndStatus;

    /**
     * Used by updateUptimeAndStatus; it selects rows by the same three columns as the timeStamp
     * version but writes uptime instead.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateUptimeAndStatus;

    /**
     * Used by updateEndTimeById; both of its placeholders take long values.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdateEndTimeById;

    /**
     * Used by clearAll; the query has no placeholders, so nothing is bound before it runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    /**
     * Nothing is executed here: the constructor records the database and builds the adapter and
     * statement objects, whose createQuery text is compiled later, when a statement is first
     * acquired or an adapter first runs.
     */
    public TelemetryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTelemetryData = new EntityInsertionAdapter<TelemetryData>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a constraint conflict end the statement with an error
                // rather than replace or skip a row. nullif(?, 0) turns an id of 0 into NULL, so
                // an entity with id 0 is written with NULL in the id column, while a nonzero id
                // such as 42 is written as 42.
                return "INSERT OR ABORT INTO `telemetry_data_table` (`id`,`packageName`,`parameterName`,`parameterValue`,`dataType`,`timeStamp`,`status`,`uptime`,`durationType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TelemetryData value) {
                // Placeholder numbers follow the column list in the query: 1 id, 2 packageName, 3
                // parameterName, 4 parameterValue, 5 dataType, 6 timeStamp, 7 status, 8 uptime, 9
                // durationType; changing one side without the other writes values into the wrong
                // columns.
                stmt.bindLong(1, value.getId());
                // Each String field gets a null branch, so a null field is stored as SQL NULL
                // through bindNull and bindString is only called with a real string.
                if (value.getPackageName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackageName());
                }
                if (value.getParameterName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParameterName());
                }
                if (value.getParameterValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getParameterValue());
                }
                if (value.getDataType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDataType());
                }
                // timeStamp, like id and uptime, goes straight to bindLong with no null branch.
                stmt.bindLong(6, value.getTimeStamp());
                if (value.getStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStatus());
                }
                stmt.bindLong(8, value.getUptime());
                if (value.getDurationType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDurationType());
                }
            }
        };
        this.__updateAdapterOfTelemetryData = new EntityDeletionOrUpdateAdapter<TelemetryData>(__db) {
            @Override
            public String createQuery() {
                // Writes all nine columns of the row whose id equals the entity's id. UPDATE OR
                // ABORT ends the statement with an error on a constraint conflict. Because the
                // same id feeds both the SET and the WHERE, an entity with id 7 rewrites row 7 and
                // leaves its id at 7, while an entity whose id matches no row changes nothing.
                return "UPDATE OR ABORT `telemetry_data_table` SET `id` = ?,`packageName` = ?,`parameterName` = ?,`parameterValue` = ?,`dataType` = ?,`timeStamp` = ?,`status` = ?,`uptime` = ?,`durationType` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TelemetryData value) {
                // Placeholders 1 to 9 repeat the insert adapter's binding order exactly, so the
                // two bind methods must be kept in step when a column is added or moved.
                stmt.bindLong(1, value.getId());
                if (value.getPackageName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackageName());
                }
                if (value.getParameterName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getParameterName());
                }
                if (value.getParameterValue() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getParameterValue());
                }
                if (value.getDataType() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDataType());
                }
                stmt.bindLong(6, value.getTimeStamp());
                if (value.getStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getStatus());
                }
                stmt.bindLong(8, value.getUptime());
                if (value.getDurationType() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDurationType());
                }
                // The tenth placeholder belongs to the WHERE clause and receives the same id as
                // placeholder 1; this is what ties the update to the entity's existing row.
                stmt.bindLong(10, value.getId());
            }
        };
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Moves every row with the second status to the first status. Binding null as the
                // old status matches no row, because status=NULL is never true in SQL.
                final String _query = "UPDATE telemetry_data_table SET status=?  WHERE status=? ";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row whose status equals the bound value; as with the other
                // equality filters here, binding null deletes nothing.
                final String _query = "DELETE FROM telemetry_data_table WHERE status=? ";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateStatusByNameAndTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes status only on rows that match both the name and the exact timeStamp:
                // with rows at 1000 and 1001 under the same name, passing 1000 updates only the
                // first.
                final String _query = "UPDATE telemetry_data_table SET status=?  WHERE parameterName=? and timeStamp=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTimeAndStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Sets timeStamp and status on the row with the given id, and only when its
                // parameterName and durationType also match the bound values; if either differs,
                // nothing changes even though the id exists.
                final String _query = "UPDATE telemetry_data_table SET timeStamp=?,status=? WHERE (parameterName=?  AND durationType=? AND id=?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateUptimeAndStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Same row selection as the timeStamp update above, but writes uptime; the missing
                // parentheses make no difference because every condition is joined by AND.
                final String _query = "UPDATE telemetry_data_table SET uptime=?,status=? WHERE parameterName=?  AND durationType=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateEndTimeById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Writes a new timeStamp into the row with the given id and touches no other
                // column; an unknown id changes nothing and raises no error.
                final String _query = "UPDATE telemetry_data_table SET timeStamp=? where id=? ";
                return _query;
            }
        };
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Unconditional delete of every row in the table.
                final String _query = "DELETE FROM telemetry_data_table";
                return _query;
            }
        };
    }

    /**
     * No type converters are required by this DAO.
     */
    public static List<Class<?>> emptyClassList() {
        // Collections.emptyList is immutable, so a caller that tries to add to the returned list
        // gets UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * Sets uptime and status on the row chosen by id, name and duration. The arguments are bound
     * in SQL order rather than parameter order: currentUpTime 1, status 2, name 3, duration 4, id
     * 5. The count of changed rows is discarded, so a call that matches nothing looks the same to
     * the caller as one that matches.
     */
    @Override
    public void updateUptimeAndStatus(final String name, final String duration, final long currentUpTime,
                                   final String status, final long id) {
        // Room's assertion runs before the statement is acquired, so if it throws, no statement is
        // held and none needs releasing.
        __db.assertNotSuspendingTransaction();
        // All five placeholders are bound below on every call, so values left on the reused
        // statement from an earlier call cannot leak into this one.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUptimeAndStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, currentUpTime);
        _argIndex = 2;
        if (status == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, status);
        }
        _argIndex = 3;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 4;
        if (duration == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, duration);
        }
        _argIndex = 5;
        _stmt.bindLong(_argIndex, id);
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the change back before the exception leaves the method.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // Ending the transaction and releasing the statement both sit in finally, so the
            // shared statement is returned whether the update succeeds or fails.
            __db.endTransaction();
            __preparedStmtOfUpdateUptimeAndStatus.release(_stmt);
        }
    }

    /**
     * Returns the number of rows in the whole table, with no filter.
     */
    @Override
    public int countAll() {
        // count(*) without a WHERE clause yields exactly one row even on an empty table, so the
        // value read is normally the real count, 0 included.
        final String _sql = "SELECT count(*) FROM telemetry_data_table";
        // The second argument is the number of placeholders, 0 here; the pooled query is handed
        // back by release in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // DBUtil.query runs the query on __db; the null argument passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // The 0 fallback only covers a cursor that comes back with no row at all.
            if (_cursor.moveToFirst()) {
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

    /**
     * Returns rows whose parameterName equals either name, whose status and packageName match, and
     * whose durationType is 'start' or 'stop'. Rows come oldest timeStamp first, and rows with equal
     * timeStamp have no fixed order.
     */
    @Override
    public List<TelemetryData> getUnSyncedParamsFor(final String name1, final String name2,
                                                    final String status,
                                                    final String packageName) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE (parameterName=? OR parameterName =? ) AND status=? AND (durationType = 'start' OR durationType = 'stop' ) AND packageName=? ORDER BY timeStamp ASC";
        // Four placeholders, bound in the order name1, name2, status, packageName.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (name1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name1);
        }
        _argIndex = 2;
        if (name2 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name2);
        }
        _argIndex = 3;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        _argIndex = 4;
        // Placeholder 4 is the packageName comparison, so the packageName argument filters on
        // packageName.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is resolved by name once, before the loop; a column absent from
            // the result makes getColumnIndexOrThrow throw IllegalArgumentException rather than
            // read a wrong position.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfParameterName = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfUptime = CursorUtil.getColumnIndexOrThrow(_cursor, "uptime");
            final int _cursorIndexOfDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "durationType");
            // The list is presized from getCount, so a result of 12 rows is stored in a backing
            // array allocated once for 12 entries.
            final List<TelemetryData> _result = new ArrayList<TelemetryData>(_cursor.getCount());
            // Each row becomes a new TelemetryData filled through its setters; every text column
            // is checked with isNull first, so SQL NULL becomes Java null.
            while (_cursor.moveToNext()) {
                final TelemetryData _item;
                _item = new TelemetryData();
                final long _tmpId;
                // id, timeStamp and uptime are read with getLong and have no null branch.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _item.setPackageName(_tmpPackageName);
                final String _tmpParameterName;
                if (_cursor.isNull(_cursorIndexOfParameterName)) {
                    _tmpParameterName = null;
                } else {
                    _tmpParameterName = _cursor.getString(_cursorIndexOfParameterName);
                }
                _item.setParameterName(_tmpParameterName);
                final String _tmpParameterValue;
                if (_cursor.isNull(_cursorIndexOfParameterValue)) {
                    _tmpParameterValue = null;
                } else {
                    _tmpParameterValue = _cursor.getString(_cursorIndexOfParameterValue);
                }
                _item.setParameterValue(_tmpParameterValue);
                final String _tmpDataType;
                if (_cursor.isNull(_cursorIndexOfDataType)) {
                    _tmpDataType = null;
                } else {
                    _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
                }
                _item.setDataType(_tmpDataType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _item.setTimeStamp(_tmpTimeStamp);
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                _item.setStatus(_tmpStatus);
                final long _tmpUptime;
                _tmpUptime = _cursor.getLong(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpDurationType;
                if (_cursor.isNull(_cursorIndexOfDurationType)) {
                    _tmpDurationType = null;
                } else {
                    _tmpDurationType = _cursor.getString(_cursorIndexOfDurationType);
                }
                _item.setDurationType(_tmpDurationType);
                _result.add(_item);
            }
            // An empty result returns an empty list, not null.
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen in finally, so both run
            // even if reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns parameterValue for every row matching parameterName and status, in no fixed order,
     * and duplicates are kept.
     */
    @Override
    public List<String> getParameterValues(final String parameterName, final String status) {
        final String _sql = "SELECT parameterValue FROM telemetry_data_table WHERE parameterName=? AND parameterName=?";
        // Two placeholders, bound with parameterName first and status second.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column 0 is the only selected column; a NULL parameterValue is added as a null
            // entry, so the list has one element per matching row.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Renames a status across the whole table: every row with oldStatus gets newStatus. For rows
     * with statuses A, A and B, calling updateStatus("C", "A") leaves C, C and B. Placeholder 1
     * takes the new value and placeholder 2 the old one, matching the parameter order.
     */
    @Override
    public void updateStatus(final String newStatus, final String oldStatus) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        if (newStatus == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newStatus);
        }
        _argIndex = 2;
        if (oldStatus == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, oldStatus);
        }
        // The single UPDATE runs inside a transaction, so either every matching row is changed or,
        // if it throws, none are.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement goes back to its shared holder after the transaction ends, on success
            // and on failure alike.
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    /**
     * Deletes every row whose status equals the argument.
     */
    @Override
    public void deleteByStatus(final String status) {
        // The assertion precedes acquire here too, so a failed check leaves no statement
        // outstanding.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByStatus.acquire();
        int _argIndex = 1;
        if (status == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, status);
        }
        // All matching rows are deleted by one statement inside the transaction; a failure rolls
        // the whole delete back.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByStatus.release(_stmt);
        }
    }

    /**
     * Counts rows of one parameterName whose status equals either status1 or status2. With rows
     * for name "x" holding statuses A, B and C, passing A and B gives 2, and passing A twice gives
     * 1. A null status drops that alternative, since status=NULL matches nothing.
     */
    @Override
    public int getUnSyncedPreviousRecords(final String name, final String status1,
                                          final String status2) {
        final String _sql = "SELECT count(*) FROM telemetry_data_table WHERE parameterName=?  AND ( status=? OR status=?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        _argIndex = 2;
        if (status1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status1);
        }
        _argIndex = 3;
        if (status2 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status2);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) returns one row, so the 0 fallback is only reached if the cursor is empty.
            if (_cursor.moveToFirst()) {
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

    /**
     * Returns full rows whose status matches either argument, in no fixed order because the query
     * has no ORDER BY. A row appears once even when both arguments are equal, since OR is tested
     * row by row.
     */
    @Override
    public List<TelemetryData> getAllByStatus(final String strStatus1,
                                                           final String strStatus2) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE status =?  OR status=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (strStatus1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strStatus1);
        }
        _argIndex = 2;
        if (strStatus2 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strStatus2);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfParameterName = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfUptime = CursorUtil.getColumnIndexOrThrow(_cursor, "uptime");
            final int _cursorIndexOfDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "durationType");
            final List<TelemetryData> _result = new ArrayList<TelemetryData>(_cursor.getCount());
            // Each row is mapped into a fresh TelemetryData, with text columns passed through an
            // isNull check before getString.
            while (_cursor.moveToNext()) {
                final TelemetryData _item;
                _item = new TelemetryData();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _item.setPackageName(_tmpPackageName);
                final String _tmpParameterName;
                if (_cursor.isNull(_cursorIndexOfParameterName)) {
                    _tmpParameterName = null;
                } else {
                    _tmpParameterName = _cursor.getString(_cursorIndexOfParameterName);
                }
                _item.setParameterName(_tmpParameterName);
                final String _tmpParameterValue;
                if (_cursor.isNull(_cursorIndexOfParameterValue)) {
                    _tmpParameterValue = null;
                } else {
                    _tmpParameterValue = _cursor.getString(_cursorIndexOfParameterValue);
                }
                _item.setParameterValue(_tmpParameterValue);
                final String _tmpDataType;
                if (_cursor.isNull(_cursorIndexOfDataType)) {
                    _tmpDataType = null;
                } else {
                    _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
                }
                _item.setDataType(_tmpDataType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _item.setTimeStamp(_tmpTimeStamp);
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                _item.setStatus(_tmpStatus);
                final long _tmpUptime;
                _tmpUptime = _cursor.getLong(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpDurationType;
                if (_cursor.isNull(_cursorIndexOfDurationType)) {
                    _tmpDurationType = null;
                } else {
                    _tmpDurationType = _cursor.getString(_cursorIndexOfDurationType);
                }
                _item.setDurationType(_tmpDurationType);
                _result.add(_item);
            }
            // No matching rows give an empty list rather than null.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the matching row with the highest id, or null when no row matches. Matching rows
     * with ids 3, 9 and 5 give the row with id 9, whatever their timeStamp values are.
     */
    @Override
    public TelemetryData getLastRecordByStatus(final String strName, final String strStatus1) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE parameterName=? AND status=?  ORDER BY id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (strName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strName);
        }
        _argIndex = 2;
        if (strStatus1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strStatus1);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfParameterName = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfUptime = CursorUtil.getColumnIndexOrThrow(_cursor, "uptime");
            final int _cursorIndexOfDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "durationType");
            final TelemetryData _result;
            // LIMIT 1 leaves at most one row; when moveToFirst returns false, _result stays null,
            // so callers must handle a null return.
            if (_cursor.moveToFirst()) {
                _result = new TelemetryData();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _result.setPackageName(_tmpPackageName);
                final String _tmpParameterName;
                if (_cursor.isNull(_cursorIndexOfParameterName)) {
                    _tmpParameterName = null;
                } else {
                    _tmpParameterName = _cursor.getString(_cursorIndexOfParameterName);
                }
                _result.setParameterName(_tmpParameterName);
                final String _tmpParameterValue;
                if (_cursor.isNull(_cursorIndexOfParameterValue)) {
                    _tmpParameterValue = null;
                } else {
                    _tmpParameterValue = _cursor.getString(_cursorIndexOfParameterValue);
                }
                _result.setParameterValue(_tmpParameterValue);
                final String _tmpDataType;
                if (_cursor.isNull(_cursorIndexOfDataType)) {
                    _tmpDataType = null;
                } else {
                    _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
                }
                _result.setDataType(_tmpDataType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _result.setTimeStamp(_tmpTimeStamp);
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                _result.setStatus(_tmpStatus);
                final long _tmpUptime;
                _tmpUptime = _cursor.getLong(_cursorIndexOfUptime);
                _result.setUptime(_tmpUptime);
                final String _tmpDurationType;
                if (_cursor.isNull(_cursorIndexOfDurationType)) {
                    _tmpDurationType = null;
                } else {
                    _tmpDurationType = _cursor.getString(_cursorIndexOfDurationType);
                }
                _result.setDurationType(_tmpDurationType);
            } else {
                // Null here means no row matched parameterName and status together.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Sets status on rows that match name and the exact timestamp; the arguments are bound in the
     * same order as the parameters: status 1, name 2, timestamp 3.
     */
    @Override
    public void updateStatusByNameAndTime(final String status, final String name,
                                       final long timestamp) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatusByNameAndTime.acquire();
        int _argIndex = 1;
        if (status == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, status);
        }
        _argIndex = 2;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 3;
        // The timestamp is compared for exact equality, so it has to be the same long value that
        // was stored.
        _stmt.bindLong(_argIndex, timestamp);
        __db.beginTransaction();
        try {
            // Every row with that name and timestamp is updated; the count of changed rows is not
            // returned.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateStatusByNameAndTime.release(_stmt);
        }
    }

    /**
     * Lists each parameterName once among rows with the given status and either durationType.
     * DISTINCT collapses repeats, so matching rows named x, x and y give [x, y], in no fixed
     * order. A NULL parameterName among the matches appears as a single null entry.
     */
    @Override
    public List<String> getStartTimeParameterNames(final String status, final String durationType1,
                                                   final String durationType2) {
        final String _sql = "SELECT DISTINCT parameterName FROM telemetry_data_table  WHERE status=? AND (durationType=? OR durationType=?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        _argIndex = 2;
        if (durationType1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, durationType1);
        }
        _argIndex = 3;
        if (durationType2 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, durationType2);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Each distinct value from column 0 is added as it comes, null included.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Sets timeStamp and status on one row chosen by id, name and durationType. The arguments are
     * bound in SQL order: timeStamp 1, status 2, name 3, durationType 4, id 5. Passing name and
     * durationType in swapped positions updates nothing, because both must equal the stored
     * values.
     */
    @Override
    public void updateTimeAndStatus(final String name, final String durationType, final long timeStamp,
                                   final String status, final long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimeAndStatus.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, timeStamp);
        _argIndex = 2;
        if (status == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, status);
        }
        _argIndex = 3;
        if (name == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, name);
        }
        _argIndex = 4;
        if (durationType == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, durationType);
        }
        _argIndex = 5;
        // The id is bound last, to the WHERE clause, even though it is the fifth parameter and
        // comes after status.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateTimeAndStatus.release(_stmt);
        }
    }

    /**
     * Returns parameterValue from the matching row with the highest id. Null has two meanings
     * here: no row matched, or the newest matching row stores NULL; the result alone does not tell
     * them apart.
     */
    @Override
    public String getLastRecordedValue(final String parameterName, final String status) {
        final String _sql = "SELECT parameterValue FROM telemetry_data_table WHERE parameterName=? AND status=? ORDER BY id DESC LIMIT 1 ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            // The outer branch handles an empty result and the inner one a NULL value in the row
            // that was found.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns packageName from the first row the query yields for this parameterName, or null when
     * none matches. The query has neither ORDER BY nor LIMIT, so with several matching rows which
     * one comes first is not fixed, and the remaining rows are ignored.
     */
    @Override
    public String getPackageName(final String parameterName) {
        final String _sql = "SELECT packageName FROM telemetry_data_table WHERE  parameterName=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parameterName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            // Only the first row is read; null comes back either for no match or for a stored NULL
            // packageName.
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Single-status form of getAllByStatus: every row whose status equals strStatus, in no fixed
     * order. Passing null returns an empty list, since status=NULL is never true.
     */
    @Override
    public List<TelemetryData> getAllByStatus(final String strStatus) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE status =?  ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (strStatus == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strStatus);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfParameterName = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfUptime = CursorUtil.getColumnIndexOrThrow(_cursor, "uptime");
            final int _cursorIndexOfDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "durationType");
            // Presized from getCount, and empty rather than null when nothing matches.
            final List<TelemetryData> _result = new ArrayList<TelemetryData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TelemetryData _item;
                _item = new TelemetryData();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _item.setPackageName(_tmpPackageName);
                final String _tmpParameterName;
                if (_cursor.isNull(_cursorIndexOfParameterName)) {
                    _tmpParameterName = null;
                } else {
                    _tmpParameterName = _cursor.getString(_cursorIndexOfParameterName);
                }
                _item.setParameterName(_tmpParameterName);
                final String _tmpParameterValue;
                if (_cursor.isNull(_cursorIndexOfParameterValue)) {
                    _tmpParameterValue = null;
                } else {
                    _tmpParameterValue = _cursor.getString(_cursorIndexOfParameterValue);
                }
                _item.setParameterValue(_tmpParameterValue);
                final String _tmpDataType;
                if (_cursor.isNull(_cursorIndexOfDataType)) {
                    _tmpDataType = null;
                } else {
                    _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
                }
                _item.setDataType(_tmpDataType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _item.setTimeStamp(_tmpTimeStamp);
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                _item.setStatus(_tmpStatus);
                final long _tmpUptime;
                _tmpUptime = _cursor.getLong(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpDurationType;
                if (_cursor.isNull(_cursorIndexOfDurationType)) {
                    _tmpDurationType = null;
                } else {
                    _tmpDurationType = _cursor.getString(_cursorIndexOfDurationType);
                }
                _item.setDurationType(_tmpDurationType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns timeStamp of the matching row with the highest id, or 0 when nothing matches. A
     * stored timeStamp of 0 also gives 0, so a 0 result alone does not prove that no row exists.
     */
    @Override
    public long getLastTimeStamp(final String parameterName, final String status) {
        final String _sql = "SELECT timeStamp FROM telemetry_data_table WHERE parameterName=? AND status=?  ORDER BY id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                // timeStamp is the only selected column, so it is read from index 0.
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deletes every row with one statement inside a transaction; with no other writes in between,
     * countAll returns 0 once it succeeds.
     */
    @Override
    public void clearAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The statement is released only after the transaction has ended, on both the success
            // and the failure path.
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    /**
     * Returns every row matching parameterName and status.
     */
    @Override
    public List<TelemetryData> getAllByName(final String parameterName, final String status) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE parameterName=? AND status=?";
        // Two placeholders: parameterName first, status second; a null in either position makes
        // the result empty.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfParameterName = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfUptime = CursorUtil.getColumnIndexOrThrow(_cursor, "uptime");
            final int _cursorIndexOfDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "durationType");
            // There is no ORDER BY, so rows come back in whatever order SQLite produces, and an
            // empty result gives an empty list.
            final List<TelemetryData> _result = new ArrayList<TelemetryData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TelemetryData _item;
                _item = new TelemetryData();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _item.setPackageName(_tmpPackageName);
                final String _tmpParameterName;
                if (_cursor.isNull(_cursorIndexOfParameterName)) {
                    _tmpParameterName = null;
                } else {
                    _tmpParameterName = _cursor.getString(_cursorIndexOfParameterName);
                }
                _item.setParameterName(_tmpParameterName);
                final String _tmpParameterValue;
                if (_cursor.isNull(_cursorIndexOfParameterValue)) {
                    _tmpParameterValue = null;
                } else {
                    _tmpParameterValue = _cursor.getString(_cursorIndexOfParameterValue);
                }
                _item.setParameterValue(_tmpParameterValue);
                final String _tmpDataType;
                if (_cursor.isNull(_cursorIndexOfDataType)) {
                    _tmpDataType = null;
                } else {
                    _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
                }
                _item.setDataType(_tmpDataType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _item.setTimeStamp(_tmpTimeStamp);
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                _item.setStatus(_tmpStatus);
                final long _tmpUptime;
                _tmpUptime = _cursor.getLong(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpDurationType;
                if (_cursor.isNull(_cursorIndexOfDurationType)) {
                    _tmpDurationType = null;
                } else {
                    _tmpDurationType = _cursor.getString(_cursorIndexOfDurationType);
                }
                _item.setDurationType(_tmpDurationType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Writes endTime into the timeStamp column of the row with the given id. No column named for
     * an end time appears in this table's queries, so the new value replaces the stored timeStamp.
     * With no row of that id nothing changes and no error is raised.
     */
    @Override
    public void updateEndTimeById(final long endTime, final long id) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEndTimeById.acquire();
        int _argIndex = 1;
        // endTime goes to placeholder 1, the SET, and id to placeholder 2, the WHERE.
        _stmt.bindLong(_argIndex, endTime);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateEndTimeById.release(_stmt);
        }
    }

    /**
     * Returns full rows whose parameterName is either name and whose status matches, in no fixed
     * order. Unlike getUnSyncedParamsFor, it does not filter on durationType or packageName and
     * does not sort by timeStamp.
     */
    @Override
    public List<TelemetryData> getAllByNames(final String strName1,
                                                       final String strName2,
                                                       final String status) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE (parameterName=? OR parameterName=?) AND status=? ";
        // Three placeholders, bound as strName1, strName2, status, matching the parameter order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (strName1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strName1);
        }
        _argIndex = 2;
        if (strName2 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, strName2);
        }
        _argIndex = 3;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
            final int _cursorIndexOfParameterName = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = CursorUtil.getColumnIndexOrThrow(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfUptime = CursorUtil.getColumnIndexOrThrow(_cursor, "uptime");
            final int _cursorIndexOfDurationType = CursorUtil.getColumnIndexOrThrow(_cursor, "durationType");
            // One TelemetryData is built per matching row, and an empty result gives an empty
            // list.
            final List<TelemetryData> _result = new ArrayList<TelemetryData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TelemetryData _item;
                _item = new TelemetryData();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPackageName;
                if (_cursor.isNull(_cursorIndexOfPackageName)) {
                    _tmpPackageName = null;
                } else {
                    _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                }
                _item.setPackageName(_tmpPackageName);
                final String _tmpParameterName;
                if (_cursor.isNull(_cursorIndexOfParameterName)) {
                    _tmpParameterName = null;
                } else {
                    _tmpParameterName = _cursor.getString(_cursorIndexOfParameterName);
                }
                _item.setParameterName(_tmpParameterName);
                final String _tmpParameterValue;
                if (_cursor.isNull(_cursorIndexOfParameterValue)) {
                    _tmpParameterValue = null;
                } else {
                    _tmpParameterValue = _cursor.getString(_cursorIndexOfParameterValue);
                }
                _item.setParameterValue(_tmpParameterValue);
                final String _tmpDataType;
                if (_cursor.isNull(_cursorIndexOfDataType)) {
                    _tmpDataType = null;
                } else {
                    _tmpDataType = _cursor.getString(_cursorIndexOfDataType);
                }
                _item.setDataType(_tmpDataType);
                final long _tmpTimeStamp;
                _tmpTimeStamp = _cursor.getLong(_cursorIndexOfTimeStamp);
                _item.setTimeStamp(_tmpTimeStamp);
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                _item.setStatus(_tmpStatus);
                final long _tmpUptime;
                _tmpUptime = _cursor.getLong(_cursorIndexOfUptime);
                _item.setUptime(_tmpUptime);
                final String _tmpDurationType;
                if (_cursor.isNull(_cursorIndexOfDurationType)) {
                    _tmpDurationType = null;
                } else {
                    _tmpDurationType = _cursor.getString(_cursorIndexOfDurationType);
                }
                _item.setDurationType(_tmpDurationType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts one entity and returns the rowid that insertAndReturnId reports for the new row.
     * This method does not write that value back into data, so a caller that needs the new id must
     * use the return value.
     */
    @Override
    public long insertTelemetryData(final TelemetryData data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert aborts on a constraint, the exception skips setTransactionSuccessful,
            // and endTransaction rolls back before it propagates.
            final long _result = __insertionAdapterOfTelemetryData.insertAndReturnId(data);
            __db.setTransactionSuccessful();
            // Returning from inside try still runs the finally block, so the transaction is ended
            // before the id reaches the caller.
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Counts rows that match parameterName and status together; a null in either argument gives 0.
     */
    @Override
    public int countByName(final String parameterName, final String status) {
        final String _sql = "SELECT count(*) FROM telemetry_data_table WHERE parameterName=?  AND status=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) yields one row, so the 0 fallback only covers an empty cursor.
            if (_cursor.moveToFirst()) {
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

    /**
     * Updates each given entity by id inside one transaction, so if any single update throws, none
     * of the earlier updates in the same call are kept. An empty argument list runs the
     * transaction with nothing to update. An entity whose id matches no row changes nothing and
     * raises no error.
     */
    @Override
    public void updateTelemetryDataList(final TelemetryData... data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple binds and runs the adapter's UPDATE once for each element in turn.
            __updateAdapterOfTelemetryData.handleMultiple(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns each distinct parameterName among rows with the given status, once per name and in
     * no fixed order; a null status gives an empty list.
     */
    @Override
    public List<String> fetchParameterNames(final String status) {
        final String _sql = "SELECT DISTINCT parameterName FROM telemetry_data_table  WHERE status=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (status == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, status);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Values are read from column 0 as they come, and a NULL name is kept as a null entry.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getString(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
