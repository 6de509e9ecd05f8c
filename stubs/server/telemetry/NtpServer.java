package telemetry;

/*
 * Stands in for the NTP servers TelemetryAgent asks for the time (0.pool.ntp.org and
 * 1.pool.ntp.org, UDP port 123): each client request (mode 3) on 127.0.0.1 is answered with a
 * server reply (mode 4) that echoes the request's transmit time and carries this server's clock as
 * receive and transmit time. The clock is the host's, moved by setTime.
 */

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Instant;
import java.time.LocalTime;

public class NtpServer {

    private static final long NTP_EPOCH_OFFSET = 2208988800L;

    private DatagramSocket socket;
    private volatile long shiftMillis;
    private volatile int answered;

    /** Listens on a free port of 127.0.0.1 and returns it. */
    public int start() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "ntp-stand-in");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    /** "now" gives the host's time again; else an instant such as 2023-01-01T00:00:00Z. */
    public void setTime(String time) {
        shiftMillis = "now".equals(time) ? 0 : Instant.parse(time).toEpochMilli() - System.currentTimeMillis();
    }

    /** How many requests were answered. */
    public int answered() {
        return answered;
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[48];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                long now = System.currentTimeMillis() + shiftMillis;
                if (packet.getLength() < 48 || (buffer[0] & 0x07) != 3) continue;
                System.arraycopy(buffer, 40, buffer, 24, 8);
                // The version is always 3, while a server following the NTP standard answers with
                // the version the client sent.
                buffer[0] = 0x1c; // LI 0, version 3, mode 4 (server)
                // Stratum 1 is claimed, yet poll, precision, root delay, root dispersion and
                // reference ID keep the client's bytes. Receive and transmit times are equal, so
                // no server processing time is ever reported.
                buffer[1] = 1;    // stratum 1
                writeTimestamp(buffer, 16, now);
                writeTimestamp(buffer, 32, now);
                writeTimestamp(buffer, 40, now);
                socket.send(new DatagramPacket(buffer, 48, packet.getSocketAddress()));
                answered++;
                System.out.println("[ntp " + LocalTime.now().withNano(0) + "] answers " + Instant.ofEpochMilli(now - now % 1000));
            } catch (IOException e) {
                if (!socket.isClosed()) System.out.println("[ntp] " + e);
            }
        }
    }

    private static void writeTimestamp(byte[] buffer, int at, long millis) {
        long seconds = millis / 1000 + NTP_EPOCH_OFFSET;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buffer[at + i] = (byte) (seconds >> (24 - 8 * i));
            buffer[at + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
