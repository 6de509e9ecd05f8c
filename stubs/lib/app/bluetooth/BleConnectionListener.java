/*
 * Stand-in for the BLE central library's connection callback (the library is published only on
 * JitPack, not on the registries here): what BleConnectionManager and BlePeripheral report about
 * the adapter and the connections, delivered on the manager's handler.
 */
package app.bluetooth;

public interface BleConnectionListener {
    void onBluetoothAdapterStateChanged(int state);

    void onConnectedPeripheral(BlePeripheral peripheral);

    void onConnectionFailed(BlePeripheral peripheral, int status);

    void onDisconnectedPeripheral(BlePeripheral peripheral, int status);
}
