/*
 * Stand-in for the BLE central library's connection manager (the library is published only on
 * JitPack, not on the registries here), over Android's BluetoothAdapter: hands out one
 * BlePeripheral per address, connects it over GATT, and reports adapter state changes.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class BleConnectionManager {
    private final Context context;
    private final BleConnectionListener listener;
    private final Handler handler;
    private final Map<String, BlePeripheral> peripherals = new HashMap<>();

    public BleConnectionManager(Context context, BleConnectionListener listener, Handler handler) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.handler = handler;
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                listener.onBluetoothAdapterStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, handler);
    }

    public synchronized BlePeripheral getPeripheral(String address) {
        BlePeripheral peripheral = peripherals.get(address);
        if (peripheral == null) {
            peripheral = new BlePeripheral(context, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), listener, handler);
            peripherals.put(address, peripheral);
        }
        return peripheral;
    }

    public void connectPeripheral(BlePeripheral peripheral, BlePeripheralCallback callback) {
        peripheral.connect(callback);
    }
}
