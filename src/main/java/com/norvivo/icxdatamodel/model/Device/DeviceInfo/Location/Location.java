/*
 * Answers queries for Device.DeviceInfo.Location parameters from a single location record kept in
 * the app's default shared preferences. getLocationValues reads that record once and caches it in
 * the locations list. Every other public method calls it, directly or through getLocationArray,
 * before reading the list. addLocationInfo turns one list entry into Source, AcquiredTime and
 * DataObject entries under a 1-based path. The getters then pass the whole set, one instance, or
 * one parameter read by reflection to Utils.packJSONObject.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo.Location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;

public class Location {

    private final Context context;
    private final CPEParameters deviceApi;
    /**
     * Null until the first getLocationValues call, then holds the cached entries for the life of
     * this object; later preference changes are not picked up by it.
     */
    private List<LocationInfo> locations;

    public Location() {
        Logger.debug("iCXMgmtAgent", "Inside Constructor Device.DeviceInfo.Location.");
        this.context = DataModelExtractor.getContext();
        this.deviceApi = DataModelExtractor.getDataModel();
    }

    /**
     * Appends the three parameters of the entry at zero-based index i to the given array and
     * returns that same array, so callers may ignore the result. The path uses i + 1, so index 0
     * gives Device.DeviceInfo.Location.1.Source. Requires getLocationValues to have run and i to
     * be in range, or get throws IndexOutOfBoundsException.
     */
    private JSONArray addLocationInfo(int i, JSONArray locationInfoResponseArray) throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getAllLocationInfo(int i, JSONArray locationInfoResponseArray)");

        int count = i + 1;

        locationInfoResponseArray.put(Utils.packJSONObject("Device.DeviceInfo.Location." + count + ".Source", locations.get(i).getSource()));
        locationInfoResponseArray.put(Utils.packJSONObject("Device.DeviceInfo.Location." + count + ".AcquiredTime", locations.get(i).getAcquiredTime()));
        locationInfoResponseArray.put(Utils.packJSONObject("Device.DeviceInfo.Location." + count + ".DataObject", locations.get(i).getDataObject()));

        return locationInfoResponseArray;
    }

    public JSONObject getLocation() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getLocation()");
        return Utils.packJSONObject("Device.DeviceInfo.Location.", getLocationArray());
    }

    //Returns all parameters of the given (1-based) location instance
    public JSONObject getLocation(String instance) throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getLocation(String i)");

        // Loads the cache first, because addLocationInfo reads locations directly.
        getLocationValues();

        JSONArray locationInfoResponseArray = new JSONArray();

        // The instance string is 1-based: "1" maps to index 0, the only entry getLocationValues
        // creates. A non-numeric string throws NumberFormatException, and any other number is out
        // of range.
        return Utils.packJSONObject("Device.DeviceInfo.Location." + instance, addLocationInfo(Integer.parseInt(instance) - 1, locationInfoResponseArray));
    }

    //Returns a single parameter of the given instance, read through its getter by reflection
    public JSONObject getLocation(String i, String parameterName) throws JSONException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        Logger.debug("iCXMgmtAgent", "Inside getLocation(String i, String parameter)");

        int instance = Integer.parseInt(i);

        // The parameter name must match a getter's suffix exactly, including case; for example,
        // "AcquiredTime" selects getAcquiredTime.
        String methodName = "get" + parameterName;

        getLocationValues();

        LocationInfo locationInfo = locations.get(instance-1);

        // getDeclaredMethod looks only at methods declared on LocationInfo itself, so an unknown
        // name throws NoSuchMethodException. The value is passed on as returned, so DataObject
        // yields the JSONObject itself rather than a string.
        Method method = locationInfo.getClass().getDeclaredMethod(methodName);
        Object returnValue = method.invoke(locationInfo);

        return Utils.packJSONObject("Device.DeviceInfo.Location." + instance + "." + parameterName, returnValue);
    }

    public JSONArray getLocationArray() throws JSONException {
        Logger.debug("iCXMgmtAgent", "Inside getLocationArray()");
        getLocationValues();

        JSONArray locationInfoResponseArray = new JSONArray();

        // One instance per cached entry, numbered in list order.
        for (int i=0;i<locations.size();i++){
            addLocationInfo(i, locationInfoResponseArray);
        }

        return locationInfoResponseArray;
    }

    public String getLocationNumberOfEntries() throws JSONException {
        Logger.debug("iCXMgmtAgent","Inside getLocationNumberOfEntries() under Location Class");

        getLocationValues();
        // After loading this is "1", since getLocationValues adds exactly one entry.
        return String.valueOf(locations.size());
    }

    public void getLocationValues() throws JSONException {
        // Caching guard: once the list exists, this object does not read the preferences again.
        if (locations != null)
        {
            return;
        }
        Logger.debug("iCXMgmtAgent", "Inside getLocationValues() in Location Class");

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String source = sharedPreferences.getString("Source", "");
        // AcquiredTime is stored as a string holding a long that is passed to
        // deviceApi.formatDate. The "0" default keeps parseLong from failing when the key is
        // absent, while a non-numeric stored value throws NumberFormatException.
        String acquiredTime_long = sharedPreferences.getString("AcquiredTime", "0");
        String acquiredTime = deviceApi.formatDate(Long.parseLong(acquiredTime_long));
        String latitude = sharedPreferences.getString("Latitude", "");
        String longitude = sharedPreferences.getString("Longitude", "");

        Logger.debug("iCXMgmtAgent", "Inside if (latitude != null) && (longitude != null)");
        locations = new ArrayList<LocationInfo>();
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setSource(source);
        locationInfo.setAcquiredTime(acquiredTime);
        locationInfo.setDataObject(latitude,longitude);
        // Inserted at index 0, so it becomes instance 1 in every path.
        locations.add(0, locationInfo);
        Logger.debug("iCXMgmtAgent", "Source: " + source + " AcquiredTime: " + acquiredTime + " DataObject: " + locationInfo.getDataObject());
    }
}
