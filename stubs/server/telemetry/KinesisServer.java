package telemetry;

/*
 * Stands in for Amazon Kinesis Data Streams as the KinesisRecorder talks to it: PutRecords and
 * PutRecord (JSON protocol, X-Amz-Target Kinesis_20131202.*). A request signed with another access
 * key than the one this server knows is refused as Kinesis refuses it (400
 * UnrecognizedClientException); answer(status) makes every request fail with that status. Each
 * record taken is printed with its stream, decoded.
 */

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class KinesisServer extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    private final String accessKey;
    private final AtomicLong sequence = new AtomicLong();
    private volatile int status = 200;

    public KinesisServer(String accessKey) {
        this.accessKey = accessKey;
    }

    /** Starts on a free port and returns the endpoint, the one the setting icx.kinesis.endpoint takes. */
    public String start() throws Exception {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    /** 200 takes records again; any other status is the answer to every later request. */
    public void answer(int status) {
        this.status = status;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String target = String.valueOf(request.getHeader("X-Amz-Target"));
        String operation = target.substring(target.indexOf('.') + 1);
        String authorization = String.valueOf(request.getHeader("Authorization"));
        String time = "[kinesis " + LocalTime.now().withNano(0) + "] ";
        try {
            // Only the access key in the Credential scope is compared. The signature itself is
            // never verified, while Kinesis refuses a bad one with InvalidSignatureException.
            if (!authorization.contains("Credential=" + accessKey + "/")) {
                System.out.println(time + operation + " refused: unknown access key");
                return error(400, "UnrecognizedClientException", "The security token included in the request is invalid.");
            }
            if (status != 200) {
                System.out.println(time + operation + " answers " + status);
                return error(status, "ServiceUnavailableException", "Stand-in set to fail");
            }
            JSONObject body = new JSONObject(request.getBody().readUtf8());
            // Any stream name is taken, while Kinesis answers ResourceNotFoundException for a
            // stream that does not exist.
            String stream = body.getString("StreamName");
            JSONObject answer;
            if (operation.equals("PutRecords")) {
                JSONArray records = body.getJSONArray("Records");
                JSONArray results = new JSONArray();
                for (int i = 0; i < records.length(); i++) {
                    results.put(take(time, stream, records.getJSONObject(i)));
                }
                // Every record is taken and FailedRecordCount is always 0, unlike Kinesis, where
                // single records of a PutRecords can fail with their own ErrorCode.
                answer = new JSONObject().put("FailedRecordCount", 0).put("Records", results);
            } else if (operation.equals("PutRecord")) {
                answer = take(time, stream, body);
            } else {
                return error(400, "UnknownOperationException", operation);
            }
            return new MockResponse().setHeader("Content-Type", "application/x-amz-json-1.1").setBody(answer.toString());
        } catch (Exception e) {
            return error(400, "SerializationException", String.valueOf(e.getMessage()));
        }
    }

    private JSONObject take(String time, String stream, JSONObject record) throws Exception {
        String data = new String(Base64.getDecoder().decode(record.getString("Data")), StandardCharsets.UTF_8);
        System.out.println(time + stream + " <- " + data);
        // The sequence number is one small counter shared by all streams, and the shard is always
        // the same one. PartitionKey is ignored, while Kinesis picks the shard from it.
        return new JSONObject().put("SequenceNumber", String.valueOf(sequence.incrementAndGet()))
                .put("ShardId", "shardId-000000000000");
    }

    private static MockResponse error(int status, String type, String message) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/x-amz-json-1.1")
                .setBody("{\"__type\":\"" + type + "\",\"message\":\"" + message.replace("\"", "'") + "\"}");
    }
}
