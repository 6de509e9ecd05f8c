/*
 * Sends JSON commands to RequestHandler wrapped in a WrpReqMsg and reads the status code and
 * message from the JSON payload of the reply. The reply helper also checks that the transaction
 * UUID is echoed back. Each case is a request the handler must reject, with its own code and text.
 */
package mgmt.agent;

import static org.junit.Assert.assertEquals;

import com.norvivo.icx.msgpacker.wrpmsg.WrpReqMsg;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.SkySystemServer;

@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {

    private static JSONObject reply(RequestHandler handler, String json) throws Exception {
        WrpReqMsg request = new WrpReqMsg();
        request.source = "dns:webpa-server/api/v2";
        request.dest = "serial:PID1/config";
        request.transactionUuid = "t1";
        request.payload = json.getBytes(StandardCharsets.UTF_8);
        // payloadSize is set to the UTF-8 byte length of the JSON, matching the bytes in payload.
        request.payloadSize = request.payload.length;
        WrpReqMsg response = (WrpReqMsg) handler.handleMessage(request);
        assertEquals("t1", response.transactionUuid);
        return new JSONObject(new String(response.payload, StandardCharsets.UTF_8));
    }

    @Test
    public void faultyRequestsAreAnsweredWithTheirErrors() throws Exception {
        SkySystemServer.install(new Properties());
        RequestHandler handler = new RequestHandler(RuntimeEnvironment.getApplication());

        // The cases are an unknown command (400 "Action not available") and a GET with an empty
        // names list (400). They also include a SET with no parameters (520 "Failed to set data")
        // and an ADD_ROW with an empty row (520).
        JSONObject unknown = reply(handler, "{\"command\":\"REBOOT\"}");
        assertEquals(400, unknown.getInt("statusCode"));
        assertEquals("Action not available", unknown.getString("message"));
        assertEquals(400, reply(handler, "{\"command\":\"GET\",\"names\":[]}").getInt("statusCode"));
        JSONObject noParameters = reply(handler, "{\"command\":\"SET\"}");
        assertEquals(520, noParameters.getInt("statusCode"));
        assertEquals("Failed to set data", noParameters.getString("message"));
        assertEquals(520, reply(handler, "{\"command\":\"ADD_ROW\",\"row\":{}}").getInt("statusCode"));
    }
}
