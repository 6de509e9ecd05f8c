/*
 * Declares one client telemetry feature at version 1 and an array holding just it.
 */
package ipc.binder;

import com.google.android.gms.common.Feature;

public final class TelemetryFeatures {

    public static final Feature CLIENT_TELEMETRY_FEATURE = new Feature("CLIENT_TELEMETRY", 1L);

    public static final Feature[] ALL_FEATURES = { CLIENT_TELEMETRY_FEATURE };

}
