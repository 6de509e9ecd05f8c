/*
 * Creates a TelemetryServiceClient each time a() is called, passing context, looper, common
 * settings and both listeners through unchanged.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.l_2;

import r0.h_2;

final class TelemetryClientBuilder extends q0.a_2.a_3 {
    TelemetryClientBuilder() {
    }

    @Override
    public final q0.a_2.f_2 a(Context context, Looper looper, com.google.android.gms.common.internal.c_2 commonSettings,
            Object clientOptions, com.google.android.gms.common.api.internal.d_2 connectionCallbacks,
            l_2 connectionFailedListener) {

        // clientOptions must be an h_2; any other type makes this cast throw ClassCastException.
        h_2 options = (h_2) clientOptions;

        return new TelemetryServiceClient(context, looper, commonSettings, options, connectionCallbacks,
                connectionFailedListener);
    }
}
