/*
 * The test feeds ManagementCallback.onResponse with hand-built Retrofit responses and watches the
 * effects. It checks the retry scheduled on the main looper, the TelemetryService starts, the
 * stored pseudo ID and serial key, and the listener that ICXService installs. Everything is in one
 * test because the ManagementAgent singleton carries state from one answer to the next, and the
 * answers run in order: another status, then 400, then 200.
 */
package app.mgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.norvivo.icx.ICXService;
import com.norvivo.icxdatamodel.common.Utils;
import com.norvivo.remotemonitoringlib.TelemetryService;

import agent.AgentManager;
import network.NetworkUtils;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ManagementCallbackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The callback is bound to the ManagementAgent singleton and the application, as it would be
     * in the app.
     */
    private final ManagementCallback callback = new ManagementCallback(ManagementAgent.getInstance(), app);

    private void answer(int code, String body) {
        ResponseBody responseBody = ResponseBody.create(body, MediaType.get("application/json"));
        // The Call is passed as null, and only the Response is built. A 200 becomes a success
        // carrying the body; any other code becomes an error response with that code.
        callback.onResponse(null, code == 200 ? Response.success(responseBody) : Response.error(code, responseBody));
    }

    private boolean telemetryStarted() {
        // Drains the queue of started services. Each check consumes the intents it sees, so the
        // next check only finds starts made after it.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(TelemetryService.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void registrationAnswers() throws Exception {
        // Another status: nothing starts, the next attempt comes in a minute.
        answer(503, "");
        assertFalse(telemetryStarted());
        // The next task on the main looper is due 60,000 ms from now, which is the one-minute
        // retry.
        assertEquals(60000, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());

        // 400: telemetry only, no pseudo ID.
        answer(400, "");
        assertTrue(telemetryStarted());
        assertEquals("", ManagementAgent.getPseudoId());

        // 200: the pseudo ID is stored, and the service thread makes the agent the network listener.
        Utils.writeToFile(app, "WEBPA_URL", "ws://127.0.0.1:1/");
        // The listener is cleared so that the later assertion can only pass if the service sets
        // it.
        NetworkUtils.listener = null;
        ServiceController<ICXService> service = Robolectric.buildService(ICXService.class).create().startCommand(0, 1);
        answer(200, "{\"pId\":\"P7\"}");
        assertEquals("P7", ManagementAgent.getPseudoId());
        assertEquals("serial:P7", AgentUtils.getSerialKey());
        assertTrue(telemetryStarted());
        // Polls for up to 500 × 10 ms = 5 seconds, because the listener is assigned on the
        // service's own thread.
        for (int i = 0; i < 500 && !(NetworkUtils.listener instanceof AgentManager); i++) Thread.sleep(10);
        assertTrue(NetworkUtils.listener instanceof AgentManager);
        service.destroy();
    }
}
