/*
 * Binds to a service and exposes it through IClientTelemetryService. D() and E() supply the
 * interface descriptor and the action string, r() turns the returned binder into the interface,
 * and z() supplies a Bundle built from the settings given at construction.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.l_2;

import r0.h_2;

import ipc.binder.f_2;

public final class TelemetryServiceClient extends com.google.android.gms.common.internal.e_2 {

    private final h_2 settings;

    public TelemetryServiceClient(Context context, Looper looper, com.google.android.gms.common.internal.c_2 commonSettings,
            h_2 settings, com.google.android.gms.common.api.internal.d_2 connectionCallbacks,
            l_2 connectionFailedListener) {
        super(context, looper, 270, commonSettings, connectionCallbacks, connectionFailedListener);
        this.settings = settings;
    }

    @Override
    protected final String D() {
        // r() looks up this same descriptor string, so the two must stay equal for a same-process
        // service object to be found.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean H() {
        return true;
    }

    @Override
    public final int p() {
        return 203400000;
    }

    @Override
    protected final IInterface r(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // queryLocalInterface returns the object itself when the service lives in this process;
        // otherwise the binder is wrapped in a new IClientTelemetryService, and a null binder
        // yields null.
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return iface instanceof IClientTelemetryService ? (IClientTelemetryService) iface : new IClientTelemetryService(binder);
    }

    @Override
    public final p0.b_2[] u() {
        return f_2.b;
    }

    @Override
    protected final Bundle z() {
        // Returns whatever settings.d() builds from the settings object kept by the constructor.
        return this.settings.d();
    }
}
