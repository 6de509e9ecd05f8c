/*
 * Holds one location entry: source and acquired time as strings, plus latitude and longitude
 * bundled into a JSONObject. Location reads these getters both directly and by reflection, so
 * renaming a getter changes which parameter names resolve.
 */
package com.norvivo.icxdatamodel.model.Device.DeviceInfo.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationInfo {

    private String source;
    private String acquiredTime;
    private JSONObject dataObject;

    public String getAcquiredTime() {
        return acquiredTime;
    }

    public JSONObject getDataObject() {
        return dataObject;
    }

    public String getSource() {
        return source;
    }

    public void setAcquiredTime(String acquiredTime) {
        this.acquiredTime = acquiredTime;
    }

    /**
     * Builds a fresh object on each call, replacing any earlier coordinates, and keeps both values
     * as the strings passed in.
     */
    public void setDataObject(String latitude, String longitude) throws JSONException {
        this.dataObject = new JSONObject();
        this.dataObject.put("latitude",latitude);
        this.dataObject.put("longitude",longitude);
    }

    public void setSource(String source) {
        this.source = source;
    }
}
