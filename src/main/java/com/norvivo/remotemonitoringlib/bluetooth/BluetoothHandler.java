/*
 * Finds a paired remote control, reads its battery level over BLE and hands the result to a
 * listener; it also lists bonded devices as JSON. checkBatteryLevel connects either to the
 * remembered address or to the first bonded device that advertises the HID UUID and has not been
 * rejected yet. After services are discovered, the peripheral callback reads the manufacturer name
 * when no address is remembered, and the battery level otherwise. A matching name remembers the
 * address and goes on to read the battery, while a mismatch rejects that device and tries the next
 * one. The two fields mDeviceAddressToConnect and mConnectRequestedDevices carry this search state
 * between calls and callbacks.
 */
package com.norvivo.remotemonitoringlib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.util.Log;

import com.norvivo.remotemonitoringlib.utils.ICXLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********************************************************************************
 * File      :    BluetoothHandler.java
 * Description :    It provides all BLE related operations.
 ********************************************************************************/

public class BluetoothHandler {

    /**
     * The HID UUID is matched against the service UUIDs cached on each bonded device, while the
     * service and characteristic pairs below choose which GATT value readServiceCharacteristics
     * asks for.
     */
    private final static UUID PROFILE_HID_UUID = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");
    private final static UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private final static UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private final static UUID DIS_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private final static UUID MANUFACTURER_NAME_CHARACTERISTIC_UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    /**
     * Created lazily once by getBluetoothCentral and reused by every later checkBatteryLevel call.
     */
    private BluetoothCentral mBluetoothCentral;

    /**
     * Filled lazily on the first getBondedDevicesList call.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private static BluetoothHandler mBluetoothHandlerInstance;
    private BluetoothEventInterface mBluetoothEventInterface;
    /**
     * Address of the peripheral whose manufacturer name matched. While it is non-null, connections
     * go straight to it and read only the battery; bond failure or bond loss on that device resets
     * it to null.
     */
    private String mDeviceAddressToConnect = null;
    /**
     * Addresses already tried and rejected during the current search, so
     * getHidProfilePairedDeviceAndConnect does not reconnect to the same non-matching device. It
     * is cleared when a search starts and when a match is found.
     */
    private final List<String> mConnectRequestedDevices = new ArrayList<>();
    private static final String REMOTE_MANUFACTURER_NAME = "Universal Electronics, Inc.";

    /**
     * To create the instance of BluetoothHandler
     */

    private BluetoothHandler() {}

    /**
     * The listener is replaced on every call but the central is built only once, so the first
     * call's context stays in use while the newest listener receives results.
     */
    private void getBluetoothCentral(Context context, BluetoothEventInterface bluetoothEventInterface) {
        mBluetoothEventInterface = bluetoothEventInterface;
        if (mBluetoothCentral == null) {
            mBluetoothCentral = new BluetoothCentral(context, mBluetoothCentralCallback, new android.os.Handler(Looper.getMainLooper()));
        }
    }

    /**
     * Synchronized so that concurrent first callers share one instance.
     */
    public static synchronized BluetoothHandler getInstance() {
        if (null == mBluetoothHandlerInstance) {
            mBluetoothHandlerInstance = new BluetoothHandler();
        }
        return mBluetoothHandlerInstance;
    }

    /**
     * Connection failure and disconnection both cancel the peripheral's connection, and any
     * exception raised there is only logged.
     */
    private final BluetoothCentralCallback mBluetoothCentralCallback = new BluetoothCentralCallback() {

        @Override
        public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
            ICXLog.i("telemetryApp", "onConnectedPeripheral: device " + peripheral.getName());
        }

        @Override
        public void onConnectionFailed(final BluetoothPeripheral mBluetoothPeripheral, int status) {
            try {
                Log.e("telemetryApp", "onConnectionFailed: device " + mBluetoothPeripheral.getName());
                disconnect(mBluetoothPeripheral);
            } catch (Exception ex) {
                Log.e("telemetryApp", "onConnectionFailed: " + ex.getMessage());
            }
        }

