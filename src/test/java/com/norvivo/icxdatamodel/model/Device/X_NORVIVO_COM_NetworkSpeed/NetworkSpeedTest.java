/*
 * Runs the download and upload speed tests through Device.X_NORVIVO_COM_NetworkSpeed parameters
 * and checks the results they publish. The DataModelExtractor's event callback fills two blocking
 * queues, channels and events, in step. A test therefore polls an event with a timeout and then
 * reads the channel that came with it. set writes a JSON object as a parameter value, and get
 * reads a parameter's value back as JSON. The download comes from a MockWebServer whose dispatcher
 * moves Robolectric's clock, which fixes the elapsed time. The upload goes to S3Server, whose
 * endpoint is published as icx.s3.endpoint.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_NetworkSpeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.DataModelInterface;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import s3.S3Server;
import vendor.SkySystemServer;

/**
 * The speed tests as Device.X_NORVIVO_COM_NetworkSpeed drives them through SpeedTester: pings
 * (the ping stand-in), a download, an upload to S3 (the S3 stand-in), and the events they send.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedTest {
    private static final String SPEED = "Device.X_NORVIVO_COM_NetworkSpeed.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the same callback as events and in the same order, so channels.poll() after
     * events.poll() gives that event's channel.
     */
    private final LinkedBlockingQueue<String> channels = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();
    private DataModelInterface dataModel;

    @Before
    public void setUp() {
        SkySystemServer.install(new Properties());
        dataModel = new DataModelExtractor(app, (channel, data) -> {
            channels.add(channel);
            events.add(data);
        });
        System.setProperty("icx.ping", new File("stubs/server/device/ping").getAbsolutePath());
    }

    private JSONObject set(String name, JSONObject value) throws Exception {
        return dataModel.setCPEParams(new JSONArray().put(new JSONObject().put("name", SPEED + name).put("value", value.toString())));
    }

    /**
     * Reads one parameter through retrieveCPEParams and unwraps parameters[0].value, which must
     * itself be a JSON object.
     */
    private JSONObject get(String name) throws Exception {
        return dataModel.retrieveCPEParams(new JSONArray().put(SPEED + name)).getJSONArray("parameters").getJSONObject(0).getJSONObject("value");
    }

    @Test
    public void speedIsTheDownloadsKilobitsPerSecondAndASecondRequestGets409() throws Exception {
        MockWebServer files = new MockWebServer();
        // Every request gets the same 1,000,000 zero bytes. The shadow clock moves 2 s forward
        // while each request is served, so the download time does not depend on real time.
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the 1,000,000 bytes take 2 s
                return new MockResponse().setBody(new Buffer().write(new byte[1_000_000]));
            }
        });
        // Port 0 takes a free port on the loopback address.
        files.start(InetAddress.getByName("127.0.0.1"), 0);
        JSONObject request = new JSONObject().put("DownloadUrl", files.url("/file").toString())
                .put("PingHost1", "127.0.0.1").put("PingHost2", "127.0.0.1").put("UUID", "u-1");

        assertEquals(200, set("SpeedTest", request).getInt("statusCode"));
        // A second request made while the first is running is refused with 409, even with a new
        // UUID, so only u-1's result arrives.
        assertEquals(409, set("SpeedTest", request.put("UUID", "u-2")).getInt("statusCode"));

        JSONObject event = events.poll(30, TimeUnit.SECONDS);
        assertEquals("speed-test", channels.poll());
        assertEquals("Success", event.getString("Status"));
        assertEquals("u-1", event.getString("UUID"));
        assertEquals(4000.0, event.getDouble("Speed"), 0); // 1000 kB / 2 s * 8
        assertTrue(event.getDouble("Ping") > 0);
        // The same 4000 is kept as LastNetworkStats and can be read back with get.
        assertEquals(4000.0, get("LastNetworkStats").getDouble("Speed"), 0);
        assertEquals("127.0.0.1", get("SpeedTestResult").getString("PingHost"));
        files.shutdown();
    }

    @Test
    public void uploadGoesToS3AndAMissingKeyGets400() throws Exception {
        S3Server s3 = new S3Server();
        System.setProperty("icx.s3.endpoint", s3.start());
        // The serial NV1 becomes the last segment of the uploaded object's key.
        ShadowBuild.setSerial("NV1");
        JSONObject request = new JSONObject().put("AccessKey", "AKIATEST").put("SecretKey", "secret")
                .put("Bucket", "speed").put("Region", "eu-west-1").put("UUID", "up-1");

        // Without SessionToken the request is refused with 400. Adding the token gives 200.
        assertEquals(400, set("UploadSpeedTest", request).getInt("statusCode"));
        assertEquals(200, set("UploadSpeedTest", request.put("SessionToken", "token")).getInt("statusCode"));

        JSONObject event = null;
        // Each pass moves the shadow clock 10 ms, idles the main looper and polls for an event,
        // for at most 30 s of real time.
        for (long end = System.currentTimeMillis() + 30_000; event == null && System.currentTimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).idle();
            event = events.poll(10, TimeUnit.MILLISECONDS);
        }
        assertEquals("upload-speed-result", channels.poll());
        assertEquals("Success", event.getString("Status"));
        assertTrue(event.getDouble("Speed") > 0);
        // The key is the bucket, then uploadspeedfiles/T0/iCX, then the serial. The first
        // space-separated field stored for it must be 20971520, that is 20 × 1,048,576.
        assertEquals("20971520", s3.objects().get("speed/uploadspeedfiles/T0/iCX/NV1").split(" ")[0]);
        assertEquals("Success", get("UploadSpeedTestResult").getString("Status"));
    }
}
