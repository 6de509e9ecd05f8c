/*
 * Handles the agent's get, set, add and delete requests on a dotted parameter path. The path is
 * turned into a class under com.norvivo.icxdatamodel.model, that class is created reflectively,
 * and a getter, setter, addItem or deleteItem method is invoked on it. The constructor must run
 * first: it stores the Context, the CPEParameters and the IEvent in static fields that getContext,
 * getDataModel, getAgentConfig, getMetaData and getPackageInfo read, and any later construction
 * replaces them. Failures become JSON from DataModelException: a missing class or method gives 520
 * "Error Unsupported Namespace", and exceptions thrown inside a model method are mapped by type to
 * 400, their own JSON, or 520.
 */
package com.norvivo.icxdatamodel;


import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.norvivo.icxdatamodel.action.BlockAppsMgr;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

/**
 * The type Data model extractor.
 */
public class DataModelExtractor implements DataModelInterface {

    /**
     * Tag passed to both Logger and android.util.Log in every message here, and also handed to
     * CPEParameters in the constructor.
     */
    private static final String LOG_FILTER = "iCXMgmtAgent";

    /**
     * Static, so every instance and the static getDataModel share the one CPEParameters built by
     * the most recent constructor call; it stays null until a constructor has run.
     */
    @SuppressLint("StaticFieldLeak")
    private static CPEParameters dataModel;

    /**
     * Static holder for the constructor's Context. Before any construction it is null, so
     * getPackageInfo throws a NullPointerException and getMetaData returns null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Static copy of the IEvent from the latest constructor, exposed only through getAgentConfig;
     * nothing else in this class reads it.
     */
    private static IEvent agentConfig;

    /**
     * Instantiates a new Data model extractor.
     *
     * @param context the context
     */
    public DataModelExtractor(Context context, IEvent agentConfig) {
        Logger.debug(LOG_FILTER, "Inside DataModelExtractor Constructor");
        // Assigned before the CPEParameters is built and before the later calls, so getContext()
        // already holds this context while they run.
        DataModelExtractor.context = context;
        // Only a case-insensitive "true" under "IS_LOG_ENABLED" turns logging on; a null result or
        // any other text leaves it off.
        boolean isEnabledLog = false;
        String isEnabled = Utils.readFromFile(context, "IS_LOG_ENABLED");
        if (isEnabled != null) {
            if (isEnabled.equalsIgnoreCase("true")) {
                isEnabledLog = true;
            } else {
                isEnabledLog = false;
            }
        }
        // Each construction replaces the shared CPEParameters, so earlier holders of
        // getDataModel() keep the old object while later callers see this one.
        dataModel = new CPEParameters(context, LOG_FILTER, isEnabledLog);
        DataModelExtractor.agentConfig = agentConfig;
        // The blocked-apps broadcast is sent with the context just stored, once per construction.
        BlockAppsMgr.getInstance().sendBlockedAppsListBroadcast(context);
    }

    /**
     * Gets data model.
     *
     * @return the data model
     */
    public static CPEParameters getDataModel() {
        return dataModel;
    }

    /**
     * Returns the IEvent from the latest constructor, or null if none has run.
     */
    public static IEvent getAgentConfig() {
        return agentConfig;
    }

