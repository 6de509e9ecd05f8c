/*
 * Carries one telemetry payload into a remote call. a() takes the TelemetryServiceClient, passes
 * listener to logTelemetryData on the interface returned by C(), then calls c(null) on taskSource.
 */
package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.o_2;
import com.google.android.gms.common.internal.l_2;

import g1.f_2;

public final class TelemetryCallback implements o_2 {

    public final l_2 listener;

    public TelemetryCallback(l_2 listener) {
        this.listener = listener;
    }

    @Override
    public final void a(Object client, Object taskSource) throws RemoteException {
        l_2 telemetryData = listener;
        TelemetryServiceClient clientInstance = (TelemetryServiceClient) client;
        f_2 taskCompletionSource = (f_2) taskSource;
        int reserved = TelemetryClient.DEFAULT_FLAGS;
        IClientTelemetryService service = (IClientTelemetryService) clientInstance.C();

        // If logTelemetryData throws RemoteException, the exception leaves a() before c(null) is
        // reached.
        service.logTelemetryData(telemetryData);
        taskCompletionSource.c(null);
    }
}
