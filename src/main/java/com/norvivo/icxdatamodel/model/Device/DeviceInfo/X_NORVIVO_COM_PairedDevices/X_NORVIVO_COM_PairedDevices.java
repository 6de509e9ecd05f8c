package com.norvivo.icxdatamodel.model.Device.DeviceInfo.X_NORVIVO_COM_PairedDevices;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.norvivo.icxdatamodel.common.Utils;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles requests for retrieving information about paired Bluetooth devices.
 * <p>
 * This class provides methods to fetch and format details of paired Bluetooth devices,
 * such as their names, UUIDs, classes, and types, as part of the iCX management agent.
 */
public class X_NORVIVO_COM_PairedDevices {

    private static final String TAG = "iCXMgmtAgent";
    private static final String DEVICE_INFO = "Device.DeviceInfo.";
    private static final String X_NORVIVO_COM_PAIRED_DEVICES = "X_NORVIVO_COM_PairedDevices.";

    public X_NORVIVO_COM_PairedDevices() {
        Logger.log(TAG, "Inside Constructor Device.DeviceInfo.X_NORVIVO_COM_PairedDevices.");
    }

    /**
     * Get the raw list of all bonded Bluetooth devices.
     *
     * @return A Set of {@link BluetoothDevice} objects representing the paired devices.
     */
    private Set<BluetoothDevice> getBondedDevicesList() {
        // The bonded set is read fresh on every call and nothing is cached here.
        Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        Logger.debug(TAG, "getBondedDevicesList: paired device list size : " + pairedDevices.size());
        return pairedDevices;
    }

    /**
     * Helper to map bluetooth device type code to readable strings.
     *
     * @param type The integer type of the Bluetooth device.
     * @return A {@link String} describing the device type (e.g., "CLASSIC", "LE", etc.).
     */
    private String mapDeviceType(int type) {
        // Any code other than the three listed, including DEVICE_TYPE_UNKNOWN, is reported as
        // "UNKNOWN".
        return switch (type) {
            case BluetoothDevice.DEVICE_TYPE_CLASSIC -> "CLASSIC";
            case BluetoothDevice.DEVICE_TYPE_LE -> "LE";
            case BluetoothDevice.DEVICE_TYPE_DUAL -> "DUAL";
            default -> "UNKNOWN";
        };
    }

    /**
     * Build a JSONArray of paired device details including Name, UUID, Class, and Type.
     *
     * @return A {@link JSONArray} where each element is a JSONObject describing one paired device.
     * @throws JSONException If there is an error while building the JSON response.
     */
    @SuppressLint("MissingPermission")
    private JSONArray getPairedDevicesList() throws JSONException {
        Set<BluetoothDevice> bondedDevices = getBondedDevicesList();
        JSONArray deviceListArray = new JSONArray();

        // With no bonded devices the loop is skipped, and the response still carries an empty
        // array rather than omitting the value.
        if (!bondedDevices.isEmpty()) {
            for (BluetoothDevice device : bondedDevices) {
                // JSONObject.put with a null value removes the key, so a device with no name or no
                // Bluetooth class gets no "Name" or "Class" entry.
                JSONObject deviceObject = new JSONObject();

                // Device Name
                deviceObject.put("Name", device.getName());

                // Device UUIDs
                JSONArray uuidArray = new JSONArray();
                // This list keeps each UUID only once per device, in the order of first
                // occurrence. contains() relies on ParcelUuid equality.
                List<ParcelUuid> addedUuids = new ArrayList<>();
                ParcelUuid[] uuids = device.getUuids();
                // getUuids() can return null. In that case "Uuid" is still written, as an empty
                // array.
                if (uuids != null) {
                    for (ParcelUuid uuid : uuids) {
                        if (!addedUuids.contains(uuid)) {
                            uuidArray.put(uuid);
                            addedUuids.add(uuid);
                        }
                    }
                }
                deviceObject.put("Uuid", uuidArray);

                // Bluetooth Class
                deviceObject.put("Class", device.getBluetoothClass());

                // Bluetooth Type (Classic, LE, Dual, Unknown)
                deviceObject.put("Type", mapDeviceType(device.getType()));

                deviceListArray.put(deviceObject);
            }
        }
        Logger.log(TAG, "getPairedDevicesList: "+deviceListArray);
        return deviceListArray;
    }

    /**
     * Get structured data of all paired Bluetooth devices including Name, UUID, Class, and Type.
     *
     * @return A {@link JSONObject} containing an array of paired Bluetooth device details.
     * @throws JSONException If there is an error while building the response JSON.
     */
    public JSONObject getX_NORVIVO_COM_PairedDevices() throws JSONException {
        Logger.log(TAG, "Inside getX_NORVIVO_COM_PairedDevices()");
        // The key ends with a dot, e.g. "Device.DeviceInfo.X_NORVIVO_COM_PairedDevices.", and
        // the whole device array is its value.
        String key = DEVICE_INFO + X_NORVIVO_COM_PAIRED_DEVICES;
        return Utils.packJSONObject(key, getPairedDevicesList());
    }
}