    /**
     * The parameters are applied in order until one fails; the reply is the last one's. A missing
     * "name" or "value", or an empty array, raises JSONException, which is reported as 520.
     */
    @Override
    public org.json.JSONObject setCPEParams(JSONArray inputArray) {
        Logger.debug(LOG_FILTER, "Inside setCPEParams");
        try {
            JSONObject reply;
            // A do-while reads the first entry before length is checked, which is why an empty
            // array fails on getJSONObject(0) instead of returning no reply.
            int i = 0;
            do {
                JSONObject jsonObject = inputArray.getJSONObject(i);
                String nameSpace = jsonObject.getString("name");
                String nameSpaceValue = jsonObject.getString("value");
                Logger.debug(LOG_FILTER, "Inside try block in setCPEParams()");
                // The loop continues only while entries remain and this reply's statusCode is 200.
                // For [a, b, c] where b returns 400, a stays applied, c is never set, and b's 400
                // reply is returned.
                reply = setParamValue(nameSpace, nameSpaceValue);
            } while (++i < inputArray.length() && reply.getInt("statusCode") == 200);
            return reply;
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            Logger.debug(LOG_FILTER, "Inside catch block (NoSuchMethodException | ClassNotFoundException) in setCPEParams()");
            Log.e(LOG_FILTER, "error: " + e.getMessage());
            // Reached when the class derived from the path, or the setter looked up on it, does
            // not exist.
            return new DataModelException(520, "Error Unsupported Namespace").getExceptionJSON();
        } catch (InvocationTargetException e) {
            Logger.debug(LOG_FILTER, "Inside catch block (InvocationTargetException) in setCPEParams()");
            Log.e(LOG_FILTER, "error: " + e.getTargetException().getMessage());
            // For an InvocationTargetException, getCause() is the exception thrown by the invoked
            // setter. IllegalAccessException gives 400 with its message, DataModelException
            // supplies its own JSON, and anything else gives 520 with its message.
            if (e.getCause() instanceof IllegalAccessException) {
                Logger.debug(LOG_FILTER, "Inside catch block (IllegalAccessException) in setCPEParams()");
                return new DataModelException(400, e.getTargetException().getMessage()).getExceptionJSON();
            } else if (e.getCause() instanceof DataModelException) {
                Logger.debug(LOG_FILTER, "Inside catch block (DataModelException) in setCPEParams()");
                return (((DataModelException) e.getTargetException()).getExceptionJSON());
            } else {
                return new DataModelException(520, e.getTargetException().getMessage()).getExceptionJSON();
            }
        } catch (Exception e) {
            Logger.debug(LOG_FILTER, "Inside catch block (Exception) in setCPEParams()");
            Log.e(LOG_FILTER, "error: " + e.getMessage());
            // Catches JSONException from a missing "name" or "value", InstantiationException from
            // newInstance, and an IllegalAccessException thrown by invoke itself rather than by
            // the setter, each reported as 520 with the exception's message.
            return new DataModelException(520, e.getMessage()).getExceptionJSON();
        }
    }


    /**
     * Reads each dotted path through getParamValue and collects the results in order. An empty
     * path returns 400 "Error Invalid Parameter" at once, dropping results already gathered. With
     * one path, its error object is returned as is; with several, each error gets a "name" field
     * and takes that path's slot. The reply is 200 with the array if any path succeeded, otherwise
     * 520 "Failed to get data", which covers an empty input array.
     */
    @Override
    public org.json.JSONObject retrieveCPEParams(JSONArray inputArray) {
        Logger.debug(LOG_FILTER, "Inside retrieveCPEParams");
        JSONArray resultArray = new JSONArray();
        int params = inputArray.length();
        Logger.debug(LOG_FILTER, "Inside try block in retrieveCPEParams()");
        // True means no path has succeeded yet; the first success sets it false, and
        // toRetrieveResponse treats false as "send the array".
        boolean handledResponse = true;
        for (int i = 0; i < params; i++) {
            org.json.JSONObject outputObject = null;
            try {
                String stringValue = inputArray.getString(i);
                if (stringValue.equals("")) {
                    return Utils.packErrorJSONObject("Error Invalid Parameter", 400);
                }
                Object objRet = getParamValue(stringValue);
                resultArray.put(objRet);
                handledResponse = false;
            } catch (NoSuchMethodException | ClassNotFoundException e) {
                Logger.debug(LOG_FILTER, "Inside catch block (NoSuchMethodException | ClassNotFoundException) in retrieveCPEParams()");
                Log.e(LOG_FILTER, "error: " + e.getMessage());
                outputObject = new DataModelException(520, "Error Unsupported Namespace").getExceptionJSON();
            } catch (InvocationTargetException e) {
                outputObject = getExceptionJsonObject(e);
            } catch (Exception e) {
                Logger.debug(LOG_FILTER, "Inside catch block (Exception) in retrieveCPEParams()");
                Log.e(LOG_FILTER, "error: " + e.getMessage());
                outputObject = new DataModelException(520, e.getMessage()).getExceptionJSON();
            }
            // outputObject is non-null only when the path threw, so successful values skip this
            // block.
            if (outputObject != null) {
                // A single requested path gets its specific error object instead of the generic
                // 520 that toRetrieveResponse gives for an all-failed request.
                if (params == 1) {
                    return outputObject;
                }
                appendNamedParam(inputArray, resultArray, i, outputObject);
            }
        }
        return toRetrieveResponse(resultArray, handledResponse);
    }

