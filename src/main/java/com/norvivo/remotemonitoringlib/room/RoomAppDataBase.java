/*
 * Declares the Room database with one DAO accessor per table; RoomAppDataBase_Impl provides the
 * concrete accessors.
 */
package com.norvivo.remotemonitoringlib.room;

import androidx.room.RoomDatabase;

import app.telemetry.data.TimingDao;
import app.telemetry.data.TelemetryDataDao;
import app.telemetry.data.ConfigDataDao;

public abstract class RoomAppDataBase extends RoomDatabase {
    public abstract TelemetryDataDao telemetryDao();
    public abstract TimingDao serverTimingsDao();
    public abstract ConfigDataDao configDao();
}
