/*
 * Drives FCMService against a local WebPaServer and a real AgentManager. startLink stores the
 * pseudo id, writes the server URL, and registers the agent as the application listener. It then
 * starts the agent and waits for the device-connect event. Tokens must arrive as fcm-token events
 * exactly once per token, and a data push must reopen a link the server closed. tearDown stops the
 * agent before shutting down the server.
 */
package com.norvivo.icx.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.msgpacker.wrpmsg.WrpBaseMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpEventMsg;
import com.norvivo.icxdatamodel.common.Utils;

import agent.AgentManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.SharedPrefsHelper;
import vendor.SkySystemServer;
import webpa.WebPaServer;

@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    private final WebPaServer server = new WebPaServer();
    private final AgentManager agent = new AgentManager();
    /**
     * JUnit makes a new instance per test, so each test gets its own server, agent and service.
     */
    private final FCMService fcm = Robolectric.buildService(FCMService.class).create().get();

    @After
    public void tearDown() throws Exception {
        agent.stop();
        server.shutdown();
    }

    private WrpEventMsg nextEvent() throws Exception {
        // This waits up to 20 s. A null or non-event frame fails, and the message shows what
        // arrived.
        WrpBaseMsg msg = server.next(20000);
        assertTrue(String.valueOf(msg), msg instanceof WrpEventMsg);
        return (WrpEventMsg) msg;
    }

    private void startLink() throws Exception {
        SkySystemServer.install(new Properties());
        ICXApplication.getAppContext().getSharedPreferences("com.norvivo.icx.ICX_RMT_PREF", Context.MODE_PRIVATE)
                .edit().putString("PSEUDO_ID", "PID1").commit();
        server.start();
        Utils.writeToFile(ICXApplication.getAppContext(), "WEBPA_URL", server.url());
        // The listener is set before start, so the agent is registered when the link opens.
        ICXApplication.setListener(agent);
        agent.start();
        assertEquals("event:device-connect/serial:PID1", nextEvent().dest);
    }

    private void assertToken(String token) throws Exception {
        WrpEventMsg event = nextEvent();
        assertEquals("event:fcm-token/serial:PID1", event.dest);
        // The payload must be exactly the one-key JSON object, byte for byte in UTF-8.
        assertEquals("{\"Token\":\"" + token + "\"}", new String(event.payload, StandardCharsets.UTF_8));
    }

    /** A data push, until the closed link is open again. */
    private void reopenByPush() throws Exception {
        WrpBaseMsg reopened = null;
        // The push is resent every 200 ms, up to 100 times, until a frame arrives. A push that
        // lands before the agent can reopen is therefore not fatal.
        for (int i = 0; i < 100 && reopened == null; i++) {
            fcm.onMessageReceived(new RemoteMessage.Builder("box@fcm.googleapis.com").addData("reason", "wake").build());
            reopened = server.next(200);
        }
        // The first frame after reopening must be device-connect. If nothing came, reopened is
        // null and reading dest fails the test.
        assertEquals("event:device-connect/serial:PID1", ((WrpEventMsg) reopened).dest);
    }

    @Test
    public void tokensAreReportedOnceOnAnOpenLinkAndADataPushReopensTheClosedLink() throws Exception {
        // The token is held and sent only once the link opens.
        fcm.onNewToken("token-1"); // before registration: no link yet, sent when it opens
        startLink();
        assertToken("token-1");
        fcm.onNewToken("token-2");
        assertToken("token-2");
        // The latest token is stored under FCM_TOKEN.
        assertEquals("token-2", SharedPrefsHelper.getInstance().get(fcm, "FCM_TOKEN"));

        server.close();
        Thread.sleep(500); // the box has answered the close
        // This token is issued while the link is closed, so it is expected right after the reopen.
        fcm.onNewToken("token-3");
        reopenByPush();
        assertToken("token-3");

        server.close();
        reopenByPush();
        // After a second close and reopen, no frame follows within 1 s, so token-3 was not resent.
        assertNull(server.next(1000)); // sent once, not again on the next open
    }

    @Test
    public void pushWithoutDataIsIgnored() {
        List<Boolean> calls = new ArrayList<>();
        // The listener records every call, so an empty list proves a push without data triggered
        // nothing.
        ICXApplication.setListener(calls::add);
        fcm.onMessageReceived(new RemoteMessage.Builder("box@fcm.googleapis.com").build());
        assertTrue(calls.isEmpty());
    }
}
