/*
 * Holds fixed field-name lists for monitoring; KeySetTracker adds RCU_STATE_FIELDS or
 * RCU_STATE_FIELDS_ALT to its active set.
 */
package app.monitor;

public class MonitorFields {
    public static final String[] CORE_FIELDS = {"timestamp", "mac", "serialnumber", "androidversion", "agentappversion", "launcherappversion",
            "uptime", "deviceid", "devicetype", "fwversion", "deviceip", "connectiontype", "sampletime", "tenantid", "rootedstatus"};

    public static final String[] RCU_STATE_FIELDS = {"rcuversion", "rcubatterystatus", "thirdpartyapplist",
            "sysapplist", "paireddevices", "googlelogincount", "deviceip"};

    /**
     * Lists the same seven names in the same order as RCU_STATE_FIELDS, so loadRcuDefaults and
     * loadSystemDefaults add identical keys.
     */
    public static final String[] RCU_STATE_FIELDS_ALT = {"rcuversion", "rcubatterystatus", "thirdpartyapplist",
            "sysapplist", "paireddevices", "googlelogincount", "deviceip"};
}
