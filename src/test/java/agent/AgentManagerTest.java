/*
 * The tests run a real AgentManager over a WebSocket link. In setUp, SkySystemServer is installed
 * with empty properties and PSEUDO_ID "PID1" is stored in ICX_RMT_PREF, the preference file
 * SharedPrefsHelper uses, which makes the device name "serial:PID1". Each test writes the server
 * URL to the WEBPA_URL file, starts the agent, and reads the messages it sends through
 * WebPaServer.next, which returns null on timeout. The tests check the handshake and the first
 * event, request-and-reply routing, reconnection after the server closes the link, dropping of
 * unreadable frames, and a retry after a refused handshake.
 */
package agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.msgpacker.wrpmsg.WrpBaseMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpEventMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpReqMsg;
import com.norvivo.icxdatamodel.common.Utils;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.SkySystemServer;
import webpa.WebPaServer;

/**
 * The WebPA link as ICXService runs it: AgentManager against the server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentManagerTest {
    /**
     * The request asks for a single parameter name. It is reused by several tests.
     */
    private static final String GET = "{\"command\":\"GET\",\"names\":[\"Device.DeviceInfo.Manufacturer\"]}";

    private final WebPaServer server = new WebPaServer();
    private final MockWebServer plainServer = new MockWebServer();
    private final AgentManager agent = new AgentManager();

    @Before
    public void setUp() {
        SkySystemServer.install(new Properties());
        ICXApplication.getAppContext().getSharedPreferences("com.norvivo.icx.ICX_RMT_PREF", Context.MODE_PRIVATE)
                .edit().putString("PSEUDO_ID", "PID1").commit();
    }

    @After
    public void tearDown() throws Exception {
        agent.stop();
        server.shutdown();
        plainServer.shutdown();
    }

    private void startAgent(String url) {
        // The URL is written before start so that the agent connects to this test's server.
        Utils.writeToFile(ICXApplication.getAppContext(), "WEBPA_URL", url);
        agent.start();
    }

    private WrpEventMsg deviceConnect() throws Exception {
        // Waits up to 20 seconds. The first message on a new link must be the device-connect event
        // addressed to serial:PID1.
        WrpBaseMsg msg = server.next(20000);
        assertTrue(String.valueOf(msg), msg instanceof WrpEventMsg);
        assertEquals("event:device-connect/serial:PID1", ((WrpEventMsg) msg).dest);
        return (WrpEventMsg) msg;
    }

    private void assertAnswered(String uuid) throws Exception {
        // Reads messages until a WrpReqMsg whose transactionUuid matches comes back. Events and
        // other replies in between are discarded, and a null from next ends the search with the
        // AssertionError.
        for (WrpBaseMsg msg = server.next(20000); msg != null; msg = server.next(20000)) {
            if (msg instanceof WrpReqMsg && uuid.equals(((WrpReqMsg) msg).transactionUuid)) {
                WrpReqMsg reply = (WrpReqMsg) msg;
                assertEquals("serial:PID1/config", reply.source);
                assertEquals("dns:webpa-server/api/v2", reply.dest);
                // The payload is only checked to start with a JSON object, not for its content.
                assertTrue(new String(reply.payload, StandardCharsets.UTF_8).startsWith("{"));
                return;
            }
        }
        throw new AssertionError("no reply to " + uuid);
    }

    @Test
    public void linkAnswersRequestsBeforeAndAfterTheServerClosesIt() throws Exception {
        server.start();
        startAgent(server.url());
        assertNotNull(deviceConnect().metadata);
        assertEquals("serial:PID1", server.headers().get("X-WebPA-Device-Name"));
        // send returns the transaction UUID, which is how assertAnswered picks out this request's
        // reply.
        assertAnswered(server.send(GET));

        server.close();
        // The network coming back reconnects the closed link.
        WrpBaseMsg reopened = null;
        // Makes up to 100 rounds, each reporting the network as back and waiting 200 ms, so about
        // 20 seconds at most. The first message after reconnecting must again be an event.
        for (int i = 0; i < 100 && reopened == null; i++) {
            agent.onNetworkConnectionChanged(true);
            reopened = server.next(200);
        }
        assertTrue(String.valueOf(reopened), reopened instanceof WrpEventMsg);
        String first = server.send(GET);
        String second = server.send(GET);
        // Both requests are sent before either reply is read. Because assertAnswered discards
        // everything before its match, this order also requires the two replies to come back in
        // send order.
        assertAnswered(first);
        assertAnswered(second);
    }

    @Test
    public void requestsTheCodecCannotReadAreDroppedAndTheLinkGoesOn() throws Exception {
        server.start();
        startAgent(server.url());
        deviceConnect();
        // A raw frame and, on the next line, a truncated JSON request both go out before a valid
        // GET.
        server.sendFrame("c1");
        server.send("{\"command\":\"GET\",\"names\":[");
        String uuid = server.send(GET);

        // Events are skipped. The first other message must be the reply to the valid GET, which
        // shows neither bad input produced a reply or broke the link.
        WrpBaseMsg msg = server.next(20000);
        while (msg instanceof WrpEventMsg) msg = server.next(20000);
        assertEquals(uuid, ((WrpReqMsg) msg).transactionUuid);
    }

    @Test
    public void refusedHandshakeIsRetried() throws Exception {
        CountDownLatch opened = new CountDownLatch(1);
        // The first handshake is answered with 503 and the second is upgraded. On a close request
        // the server side answers with code 1000, a normal closure.
        plainServer.enqueue(new MockResponse().setResponseCode(503));
        plainServer.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                opened.countDown();
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }
        }));
        // The server binds to the loopback interface, and port 0 lets the system pick a free port.
        plainServer.start(InetAddress.getByName("127.0.0.1"), 0);
        startAgent(plainServer.url("/api/v2/device").toString());

        // Each round waits 100 ms of real time for the upgrade, then advances the main looper's
        // clock by 60 seconds. That lets a retry delayed on that looper come due without waiting
        // in real time.
        for (int i = 0; i < 100 && !opened.await(100, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        assertEquals(0, opened.getCount());
        // Exactly two requests arrive, the refused one and the upgraded one, so no extra attempt
        // was made once the link opened.
        assertEquals(2, plainServer.getRequestCount());
    }
}
