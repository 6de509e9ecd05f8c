/*
 * Dagger module that opens the Room database named telemetryDatabase from the stored Context,
 * scoped as a singleton.
 */
package com.norvivo.remotemonitoringlib.api;

import android.content.Context;

import androidx.room.Room;

import com.norvivo.remotemonitoringlib.room.RoomAppDataBase;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class RoomDataBaseModule {
    final Context mContext;
    public RoomDataBaseModule(Context context){
        this.mContext = context;
    }

    @Provides
    @Singleton
    RoomAppDataBase provideRoomAppDataBase(){
        // If the stored schema is version 1 and no migration is registered, Room drops and
        // recreates the tables, losing their data.
        return Room.databaseBuilder(mContext,RoomAppDataBase.class, "telemetryDatabase")
                .fallbackToDestructiveMigrationFrom(1).build();
    }
}
