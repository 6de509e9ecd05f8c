/*
 * Stand-in for the box's Bluetooth devices, which only exist beside a real box: bonded devices in
 * the default adapter's bonded set, and the remote control, a bonded Bluetooth LE HID device that
 * answers over GATT, all on Robolectric's Bluetooth shadows. Whenever an app connects to the
 * remote, it connects and serves Device Information (manufacturer name 0x2A29, firmware revision
 * 0x2A26) and Battery (level 0x2A19) with the values it was last given. Switched off, it lets each
 * connection attempt fail as the Bluetooth stack reports an unanswered one (status 133).
 *
 * Usage (Robolectric test or run; the app's GATT callbacks come on the main looper):
 *   RemoteControl.bond("00:1A:7D:DA:71:13", "Headphones", BluetoothDevice.DEVICE_TYPE_CLASSIC);
 *   RemoteControl remote = RemoteControl.at("F4:B8:5E:00:00:01", "RCU-BLE");
 *   remote.answer("manufacturer=Norvivo", "battery=80", "version=1.0.4");
 *   remote.off();                       // no answer until the next answer(...)
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class RemoteControl {
    private static final UUID HID_SERVICE = uuid("1812");
    private static final UUID DEVICE_INFORMATION = uuid("180A");
    private static final UUID MANUFACTURER_NAME = uuid("2A29");
    private static final UUID FIRMWARE_REVISION = uuid("2A26");
    private static final UUID BATTERY = uuid("180F");
    private static final UUID BATTERY_LEVEL = uuid("2A19");
    /** One remote per address, whichever device object for it an app still holds. */
    private static final Map<String, RemoteControl> remotes = new HashMap<>();

    private final String address;
    private volatile Map<String, String> answers = new HashMap<>();
    private volatile boolean on;

    private RemoteControl(String address) {
        this.address = address;
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /** Adds a device to the adapter's bonded set (the adapter hands out one object per address). */
    public static BluetoothDevice bond(String address, String name, int type, ParcelUuid... uuids) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setType(type);
        shadow.setUuids(uuids);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        ((ShadowBluetoothAdapter) Shadow.extract(adapter)).setBondedDevices(bonded);
        return device;
    }

    /** The remote control at this address, bonded with this name. */
    public static synchronized RemoteControl at(String address, String name) {
        RemoteControl remote = remotes.computeIfAbsent(address, RemoteControl::new);
        BluetoothDevice device = bond(address, name, BluetoothDevice.DEVICE_TYPE_LE, new ParcelUuid(HID_SERVICE));
        ((ShadowBluetoothDevice) Shadow.extract(device)).setGattConnectionInterceptor(remote::connecting);
        return remote;
    }

    /** From now on every connection is answered with these values: manufacturer=, battery=, version=. */
    public void answer(String... keyValues) {
        Map<String, String> given = new HashMap<>();
        for (String keyValue : keyValues) {
            given.put(keyValue.substring(0, keyValue.indexOf('=')), keyValue.substring(keyValue.indexOf('=') + 1));
        }
        answers = given;
        on = true;
    }

    public void off() {
        on = false;
    }

    private void connecting(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        if (!on) {
            Log.i("RemoteControl", address + " does not answer");
            overTheAir(() -> shadow.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        Map<String, String> values = answers;
        String battery = values.get("battery");
        shadow.addDiscoverableService(service(DEVICE_INFORMATION, MANUFACTURER_NAME, text(values.get("manufacturer")),
                FIRMWARE_REVISION, text(values.get("version"))));
        // Without a battery= value the Battery Level characteristic is left empty, whereas the
        // Bluetooth Battery Service defines it as one byte from 0 to 100.
        shadow.addDiscoverableService(service(BATTERY, BATTERY_LEVEL,
                battery == null ? new byte[0] : new byte[]{(byte) Integer.parseInt(battery)}, null, null));
        Log.i("RemoteControl", address + " answers " + values);
        overTheAir(() -> shadow.notifyConnection(address));
    }

    /** The event reaches the box's Bluetooth stack (the main looper) 50 ms later, not while the app is still connecting. */
    private static void overTheAir(Runnable event) {
        Thread air = new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(event);
        });
        air.setDaemon(true);
        air.start();
    }

    private static byte[] text(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    private static BluetoothGattService service(UUID uuid, UUID first, byte[] firstValue, UUID second, byte[] secondValue) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(first, firstValue));
        if (second != null) {
            service.addCharacteristic(characteristic(second, secondValue));
        }
        return service;
    }

    @SuppressWarnings("deprecation")
    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(value);
        return characteristic;
    }
}
