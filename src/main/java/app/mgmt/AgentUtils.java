/*
 * Static helpers for the management agent. They inspect or wipe the default shared preferences and
 * build the TLS spec and DNS-over-HTTPS resolver for the agent's HTTP client. They also form the
 * serial key from the stored pseudo ID and hold a process-wide timestamp that the agent reads and
 * resets around its reboot broadcast.
 */
package app.mgmt;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import okhttp3.dnsoverhttps.DnsOverHttps;

import java.net.InetAddress;

public class AgentUtils {

    /**
     * Read and written by ManagementAgent without synchronization. Zero means no reboot broadcast
     * is pending; startIcxServices replaces zero with -1.
     */
    private static long timestamp;

    public static void clearPreferences(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /**
     * Starts from MODERN_TLS but narrows it to TLS 1.2 and a single ECDHE-RSA AES-128-GCM suite,
     * so a server offering neither fails the handshake.
     */
    public static ConnectionSpec createTlsSpec() {
        return new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2)
                .cipherSuites(
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
                ).build();

    }

    public static boolean isSourceUnset(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String source = sharedPreferences.getString("Source", "");
        // A missing key and a stored empty string both count as unset.
        return source.equals("");
    }

    public static Dns createDnsResolver() throws Exception {
        OkHttpClient client = new OkHttpClient();
        // The two literal bootstrap addresses let the resolver reach its own endpoint without a
        // system DNS lookup.
        return new DnsOverHttps.Builder().client(client)
                .url(HttpUrl.get("https://dns.google/dns-query"))
                .bootstrapDnsHosts(InetAddress.getByName("8.8.4.4"), InetAddress.getByName("8.8.8.8")).build();
    }

    public static String getSerialKey() {
        return "serial:" + ManagementAgent.getPseudoId();
    }

    public static long getTimestamp() {
        return timestamp;
    }

    public static void setTimestamp(long timestamp) {
        AgentUtils.timestamp = timestamp;
    }

    public static String getTenantId() {
        return "T0";
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
