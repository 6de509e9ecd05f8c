package s3;

/*
 * Stands in for Amazon S3, where the upload speed test puts its file (through the AWS Android SDK's
 * TransferUtility, setting icx.s3.endpoint), with path-style addresses /BUCKET/KEY and requests
 * signed with AWS Signature V4: PUT stores the object's length and MD5 and answers its ETag; a
 * multipart upload (as TransferUtility sends files over 5 MB) is started with POST ?uploads, takes
 * its parts with PUT ?partNumber=N&uploadId=ID (each answered with its MD5 as ETag, which the SDK
 * checks against what it sent), is completed with POST ?uploadId=ID (the object then has the sum of
 * the parts' lengths and S3's multipart ETag) or dropped with DELETE ?uploadId=ID. A body in
 * aws-chunked encoding (signed chunks, as the SDK may send over HTTP) is decoded first. A request
 * without a V4 Authorization is refused with 403. HTTP on 127.0.0.1; "100 Continue" is sent at once
 * to an Expect: 100-continue.
 */

import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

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
    /** Upload ID -> its parts: part number -> {length, MD5}. */
    private final Map<String, Map<Integer, Object[]>> uploads = new ConcurrentHashMap<>();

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
        // Only the scheme prefix of Authorization is checked. The signature is never computed or
        // compared, so a wrongly signed request still succeeds, where S3 answers 403
        // SignatureDoesNotMatch.
        String from = auth == null || !auth.startsWith("AWS4-HMAC-SHA256 Credential=") ? null
                : auth.substring(28, auth.indexOf(','));
        log(request.getMethod() + " " + request.getPath() + " " + request.getBodySize() + " bytes, credential " + from);
        if (from == null) {
            return reply(new MockResponse().setResponseCode(403).setBody("<Error><Code>AccessDenied</Code></Error>"));
        }
        String path = request.getRequestUrl().encodedPath(), object = path.substring(1), method = request.getMethod();
        String uploadId = request.getRequestUrl().queryParameter("uploadId");
        // Only object paths are served. A bucket-level request gets 501 here, and so does a GET or
        // HEAD of a stored object, which falls through to the end; S3 serves all of these.
        if (!path.matches("/[^/]+/.+")) {
            return notImplemented();
        }
        try {
            if (method.equals("POST") && request.getRequestUrl().queryParameterNames().contains("uploads")) {
                String id = UUID.randomUUID().toString();
                uploads.put(id, new ConcurrentSkipListMap<>());
                return reply(new MockResponse().setBody("<InitiateMultipartUploadResult><Bucket>" + object.substring(0, object.indexOf('/'))
                        + "</Bucket><Key>" + object.substring(object.indexOf('/') + 1) + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>"));
            }
            Map<Integer, Object[]> parts = uploadId == null ? null : uploads.get(uploadId);
            if (uploadId != null && parts == null) {
                return reply(new MockResponse().setResponseCode(404).setBody("<Error><Code>NoSuchUpload</Code></Error>"));
            }
            if (method.equals("PUT")) {
                Object[] part = read(request);
                String etag = hex((byte[]) part[1]);
                if (parts != null) {
                    // The part number is not checked against S3's range of 1 to 10000. No minimum
                    // part size is enforced either, while S3 refuses, at completion, any part
                    // under 5 MB other than the last with EntityTooSmall.
                    parts.put(Integer.parseInt(request.getRequestUrl().queryParameter("partNumber")), part);
                    log("part " + request.getRequestUrl().queryParameter("partNumber") + " of " + object + ": " + part[0] + " bytes");
                } else {
                    // Only the length and MD5 are kept, never the bytes, so nothing stored can be
                    // read back as it can from S3.
                    objects.put(object, part[0] + " " + etag);
                    log("stored " + object + ": " + part[0] + " bytes, MD5 " + etag);
                }
                return reply(new MockResponse().setHeader("ETag", "\"" + etag + "\""));
            }
            // The completion body's part list is never read. Every part uploaded is joined in
            // part-number order, while S3 joins only the listed parts and answers InvalidPart when
            // a listed ETag does not match.
            if (method.equals("POST") && parts != null) {
                uploads.remove(uploadId);
                long length = 0;
                MessageDigest md5s = MessageDigest.getInstance("MD5");
                for (Object[] part : parts.values()) {
                    length += (Long) part[0];
                    md5s.update((byte[]) part[1]);
                }
                String etag = hex(md5s.digest()) + "-" + parts.size();
                objects.put(object, length + " " + etag);
                log("stored " + object + ": " + length + " bytes in " + parts.size() + " parts, ETag " + etag);
                return reply(new MockResponse().setBody("<CompleteMultipartUploadResult><Location>" + request.getRequestUrl().newBuilder().query(null).build()
                        + "</Location><Bucket>" + object.substring(0, object.indexOf('/')) + "</Bucket><Key>" + object.substring(object.indexOf('/') + 1)
                        + "</Key><ETag>\"" + etag + "\"</ETag></CompleteMultipartUploadResult>"));
            }
            if (method.equals("DELETE") && parts != null) {
                uploads.remove(uploadId);
                log("dropped the upload of " + object);
                return reply(new MockResponse().setResponseCode(204));
            }
            return notImplemented();
        } catch (Exception e) {
            return reply(new MockResponse().setResponseCode(400).setBody("<Error><Code>IncompleteBody</Code><Message>" + e + "</Message></Error>"));
        }
    }

    /** The body's length and MD5. */
    private static Object[] read(RecordedRequest request) throws Exception {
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
        return new Object[]{length, md5.digest()};
    }

    private static String hex(byte[] bytes) {
        return String.format("%032x", new BigInteger(1, bytes));
    }

    private static MockResponse notImplemented() {
        return reply(new MockResponse().setResponseCode(501).setBody("<Error><Code>NotImplemented</Code></Error>"));
    }

    private static MockResponse reply(MockResponse response) {
        log("answers " + response.getStatus());
        return response;
    }

    private static void log(String line) {
        System.out.println("[s3 " + LocalTime.now().withNano(0) + "] " + line);
    }
}
