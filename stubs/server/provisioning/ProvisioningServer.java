package provisioning;

/*
 * Stands in for the provisioning server (DPMS) that app.mgmt.ManagementAgent registers the box
 * with: POST device/pid with {"serialNumber", "tenantId"} is answered with {"pId"}, a pseudo ID it
 * assigns to each serial number (the same one again for a serial it knows), or with the status
 * that answer(status) set. HTTPS on 127.0.0.1, as the app's TLS-only client needs.
 */

import java.net.InetAddress;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;

public class ProvisioningServer extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> pseudoIds = new HashMap<>();
    private volatile int status = 200;

    /** Starts on a free port and returns the base URL, the one the app's DPM_BASE_URL takes. */
    public String start(SSLSocketFactory tls) throws Exception {
        server.useHttps(tls, false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "https://127.0.0.1:" + server.getPort() + "/dpms/";
    }

    /** 200 assigns pseudo IDs again; any other status is the answer to every later request. */
    public void answer(int status) {
        this.status = status;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String body = request.getBody().readUtf8();
        System.out.println("[provisioning " + LocalTime.now().withNano(0) + "] " + request.getMethod() + " " + request.getPath() + " " + body);
        try {
            if (status != 200) {
                return reply(new MockResponse().setResponseCode(status));
            }
            if (!"POST".equals(request.getMethod()) || !"/dpms/device/pid".equals(request.getPath())) {
                return reply(new MockResponse().setResponseCode(404));
            }
            String serial = new JSONObject(body).getString("serialNumber");
            String pseudoId;
            synchronized (pseudoIds) {
                pseudoId = pseudoIds.computeIfAbsent(serial, s -> "P" + (100001 + pseudoIds.size()));
            }
            return reply(new MockResponse().setBody(new JSONObject().put("pId", pseudoId).toString()));
        } catch (Exception e) {
            return reply(new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage())));
        }
    }

    private static MockResponse reply(MockResponse response) {
        System.out.println("[provisioning " + LocalTime.now().withNano(0) + "] answers " + response.getStatus() + " "
                + (response.getBody() == null ? "" : response.getBody().clone().readUtf8()));
        return response;
    }
}
