/*
 * Stand-in for the BLE central library's per-peripheral callback (the library is published only
 * on JitPack, not on the registries here): services found, characteristic reads, and the bond
 * failing (reset) or being removed, delivered on the manager's handler.
 */
package app.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BlePeripheralCallback {
    void onServicesDiscovered(BlePeripheral peripheral);

    void onCharacteristicUpdate(BlePeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, int status);

    void onPeripheralReset(BlePeripheral peripheral);

    void onPeripheralRemoved(BlePeripheral peripheral);
}
