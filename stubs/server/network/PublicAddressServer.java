/*
 * Stand-in for the public-address lookup services CPEParameters asks (https://checkip.amazonaws.com/
 * and https://ipv6.icanhazip.com/): an HTTPS server on 127.0.0.1 that answers every GET with the
 * address the box is seen from, one line, as those services do.
 *
 * Usage (tests and the run harness):
 *   PublicAddressServer server = new PublicAddressServer();
 *   String url = server.start(sslSocketFactory);   // a certificate for 127.0.0.1 that the JVM trusts
 *   System.setProperty("icx.checkip.url", url);    // the setting CPEParameters reads
 *   server.answer("203.0.113.7");                  // the box's public address from now on
 */
package network;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class PublicAddressServer {
    private final MockWebServer server = new MockWebServer();
    private volatile String address = "";

    public String start(SSLSocketFactory sslSocketFactory) throws IOException {
        server.useHttps(sslSocketFactory, false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                System.out.println("[public-address] " + request.getMethod() + " " + request.getPath() + " -> " + address);
                // Answers every method and path with the address last given, where the real
                // services answer with the caller's own address.
                return new MockResponse().setBody(address + "\n");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "https://127.0.0.1:" + server.getPort() + "/";
    }

    public void answer(String publicAddress) {
        address = publicAddress;
    }
}
