/*
 * Declares the singleton Dagger graph built from the app, config-API and Room modules, exposing
 * the config Retrofit, Room database, Gson, preference helper and Context to callers.
 */
package com.norvivo.remotemonitoringlib.api;

import android.content.Context;

import com.google.gson.Gson;
import com.norvivo.remotemonitoringlib.room.RoomAppDataBase;
import com.norvivo.remotemonitoringlib.utils.SharedPreferenceUtil;

import dagger.Component;

import javax.inject.Singleton;

import retrofit2.Retrofit;

@Singleton
@Component(modules={AppModule.class,ConfigApiModule.class,RoomDataBaseModule.class})
public interface ApiComponent {
    Retrofit getConfigRetrofit();
    RoomAppDataBase getRoomAppDataBase();
    Gson getGson();
    SharedPreferenceUtil getSharedPrefUtil();
    Context getContext();
}
