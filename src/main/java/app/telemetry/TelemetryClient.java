/*
 * Builds the client for the API named ClientTelemetry.API, whose TelemetryClientBuilder creates
 * TelemetryServiceClient instances; c() wraps a payload in a TelemetryCallback and hands the built
 * request to e().
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.q_2;
import com.google.android.gms.common.internal.l_2;
import com.google.android.gms.common.internal.m_2;

import r0.h_2;

import ipc.binder.f_2;

public final class TelemetryClient extends q0.e_2 implements m_2 {

    public static final int DEFAULT_FLAGS = 0;
    private static final q0.a_2.g_2 CLIENT_KEY;
    private static final q0.a_2.a_3 CLIENT_BUILDER;
    private static final q0.a_2 API;

    static {
        CLIENT_KEY = new q0.a_2.g_2<>();
        CLIENT_BUILDER = new TelemetryClientBuilder();
        API = new q0.a_2<>(
                "ClientTelemetry.API",
                CLIENT_BUILDER,
                CLIENT_KEY
        );
    }

    public TelemetryClient(Context context, h_2 options) {
        super(context, API, options, q0.e_2.a_2.c);
    }

    @Override
    public final g1.e_2<Void> c(l_2 telemetryData) {
        q_2.a_2 builder = q_2.a();

        builder.d(f_2.a);

        builder.c(false);

        // Only this TelemetryCallback changes per call; the values passed to d and c are the same
        // every time.
        builder.b(new TelemetryCallback(telemetryData));

        return e(builder.a());
    }
}
