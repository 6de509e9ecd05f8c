/*
 * Finds a paired HID peripheral over Bluetooth LE and reads three values from it in a fixed chain
 * of GATT reads: manufacturer name, battery level, then firmware revision. The battery level and
 * the version are reported to a BleEventListener. checkBatteryLevel starts each round: it either
 * reuses the address remembered in deviceAddressToConnect or searches bonded devices for the HID
 * service, then connects through BleConnectionManager with peripheralCallback. Each result in
 * onCharacteristicUpdate starts the next read, and the firmware result or any exception ends the
 * round by cancelling the connection. The singleton keeps the remembered address and the skip list
 * between rounds, while getPairedDevicesList separately describes all bonded devices as JSON.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import app.cpe.device.CPEParameters;

public class BluetoothHelper {
    private static final UUID HID_SERVICE_UUID = UUID.fromString("00001812-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL_CHARACTERISTIC_UUID = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private static final UUID MANUFACTURER_NAME_CHARACTERISTIC_UUID = UUID.fromString("00002A29-0000-1000-8000-00805f9b34fb");
    /**
     * UUID.fromString ignores hex case, so this parses to the same value as
     * DEVICE_INFO_SERVICE_UUID; the firmware read uses this constant and the manufacturer read
     * uses the other.
     */
    private static final UUID DEVICE_INFO_SERVICE_UUID_ALT = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID SOFTWARE_REVISION_CHARACTERISTIC_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION_CHARACTERISTIC_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /**
     * Created lazily by getInstance and holds all the state below, so the remembered address and
     * the skip list survive between checkBatteryLevel calls.
     */
    private static BluetoothHelper instance;
    /**
     * Replaced on every init call; when it is null, battery and version results are only logged.
     */
    private BleEventListener eventListener;
    /**
     * Address of a peripheral that has already answered with a manufacturer name or a battery
     * level; null means the next round must search bonded devices and pass the manufacturer-name
     * check first. It is cleared when that peripheral is reset or removed.
     */
    private String deviceAddressToConnect = null;
    private BluetoothAdapter adapter;
    /**
     * Built once by init and kept for the life of the singleton.
     */
    private BleConnectionManager connectionManager;
    /**
     * HID devices whose manufacturer-name read returned null during the current search, so
     * connectHidPairedDevice moves past them; emptied when a search starts or when a device
     * answers.
     */
    private final List<String> skippedAddresses = new ArrayList<>();

    private BluetoothHelper() {
    }


    /**
     * Looks up the peripheral for the address and connects it with peripheralCallback, whose
     * onServicesDiscovered starts the read chain.
     */
    private void connectRemoteDevice(String deviceAddress) {
        if (deviceAddress == null) {
            Log.w(CPEParameters.getCpeTag(), "connectRemoteDevice: bluetoothDevice is null");
            return;
        }
        Logger.debug(CPEParameters.getCpeTag(), "connectRemoteDevice: bluetoothDeviceToConnect : " + deviceAddress);
        BlePeripheral peripheral = connectionManager.getPeripheral(deviceAddress);
        connectionManager.connectPeripheral(peripheral, peripheralCallback);
    }

    /**
     * Ends a session by cancelling the peripheral's connection; a null peripheral is ignored.
     */
    private void disconnectPeripheral(BlePeripheral mBluetoothPeripheral) {
        if (mBluetoothPeripheral != null) {
            Logger.debug(CPEParameters.getCpeTag(), "disconnect: Disconnected " + mBluetoothPeripheral.getName());
            mBluetoothPeripheral.cancelConnection();
        }
    }

    /**
     * Must run before any connect, because connectionManager is null until here. The listener is
     * swapped on every call, but the manager is built only once, so it keeps the context from the
     * first call.
     */
    private void init(Context context, BleEventListener bluetoothEventInterface) {
        eventListener = bluetoothEventInterface;
        if (connectionManager == null) {
            connectionManager = new BleConnectionManager(context, bleConnectionCallback, new Handler(Looper.getMainLooper()));
        }
    }

    @SuppressLint("MissingPermission")
    private Set<BluetoothDevice> getBondedDevices() {
        if (adapter == null)
            adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevicesList = adapter.getBondedDevices();
        Logger.debug(CPEParameters.getCpeTag(), "getBondedDevicesList: paired device list size : " + pairedDevicesList.size());
        return pairedDevicesList;
    }

    /**
     * Maps an Android device-type constant to a label; any value not matched, not only
     * DEVICE_TYPE_UNKNOWN, yields UNKNOWN.
     */
    private String getDeviceTypeName(int type) {
        switch (type) {
            case BluetoothDevice.DEVICE_TYPE_DUAL:
                return "DUAL";
            case BluetoothDevice.DEVICE_TYPE_CLASSIC:
                return "CLASSIC";
            case BluetoothDevice.DEVICE_TYPE_LE:
                return "LE";
            case BluetoothDevice.DEVICE_TYPE_UNKNOWN:
            default:
                return "UNKNOWN";
        }
    }

    @SuppressLint("MissingPermission")
    private void connectHidPairedDevice() {
        Set<BluetoothDevice> pairedDevicesList = getBondedDevices();
        BluetoothDevice btDeviceInstance = null;
        for (BluetoothDevice device : pairedDevicesList) {
            if (skippedAddresses.contains(device.getAddress()))
                continue;

            // Devices whose service UUIDs are not cached report null and are passed over in this
            // search.
            if (null != device.getUuids()) {
                Logger.debug(CPEParameters.getCpeTag(), "getHidProfilePairedDevice: DeviceName " + device.getName() + "\n");
                for (ParcelUuid uuid : device.getUuids()) {
                    //read the service uuids
                    Logger.debug(CPEParameters.getCpeTag(), "getHidProfilePairedDevice: UUID " + uuid.getUuid() + "\n");
                    // compareTo returns 0 only for equal UUIDs; the inner break stops at the first
                    // match and the check below ends the outer loop.
                    if (uuid.getUuid().compareTo(HID_SERVICE_UUID) == 0) {
                        btDeviceInstance = device;
                        break;
                    }
                }
            } else {
                Log.w(CPEParameters.getCpeTag(), "getHidProfilePairedDevice: device.getUuids() is null");
            }

            if (btDeviceInstance != null) {
                break;
            }
        }
        if ((null != btDeviceInstance)) {
            connectRemoteDevice(btDeviceInstance.getAddress());
        }
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two instances.
     */
    public static synchronized BluetoothHelper getInstance() {
        if (instance == null)
            instance = new BluetoothHelper();
        return instance;
    }

    /**
     * Connection-level events from BleConnectionManager: failures and disconnects cancel the
     * peripheral's connection, while connects and adapter state changes are only logged.
     */
    private final BleConnectionListener bleConnectionCallback = new BleConnectionListener() {
        @Override
        public void onBluetoothAdapterStateChanged(int state) {
            Logger.debug(CPEParameters.getCpeTag(), "onBluetoothAdapterStateChanged: state " + state);
        }

        @Override
        public void onConnectedPeripheral(BlePeripheral peripheral) {

            Logger.debug(CPEParameters.getCpeTag(), "onConnectedPeripheral: device " + peripheral.getName());
        }

        @Override
        public void onConnectionFailed(BlePeripheral peripheral, int status) {
            try {
                Log.e(CPEParameters.getCpeTag(), "onConnectionFailed: device " + peripheral.getName());
                disconnectPeripheral(peripheral);
            } catch (Exception exception) {
                Log.e(CPEParameters.getCpeTag(), "onConnectionFailed: " + exception.getMessage());
            }
            //Peripheral has failed to connect
        }

        @Override
        public void onDisconnectedPeripheral(BlePeripheral peripheral, int status) {

            try {
                Log.e(CPEParameters.getCpeTag(), "onDisconnectedPeripheral: device " + peripheral.getName() + "status " + status);
                disconnectPeripheral(peripheral);
            } catch (Exception exception) {
                Log.e(CPEParameters.getCpeTag(), "onDisconnectedPeripheral: " + exception.getMessage());
            }
        }
    };

    /**
     * Reads one characteristic only when the peripheral exposes the service; if the service is
     * absent, nothing is read, no onCharacteristicUpdate follows and the chain for that peripheral
     * stops here.
     */
    private void readServiceCharacteristics(final UUID SERVICE_UUID, UUID characteristicUUID, BlePeripheral mBluetoothPeripheral) {
        if (mBluetoothPeripheral != null) {
            if (mBluetoothPeripheral.getService(SERVICE_UUID) != null) {
                Logger.debug(CPEParameters.getCpeTag(), "onServicesDiscovered: Service: " + SERVICE_UUID + " Charact: " + characteristicUUID);
                mBluetoothPeripheral.readCharacteristic(mBluetoothPeripheral.getCharacteristic(SERVICE_UUID, characteristicUUID));
            }
        } else
            Log.e(CPEParameters.getCpeTag(), "readServiceCharacteristics: mBluetoothPeripheral is null");
    }

    /**
     * Per-peripheral GATT events that drive the read chain: services discovered, then manufacturer
     * name (only for a new device), battery level, firmware revision.
     */
    private final BlePeripheralCallback peripheralCallback = new BlePeripheralCallback() {
        @Override
        public void onPeripheralReset(BlePeripheral peripheral) {

            // Forgets the remembered address so that the next round searches bonded devices again.
            if (peripheral.getAddress().equals(deviceAddressToConnect)) {
                deviceAddressToConnect = null;
            }
        }

        @Override
        public void onPeripheralRemoved(BlePeripheral peripheral) {

            if (peripheral.getAddress().equals(deviceAddressToConnect)) {
                deviceAddressToConnect = null;
            }
        }

        @Override
        public void onCharacteristicUpdate(BlePeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, int status) {

            try {
                // A failed read is dropped without disconnecting, so the chain stops at this step.
                if (status != BluetoothGatt.GATT_SUCCESS)
                    return;
                UUID characteristicUUID = characteristic.getUuid();
                GattValueReader gattValueReader = new GattValueReader(value);
                Logger.debug(CPEParameters.getCpeTag(), "onCharacteristicUpdate: Received charact." + characteristic.getUuid() + " Status " + status + " Peripheral " + peripheral.getName());
                // Battery level branch: the device is remembered and the skip list cleared, so the
                // next checkBatteryLevel connects straight to it and onServicesDiscovered goes
                // directly to the battery read.
                if (characteristicUUID.equals(BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                    try {
                        deviceAddressToConnect = peripheral.getAddress();
                        Logger.debug(CPEParameters.getCpeTag(), "onCharacteristicUpdate: mDeviceAddressToConnect " + deviceAddressToConnect);
                        skippedAddresses.clear();
                        // Decoded in the unsigned 8-bit format.
                        int level = gattValueReader.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                        Logger.debug(CPEParameters.getCpeTag(), "onCharacteristicUpdate: Battery level " + level);
                        if (eventListener != null) {
                            eventListener.onDeviceBatteryLevelChanged(level, peripheral.getName());
                        } else
                            Log.e(CPEParameters.getCpeTag(), "onCharacteristicUpdate: mBluetoothEventInterface is null");

                    } finally {
                        // Runs even when the lines above throw, so the firmware revision is still
                        // requested; in that case the exception then reaches the outer catch,
                        // which cancels the connection.
                        readServiceCharacteristics(DEVICE_INFO_SERVICE_UUID_ALT, FIRMWARE_REVISION_CHARACTERISTIC_UUID, peripheral);
                    }
                } else if (characteristicUUID.equals(MANUFACTURER_NAME_CHARACTERISTIC_UUID)) {
                    String mManufacturerName = gattValueReader.getStringValue(0);
                    Logger.debug(CPEParameters.getCpeTag(), "onCharacteristicUpdate: Manufacture name " + mManufacturerName);
                    if (mManufacturerName != null) {
                        deviceAddressToConnect = peripheral.getAddress();
                        Logger.debug(CPEParameters.getCpeTag(), "onCharacteristicUpdate: mDeviceAddressToConnect " + deviceAddressToConnect);
                        skippedAddresses.clear();
                        readServiceCharacteristics(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID, peripheral);
                    } else {
                        skippedAddresses.add(peripheral.getAddress());
                        disconnectPeripheral(peripheral);
                        connectHidPairedDevice();
                    }
                } else if (characteristicUUID.equals(FIRMWARE_REVISION_CHARACTERISTIC_UUID)) {
                    try {
                        String rcuversion = characteristic.getStringValue(0);
                        Logger.info(CPEParameters.getCpeTag(), "onCharacteristicUpdate: rcuversion: " + rcuversion);
                        if (eventListener != null && rcuversion != null) {
                            eventListener.onVersionObtained(rcuversion.trim());
                        } else {
                            Log.e(CPEParameters.getCpeTag(), "onCharacteristicUpdate: mBluetoothEventInterface is null");
                        }
                    } finally {
                        disconnectPeripheral(peripheral);
                    }
                } else
                    Logger.debug(CPEParameters.getCpeTag(), "onCharacteristicUpdate: Unknown characteristics " + characteristic.getUuid());
            } catch (Exception exception) {
                Log.e(CPEParameters.getCpeTag(), "onCharacteristicUpdate: " + exception.getMessage());
                disconnectPeripheral(peripheral);
            }
        }

        @Override
        public void onServicesDiscovered(BlePeripheral peripheral) {
            try {
                Logger.debug(CPEParameters.getCpeTag(), "onServicesDiscovered: device " + peripheral.getName());
                // With no remembered device, the connected peripheral must first pass the
                // manufacturer-name check; with a remembered one, it skips straight to the battery
                // read.
                if (deviceAddressToConnect == null) {
                    Logger.debug(CPEParameters.getCpeTag(), "onServicesDiscovered: mDeviceAddressToConnect is null");
                    readServiceCharacteristics(DEVICE_INFO_SERVICE_UUID, MANUFACTURER_NAME_CHARACTERISTIC_UUID, peripheral);
                } else {
                    readServiceCharacteristics(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID, peripheral);
                }
            } catch (Exception exception) {
                Log.e(CPEParameters.getCpeTag(), "onServicesDiscovered: " + exception.getMessage());
            }
        }
    };

    /**
     * Entry point for one round. Any exception during setup or connecting is logged and swallowed,
     * so the caller learns of results only through the listener.
     */
    public void checkBatteryLevel(Context context, BleEventListener bluetoothEventInterface) {
        try {
            init(context, bluetoothEventInterface);
            if (deviceAddressToConnect != null) {
                Logger.debug(CPEParameters.getCpeTag(), "checkBatteryLevel: mDeviceAddressToConnect is available " + deviceAddressToConnect);
                connectRemoteDevice(deviceAddressToConnect);
            } else {
                Logger.debug(CPEParameters.getCpeTag(), "checkBatteryLevel: mDeviceAddressToConnect is not available");
                // A fresh search starts with no skipped devices.
                skippedAddresses.clear();
                connectHidPairedDevice();
            }
        } catch (Exception exception) {
            Log.e(CPEParameters.getCpeTag(), "checkBatteryLevel: " + exception.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    public JSONObject getPairedDevicesList() {
        try {
            Set<BluetoothDevice> pairedDevicesList = getBondedDevices();
            if (!pairedDevicesList.isEmpty()) {
                JSONArray mPairedDeviceArray = new JSONArray();
                // Shared across the loop, so each service UUID is listed only under the first
                // device that reports it. Example: if two devices both report the HID UUID, the
                // second device's uuid array leaves it out.
                List<Object> mUuids = new ArrayList<>();
                for (BluetoothDevice mBluetoothDevice : pairedDevicesList) {
                    JSONObject mDevice = new JSONObject();
                    mDevice.put("name", mBluetoothDevice.getName());
                    JSONArray mUuidsArray = new JSONArray();
                    ParcelUuid[] deviceUuids = mBluetoothDevice.getUuids();
                    // UUIDs may not be cached yet for a paired device
                    if (deviceUuids != null) {
                        for (ParcelUuid uuid : deviceUuids) {
                            if (!mUuids.contains(uuid)) {
                                mUuidsArray.put(uuid);
                                mUuids.add(uuid);
                            }
                        }
                    }
                    mDevice.put("uuid", mUuidsArray);
                    mDevice.put("class", mBluetoothDevice.getBluetoothClass());
                    mDevice.put("type", getDeviceTypeName(mBluetoothDevice.getType()));
                    mPairedDeviceArray.put(mDevice);
                }
                JSONObject mPairedDevices = new JSONObject();
                // total counts devices, not UUIDs.
                mPairedDevices.put("total", mPairedDeviceArray.length());
                mPairedDevices.put("details", mPairedDeviceArray);
                return mPairedDevices;
            }
        } catch (JSONException exception) {
            Log.e(CPEParameters.getCpeTag(), "getPairedDevicesList: " + exception.getMessage());
        }
        return null;
    }
}
