/*
 * Runs a MockWebServer on the loopback address that upgrades to a websocket any request carrying a
 * non-empty X-WebPA-Device-Name header, keeping that name and the headers of the last handshake.
 * Binary frames from the box are decoded with WrpMessagePacker and queued for next(), and
 * undecodable ones are only logged. send() addresses each request to the stored device name plus
 * "/config" over the last socket opened. start() must come before url(), and send() or sendFrame()
 * do nothing until the box has connected.
 */
package webpa;

/*
 * Stands in for the operator's WebPA server (the far end of agent.AgentManager's websocket).
 * Usage (tests and the run harness):
 *   WebPaServer server = new WebPaServer();
 *   server.start();                        // listens on 127.0.0.1, any free port
 *   // point the box at server.url() through its WEBPA_URL setting, then start the agent
 *   String uuid = server.send("{\"command\":\"GET\",\"names\":[\"Device.DeviceInfo.\"]}");
 *   WrpBaseMsg msg = server.next(5000);     // the next message from the box, decoded, or null
 *   server.sendFrame("c1");                // a frame of raw bytes (hex)
 *   server.close();                        // the server ends the link cleanly (code 1000)
 *   server.shutdown();
 * Each handshake's headers are checked and printed; without X-WebPA-Device-Name it is refused
 * with 400. Messages are decoded with the program's own codec (WrpMessagePacker) and printed.
 */

import com.norvivo.icx.msgpacker.WrpMessagePacker;
import com.norvivo.icx.msgpacker.wrpmsg.WrpBaseMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpEventMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpReqMsg;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class WebPaServer {
    private final MockWebServer server = new MockWebServer();
    private final LinkedBlockingQueue<WrpBaseMsg> incoming = new LinkedBlockingQueue<>();
    private volatile WebSocket socket;
    private volatile String deviceName;
    private volatile Headers headers;

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            log("link open");
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            try {
                WrpBaseMsg msg = WrpMessagePacker.unpackWrpMessage(bytes.toByteArray(), 0);
                log("received " + msg + payloadText(msg));
                incoming.add(msg);
            } catch (IOException | RuntimeException e) {
                log("undecodable frame " + bytes.hex() + ": " + e);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            log("link closed " + code + " " + reason);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            log("link failed: " + t);
        }
    };

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                headers = request.getHeaders();
                String name = headers.get("X-WebPA-Device-Name");
                log("handshake " + request.getPath() + " X-WebPA-Device-Name=" + name
                        + " X-WebPA-Device-Protocols=" + headers.get("X-WebPA-Device-Protocols")
                        + " User-Agent=" + headers.get("User-Agent"));
                if (name == null || name.isEmpty()) {
                    log("refused: no X-WebPA-Device-Name");
                    return new MockResponse().setResponseCode(400);
                }
                deviceName = name;
                return new MockResponse().withWebSocketUpgrade(listener);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        log("listening on " + url());
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/api/v2/device";
    }

    /** The headers of the last handshake, or null before the first one. */
    public Headers headers() {
        return headers;
    }

    /**
     * Sends one WRP request (type 3) whose payload is the given JSON, e.g.
     * {"command":"SET","parameters":[{"name":"Device.X","value":"1"}]}. Returns its transaction
     * id, or null when no link is open.
     */
    public String send(String json) throws IOException {
        WebSocket webSocket = socket;
        if (webSocket == null) {
            log("no link open, request not sent: " + json);
            return null;
        }
        WrpReqMsg request = new WrpReqMsg();
        request.source = "dns:webpa-server/api/v2";
        request.dest = deviceName + "/config";
        request.transactionUuid = UUID.randomUUID().toString();
        request.contentType = "application/json";
        request.payload = json.trim().getBytes(StandardCharsets.UTF_8);
        request.payloadSize = request.payload.length;
        webSocket.send(ByteString.of(WrpMessagePacker.packWrpMessage(request, 0)));
        log("sent " + request.transactionUuid + " " + json.trim());
        return request.transactionUuid;
    }

    /** Sends one frame of raw bytes given in hex, e.g. one that the WRP codec cannot read. */
    public void sendFrame(String hex) {
        WebSocket webSocket = socket;
        if (webSocket == null) {
            log("no link open, frame not sent: " + hex);
            return;
        }
        webSocket.send(ByteString.decodeHex(hex));
        log("sent frame " + hex);
    }

    /** The next message from the box, waiting up to timeoutMillis; null if none came. */
    public WrpBaseMsg next(long timeoutMillis) throws InterruptedException {
        return incoming.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Ends the open link with a normal close, as a server going away does. */
    public void close() {
        WebSocket webSocket = socket;
        socket = null;
        if (webSocket != null) {
            webSocket.close(1000, "server closing");
        }
    }

    public void shutdown() throws IOException {
        close();
        server.shutdown();
    }

    private static String payloadText(WrpBaseMsg msg) {
        byte[] payload = null;
        if (msg instanceof WrpReqMsg) {
            payload = ((WrpReqMsg) msg).payload;
        } else if (msg instanceof WrpEventMsg) {
            payload = ((WrpEventMsg) msg).payload;
        }
        return payload == null ? "" : "    payload: " + new String(payload, StandardCharsets.UTF_8);
    }

    private static void log(String line) {
        System.out.println("[webpa-server] " + line);
    }
}
