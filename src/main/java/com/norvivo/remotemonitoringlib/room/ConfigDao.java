/*
 * Room DAO for config_data_table. insertData replaces any row with the same key, updateConfigData
 * stamps createdAt on every row, and getAll and getMonitoringInterval read from the table.
 */
package com.norvivo.remotemonitoringlib.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import app.model.ConfigData;

import io.reactivex.Single;

@Dao
public interface ConfigDao {
    @Insert(onConflict= OnConflictStrategy.REPLACE)
    void insertData(ConfigData configData);

    @Query("UPDATE config_data_table  SET createdAt=:createdAt")
    void updateConfigData(String createdAt);

    @Query("SELECT * FROM config_data_table")
    Single<ConfigData> getAll();

    @Query("SELECT monitoringInterval FROM config_data_table")
    int getMonitoringInterval();
}