    /**
     * Builds a five-entry array of {"Name", "Value"} pairs: DeviceType, Launcher App Version,
     * Firmware Version, ICX Version and Tenant ID. Any exception, including a NullPointerException
     * when no constructor has stored the data model or context, makes the whole result null rather
     * than a partial array.
     */
    @Override
    public org.json.JSONArray getMetaData() {
        Logger.debug(LOG_FILTER, "Inside getMetaData()");
        JSONObject deviceTypeObject;
        JSONObject launcherAppVersionObject;
        JSONObject firmwareVersionObject;
        JSONObject icxVersionObject;
        JSONObject bisTenantIdObject;
        JSONArray metaDataResponse;
        try {
            metaDataResponse = new JSONArray();
            CPEParameters localDataModel = getDataModel();
            deviceTypeObject = new JSONObject();
            deviceTypeObject.put("Name", "DeviceType");
            // Unlike the other four entries, the model value is put without a null check.
            deviceTypeObject.put("Value", localDataModel.getModel());
            metaDataResponse.put(deviceTypeObject);
            launcherAppVersionObject = new JSONObject();
            launcherAppVersionObject.put("Name", "Launcher App Version");
            String launcherAppVersion = localDataModel.getLauncherAppVersion();
            launcherAppVersionObject.put("Value", launcherAppVersion == null ? "" : launcherAppVersion);
            metaDataResponse.put(launcherAppVersionObject);
            firmwareVersionObject = new JSONObject();
            firmwareVersionObject.put("Name", "Firmware Version");
            String firmwareVersion = localDataModel.getFirmwareVersion();
            firmwareVersionObject.put("Value", firmwareVersion == null ? "" : firmwareVersion);
            metaDataResponse.put(firmwareVersionObject);
            icxVersionObject = new JSONObject();
            icxVersionObject.put("Name", "ICX Version");
            // The ICX version is this app's own versionName, read with no PackageManager flags; a
            // null versionName becomes "".
            String icxVersion = DataModelExtractor.getContext().getPackageManager()
                    .getPackageInfo(DataModelExtractor.getContext().getPackageName(), 0).versionName;
            icxVersionObject.put("Value", icxVersion == null ? "" : icxVersion);
            metaDataResponse.put(icxVersionObject);
            bisTenantIdObject = new JSONObject();
            bisTenantIdObject.put("Name", "Tenant ID");
            // The Tenant ID entry takes its value from getBuildTag, with null mapped to "".
            String bisTenantId = localDataModel.getBuildTag();
            bisTenantIdObject.put("Value", bisTenantId != null ? bisTenantId : "");
            metaDataResponse.put(bisTenantIdObject);
        } catch (Exception e) {
            metaDataResponse = null;
            Log.e(LOG_FILTER, "Inside catch block (Exception) in getMetaData()" + e);
        }
        Logger.debug(LOG_FILTER, "getMetaData: " + metaDataResponse);
        return metaDataResponse;
    }