        @Override
        public void onDisconnectedPeripheral(final BluetoothPeripheral mBluetoothPeripheral, final int status) {
            try {
                Log.e("telemetryApp", "onDisconnectedPeripheral: device " + mBluetoothPeripheral.getName() + "status " + status);
                disconnect(mBluetoothPeripheral);
            } catch (Exception ex) {
                Log.e("telemetryApp", "onDisconnectedPeripheral: " + ex.getMessage());
            }
        }

        @Override
        public void onBluetoothAdapterStateChanged(int state) {
            ICXLog.i("telemetryApp", "onBluetoothAdapterStateChanged: state " + state);
        }
    };

    /**
     * Drives the read chain once a connection made by connectRemoteDevice has discovered its
     * services.
     */
    private final BluetoothPeripheralCallback mBluetoothPeripheralCallback = new BluetoothPeripheralCallback() {

        @Override
        public void onServicesDiscovered(BluetoothPeripheral peripheral) {
            try {
                ICXLog.i("telemetryApp", "onServicesDiscovered: device " + peripheral.getName());
                // With no remembered address the device must first prove its maker. For example,
                // on a first call the name is read here, and on a later call with the address set
                // the battery is read directly.
                if (mDeviceAddressToConnect == null) {
                    ICXLog.i("telemetryApp", "onServicesDiscovered: mDeviceAddressToConnect is null");
                    readServiceCharacteristics(DIS_SERVICE_UUID, MANUFACTURER_NAME_CHARACTERISTIC_UUID, peripheral);
                } else {
                    readServiceCharacteristics(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID, peripheral);
                }
            } catch (Exception ex) {
                Log.e("telemetryApp", "onServicesDiscovered: " + ex.getMessage());
            }
        }

        @Override
        public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, int status) {
            // 0 is GATT success
            if (status != 0) {
                // A failed read ends handling without disconnecting, so that connection is left
                // open.
                return;
            }
            try {
                final UUID characteristicUUID = characteristic.getUuid();
                final BluetoothBytesParser parser = new BluetoothBytesParser(value);
                ICXLog.i("telemetryApp", "onCharacteristicUpdate: Received charact." + characteristic.getUuid() + " Status " + status + " Peripheral " +peripheral.getName() );

                if (characteristicUUID.equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                    try {
                        // Takes the first byte as an unsigned value in the range 0–255; for
                        // example, the byte 0x4B gives 75.
                        final int batteryLevel = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                        ICXLog.i("telemetryApp", "onCharacteristicUpdate: Battery level " + batteryLevel);

                        if (mBluetoothEventInterface != null)
                            mBluetoothEventInterface.onDeviceBatteryLevelChanged(batteryLevel);
                        else
                            Log.e("telemetryApp", "onCharacteristicUpdate: mBluetoothEventInterface is null");
                    } finally {
                        // Runs in finally so the peripheral is released even if parsing or the
                        // listener throws. That exception then reaches the outer catch, which
                        // disconnects a second time.
                        disconnect(peripheral);
                    }
                } else if (characteristicUUID.equals(MANUFACTURER_NAME_CHARACTERISTIC_UUID)) {
                    // Decodes the whole value, from offset 0, as a string.
                    final String manufacturerName = parser.getStringValue(0);
                    ICXLog.i("telemetryApp", "onCharacteristicUpdate: Manufacture name " + manufacturerName);

                    // The remote's maker's name accepts this peripheral: its address is remembered
                    // and the exclusion list reset before reading the battery on the same
                    // connection.
                    if (REMOTE_MANUFACTURER_NAME.equals(manufacturerName)) {
                        mDeviceAddressToConnect = peripheral.getAddress();
                        ICXLog.i("telemetryApp", "onCharacteristicUpdate: mDeviceAddressToConnect " + mDeviceAddressToConnect);
                        mConnectRequestedDevices.clear();
                        readServiceCharacteristics(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID, peripheral);
                    } else {
                        // The rejected address is recorded before the next search, so that search
                        // skips it. The chain of connect-read-reject ends once no unrejected HID
                        // device remains.
                        mConnectRequestedDevices.add(peripheral.getAddress());
                        disconnect(peripheral);
                        getHidProfilePairedDeviceAndConnect();
                    }
                } else {
                    ICXLog.i("telemetryApp", "onCharacteristicUpdate: Unknown characteristics " + characteristic.getUuid());
                }
            } catch (Exception ex) {
                Log.e("telemetryApp", "onCharacteristicUpdate: " + ex.getMessage());
                // Any failure while handling a value releases the connection.
                disconnect(peripheral);
            }
        }

        @Override
        public void onBondingFailed(BluetoothPeripheral peripheral) {
            // Clearing only the remembered device makes the next checkBatteryLevel fall back to a
            // fresh manufacturer-name search.
            if (peripheral.getAddress().equals(mDeviceAddressToConnect)) {
                mDeviceAddressToConnect = null;
            }
        }

        @Override
        public void onBondLost(BluetoothPeripheral peripheral) {
            if (peripheral.getAddress().equals(mDeviceAddressToConnect)) {
                mDeviceAddressToConnect = null;
            }
        }

    };

    /**
     * When the peripheral lacks the service, nothing is read and nothing is disconnected, so no
     * update callback follows and the connection stays open.
     */
    private void readServiceCharacteristics(
            UUID serviceUUID, UUID characteristicsUUID, BluetoothPeripheral peripheral) {
        if (peripheral != null) {
            BluetoothGattService gattService = peripheral.getService(serviceUUID);
            if (gattService != null) {
                ICXLog.i("telemetryApp", "onServicesDiscovered: Service: " + serviceUUID + " Charact: " + characteristicsUUID);
                BluetoothGattCharacteristic characteristic = peripheral.getCharacteristic(serviceUUID, characteristicsUUID);
                peripheral.readCharacteristic(characteristic);
            }
        } else {
            Log.e("telemetryApp", "readServiceCharacteristics: mBluetoothPeripheral is null");
        }
    }

    private Set<BluetoothDevice> getBondedDevicesList() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        ICXLog.i("telemetryApp", "getBondedDevicesList: paired device list size : " + pairedDevices.size());
        return pairedDevices;
    }

    /**
     * Picks the first device, in the bonded set's iteration order, that is not in
     * mConnectRequestedDevices and lists the HID UUID. The inner break leaves the UUID loop and
     * the check below leaves the device loop. When nothing qualifies, no connection is made and
     * the listener is never called.
     */
    private void getHidProfilePairedDeviceAndConnect() {
        BluetoothDevice bluetoothDeviceToConnect = null;
        Iterator<BluetoothDevice> iterator = getBondedDevicesList().iterator();
        while (iterator.hasNext()) {
            BluetoothDevice device = iterator.next();
            if (mConnectRequestedDevices.contains(device.getAddress())) {
                continue;
            }
            if (device.getUuids() != null) {
                ICXLog.i("telemetryApp", "getHidProfilePairedDevice: DeviceName " + device.getName() + "\n");
                for (Parcelable temp : device.getUuids()) {
                    ICXLog.i("telemetryApp", "getHidProfilePairedDevice: UUID " + ((ParcelUuid) temp).getUuid() + "\n");
                    // compareTo returning 0 means the two UUIDs are equal.
                    if (((ParcelUuid) temp).getUuid().compareTo(PROFILE_HID_UUID) == 0) {
                        bluetoothDeviceToConnect = device;
                        break;
                    }
                }
            } else {
                Log.w("telemetryApp", "getHidProfilePairedDevice: device.getUuids() is null");
            }
            if (bluetoothDeviceToConnect != null)
                break;
        }
        if (bluetoothDeviceToConnect != null) {
            connectRemoteDevice(bluetoothDeviceToConnect.getAddress());
        }
    }

    private void connectRemoteDevice(String bluetoothDevice) {
        if (bluetoothDevice == null) {
            Log.w("telemetryApp", "connectRemoteDevice: bluetoothDevice is null");
        } else {
            ICXLog.i("telemetryApp", "connectRemoteDevice: bluetoothDeviceToConnect : " + bluetoothDevice);
            // Connects with the peripheral callback, so that discovering services on this
            // connection starts the read chain.
            mBluetoothCentral.connectPeripheral(mBluetoothCentral.getPeripheral(bluetoothDevice), mBluetoothPeripheralCallback);
        }
    }

    /**
     * Public entry point. It has no return value, and the battery level arrives later through the
     * listener's onDeviceBatteryLevelChanged; exceptions are only logged.
     */
    public void checkBatteryLevel(Context context, BluetoothEventInterface bluetoothEventInterface) {
        try{
            getBluetoothCentral(context, bluetoothEventInterface);

            if (mDeviceAddressToConnect != null) {
                ICXLog.i("telemetryApp", "checkBatteryLevel: mDeviceAddressToConnect is available " + mDeviceAddressToConnect);
                connectRemoteDevice(mDeviceAddressToConnect);
            } else {
                ICXLog.i("telemetryApp", "checkBatteryLevel: mDeviceAddressToConnect is not available");
                // Starting without a remembered address resets the exclusions so that every bonded
                // device is a candidate again.
                mConnectRequestedDevices.clear();
                getHidProfilePairedDeviceAndConnect();
            }
        } catch (Exception ex){
            Log.e("telemetryApp", "checkBatteryLevel: " + ex.getMessage());
        }
    }

    /**
     * A null peripheral is ignored.
     */
    private void disconnect(BluetoothPeripheral mBluetoothPeripheral) {
        if (mBluetoothPeripheral != null) {
            ICXLog.i("telemetryApp", "disconnect: Disconnected " + mBluetoothPeripheral.getName());
            mBluetoothPeripheral.cancelConnection();
        }
    }

    /**
     * Returns {"total": n, "details": [{name, address, uuid, class, type}, …]} with one entry per
     * bonded device. It returns null when there are no bonded devices or a JSONException occurs.
     */
    public JSONObject getPairedDevicesList() {
        try{
            Set<BluetoothDevice> pairedDevices = getBondedDevicesList();

            if (pairedDevices.size() > 0) {
                JSONArray deviceDetailsList = new JSONArray();
                for (BluetoothDevice device : pairedDevices) {
                    JSONObject deviceMetaDetails = new JSONObject();
                    deviceMetaDetails.put("name", device.getName());
                    deviceMetaDetails.put("address", device.getAddress());

                    JSONArray uuidList = new JSONArray();
                    // Removes repeated UUIDs by equals while keeping first-seen order; for example
                    // [A, B, A] becomes [A, B].
                    List<ParcelUuid> uuidsCache = new ArrayList<>();
                    ParcelUuid[] serviceUuids = device.getUuids();
                    if (serviceUuids != null) {
                        for (ParcelUuid serviceUuidNode: serviceUuids) {
                            if(!uuidsCache.contains(serviceUuidNode)) {
                                uuidList.put(serviceUuidNode);
                                uuidsCache.add(serviceUuidNode);
                            }
                        }
                    }
                    deviceMetaDetails.put("uuid", uuidList);
                    // The BluetoothClass object is stored as is rather than converted to a number
                    // or string.
                    deviceMetaDetails.put("class", device.getBluetoothClass());
                    deviceMetaDetails.put("type", getDeviceType(device.getType()));

                    deviceDetailsList.put(deviceMetaDetails);
                }

                JSONObject bondedDeviceListNode = new JSONObject();
                // Equal to the number of bonded devices, since each device adds exactly one entry.
                bondedDeviceListNode.put("total", deviceDetailsList.length());
                bondedDeviceListNode.put("details", deviceDetailsList);

                return bondedDeviceListNode;
            }
        } catch (JSONException ex){
            Log.e("telemetryApp", "getPairedDevicesList: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Maps getType values: 1 is classic, 2 is LE and 3 is dual mode. Any other value, such as 0,
     * gives UNKNOWN.
     */
    private String getDeviceType(int type) {
        switch (type) {
            case 1:
                return "CLASSIC";
            case 2:
                return "LE";
            case 3:
                return "DUAL";
            default:
                return "UNKNOWN";
        }
    }
}
