/*
 * The tests check CPEParameters against values from the vendor service and from Robolectric's
 * ConnectivityManager and WifiManager shadows. setUp installs the settings Properties object
 * itself, and each test fills it afterwards, so the values are read when each getter runs.
 * activeNetwork gives the shadow's active network a single transport type, which decides how the
 * DNS data is labelled and whether Wi-Fi data is read.
 */
package app.cpe.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.IpPrefix;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import vendor.SkySystemServer;

@RunWith(RobolectricTestRunner.class)
public class CPEParametersTest {
    private final Properties settings = new Properties();
    private Context context;
    private CPEParameters deviceInfo;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SkySystemServer.install(settings);
        deviceInfo = new CPEParameters(context, "test", false);
        // Runs whatever the constructor posted to the main looper before any test reads from it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the network it changed so that a test can attach link properties to that same
     * network.
     */
    private Network activeNetwork(int transport) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(network, capabilities);
        return network;
    }

    @Test
    public void readsCpuTemperatureAndNetworkStatsFromVendorService() throws Exception {
        settings.setProperty("cpu.temperature", "48.5");
        settings.setProperty("network.delay", "12.5");
        settings.setProperty("network.packetLoss", "2");
        settings.setProperty("network.jitter", "1.25");

        assertEquals("48.5", deviceInfo.getCpuTemperature());
        JSONObject stats = deviceInfo.getNetworkStats("www.google.com");
        // The vendor strings come back with two decimals and a unit. For example, "12.5" becomes
        // "12.50 ms" and "2" becomes "2.00 %", while the CPU temperature "48.5" passes through
        // unchanged.
        assertEquals("12.50 ms", stats.getString("networkDelay"));
        assertEquals("2.00 %", stats.getString("packetLoss"));
        assertEquals("1.25 ms", stats.getString("networkJitter"));
    }

    @Test
    public void ethernetDnsDataGivesDnsHostsAndDefaultGateway() {
        Network network = activeNetwork(NetworkCapabilities.TRANSPORT_ETHERNET);
        LinkProperties link = new LinkProperties();
        link.setDnsServers(Arrays.asList(InetAddresses.parseNumericAddress("10.0.0.53"),
                InetAddresses.parseNumericAddress("10.0.0.54"), InetAddresses.parseNumericAddress("10.0.0.55")));
        link.addRoute(new RouteInfo(new IpPrefix("0.0.0.0/0"), InetAddresses.parseNumericAddress("10.0.0.1"), null, RouteInfo.RTN_UNICAST));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setLinkProperties(network, link);

        SpeedTestConfig config = deviceInfo.getDnsData();

        // On an Ethernet network, the server field carries the transport name, and the hosts list
        // holds the DNS servers in their link order.
        assertEquals("Ethernet", config.getServer());
        assertEquals(Arrays.asList("10.0.0.53", "10.0.0.54", "10.0.0.55"), config.getHosts());
        assertEquals("10.0.0.1", config.getUrl());
    }

    @Test
    public void wifiChannelFromFrequency() {
        activeNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Each pair is a frequency in MHz and its expected channel. In the 2.4 GHz band, (2437 −
        // 2407) / 5 = 6, with 2484 as the special case for 14. In the 5 GHz band, (5180 − 5000) /
        // 5 = 36 and (5745 − 5000) / 5 = 149.
        int[][] cases = {{2437, 6}, {2484, 14}, {5180, 36}, {5720, 144}, {5745, 149}};
        for (int[] c : cases) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setFrequency(c[0]);
            shadowOf(wifiManager).setConnectionInfo(info);
            // The frequency is put in the assertion message so that a failing case can be
            // identified.
            assertEquals(c[0] + " MHz", String.valueOf(c[1]), deviceInfo.getWifiChannel());
        }
    }
}
