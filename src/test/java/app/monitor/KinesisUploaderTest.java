/*
 * The tests drive KinesisUploader against a MockWebServer that plays the Kinesis endpoint, reached
 * through the icx.kinesis.endpoint system property. setUp builds a fresh AppContainer, clears the
 * KinesisUploader and TelemetryAgent singletons by reflection, and seeds the stream names and
 * region in ICX_PREF. The tests cover four behaviours: rejected keys keep records offline and
 * broadcast KEY_ERROR, saved records go to the offline stream once sending succeeds, a large
 * offline backlog is sent in parts that a concurrent live send does not cut short, and a
 * key-update broadcast switches the stream and credentials. Requests are read back with
 * takeRequest in arrival order.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppContainer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class KinesisUploaderTest {
    /**
     * This action is counted among all broadcasts sent so far to detect each key error.
     */
    private static final String KEY_ERROR = "com.norvivo.remotemonitoring.kinesiskeyerrornotify";

    private MockWebServer kinesis;
    private Context context;

    @Before
    public void setUp() throws Exception {
        kinesis = new MockWebServer();
        kinesis.start(InetAddress.getByName("127.0.0.1"), 0);
        // The endpoint is set before any uploader exists in the test, and cleared in tearDown.
        System.setProperty("icx.kinesis.endpoint", kinesis.url("/").toString());
        context = RuntimeEnvironment.getApplication();
        // The constructor registers itself as AppContainer's instance, so code calling
        // AppContainer.getInstance uses this test's container.
        new AppContainer(context);
        // The static fields are nulled so that each test gets new singletons. Without this, saved
        // offline records and stream settings would carry over from the previous test.
        for (Class<?> singleton : new Class<?>[]{KinesisUploader.class, TelemetryAgent.class}) {
            Field instance = singleton.getDeclaredField(singleton == KinesisUploader.class ? "instance" : "sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Only stream names and the region are seeded here; no access keys are written.
        context.getSharedPreferences("com.norvivo.icx.ICX_PREF", Context.MODE_PRIVATE).edit()
                .putString("KINESIS_STREAM_NAME", "stb-stream")
                .putString("KINESIS_OFFLINE_STREAM_NAME", "stb-offline")
                .putString("KINESIS_AWS_REGION", "eu-west-1")
                .commit();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("icx.kinesis.endpoint");
        kinesis.shutdown();
    }

    private static MockResponse accepted() {
        return accepted(1);
    }

    /**
     * Builds one result per record: repeat makes the list, and substring(1) drops the leading
     * comma. For example, records = 2 gives two comma-separated results, while records = 0 would
     * make substring throw.
     */
    private static MockResponse accepted(int records) {
        String result = ",{\"SequenceNumber\":\"1\",\"ShardId\":\"shardId-000000000000\"}";
        return new MockResponse().setHeader("Content-Type", "application/x-amz-json-1.1")
                .setBody("{\"FailedRecordCount\":0,\"Records\":[" + result.repeat(records).substring(1) + "]}");
    }

    /**
     * An HTTP 400 with this error type is what the uploader has to treat as a key error.
     */
    private static MockResponse rejectedKeys() {
        return new MockResponse().setResponseCode(400).setHeader("Content-Type", "application/x-amz-json-1.1")
                .setBody("{\"__type\":\"UnrecognizedClientException\",\"message\":\"The security token included in the request is invalid.\"}");
    }

    /**
     * Makes up to 1000 rounds of running main-looper work and sleeping 10 ms, about 10 seconds,
     * then asserts the condition one last time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private long keyErrors() {
        // The count covers every broadcast since the test began, so callers compare it against a
        // total or an earlier count.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.stream().filter(i -> KEY_ERROR.equals(i.getAction())).count();
    }

    private static JSONObject record(String id) throws Exception {
        return new JSONObject().put("deviceid", id);
    }

    @Test
    public void failedBatchIsKeptOfflineOnceAndSentToTheOfflineStreamLater() throws Exception {
        KinesisUploader uploader = KinesisUploader.getInstance();
        TelemetryAgent agent = TelemetryAgent.getInstance();
        uploader.initializeKinesis(context);

        // Rejected keys: the record is kept offline and the key error is broadcast.
        kinesis.enqueue(rejectedKeys());
        uploader.sendRecord(record("r1"));
        waitFor(() -> keyErrors() == 1);
        assertEquals(1, agent.getSavedOfflineRecords().size());

        // The next upload goes through; the offline resend fails and keeps r1 once.
        kinesis.enqueue(accepted());
        kinesis.enqueue(rejectedKeys());
        uploader.sendRecord(record("r2"));
        waitFor(() -> keyErrors() == 2);
        assertEquals(1, agent.getSavedOfflineRecords().size());

        // Both go through: r1 reaches the offline stream and nothing stays saved.
        kinesis.enqueue(accepted());
        kinesis.enqueue(accepted());
        uploader.sendRecord(record("r3"));
        // Five requests in all: the first r1 attempt, r2 with the r1 retry, and r3 with the
        // successful r1 resend. Once nothing is left, getSavedOfflineRecords returns null rather
        // than an empty list.
        waitFor(() -> kinesis.getRequestCount() == 5 && agent.getSavedOfflineRecords() == null);

        RecordedRequest live = kinesis.takeRequest();
        assertTrue(live.getHeader("X-Amz-Target").endsWith("PutRecords"));
        assertEquals("stb-stream", new JSONObject(live.getBody().readUtf8()).getString("StreamName"));
        // Skips r2, the failed offline retry and r3, leaving the fifth request, which is the
        // successful offline resend.
        for (int i = 0; i < 3; i++) {
            kinesis.takeRequest();
        }
        JSONObject offline = new JSONObject(kinesis.takeRequest().getBody().readUtf8());
        assertEquals("stb-offline", offline.getString("StreamName"));
        JSONArray records = offline.getJSONArray("Records");
        assertEquals(1, records.length());
        // Each record's Data field is the Base64 of the record's JSON, decoded here to read its
        // deviceid.
        assertEquals("r1", new JSONObject(new String(Base64.getDecoder().decode(records.getJSONObject(0).getString("Data"))))
                .getString("deviceid"));
        assertNull(agent.getSavedOfflineRecords());

        // A record of 100 KB or more goes out alone.
        kinesis.enqueue(accepted());
        // The padding is 110 × 1024 = 112,640 characters, making this the sixth request.
        uploader.sendRecord(record("big", 110 * 1024));
        waitFor(() -> kinesis.getRequestCount() == 6);
    }

    private static JSONObject record(String id, int padding) throws Exception {
        // A new char array holds only '\0', so replacing that character yields a string of padding
        // 'x' characters.
        return record(id).put("pad", new String(new char[padding]).replace('\0', 'x'));
    }

    /**
     * Reads the given number of requests in arrival order and joins the deviceids of records sent
     * to stb-offline. Bodies for the live stream add nothing, because the loop condition fails for
     * them at once.
     */
    private String offlineIds(int requests) throws Exception {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < requests; i++) {
            JSONObject body = new JSONObject(kinesis.takeRequest().getBody().readUtf8());
            JSONArray records = body.getJSONArray("Records");
            for (int j = 0; body.getString("StreamName").equals("stb-offline") && j < records.length(); j++) {
                ids.append(new JSONObject(new String(Base64.getDecoder().decode(records.getJSONObject(j).getString("Data"))))
                        .getString("deviceid"));
            }
        }
        return ids.toString();
    }

    @Test
    public void offlineRecordsGoOutInPartsThatALiveSendDoesNotCut() throws Exception {
        KinesisUploader uploader = KinesisUploader.getInstance();
        uploader.initializeKinesis(context);
        // Three 40 KB records kept offline are resent in two parts; a live record sent while the
        // first part is out must not drop the second.
        for (String id : new String[]{"r1", "r2", "r3"}) {
            kinesis.enqueue(rejectedKeys());
            long errors = keyErrors();
            uploader.sendRecord(record(id, 40 * 1024));
            waitFor(() -> keyErrors() == errors + 1);
        }
        for (int i = 0; i < 6; i++) {
            // r5's answer (the third) comes after the first part's.
            kinesis.enqueue(accepted(2).setHeadersDelay(i == 2 ? 300 : 0, TimeUnit.MILLISECONDS));
        }
        uploader.sendRecord(record("r4"));
        // The fifth request is the first offline part: three rejections, then r4, then this part.
        for (int i = 0; i < 1000 && kinesis.getRequestCount() < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        uploader.sendRecord(record("r5"));
        // Both are out before the first part's completion is handled.
        for (int i = 0; i < 1000 && kinesis.getRequestCount() < 6; i++) {
            Thread.sleep(10);
        }
        // The seventh request is the second offline part, sent after r5.
        waitFor(() -> kinesis.getRequestCount() >= 7);
        for (int i = 0; i < 3; i++) {
            kinesis.takeRequest();
        }
        // The three rejections are skipped. contains passes only if r1, r2 and r3 all reached the
        // offline stream, in this order, across the parts.
        assertTrue(offlineIds(kinesis.getRequestCount() - 3).contains("r1r2r3"));
    }

    @Test
    public void keyUpdateBroadcastSwitchesTheUploaderToTheNewStream() throws Exception {
        KinesisUploader.getInstance().initializeKinesis(context);
        // As X_NORVIVO_COM_ICXSettings sends it: explicit, to the receiver by name.
        context.sendBroadcast(new Intent("com.norvivo.icx.kinesis.update")
                .setClassName(context, "com.norvivo.remotemonitoringlib.receiver.KinesisUpdateReceiver")
                .putExtra("KINESIS_ACCESS_KEY", "AKIDNEW").putExtra("KINESIS_SECRET_KEY", "secret-new")
                .putExtra("KINESIS_STREAM_NAME", "stb-stream-2").putExtra("KINESIS_AWS_REGION", "eu-west-1"));
        // Idling the main looper lets the receiver handle the update before the record is sent.
        shadowOf(Looper.getMainLooper()).idle();

        kinesis.enqueue(accepted());
        KinesisUploader.getInstance().sendRecord(record("r1"));
        waitFor(() -> kinesis.getRequestCount() == 1);
        RecordedRequest request = kinesis.takeRequest();
        assertEquals("stb-stream-2", new JSONObject(request.getBody().readUtf8()).getString("StreamName"));
        // The Authorization header follows AWS Signature Version 4, whose Credential field starts
        // with the access key, so this shows the new key was used to sign.
        assertTrue(request.getHeader("Authorization").contains("Credential=AKIDNEW/"));
    }
}