    /**
     * The whole key names the package and its last segment names the class: "A.B" loads
     * com.norvivo.icxdatamodel.model.A.B.B and calls addItem(String) with inputObject's JSON text.
     * Errors are mapped as in setCPEParams, so a null key or a null inputObject ends as 520.
     */
    @Override
    public org.json.JSONObject addCPEItem(String key, org.json.JSONObject inputObject) {
        Logger.debug(LOG_FILTER, "Inside setCPEParams");
        try {
            String[] keys = key.split("\\.");
            String clazz = "com.norvivo.icxdatamodel.model." + key + "." + keys[keys.length - 1];
            Logger.info(LOG_FILTER, "Classname:" + clazz);
            // newInstance needs an accessible no-argument constructor; otherwise the
            // IllegalAccessException or InstantiationException falls to the generic catch as 520.
            Object object = Class.forName(clazz).newInstance();
            Method method = object.getClass().getDeclaredMethod("addItem", String.class);
            Object returnValue = method.invoke(object, inputObject.toString());
            // String concatenation makes a null return value appear as "Success: null".
            return Utils.packFinalJSONObject("Success: " + returnValue, 200);
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            Logger.debug(LOG_FILTER, "Inside catch block (NoSuchMethodException | ClassNotFoundException) in addCPEItem()");
            Log.e(LOG_FILTER, "error: " + e.getMessage());
            return new DataModelException(520, "Error Unsupported Namespace").getExceptionJSON();
        } catch (InvocationTargetException e) {
            Logger.debug(LOG_FILTER, "Inside catch block (InvocationTargetException) in addCPEItem()");
            Log.e(LOG_FILTER, "error: " + e.getTargetException().getMessage());
            if (e.getCause() instanceof IllegalAccessException) {
                Logger.debug(LOG_FILTER, "Inside catch block (IllegalAccessException) in addCPEItem()");
                return new DataModelException(400, e.getTargetException().getMessage()).getExceptionJSON();
            } else if (e.getCause() instanceof DataModelException) {
                Logger.debug(LOG_FILTER, "Inside catch block (DataModelException) in addCPEItem()");
                return (((DataModelException) e.getTargetException()).getExceptionJSON());
            } else {
                return new DataModelException(520, e.getTargetException().getMessage()).getExceptionJSON();
            }
        } catch (Exception e) {
            Logger.debug(LOG_FILTER, "Inside catch block (Exception) in addCPEItem()");
            Log.e(LOG_FILTER, "error: " + e.getMessage());
            return new DataModelException(520, e.getMessage()).getExceptionJSON();
        }
    }

