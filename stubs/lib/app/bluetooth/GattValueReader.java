/*
 * Stand-in for the BLE central library's byte parser (the library is published only on JitPack,
 * not on the registries here): reads little-endian integers in the BluetoothGattCharacteristic
 * FORMAT_* types from a cursor that starts at 0, and UTF-8 strings.
 */
package app.bluetooth;

import java.nio.charset.StandardCharsets;

public class GattValueReader {
    private final byte[] value;
    private int offset = 0;

    public GattValueReader(byte[] value) {
        this.value = value;
    }

    /** Reads a FORMAT_UINT8/16/32 or FORMAT_SINT8/16/32 value at the cursor and moves past it. */
    public int getIntValue(int formatType) {
        int size = formatType & 0xF;
        long result = 0;
        for (int i = 0; i < size; i++) {
            result |= (long) (value[offset + i] & 0xFF) << (8 * i);
        }
        if ((formatType & 0xF0) == 0x20 && (result & (1L << (8 * size - 1))) != 0) {
            result -= 1L << (8 * size);
        }
        offset += size;
        return (int) result;
    }

    /** The bytes from offset to the end (trailing zeros dropped) as UTF-8; null when there are none. */
    public String getStringValue(int offset) {
        if (value == null || offset >= value.length) {
            return null;
        }
        int end = value.length;
        while (end > offset && value[end - 1] == 0) {
            end--;
        }
        return new String(value, offset, end - offset, StandardCharsets.UTF_8);
    }
}
