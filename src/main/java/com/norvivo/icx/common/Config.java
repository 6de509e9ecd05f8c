package com.norvivo.icx.common;

/**
 * @brief Common configuration constants used across iCX Mgmt Agent
 */
public class Config {

    private Config() {
        // Constructor with private access
        // Prevents class from being instantiated
    }

    /**
     * Utils.saveLogToFile filters logcat by this literal text, so renaming the tag stops logs
     * reaching the file.
     */
    public static final String TAG = "iCXMgmtAgent";
    /**
     * Preference file that holds the PID.
     */
    public static final String SHARED_PREF_NAME = "com.norvivo.icx.ICX_PREF";

    /**
     * webpa config parameter
     */
    public static final String WebPADeviceProtocolName = "X-WebPA-Device-Protocols";
    public static final String WebPADeviceProtocolValue = " wrp-0.11,getset-0.1";
    public static final String WebPAUserAgentName = "User-Agent";
    public static final String WebPAUserAgentValue = " PARODUS-2.0-1.0.1-108-gf155dd6 ($; TestEmulator/TEL;)";
    public static final String WebPADeviceName = "X-WebPA-Device-Name";
    public static final String MONITOR_REBOOT_BROADCAST_ACTION = "com.norvivo.remotemonitoring.reboot";

    public static final String EVENT_DEST_PREFIX = "event:";
}
