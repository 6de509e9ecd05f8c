package telemetry;

/*
 * Stands in for the telemetry config server (config.telemetry.example) that TelemetryService asks
 * for its profile: GET telemetry-profiles/config?deviceId&model&fwVersion&appVersion&country is
 * answered with app.model.ConfigData JSON ({"isSuccess", "data": SyncConfig}) holding the profile,
 * or with the status that answer(status) set. set(key, value) changes a profile field (numbers stay
 * numbers, intParams takes a comma list) and stamps createdAt.
 */

import java.net.InetAddress;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigServer extends Dispatcher {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy MM dd HH:mm:ss");

    private final MockWebServer server = new MockWebServer();
    private final JSONObject profile = new JSONObject();
    private volatile int status = 200;

    public ConfigServer() {
        try {
            profile.put("name", "stb-default").put("awsRegion", "eu-west-1")
                    .put("kinesisStream", "icx-telemetry").put("kinesisOfflineStream", "icx-telemetry-offline")
                    .put("intParams", new JSONArray("[\"cpuinfo\",\"cputemp\",\"memfree\",\"devicestate\",\"netavailability\","
                            + "\"netdisruptioncount\",\"rebootcount\",\"thirdpartyapplist\",\"paireddevices\",\"epgdata\","
                            + "\"rcubatterystatus\",\"rcuversion\"]"))
                    .put("extParams", new JSONArray("[{\"name\":\"channelchange\",\"cnsldType\":\"event\"},"
                            + "{\"name\":\"volume\",\"cnsldType\":\"value\",\"cnsldMethod\":\"last\",\"cnsldValType\":\"int\"},"
                            + "{\"name\":\"adbanner\",\"cnsldType\":\"duration\"},"
                            + "{\"name\":\"contentwatching\",\"cnsldType\":\"durationsubparam\"},"
                            + "{\"name\":\"StandBy Channel Information\",\"cnsldType\":\"event\"}]"))
                    .put("timeSlot", 0).put("configSyncInterval", 48).put("monitoringInterval", 15);
            stamp();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on a free port and returns the base URL, the one the setting icx.config.url takes. */
    public String start() throws Exception {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server.url("/").toString();
    }

    /** 200 serves the profile again; any other status is the answer to every later request. */
    public void answer(int status) {
        this.status = status;
    }

    public synchronized void set(String key, String value) throws Exception {
        Object old = profile.opt(key);
        if (old instanceof Number) profile.put(key, Integer.parseInt(value));
        else if (old instanceof JSONArray) profile.put(key, new JSONArray(value.split(",")));
        else profile.put(key, value);
        stamp();
    }

    private void stamp() throws Exception {
        profile.put("createdAt", STAMP.format(ZonedDateTime.now(ZoneOffset.UTC)));
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        StringBuilder query = new StringBuilder();
        for (String name : url.queryParameterNames()) if (!name.isEmpty()) query.append(' ').append(name).append('=').append(url.queryParameter(name));
        System.out.println("[config " + LocalTime.now().withNano(0) + "] " + request.getMethod() + " " + url.encodedPath() + query
                + " Origin=" + request.getHeader("Origin"));
        MockResponse response;
        if (status != 200) {
            response = new MockResponse().setResponseCode(status);
        } else if (!"GET".equals(request.getMethod()) || !"/telemetry-profiles/config".equals(url.encodedPath())) {
            response = new MockResponse().setResponseCode(404);
        } else {
            synchronized (this) {
                response = new MockResponse().setHeader("Content-Type", "application/json")
                        .setBody("{\"isSuccess\":true,\"data\":" + profile + "}");
            }
        }
        System.out.println("[config " + LocalTime.now().withNano(0) + "] answers " + response.getStatus() + " "
                + (response.getBody() == null ? "" : response.getBody().clone().readUtf8()));
        return response;
    }
}