    /**
     * Deletes an indexed item: the key must end in a numeric segment, which is passed to
     * deleteItem(String) on the class named by the remaining segments. For "A.B.3" the class is
     * com.norvivo.icxdatamodel.model.A.B.B and the call is deleteItem("3"). Errors are mapped as
     * in setCPEParams.
     */
    @Override
    public org.json.JSONObject deleteCPEItem(String key) {
        Logger.debug(LOG_FILTER, "Inside deleteCPEItem");
        try {
            String[] keys = key.split("\\.");
            String clazz;
            int keyCount = keys.length;

            // A last segment that is not all digits, including an empty key, is rejected with 400
            // before any class is loaded.
            if (!keys[keyCount - 1].matches("[0-9]+")) {
                return Utils.packErrorJSONObject("Invalid Parameters", 400);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < keyCount - 1; i++) {
                    stringBuilder.append(keys[i]);
                    stringBuilder.append(".");
                }
                String stringBuilderString = String.valueOf(stringBuilder);
                // The package is every segment before the index, and the class name is the one
                // just before it. A key that is only digits, such as "3", has no such segment, so
                // keys[-1] throws and the generic catch reports 520.
                clazz = "com.norvivo.icxdatamodel.model." + stringBuilderString + keys[keyCount - 2];
            }
            Logger.info(LOG_FILTER, "Classname:" + clazz);
            Object object = Class.forName(clazz).newInstance();
            // keys[keyCount - 1].getClass() is String.class, so the lookup is deleteItem(String).
            Method method = object.getClass().getDeclaredMethod("deleteItem", keys[keyCount - 1].getClass());
            Object returnValue = method.invoke(object, keys[keyCount - 1]);
            return Utils.packFinalJSONObject("Success: " + returnValue, 200);
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            Logger.debug(LOG_FILTER, "Inside catch block (NoSuchMethodException | ClassNotFoundException) in deleteCPEItem()");
            Log.e(LOG_FILTER, "error: " + e.getMessage());
            return new DataModelException(520, "Error Unsupported Namespace").getExceptionJSON();
        } catch (InvocationTargetException e) {
            Logger.debug(LOG_FILTER, "Inside catch block (InvocationTargetException) in deleteCPEItem()");
            Log.e(LOG_FILTER, "error: " + e.getTargetException().getMessage());
            if (e.getCause() instanceof IllegalAccessException) {
                Logger.debug(LOG_FILTER, "Inside catch block (IllegalAccessException) in deleteCPEItem()");
                return new DataModelException(400, e.getTargetException().getMessage()).getExceptionJSON();
            } else if (e.getCause() instanceof DataModelException) {
                Logger.debug(LOG_FILTER, "Inside catch block (DataModelException) in deleteCPEItem()");
                return (((DataModelException) e.getTargetException()).getExceptionJSON());
            } else {
                return new DataModelException(520, e.getTargetException().getMessage()).getExceptionJSON();
            }
        } catch (Exception e) {
            Logger.debug(LOG_FILTER, "Inside catch block (Exception) in deleteCPEItem()");
            Log.e(LOG_FILTER, "error: " + e.getMessage());
            return new DataModelException(520, e.getMessage()).getExceptionJSON();
        }
    }

    /**
     * @param e the exception
     * @return the json object
     */
    private org.json.JSONObject getExceptionJsonObject(InvocationTargetException e) {
        // Used by retrieveCPEParams, applying the mapping that the other three request methods
        // write out inline. getCause() is the exception the invoked getter threw:
        // IllegalAccessException gives 400, DataModelException returns its own JSON, and anything
        // else gives 520 with its message.
        Logger.debug(LOG_FILTER, "Inside getExceptionJsonObject");
        Log.e(LOG_FILTER, "error: " + e.getTargetException().getMessage());
        if (e.getCause() instanceof IllegalAccessException) {
            Logger.debug(LOG_FILTER, "Inside IllegalAccessException in getExceptionJsonObject()");
            return new DataModelException(400, e.getTargetException().getMessage()).getExceptionJSON();
        } else if (e.getCause() instanceof DataModelException) {
            Logger.debug(LOG_FILTER, "Inside DataModelException in getExceptionJsonObject()");
            return ((DataModelException) e.getTargetException()).getExceptionJSON();
        } else {
            return new DataModelException(520, e.getTargetException().getMessage()).getExceptionJSON();
        }
    }

    /**
     * Gets package info.
     *
     * @return the package info
     */
    public static PackageInfo getPackageInfo() {
        // Returns this app's PackageInfo with activities included, or null if the package manager
        // cannot find the package. The NullPointerException from a missing context is not caught.
        Logger.debug(LOG_FILTER, "Inside getPackageInfo()");
        PackageInfo packageInfo = null;
        try {
            Logger.debug(LOG_FILTER, "Inside try block in getPackageInfo()");
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (
                PackageManager.NameNotFoundException e) {
            Logger.debug(LOG_FILTER, "Inside catch block in getPackageInfo()");
            Log.e(LOG_FILTER, e.toString());
        }
        return packageInfo;
    }

    /**
     * Gets context.
     *
     * @return the context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Maps a dotted path to a getter call on a class under com.norvivo.icxdatamodel.model. "A"
     * calls getA() on model.A.A; "A.B.C" calls getC() on model.A.B.B; "A.B.3" calls getB("3") on
     * model.A.B.B; and "A.B.3.C" calls getB("3", "C") on model.A.B.B. The getter's return value is
     * the result.
     */
    private Object getParamValue(String stringValue)
            throws ClassNotFoundException,
            NoSuchMethodException,
            IllegalAccessException,
            InstantiationException,
            InvocationTargetException {

        Logger.debug(LOG_FILTER, "Inside checkInputParams");
        Object object = null;
        // split drops trailing empty strings, so "A.B." is read as "A.B" (getB() on model.A.A). A
        // path made only of dots gives length 0, matches neither branch, and returns null.
        String[] stringArrays = stringValue.split("\\.");
        int length = stringArrays.length;
        Logger.debug(LOG_FILTER, String.valueOf(length));
        if (length > 1) {
            StringBuilder stringBuilder = new StringBuilder();
            String clazz;
            Logger.debug(LOG_FILTER, "Inside if (length > 1)");
            // An index in last position is checked before one in second-to-last position, so it
            // wins when both are numeric.
            if (stringArrays[length - 1].matches("[0-9]+")) {
                for (int i = 0; i < length - 1; i++) {
                    stringBuilder.append(stringArrays[i]);
                    stringBuilder.append(".");
                }
                String stringBuilderString = String.valueOf(stringBuilder);
                clazz = "com.norvivo.icxdatamodel.model." + stringBuilderString + stringArrays[length - 2];
                Logger.debug(LOG_FILTER, "Classname:" + clazz);
                object = Class.forName(clazz).newInstance();
                stringArrays[length - 2] = "get" + stringArrays[length - 2];
                Method method = object.getClass().getDeclaredMethod(stringArrays[length - 2], stringArrays[length - 1].getClass());
                object = method.invoke(object, stringArrays[length - 1]);
            } else if (stringArrays[length - 2].matches("[0-9]+")) {
                for (int i = 0; i < length - 2; i++) {
                    stringBuilder.append(stringArrays[i]);
                    stringBuilder.append(".");
                }
                String stringBuilderString = String.valueOf(stringBuilder);
                clazz = "com.norvivo.icxdatamodel.model." + stringBuilderString + stringArrays[length - 3];
                Logger.debug(LOG_FILTER, "Classname:" + clazz);
                object = Class.forName(clazz).newInstance();
                stringArrays[length - 3] = "get" + stringArrays[length - 3];
                Method method = object.getClass().getDeclaredMethod(stringArrays[length - 3], stringArrays[length - 2].getClass(), stringArrays[length - 1].getClass());
                object = method.invoke(object, stringArrays[length - 2], stringArrays[length - 1]);
            } else {
                // All segments but the last form the package and the second-to-last is the class
                // name, as in the indexed branches, while the last segment becomes the getter
                // name.
                for (int i = 0; i < length - 1; i++) {
                    stringBuilder.append(stringArrays[i]);
                    stringBuilder.append(".");
                }
                clazz = "com.norvivo.icxdatamodel.model." + stringBuilder + stringArrays[length - 2];
                Logger.debug(LOG_FILTER, "Classname:" + clazz);
                object = Class.forName(clazz).newInstance();
                stringArrays[length - 1] = "get" + stringArrays[length - 1];
                Method method = object.getClass().getDeclaredMethod(stringArrays[length - 1]);
                object = method.invoke(object);
            }
        } else if (length == 1) {
            String clazz;
            Logger.debug(LOG_FILTER, "Inside else if (length = 1)");
            // A lone segment serves as package, class name and getter suffix alike.
            clazz = "com.norvivo.icxdatamodel.model." + stringArrays[length - 1] + "." + stringArrays[length - 1];
            object = Class.forName(clazz).newInstance();
            stringArrays[length - 1] = "get" + stringArrays[length - 1];
            Method method = object.getClass().getDeclaredMethod(stringArrays[length - 1]);
            object = method.invoke(object);
        }
        return object;
    }


    /**
     * Tags an error object with its requested path under "name" and appends it, so a multi-path
     * reply keeps one entry per request. A JSONException only logs and leaves that slot out,
     * shifting later entries.
     */
    private void appendNamedParam(JSONArray paramNames, JSONArray resultArray, int i, org.json.JSONObject outputObject) {
        try {
            outputObject.put("name", paramNames.getString(i));
            resultArray.put(outputObject);
        } catch (JSONException e) {
            Log.e(LOG_FILTER, "retrieveCPEParams: ", e);
        }
    }

    /**
     * Returns 200 with the collected array when handledResponse is false, or 520 "Failed to get
     * data" when it is true or packing the array throws.
     */
    private org.json.JSONObject toRetrieveResponse(JSONArray resultArray, boolean handledResponse) {
        if (!handledResponse) {
            try {
                return Utils.packFinalJSONObject(resultArray, 200);
            } catch (JSONException e) {
                Log.e(LOG_FILTER, "retrieveCPEParams: ", e);
            }
        }
        return new DataModelException(520, "Failed to get data").getExceptionJSON();
    }

    /**
     * Applies one value through the setter named by a dotted path and wraps the setter's return
     * value with status 200. "A.B.C" calls setC(value) on model.A.B.B, and "A.B.3.C" calls
     * setC("3", value) on the same class. An empty path returns 400 "Invalid Parameters", a path
     * ending in a number returns 400 "Set not supported", and a single-segment path returns 520.
     */
    private org.json.JSONObject setParamValue(String stringValue, String stringNameSpaceValue)
            throws JSONException,
            NoSuchMethodException,
            ClassNotFoundException,
            InvocationTargetException,
            IllegalAccessException,
            InstantiationException {

        Logger.debug(LOG_FILTER, "Inside checkParams");
        Object object = null;
        StringBuilder builder = new StringBuilder(stringValue);
        if (builder.toString().equals("")) {
            return Utils.packErrorJSONObject("Invalid Parameters", 400);
        } else {
            String[] stringArrays = builder.toString().split("\\.");
            int length = stringArrays.length;
            Logger.debug(LOG_FILTER, String.valueOf(length));
            if (length > 1) {
                StringBuilder stringBuilder = new StringBuilder();
                String clazz;
                Logger.debug(LOG_FILTER, "Inside if (length > 1)");
                if (stringArrays[length - 1].matches("[0-9]+")) {
                    return Utils.packErrorJSONObject("Set not supported", 400);
                } else if (stringArrays[length - 2].matches("[0-9]+")) {
                    for (int i = 0; i < length - 2; i++) {
                        stringBuilder.append(stringArrays[i]);
                        stringBuilder.append(".");
                    }
                    String stringBuilderString = String.valueOf(stringBuilder);
                    clazz = "com.norvivo.icxdatamodel.model." + stringBuilderString + stringArrays[length - 3];
                    Logger.debug(LOG_FILTER, "Classname:" + clazz);
                    object = Class.forName(clazz).newInstance();
                    // Unlike the getter form, which passes index and leaf to getB, here the leaf
                    // names the setter and the index is its first argument.
                    stringArrays[length - 1] = "set" + stringArrays[length - 1];
                    Method method = object.getClass().getDeclaredMethod(stringArrays[length - 1], String.class, String.class);
                    object = method.invoke(object, stringArrays[length - 2], stringNameSpaceValue);
                } else {
                    for (int i = 0; i < length - 1; i++) {
                        stringBuilder.append(stringArrays[i]);
                        stringBuilder.append(".");
                    }
                    clazz = "com.norvivo.icxdatamodel.model." + stringBuilder + stringArrays[length - 2];
                    Logger.debug(LOG_FILTER, "Classname:" + clazz);
                    object = Class.forName(clazz).newInstance();
                    stringArrays[length - 1] = "set" + stringArrays[length - 1];
                    Method method = object.getClass().getDeclaredMethod(stringArrays[length - 1], String.class);
                    object = method.invoke(object, stringNameSpaceValue);
                }
                // setCPEParams reads statusCode from this reply to decide whether to apply the
                // next entry.
                return Utils.packFinalJSONObject(object, 200);
            } else {
                // Reached for a single segment such as "A", and for a path of only dots, which
                // splits to no segments.
                return new DataModelException(520, "Error Unsupported Namespace").getExceptionJSON();
            }

        }
    }

}
