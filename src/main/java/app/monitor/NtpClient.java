/*
 * Queries an NTP server over UDP once per requestTime call and keeps the result in offsetMillis.
 * Request and reply share one 48-byte buffer. The helpers convert between Unix milliseconds and
 * NTP timestamps, which are 32-bit seconds since 1900 plus a 32-bit fraction.
 */
package app.monitor;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {

    /**
     * Set only by a successful requestTime, to the local receive time plus half the summed
     * server-minus-client differences, which estimates the server clock when the reply arrived. It
     * is 0 before any success and keeps its value after a failure.
     */
    private long offsetMillis;

    public long getOffset() {
        return offsetMillis;
    }

    public boolean requestTime(final String ntpHost, final int timeout) {

        try (DatagramSocket socket = new DatagramSocket()){

            socket.setSoTimeout(timeout);

            final InetAddress address = InetAddress.getByName(ntpHost);

            final byte[] buffer = new byte[48];
            final DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, Integer.getInteger("icx.ntp.port", 123));

            buffer[0] = 0x1b; // LI, Version, Mode

            // Elapsed realtime measures the round trip, so a wall-clock change during the request
            // does not skew responseTicks.
            final long requestTicks = System.currentTimeMillis();
            final long requestTime = SystemClock.elapsedRealtime();

            writeNtpTimestamp(buffer, 40, requestTicks);

            socket.send(request);

            final DatagramPacket response = new DatagramPacket(buffer, buffer.length);

            // The reply overwrites the request in the shared buffer; if none arrives within
            // timeout milliseconds, the receive throws and requestTime returns false.
            socket.receive(response);

            final long responseTicks = requestTicks + (SystemClock.elapsedRealtime() - requestTime);

            // Reply offsets 24, 32 and 40 hold the NTP originate, receive and transmit timestamps.
            final long originateTime = readNtpTimestamp(buffer, 24);

            long serverTick = readNtpTimestamp(buffer, 32);
            long clientTick = readNtpTimestamp(buffer, 40);
            long netDiff = (serverTick - originateTime) + (clientTick - responseTicks);

            offsetMillis = responseTicks + (netDiff / 2);

        } catch (Exception e) {
            Log.e("iCXMontAgent", "request time failed: " + e);
            return false;
        }
        return true;
    }

    // Reads a 32-bit big-endian unsigned value
    private long readNtpInt(byte[] array, int ptr) {
        int b0 = array[ptr]& 0xff;
        int b1 = array[ptr+1]& 0xff;
        int b2 = array[ptr+2]& 0xff;
        int b3 = array[ptr+3]& 0xff;


        final long value = ((((long)b0) << 24)
                + (((long)b1) << 16)
                + (((long)b2) << 8)
                + ((long) b3))&0xffffffffL;

        return value;
    }

    private long readNtpTimestamp(byte[] array, int ptr) {
        long seconds = readNtpInt(array, ptr);
        long fractions = readNtpInt(array, ptr + 4);
        long msecs = (seconds - 2208988800L) * 1000L;
        return msecs + fractions * 1000L / 0x100000000L;
    }

    private void writeNtpTimestamp(byte[] array, int ptr, long ticks) {
        long secs = ticks / 1000L;
        long msecs = ticks - (secs * 1000L);
        secs += 2208988800L;

        array[ptr++] = (byte) (secs >> 24);
        array[ptr++] = (byte) (secs >> 16);
        array[ptr++] = (byte) (secs >> 8);
        array[ptr++] = (byte) (secs >> 0);

        long fraction = msecs * 0x100000000L / 1000L;
        array[ptr++] = (byte) (fraction >> 24);
        array[ptr++] = (byte) (fraction >> 16);
        array[ptr++] = (byte) (fraction >> 8);

        // The lowest fraction byte is random rather than taken from msecs. Example: ticks 1500
        // give 2208988801 seconds and fraction 0x80000000, written as 80 00 00 plus the random
        // byte.
        array[ptr++] = (byte) (Math.random() * 0xFF);
    }
}
