/*
 * Stand-in for the box's wired network as Android reports it: an active Ethernet network in
 * ConnectivityManager (type ETHERNET, the Ethernet transport, its link address, default route and
 * DNS servers), over Robolectric's shadows.
 *
 * Usage (Robolectric test or run):
 *   EthernetLink.connect(context, "192.168.1.20/24", "192.168.1.1", "192.168.1.1", "8.8.8.8");
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.IpPrefix;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class EthernetLink {

    /** Makes an Ethernet network with this address (with prefix length), gateway and DNS servers the active one. */
    public static NetworkInfo connect(Context context, String address, String gateway, String... dnsServers) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = Shadow.extract(connectivity);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "ETHERNET");
        shadow.setActiveNetworkInfo(info);
        Network network = connectivity.getActiveNetwork();
        // Only the Ethernet transport is added; the INTERNET capability that Android reports for a
        // connected network with internet access is not set here.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        ((ShadowNetworkCapabilities) Shadow.extract(capabilities)).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        shadow.setNetworkCapabilities(network, capabilities);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("eth0");
        link.addLinkAddress(new LinkAddress(address));
        link.addRoute(new RouteInfo((IpPrefix) null, InetAddresses.parseNumericAddress(gateway), "eth0"));
        List<InetAddress> dns = new ArrayList<>();
        for (String server : dnsServers) {
            dns.add(InetAddresses.parseNumericAddress(server));
        }
        link.setDnsServers(dns);
        shadow.setLinkProperties(network, link);
        return info;
    }
}
