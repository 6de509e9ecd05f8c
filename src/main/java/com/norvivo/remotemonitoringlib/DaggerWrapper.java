/*
 * Builds the dependency-injection component from the app, config API and Room database modules and
 * publishes it through a static accessor. Each DaggerWrapper construction rebuilds and replaces
 * the shared component, and getNetComponent returns null until the first one.
 */
package com.norvivo.remotemonitoringlib;

import android.content.Context;

import com.norvivo.remotemonitoringlib.api.ApiComponent;
import com.norvivo.remotemonitoringlib.api.AppModule;
import com.norvivo.remotemonitoringlib.api.ConfigApiModule;
import com.norvivo.remotemonitoringlib.api.DaggerApiComponent;
import com.norvivo.remotemonitoringlib.api.RoomDataBaseModule;

public class DaggerWrapper {

    private final Context context;
    private static ApiComponent apiComponent;

    public DaggerWrapper(Context context) {
        this.context = context;
        initDagger();
    }

    private void initDagger() {
        apiComponent = DaggerApiComponent.builder()
                .appModule(new AppModule(context))
                .configApiModule(new ConfigApiModule("https://config.telemetry.example/"))
                .roomDataBaseModule(new RoomDataBaseModule(context))
                .build();
    }

    public static ApiComponent getNetComponent() {
        return apiComponent;

    }

}
