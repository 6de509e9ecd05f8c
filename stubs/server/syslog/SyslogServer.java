package syslog;

/*
 * Stands in for the syslog server the box sends its log lines to (LogReaderTask /
 * SysLogQueueHandler, one UDP datagram a line): listens on 127.0.0.1, any free port, and prints
 * each datagram it receives; next(ms) hands them out in order.
 */

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

public class SyslogServer {
    private final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
    private DatagramSocket socket;

    /** Starts listening; returns the port (the box's icx.syslog.port setting). */
    public int start() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread listener = new Thread(() -> {
            byte[] buffer = new byte[65535];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    String line = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                    System.out.println("[syslog] " + (line.length() > 160 ? line.substring(0, 160) + "..." : line));
                    received.add(line);
                } catch (Exception e) {
                    if (!socket.isClosed()) System.out.println("[syslog] " + e);
                }
            }
        }, "syslog-server");
        listener.setDaemon(true);
        listener.start();
        return socket.getLocalPort();
    }

    /** The next datagram received, or null after ms milliseconds. */
    public String next(long ms) throws InterruptedException {
        return received.poll(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public void stop() {
        socket.close();
    }
}
