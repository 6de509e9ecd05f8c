package com.norvivo.icx;

/**
 * Automatic generated class for storing all App/Version specific information.
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.norvivo.icx";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0.11";
  public static final String WEBPA_URL = "wss://device-gateway.example:6500/api/v2/device";
  public static final String DPM_BASE_URL = "http://10.47.134.96:3000/";
}
