package app.bluetooth;

/**
 * Receives what BluetoothHelper reads from the remote control: its battery level (with the
 * device name) and its firmware revision.
 */
public interface BleEventListener {
    void onDeviceBatteryLevelChanged(int batteryLevel, String deviceName);

    void onVersionObtained(String version);
}
