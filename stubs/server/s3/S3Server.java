package s3;

/*
 * Stands in for Amazon S3, where the upload speed test puts its file (through the TransferUtility
 * stand-in, setting icx.s3.endpoint): PUT /BUCKET/KEY (path-style) of a request signed with AWS
 * Signature V4 stores the object's length and MD5 and answers its ETag, which the AWS SDK checks
 * against the MD5 of what it sent. A body in aws-chunked encoding (signed chunks, as the SDK sends
 * over HTTP) is decoded first. A request without a V4 Authorization is refused with 403. HTTP on
 * 127.0.0.1; "100 Continue" is sent at once to an Expect: 100-continue.
 */

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

public class S3Server extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    /** "bucket/key" -> "length md5" of each object stored. */
    private final Map<String, String> objects = new ConcurrentHashMap<>();

    /** Starts on a free port and returns the endpoint URL (the icx.s3.endpoint setting). */
    public String start() throws Exception {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "http://127.0.0.1:" + server.getPort();
    }

    public Map<String, String> objects() {
        return objects;
    }

    @Override
    public MockResponse peek() {
        return new MockResponse().setSocketPolicy(SocketPolicy.CONTINUE_ALWAYS);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String auth = request.getHeader("Authorization");
        String from = auth == null || !auth.startsWith("AWS4-HMAC-SHA256 Credential=") ? null
                : auth.substring(28, auth.indexOf(','));
        log(request.getMethod() + " " + request.getPath() + " " + request.getBodySize() + " bytes, credential " + from);
        if (from == null) {
            return reply(new MockResponse().setResponseCode(403).setBody("<Error><Code>AccessDenied</Code></Error>"));
        }
        if (!"PUT".equals(request.getMethod()) || !request.getPath().matches("/[^/?]+/[^?]+")) {
            return reply(new MockResponse().setResponseCode(501).setBody("<Error><Code>NotImplemented</Code></Error>"));
        }
        try {
            Buffer body = request.getBody();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            long length = 0;
            if (String.valueOf(request.getHeader("x-amz-content-sha256")).startsWith("STREAMING-")) {
                // aws-chunked: "HEXSIZE;chunk-signature=SIG\r\n" DATA "\r\n" ..., ending with size 0
                for (long size; (size = Long.parseLong(body.readUtf8LineStrict().split(";")[0], 16)) > 0; body.readUtf8LineStrict()) {
                    md5.update(body.readByteArray(size));
                    length += size;
                }
            } else {
                length = body.size();
                md5.update(body.readByteArray());
            }
            String etag = String.format("%032x", new BigInteger(1, md5.digest()));
            objects.put(request.getPath().substring(1), length + " " + etag);
            log("stored " + request.getPath().substring(1) + ": " + length + " bytes, MD5 " + etag);
            return reply(new MockResponse().setHeader("ETag", "\"" + etag + "\""));
        } catch (Exception e) {
            return reply(new MockResponse().setResponseCode(400).setBody("<Error><Code>IncompleteBody</Code><Message>" + e + "</Message></Error>"));
        }
    }

    private static MockResponse reply(MockResponse response) {
        log("answers " + response.getStatus());
        return response;
    }

    private static void log(String line) {
        System.out.println("[s3 " + LocalTime.now().withNano(0) + "] " + line);
    }
}
