package telemetry;

/*
 * Stands in for the two hosts InternetConnectivityCheck probes: the generate_204 page
 * (clients3.google.com, answers 204) and the monitor's healthcheck (answers 200). While the box's
 * network is down (setNetwork(false)) every connection is dropped, as an unreachable host is.
 */

import java.net.InetAddress;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class ConnectivityServer extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private volatile boolean networkUp = true;

    public void start() throws Exception {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String host() {
        return server.url("/generate_204").toString();
    }

    public String alternateHost() {
        return server.url("/healthcheck").toString();
    }

    public void setNetwork(boolean up) {
        networkUp = up;
    }

    @Override
    public MockResponse peek() {
        // The TCP connection is still accepted and then closed. A client therefore sees an end of
        // stream or a reset, not the connect timeout or refusal an unreachable host gives.
        return networkUp ? super.peek() : new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        // A kept-alive connection from before the network went down is dropped too.
        if (!networkUp) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        switch (request.getRequestUrl().encodedPath()) {
            case "/generate_204":
                return new MockResponse().setResponseCode(204);
            case "/healthcheck":
                return new MockResponse().setResponseCode(200).setBody("OK");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }
}
