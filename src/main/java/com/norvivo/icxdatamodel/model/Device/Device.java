/*
 * Builds JSON views of the device data model by delegating to helper objects for device info,
 * network info, blocked apps and tuner info. getDevice collects the device info entries, appends
 * every network info and blocked apps entry to the same array, and passes the array with the
 * prefix "Device." to Utils.packJSONObject. The device info, network info and blocked apps getters
 * each create a new helper on every call. The tuner helper is created once in the constructor and
 * is reused by every later call on the same Device.
 */
package com.norvivo.icxdatamodel.model.Device;

import com.norvivo.icxdatamodel.model.Device.DeviceInfo.DeviceInfo;
import com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_BlockedApps.X_NORVIVO_COM_BlockedApps;
import com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_NetworkInfo.X_NORVIVO_COM_NetworkInfo;
import com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_TunerInfo.X_NORVIVO_COM_TunerInfo;

import com.norvivo.icxdatamodel.common.Utils;

import com.norvivo.icxdatamodel.exception.DataModelException;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*******************************************************************************************************************
//This class acts as an interface to create objects of Device Group sub classes and
get the data for Device Group Parameters*.
*******************************************************************************************************************/

public class Device {

    /**
     * This is the only helper kept between calls; it is final and set in the constructor, so every
     * tuner request on this Device goes through the same instance.
     */
    private final X_NORVIVO_COM_TunerInfo tunerInfo;

    public Device() {
        Logger.log("iCXMgmtAgent", "Inside Device Constructor");
        new X_NORVIVO_COM_NetworkInfo();
        new X_NORVIVO_COM_BlockedApps();
        tunerInfo = new X_NORVIVO_COM_TunerInfo();
    }


    /*****************************************************************************************************
     Function Name          : getDevice
     Description            : Returns the 'Device* JSON structure'
     *****************************************************************************************************/
    public JSONObject getDevice() throws JSONException, DataModelException {

        Logger.log("iCXMgmtAgent", "Inside getDevice()");

        DeviceInfo devObj1 = new DeviceInfo();

        // This array collects the whole result, and later entries are appended to it in order:
        // device info first, then network info, then blocked apps.
        JSONArray resArray1 = devObj1.getResponseJSONArray();

        X_NORVIVO_COM_NetworkInfo x_NORVIVO_COM_NetworkInfo = new X_NORVIVO_COM_NetworkInfo();


        JSONArray resArray2 = x_NORVIVO_COM_NetworkInfo.getX_NORVIVO_COM_NetworkInfoArray();

        // Entries are put one at a time so the result stays a flat array instead of holding a
        // nested array; an empty network array adds nothing, and an element that is not a JSON
        // object makes getJSONObject throw JSONException.
        for (int index = 0; index < resArray2.length(); index++)
        {
            resArray1.put(resArray2.getJSONObject(index));
        }

        X_NORVIVO_COM_BlockedApps x_NORVIVO_COM_BlockedApps = new X_NORVIVO_COM_BlockedApps();

        JSONArray blockedAppArray = x_NORVIVO_COM_BlockedApps.getX_NORVIVO_COM_BlockedAppsAsArray();

        // This works the same way for blocked apps; for example, 3 device info entries, 2 network
        // entries and 1 blocked app entry give a six-element array.
        for (int index = 0; index < blockedAppArray.length(); index++)
        {
            resArray1.put(blockedAppArray.getJSONObject(index));
        }

        // The combined array goes to Utils under the "Device." prefix, so the caller gets a single
        // object and not the raw array.
        JSONObject outer = Utils.packJSONObject("Device.", resArray1);
        return outer;
    }

    /*****************************************************************************************************
     Function Name          : getDeviceInfo
     Description            : Returns the 'Device.DeviceInfo. JSON structure'
     *****************************************************************************************************/
    public JSONObject getDeviceInfo() throws JSONException, DataModelException {

        Logger.log("iCXMgmtAgent", "Inside getDeviceInfo() under Device Class");

        DeviceInfo obj = new DeviceInfo();

        // The DeviceInfo helper's own object is returned unchanged; nothing is merged or prefixed
        // here.
        JSONObject res = obj.getDeviceInfo();

        return res;
    }//End of getDeviceInfo function

    /************************************************************************************************************
     Function Name          : getX_NORVIVO_COM_BlockedApps
     Description            : Returns the 'Device.BlockedApps. JSON structure' from the Device.BlockedApps class
     ************************************************************************************************************/
    public JSONObject getX_NORVIVO_COM_BlockedApps() throws JSONException {

        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_BlockedApps() under Device Class");
        // A new helper is built on each call, so no blocked apps state carries over between
        // requests.
        X_NORVIVO_COM_BlockedApps obj = new X_NORVIVO_COM_BlockedApps();

        JSONObject res = obj.getX_NORVIVO_COM_BlockedApps();
        return res;
    }


    /************************************************************************************************************
     Function Name          : getX_NORVIVO_COM_NetworkInfo
     Description            : Returns the 'Device.NetworkInfo. JSON structure' from the Device.NetworkInfo class
     ************************************************************************************************************/
    public JSONObject getX_NORVIVO_COM_NetworkInfo() throws JSONException {

        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_NetworkInfo() under Device Class");
        // A new network info helper is built on each call, as with blocked apps.
        X_NORVIVO_COM_NetworkInfo obj = new X_NORVIVO_COM_NetworkInfo();

        JSONObject res = obj.getX_NORVIVO_COM_NetworkInfo();
        return res;
    }

    /************************************************************************************************************
     Function Name          : getX_NORVIVO_COM_TunerInfo
     Description            : Returns the 'Device.TunerInfo. JSON structure' from the Device.TunerInfo. class
     ************************************************************************************************************/
    public JSONObject getX_NORVIVO_COM_TunerInfo() throws Exception {

        Logger.log("iCXMgmtAgent", "Inside getX_NORVIVO_COM_TunerInfo() under Device Class");
        // This uses the shared helper from the constructor. Because the method declares Exception,
        // callers must handle any checked exception, not only JSONException.
        JSONObject res = tunerInfo.getX_NORVIVO_COM_TunerInfo();

        return res;
    }

}//End of Device class
