/*
 * Room DAO for server_timings_table. insert replaces a conflicting row and returns its row id,
 * delete empties the table, and getServerTimings reads from it.
 */
package com.norvivo.remotemonitoringlib.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.norvivo.remotemonitoringlib.pojo.ServerTimings;

@Dao
public interface ServerTimingsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ServerTimings serverTimings);

    @Query("DELETE FROM server_timings_table")
    void delete();

    /**
     * With no WHERE clause, every row gets the new timezone and upTime, and the result is the
     * number of rows changed.
     */
    @Query("UPDATE server_timings_table SET timezone=:timezone, upTime =:timestamp")
    int updateCreatedTime(String timezone, long timestamp);

    @Query("SELECT * FROM server_timings_table")
    ServerTimings getServerTimings();
}
