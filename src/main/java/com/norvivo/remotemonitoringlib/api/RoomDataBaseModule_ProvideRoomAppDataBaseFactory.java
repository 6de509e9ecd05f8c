/*
 * Adapts RoomDataBaseModule.provideRoomAppDataBase to Dagger's Factory interface. Every get()
 * calls the module and so builds a new database instance; only the DoubleCheck wrapper in
 * DaggerApiComponent keeps it to one.
 */
package com.norvivo.remotemonitoringlib.api;

import com.norvivo.remotemonitoringlib.room.RoomAppDataBase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RoomDataBaseModule_ProvideRoomAppDataBaseFactory implements Factory<RoomAppDataBase> {
  private final RoomDataBaseModule module;

  public RoomDataBaseModule_ProvideRoomAppDataBaseFactory(RoomDataBaseModule module) {
    this.module = module;
  }

  @Override
  public RoomAppDataBase get() {
    return provideRoomAppDataBase(module);
  }

  public static RoomDataBaseModule_ProvideRoomAppDataBaseFactory create(RoomDataBaseModule module) {
    return new RoomDataBaseModule_ProvideRoomAppDataBaseFactory(module);
  }

  public static RoomAppDataBase provideRoomAppDataBase(RoomDataBaseModule instance) {
    // A null database from the module is turned into a NullPointerException.
    return Preconditions.checkNotNull(instance.provideRoomAppDataBase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
