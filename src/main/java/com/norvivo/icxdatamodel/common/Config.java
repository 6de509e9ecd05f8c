/*
 * Shared string and integer constants: a broadcast action, the logging tag, the selectors that
 * pick the IPv4 or IPv6 address, keys of the JSON objects built for app events, name/value pairs,
 * responses and errors, a log file name, a request code and a preferences name.
 */
package com.norvivo.icxdatamodel.common;

public class Config {
    public static final String KINESIS_KEY_ERROR_BROADCAST_ACTION = "com.norvivo.remotemonitoring.kinesiskeyerrornotify";

    public static final String TAG = "iCXMgmtAgent";

    /**
     * Networking constants
     */
    public static final String IP_ADDRESS_V4 = "V4";
    public static final String IP_ADDRESS_V6 = "V6";

    /**
     * Keys of the app event JSONObject
     */
    public static final String PACKAGENAME = "PackageName";
    public static final String STATUS = "Status";
    public static final String ISPLUGIN = "IsPlugIn";


    /**
     * Name of the file where logs are stored
     */
    public static final String LOG_FILE_NAME = "BufferedLog.txt";

    public static final int REQUEST_CODE = 100;

    /**
     * JSON KEYS
     */

    public static final String SCREEN_PROJECTION_NAME = "screenProjection";

    /**
     * Keys of one name/value pair; "parameters" with "statusCode" wrap a final response, and
     * "message" with "statusCode" form an error object.
     */
    public static final String NAME = "name";
    public static final String VALUE = "value";

    public static final String PARAMETERS = "parameters";

    public static final String STATUSCODE = "statusCode";

    public static final String MESSAGE = "message";


    public static final String DATAMODEL_PREF = "com.icx.datamodel";
}
