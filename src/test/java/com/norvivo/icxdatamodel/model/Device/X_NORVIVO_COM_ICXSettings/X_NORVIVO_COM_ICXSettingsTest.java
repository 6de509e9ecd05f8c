/*
 * Writes Device.X_NORVIVO_COM_ICXSettings.SpeedTestData through the data model and checks the
 * broadcast this sends. A JSON value with all eight keys is accepted with 200, and the newest
 * broadcast then carries the SPEED_TEST action with one extra per key. The same value without
 * SessionToken is refused with 400 and adds no further broadcast.
 */
package com.norvivo.icxdatamodel.model.Device.X_NORVIVO_COM_ICXSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.DataModelInterface;

import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vendor.SkySystemServer;

@RunWith(RobolectricTestRunner.class)
public class X_NORVIVO_COM_ICXSettingsTest {
    private static final String SPEED_TEST = "com.mbc.onetv.selfcare.speedtest";

    @Test
    public void speedTestDataIsBroadcastWithItsKeysAndABadValueIsRefused() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SkySystemServer.install(new Properties());
        DataModelInterface dataModel = new DataModelExtractor(context, (channel, data) -> { });
        JSONObject data = new JSONObject();
        // Each value is its key in lower case, so every extra can be matched to its key, e.g.
        // SessionToken arrives as sessiontoken.
        for (String key : new String[]{"DownloadUrl", "PingHost1", "PingHost2", "AccessKey", "SecretKey", "Bucket", "Region", "SessionToken"}) {
            data.put(key, key.toLowerCase());
        }

        JSONObject reply = dataModel.setCPEParams(new JSONArray().put(new JSONObject()
                .put("name", "Device.X_NORVIVO_COM_ICXSettings.SpeedTestData").put("value", data.toString())));
        assertEquals(200, reply.getInt("statusCode"));
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        // Takes the newest broadcast, since the application may have sent others earlier.
        Intent speedTest = sent.get(sent.size() - 1);
        assertEquals(SPEED_TEST, speedTest.getAction());
        assertEquals(8, speedTest.getExtras().size());
        assertEquals("sessiontoken", speedTest.getStringExtra("SessionToken"));

        // A value without all eight keys is refused, and nothing goes to the speed-test app.
        data.remove("SessionToken");
        reply = dataModel.setCPEParams(new JSONArray().put(new JSONObject()
                .put("name", "Device.X_NORVIVO_COM_ICXSettings.SpeedTestData").put("value", data.toString())));
        assertEquals(400, reply.getInt("statusCode"));
        // Counting only SPEED_TEST actions still gives 1, which shows the refused value sent
        // nothing.
        assertEquals(1, shadowOf(context).getBroadcastIntents().stream().filter(i -> SPEED_TEST.equals(i.getAction())).count());
    }
}
