package com.norvivo.remotemonitoringlib.room;

import androidx.room.RoomDatabase;

import app.telemetry.data.TimingDao;
import app.telemetry.data.TimingRecordDao;
import app.telemetry.data.TimingStore;

public abstract class RoomAppDataBase extends RoomDatabase {
    public abstract TimingRecordDao telemetryDao();
    public abstract TimingDao serverTimingsDao();
    public abstract TimingStore configDao();
}
