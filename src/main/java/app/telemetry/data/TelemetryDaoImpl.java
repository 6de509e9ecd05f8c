package app.telemetry.data;

import android.database.Cursor;

import androidx.room.f_2;

import g0.g_2;
import g0.h0_2;
import g0.h_2;
import g0.j0_2;

import j0.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.TelemetryData;

/**
 * Implementation of TimingRecordDao
 */
public final class TelemetryDaoImpl implements TimingRecordDao {
    private final f_2 __db;

    private final h_2<TelemetryData> __insertionAdapterOfTelemetryData;

    private final g_2<TelemetryData> __updateAdapterOfTelemetryData;

    private final j0_2 __preparedStmtOfUpdateStatusByName;

    private final j0_2 __preparedStmtOfDeleteByName;

    private final j0_2 __preparedStmtOfUpdateStatusByNameAndTime;

    private final j0_2 __preparedStmtOfUpdateTimeAndStatus;

    private final j0_2 __preparedStmtOfUpdateMissingRecord;

    private final j0_2 __preparedStmtOfUpdateEndTimeById;

    private final j0_2 __preparedStmtOfClearAll;

    /**
     * Every write statement here has its SQL text fixed when the instance is built. The SELECT
     * methods below build a new statement on each call instead.
     */
    public TelemetryDaoImpl(f_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfTelemetryData = new h_2<TelemetryData>(__db) {
            @Override
            public String e() {
                // The id goes through nullif, so an id of 0 is stored as NULL and any other id as
                // given. For example, nullif(0, 0) gives NULL and nullif(7, 0) gives 7. OR ABORT
                // means a constraint conflict fails this statement.
                return "INSERT OR ABORT INTO `telemetry_data_table` (`id`,`packageName`,`parameterName`,`parameterValue`,`dataType`,`timeStamp`,`status`,`uptime`,`durationType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            // Binding positions 1 to 9 follow the column list in the INSERT text. Reordering or
            // adding a column there means renumbering every position below.
            @Override
            public void i(k_2 stmt, TelemetryData value) {
                // Position 1 is the argument to nullif, so an entity whose id is 0 does not insert
                // the literal 0.
                stmt.u(1, value.getId());
                if (value.getPackageName() == null) {
                    stmt.G(2);
                } else {
                    stmt.t(2, value.getPackageName());
                }
                if (value.getParameterName() == null) {
                    stmt.G(3);
                } else {
                    stmt.t(3, value.getParameterName());
                }
                if (value.getParameterValue() == null) {
                    stmt.G(4);
                } else {
                    stmt.t(4, value.getParameterValue());
                }
                if (value.getDataType() == null) {
                    stmt.G(5);
                } else {
                    stmt.t(5, value.getDataType());
                }
                // timeStamp and uptime are read as primitive longs, so unlike the text columns
                // they never take the null branch.
                stmt.u(6, value.getTimeStamp());
                if (value.getStatus() == null) {
                    stmt.G(7);
                } else {
                    stmt.t(7, value.getStatus());
                }
                stmt.u(8, value.getUptime());
                if (value.getDurationType() == null) {
                    stmt.G(9);
                } else {
                    stmt.t(9, value.getDurationType());
                }
            }
        };
        this.__updateAdapterOfTelemetryData = new g_2<TelemetryData>(__db) {
            @Override
            public String e() {
                // id appears both in SET and in WHERE, so this statement has ten placeholders for
                // nine columns.
                return "UPDATE OR ABORT `telemetry_data_table` SET `id` = ?,`packageName` = ?,`parameterName` = ?,`parameterValue` = ?,`dataType` = ?,`timeStamp` = ?,`status` = ?,`uptime` = ?,`durationType` = ? WHERE `id` = ?";
            }

            @Override
            public void i(k_2 stmt, TelemetryData value) {
                // Positions 1 to 9 follow the SET list in order. Position 10 is the WHERE id.
                stmt.u(1, value.getId());
                if (value.getPackageName() == null) {
                    stmt.G(2);
                } else {
                    stmt.t(2, value.getPackageName());
                }
                if (value.getParameterName() == null) {
                    stmt.G(3);
                } else {
                    stmt.t(3, value.getParameterName());
                }
                if (value.getParameterValue() == null) {
                    stmt.G(4);
                } else {
                    stmt.t(4, value.getParameterValue());
                }
                if (value.getDataType() == null) {
                    stmt.G(5);
                } else {
                    stmt.t(5, value.getDataType());
                }
                stmt.u(6, value.getTimeStamp());
                if (value.getStatus() == null) {
                    stmt.G(7);
                } else {
                    stmt.t(7, value.getStatus());
                }
                stmt.u(8, value.getUptime());
                if (value.getDurationType() == null) {
                    stmt.G(9);
                } else {
                    stmt.t(9, value.getDurationType());
                }
                // The same id goes into SET and WHERE, so the row keeps its id. For example, an
                // entity with id 42 gives SET id = 42 ... WHERE id = 42, and every other column is
                // overwritten.
                stmt.u(10, value.getId());
            }
        };
        this.__preparedStmtOfUpdateStatusByName = new j0_2(__db) {
            @Override
            public String e() {
                // Both placeholders refer to status. Every row holding the second value is changed
                // to the first.
                final String _query = "UPDATE telemetry_data_table SET status=?  WHERE status=? ";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByName = new j0_2(__db) {
            @Override
            public String e() {
                // Rows are chosen by status alone, and every row with that status is removed.
                final String _query = "DELETE FROM telemetry_data_table WHERE status=? ";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateStatusByNameAndTime = new j0_2(__db) {
            @Override
            public String e() {
                // A row changes only if both parameterName and the exact timeStamp match.
                final String _query = "UPDATE telemetry_data_table SET status=?  WHERE parameterName=? and timeStamp=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTimeAndStatus = new j0_2(__db) {
            @Override
            public String e() {
                // parameterName, durationType and id must all match. If any one differs, no row
                // changes.
                final String _query = "UPDATE telemetry_data_table SET timeStamp=?,status=? WHERE (parameterName=?  AND durationType=? AND id=?)";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateMissingRecord = new j0_2(__db) {
            @Override
            public String e() {
                // This sets uptime, not timeStamp, which is the only difference from the statement
                // above apart from the parentheses.
                final String _query = "UPDATE telemetry_data_table SET uptime=?,status=? WHERE parameterName=?  AND durationType=? AND id=?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateEndTimeById = new j0_2(__db) {
            @Override
            public String e() {
                // Only the id is matched, and the value is written into the timeStamp column.
                final String _query = "UPDATE telemetry_data_table SET timeStamp=? where id=? ";
                return _query;
            }
        };
        this.__preparedStmtOfClearAll = new j0_2(__db) {
            @Override
            public String e() {
                // There is no WHERE clause, so every row in the table is removed.
                final String _query = "DELETE FROM telemetry_data_table";
                return _query;
            }
        };
    }

    /**
     * No type converters are required by this DAO.
     */
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }

    /**
     * This runs the uptime-and-status statement. The parameter order differs from the placeholder
     * order: currentUpTime goes to 1, status to 2, name to 3, duration to 4 and id to 5.
     */
    @Override
    public void updateStatusByName(final String name, final String duration, final long currentUpTime,
                                   final String status, final long id) {
        __db.d();
        final k_2 _stmt = __preparedStmtOfUpdateMissingRecord.b();
        int _argIndex = 1;
        _stmt.u(_argIndex, currentUpTime);
        _argIndex = 2;
        if (status == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, status);
        }
        _argIndex = 3;
        if (name == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, name);
        }
        _argIndex = 4;
        if (duration == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, duration);
        }
        _argIndex = 5;
        _stmt.u(_argIndex, id);
        __db.e();
        try {
            _stmt.A();
            __db.z();
        } finally {
            __db.i();
            __preparedStmtOfUpdateMissingRecord.h(_stmt);
        }
    }

    /**
     * Returns the number of rows in the table.
     */
    @Override
    public int countAll() {
        final String _sql = "SELECT count(*) FROM telemetry_data_table";
        final h0_2 _statement = h0_2.f(_sql, 0);
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final int _result;
            // count(*) always yields one row, so the 0 branch runs only if the cursor comes back
            // with no row at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.M();
        }
    }

    /**
     * Returns rows whose parameterName equals either name, whose status matches, and whose
     * durationType is 'start' or 'stop'. The fourth argument is compared with packageName, not
     * with the dataType column. Rows come oldest timeStamp first, and rows with equal timeStamp
     * have no fixed order.
     */
    @Override
    public List<TelemetryData> getUnSyncedParamsFor(final String name1, final String name2,
                                                    final String status,
                                                    final String dataType) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE (parameterName=? OR parameterName =? ) AND status=? AND (durationType = 'start' OR durationType = 'stop' ) AND packageName=? ORDER BY timeStamp ASC";
        // The 4 equals the number of ? placeholders in the query. Changing the WHERE clause means
        // changing this count.
        final h0_2 _statement = h0_2.f(_sql, 4);
        int _argIndex = 1;
        if (name1 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, name1);
        }
        _argIndex = 2;
        if (name2 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, name2);
        }
        _argIndex = 3;
        if (status == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status);
        }
        _argIndex = 4;
        // Placeholder 4 is the packageName comparison, so the dataType argument filters on
        // packageName.
        if (dataType == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, dataType);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            // Column positions are looked up once, before the row loop, and reused for every row.
            final int _cursorIndexOfId = i0.a_2.e(_cursor, "id");
            final int _cursorIndexOfPackageName = i0.a_2.e(_cursor, "packageName");
            final int _cursorIndexOfParameterName = i0.a_2.e(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = i0.a_2.e(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = i0.a_2.e(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = i0.a_2.e(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = i0.a_2.e(_cursor, "status");
            final int _cursorIndexOfUptime = i0.a_2.e(_cursor, "uptime");
            final int _cursorIndexOfDurationType = i0.a_2.e(_cursor, "durationType");
            // The list is presized to the cursor's row count, so it does not grow while rows are
            // added.
            final List<TelemetryData> _result = new ArrayList<TelemetryData>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TelemetryData _item;
                _item = new TelemetryData();
                final long _tmpId;
                // id, timeStamp and uptime are read without a null check, unlike the text columns.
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
            _statement.M();
        }
    }

    /**
     * The first argument is compared with parameterName and the second with status. Returns
     * parameterValue for every match, in no fixed order, and duplicates are kept.
     */
    @Override
    public List<String> getAllParams(final String status, final String packageType) {
        final String _sql = "SELECT parameterValue FROM telemetry_data_table WHERE parameterName=? AND status=?";
        final h0_2 _statement = h0_2.f(_sql, 2);
        int _argIndex = 1;
        if (status == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status);
        }
        _argIndex = 2;
        if (packageType == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, packageType);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // A NULL parameterValue becomes a null entry rather than being skipped, so the
                // list size equals the number of matching rows.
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
            _statement.M();
        }
    }

    /**
     * Moves every row with oldStatus to newStatus. newStatus binds first because it fills the SET
     * placeholder.
     */
    @Override
    public void updateStatus(final String newStatus, final String oldStatus) {
        __db.d();
        final k_2 _stmt = __preparedStmtOfUpdateStatusByName.b();
        int _argIndex = 1;
        if (newStatus == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, newStatus);
        }
        _argIndex = 2;
        if (oldStatus == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, oldStatus);
        }
        __db.e();
        try {
            _stmt.A();
            __db.z();
        } finally {
            __db.i();
            __preparedStmtOfUpdateStatusByName.h(_stmt);
        }
    }

    /**
     * Deletes by status, not by name. The argument is compared only with the status column.
     */
    @Override
    public void deleteByName(final String strStatus) {
        __db.d();
        final k_2 _stmt = __preparedStmtOfDeleteByName.b();
        int _argIndex = 1;
        if (strStatus == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, strStatus);
        }
        __db.e();
        try {
            _stmt.A();
            __db.z();
        } finally {
            __db.i();
            __preparedStmtOfDeleteByName.h(_stmt);
        }
    }

    /**
     * Counts rows with the given parameterName whose status equals either value. Passing the same
     * status twice counts those rows once, not twice.
     */
    @Override
    public int getUnSyncedPreviousRecords(final String name, final String status1,
                                          final String status2) {
        final String _sql = "SELECT count(*) FROM telemetry_data_table WHERE parameterName=?  AND ( status=? OR status=?)";
        final h0_2 _statement = h0_2.f(_sql, 3);
        int _argIndex = 1;
        if (name == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, name);
        }
        _argIndex = 2;
        if (status1 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status1);
        }
        _argIndex = 3;
        if (status2 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status2);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.M();
        }
    }

    /**
     * Returns every row whose status equals either argument, in no fixed order.
     */
    @Override
    public List<TelemetryData> getAllTimingRecordsByStatus(final String strStatus1,
                                                           final String strStatus2) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE status =?  OR status=?";
        final h0_2 _statement = h0_2.f(_sql, 2);
        int _argIndex = 1;
        if (strStatus1 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, strStatus1);
        }
        _argIndex = 2;
        if (strStatus2 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, strStatus2);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = i0.a_2.e(_cursor, "id");
            final int _cursorIndexOfPackageName = i0.a_2.e(_cursor, "packageName");
            final int _cursorIndexOfParameterName = i0.a_2.e(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = i0.a_2.e(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = i0.a_2.e(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = i0.a_2.e(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = i0.a_2.e(_cursor, "status");
            final int _cursorIndexOfUptime = i0.a_2.e(_cursor, "uptime");
            final int _cursorIndexOfDurationType = i0.a_2.e(_cursor, "durationType");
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
            _statement.M();
        }
    }

    /**
     * Returns the matching row with the largest id, or null when no row matches.
     */
    @Override
    public TelemetryData getLastRecordByStatus(final String strName, final String strStatus1) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE parameterName=? AND status=?  ORDER BY id DESC LIMIT 1";
        final h0_2 _statement = h0_2.f(_sql, 2);
        int _argIndex = 1;
        if (strName == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, strName);
        }
        _argIndex = 2;
        if (strStatus1 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, strStatus1);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = i0.a_2.e(_cursor, "id");
            final int _cursorIndexOfPackageName = i0.a_2.e(_cursor, "packageName");
            final int _cursorIndexOfParameterName = i0.a_2.e(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = i0.a_2.e(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = i0.a_2.e(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = i0.a_2.e(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = i0.a_2.e(_cursor, "status");
            final int _cursorIndexOfUptime = i0.a_2.e(_cursor, "uptime");
            final int _cursorIndexOfDurationType = i0.a_2.e(_cursor, "durationType");
            final TelemetryData _result;
            // LIMIT 1 means at most one row arrives, so a single moveToFirst is enough.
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
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.M();
        }
    }

    /**
     * Rows are matched by parameterName and the exact timeStamp, not by id. Every row that matches
     * both gets the new status.
     */
    @Override
    public void updateTimingRecordById(final String strStatus, final String strName,
                                       final long timestamp) {
        __db.d();
        final k_2 _stmt = __preparedStmtOfUpdateStatusByNameAndTime.b();
        int _argIndex = 1;
        if (strStatus == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, strStatus);
        }
        _argIndex = 2;
        if (strName == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, strName);
        }
        _argIndex = 3;
        _stmt.u(_argIndex, timestamp);
        __db.e();
        try {
            _stmt.A();
            __db.z();
        } finally {
            __db.i();
            __preparedStmtOfUpdateStatusByNameAndTime.h(_stmt);
        }
    }

    /**
     * The first argument is compared with status, and the other two with durationType. DISTINCT
     * returns each parameterName once, even when several rows share it.
     */
    @Override
    public List<String> getStartTimeParameterNames(final String start, final String donotCreateCSV,
                                                   final String donotCreateKpi) {
        final String _sql = "SELECT DISTINCT parameterName FROM telemetry_data_table  WHERE status=? AND (durationType=? OR durationType=?)";
        final h0_2 _statement = h0_2.f(_sql, 3);
        int _argIndex = 1;
        if (start == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, start);
        }
        _argIndex = 2;
        if (donotCreateCSV == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, donotCreateCSV);
        }
        _argIndex = 3;
        if (donotCreateKpi == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, donotCreateKpi);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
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
            _statement.M();
        }
    }

    /**
     * The parameter order differs from the placeholder order: timeStamp goes to 1, status to 2,
     * name to 3, durationType to 4 and id to 5.
     */
    @Override
    public void updateTimingRecord(final String name, final String durationType, final long timeStamp,
                                   final String status, final long id) {
        __db.d();
        final k_2 _stmt = __preparedStmtOfUpdateTimeAndStatus.b();
        int _argIndex = 1;
        _stmt.u(_argIndex, timeStamp);
        _argIndex = 2;
        if (status == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, status);
        }
        _argIndex = 3;
        if (name == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, name);
        }
        _argIndex = 4;
        if (durationType == null) {
            _stmt.G(_argIndex);
        } else {
            _stmt.t(_argIndex, durationType);
        }
        _argIndex = 5;
        _stmt.u(_argIndex, id);
        __db.e();
        try {
            _stmt.A();
            __db.z();
        } finally {
            __db.i();
            __preparedStmtOfUpdateTimeAndStatus.h(_stmt);
        }
    }

    /**
     * Returns null both when no row matches and when the newest match by id holds a NULL value.
     * The caller cannot tell these two cases apart.
     */
    @Override
    public String getLastRecordedValue(final String parameterName, final String status) {
        final String _sql = "SELECT parameterValue FROM telemetry_data_table WHERE parameterName=? AND status=? ORDER BY id DESC LIMIT 1 ";
        final h0_2 _statement = h0_2.f(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (status == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final String _result;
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
            _statement.M();
        }
    }

    /**
     * Without ORDER BY the query does not fix which row comes first. If several rows share the
     * name with different packageName values, which one is returned is not defined.
     */
    @Override
    public String getSubtype(final String parameterName) {
        final String _sql = "SELECT packageName FROM telemetry_data_table WHERE  parameterName=?";
        final h0_2 _statement = h0_2.f(_sql, 1);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, parameterName);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final String _result;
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
            _statement.M();
        }
    }

    /**
     * Returns every row with exactly this status, in no fixed order.
     */
    @Override
    public List<TelemetryData> getAllTimingRecordsByStatus(final String strStatus) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE status =?  ";
        final h0_2 _statement = h0_2.f(_sql, 1);
        int _argIndex = 1;
        if (strStatus == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, strStatus);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = i0.a_2.e(_cursor, "id");
            final int _cursorIndexOfPackageName = i0.a_2.e(_cursor, "packageName");
            final int _cursorIndexOfParameterName = i0.a_2.e(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = i0.a_2.e(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = i0.a_2.e(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = i0.a_2.e(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = i0.a_2.e(_cursor, "status");
            final int _cursorIndexOfUptime = i0.a_2.e(_cursor, "uptime");
            final int _cursorIndexOfDurationType = i0.a_2.e(_cursor, "durationType");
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
            _statement.M();
        }
    }

    /**
     * Takes the timeStamp of the matching row with the largest id, not the largest timeStamp among
     * matches. Returns 0 when nothing matches, which looks the same as a stored timeStamp of 0.
     */
    @Override
    public long getMaxTimeStamp(final String parameterName, final String status) {
        final String _sql = "SELECT timeStamp FROM telemetry_data_table WHERE parameterName=? AND status=?  ORDER BY id DESC LIMIT 1";
        final h0_2 _statement = h0_2.f(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (status == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.M();
        }
    }

    /**
     * Removes all rows. The row count afterwards is 0.
     */
    @Override
    public void clearAll() {
        __db.d();
        final k_2 _stmt = __preparedStmtOfClearAll.b();
        __db.e();
        try {
            _stmt.A();
            __db.z();
        } finally {
            __db.i();
            __preparedStmtOfClearAll.h(_stmt);
        }
    }

    /**
     * The second argument is compared with status, not with packageName.
     */
    @Override
    public List<TelemetryData> getAllByName(final String parameterName, final String packageType) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE parameterName=? AND status=?";
        final h0_2 _statement = h0_2.f(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (packageType == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, packageType);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = i0.a_2.e(_cursor, "id");
            final int _cursorIndexOfPackageName = i0.a_2.e(_cursor, "packageName");
            final int _cursorIndexOfParameterName = i0.a_2.e(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = i0.a_2.e(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = i0.a_2.e(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = i0.a_2.e(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = i0.a_2.e(_cursor, "status");
            final int _cursorIndexOfUptime = i0.a_2.e(_cursor, "uptime");
            final int _cursorIndexOfDurationType = i0.a_2.e(_cursor, "durationType");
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
            _statement.M();
        }
    }

    /**
     * The end time is written into timeStamp of the row with this id. If no row has that id,
     * nothing changes.
     */
    @Override
    public void updateEndTimeById(final long endTime, final long id) {
        __db.d();
        final k_2 _stmt = __preparedStmtOfUpdateEndTimeById.b();
        int _argIndex = 1;
        _stmt.u(_argIndex, endTime);
        _argIndex = 2;
        _stmt.u(_argIndex, id);
        __db.e();
        try {
            _stmt.A();
            __db.z();
        } finally {
            __db.i();
            __preparedStmtOfUpdateEndTimeById.h(_stmt);
        }
    }

    /**
     * Returns rows whose parameterName equals either name and whose status matches, in no fixed
     * order. Passing the same name twice returns those rows once.
     */
    @Override
    public List<TelemetryData> getTimingRecordsByNames(final String strName1,
                                                       final String strName2,
                                                       final String status) {
        final String _sql = "SELECT * FROM telemetry_data_table WHERE (parameterName=? OR parameterName=?) AND status=? ";
        final h0_2 _statement = h0_2.f(_sql, 3);
        int _argIndex = 1;
        if (strName1 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, strName1);
        }
        _argIndex = 2;
        if (strName2 == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, strName2);
        }
        _argIndex = 3;
        if (status == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = i0.a_2.e(_cursor, "id");
            final int _cursorIndexOfPackageName = i0.a_2.e(_cursor, "packageName");
            final int _cursorIndexOfParameterName = i0.a_2.e(_cursor, "parameterName");
            final int _cursorIndexOfParameterValue = i0.a_2.e(_cursor, "parameterValue");
            final int _cursorIndexOfDataType = i0.a_2.e(_cursor, "dataType");
            final int _cursorIndexOfTimeStamp = i0.a_2.e(_cursor, "timeStamp");
            final int _cursorIndexOfStatus = i0.a_2.e(_cursor, "status");
            final int _cursorIndexOfUptime = i0.a_2.e(_cursor, "uptime");
            final int _cursorIndexOfDurationType = i0.a_2.e(_cursor, "durationType");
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
            _statement.M();
        }
    }

    /**
     * Inserts one entity. Because of nullif in the INSERT text, an entity with id 0 is stored
     * without an explicit id.
     */
    @Override
    public long insertTelemetryData(final TelemetryData data) {
        __db.d();
        __db.e();
        try {
            final long _result = __insertionAdapterOfTelemetryData.k(data);
            __db.z();
            return _result;
        } finally {
            __db.i();
        }
    }

    /**
     * Counts rows matching both parameterName and status.
     */
    @Override
    public int countByName(final String parameterName, final String status) {
        final String _sql = "SELECT count(*) FROM telemetry_data_table WHERE parameterName=?  AND status=?";
        final h0_2 _statement = h0_2.f(_sql, 2);
        int _argIndex = 1;
        if (parameterName == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, parameterName);
        }
        _argIndex = 2;
        if (status == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.M();
        }
    }

    /**
     * Each element updates the row whose id equals its own id. All nine columns are overwritten,
     * including text fields that are null on the entity.
     */
    @Override
    public void updateTelemetryDataList(final TelemetryData... data) {
        __db.d();
        __db.e();
        try {
            __updateAdapterOfTelemetryData.j(data);
            __db.z();
        } finally {
            __db.i();
        }
    }

    /**
     * Returns each parameterName with this status once. A NULL name can appear as one null entry.
     */
    @Override
    public List<String> fetchParameterNames(final String status) {
        final String _sql = "SELECT DISTINCT parameterName FROM telemetry_data_table  WHERE status=?";
        final h0_2 _statement = h0_2.f(_sql, 1);
        int _argIndex = 1;
        if (status == null) {
            _statement.G(_argIndex);
        } else {
            _statement.t(_argIndex, status);
        }
        __db.d();
        final Cursor _cursor = i0.b_2.b(__db, _statement, false, null);
        try {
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
            _statement.M();
        }
    }
}
