package speedtest;

/*
 * Stands in for the file server a speed test's DownloadUrl names (SpeedTester downloads from it):
 * GET /files/BYTES answers BYTES random bytes, sent at the link rate given (bytes per second), as
 * the box's line would carry them. HTTP on 127.0.0.1.
 */

import java.net.InetAddress;
import java.time.LocalTime;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class DownloadServer extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final long bytesPerSecond;

    public DownloadServer(long bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    /** Starts on a free port and returns the base URL; a speed test's DownloadUrl adds the size. */
    public String start() throws Exception {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/files/";
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        System.out.println("[download " + LocalTime.now().withNano(0) + "] " + request.getMethod() + " " + path);
        if (!path.matches("/files/[0-9]+")) {
            return new MockResponse().setResponseCode(404);
        }
        byte[] data = new byte[Integer.parseInt(path.substring(7))];
        new Random().nextBytes(data);
        return new MockResponse().setBody(new Buffer().write(data))
                .throttleBody(bytesPerSecond / 100, 10, TimeUnit.MILLISECONDS);
    }
}
