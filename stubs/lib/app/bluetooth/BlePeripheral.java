/*
 * Stand-in for the BLE central library's peripheral (the library is published only on JitPack,
 * not on the registries here), over Android's BluetoothGatt: connects over LE, discovers the
 * services, reads characteristics and watches the bond; every event goes to the callbacks on the
 * manager's handler. A failed or lost connection closes the GATT client.
 */
package app.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.UUID;

@SuppressLint("MissingPermission")
public class BlePeripheral {
    private final Context context;
    private final BluetoothDevice device;
    private final BleConnectionListener listener;
    private final Handler handler;
    private volatile BlePeripheralCallback callback;
    private volatile BluetoothGatt gatt;
    private volatile boolean connected;

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (changed == null || !device.getAddress().equals(changed.getAddress()) || callback == null) {
                return;
            }
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);
            if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDING) {
                callback.onPeripheralReset(BlePeripheral.this);
            } else if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDED) {
                callback.onPeripheralRemoved(BlePeripheral.this);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                connected = true;
                handler.post(() -> listener.onConnectedPeripheral(BlePeripheral.this));
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                boolean wasConnected = connected;
                close(g);
                handler.post(() -> {
                    if (wasConnected) {
                        listener.onDisconnectedPeripheral(BlePeripheral.this, status);
                    } else {
                        listener.onConnectionFailed(BlePeripheral.this, status);
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handler.post(() -> callback.onServicesDiscovered(BlePeripheral.this));
            } else {
                g.disconnect();
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            handler.post(() -> callback.onCharacteristicUpdate(BlePeripheral.this, value, characteristic, status));
        }
    };

    BlePeripheral(Context context, BluetoothDevice device, BleConnectionListener listener, Handler handler) {
        this.context = context;
        this.device = device;
        this.listener = listener;
        this.handler = handler;
    }

    void connect(BlePeripheralCallback peripheralCallback) {
        callback = peripheralCallback;
        if (gatt != null) {
            return;
        }
        context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED), null, handler);
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    private synchronized void close(BluetoothGatt g) {
        connected = false;
        g.close();
        if (gatt == g) {
            gatt = null;
            context.unregisterReceiver(bondReceiver);
        }
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothGattService getService(UUID serviceUuid) {
        BluetoothGatt g = gatt;
        return g != null ? g.getService(serviceUuid) : null;
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = getService(serviceUuid);
        return service != null ? service.getCharacteristic(characteristicUuid) : null;
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothGatt g = gatt;
        return g != null && characteristic != null && g.readCharacteristic(characteristic);
    }

    /** Disconnects; the GATT client closes when the disconnection is reported. */
    public void cancelConnection() {
        BluetoothGatt g = gatt;
        if (g == null) {
            return;
        }
        if (connected) {
            g.disconnect();
        } else {
            close(g);
        }
    }
}
