package ipc.binder;

import p0.FeatureInfo;

public final class TelemetryFeatures {

    public static final FeatureInfo CLIENT_TELEMETRY_FEATURE = new FeatureInfo("CLIENT_TELEMETRY", 1L);

    /**
     * Lists every feature declared in this class; a new feature constant belongs here too.
     */
    public static final FeatureInfo[] ALL_FEATURES = { CLIENT_TELEMETRY_FEATURE };

}
