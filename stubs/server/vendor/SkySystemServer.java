/*
 * Stand-in for the set-top box's vendor system service (interface
 * com.skyworthdigital.system.ISkySystemMBC, bound by action com.skyworthdigital.system.SkySystemMBC),
 * which only exists on the device. A plain Binder that answers the transaction codes that
 * system.ipc.SkySystemService sends, with readings taken from the settings it is given (read at
 * each call, so a run can change them), and that logs and lists the actions it is asked for.
 *
 * Usage (Robolectric test or run):
 *   Properties settings = new Properties();          // or settings.load(a file)
 *   settings.setProperty("cpu.temperature", "48.5");
 *   SkySystemServer server = SkySystemServer.install(settings);
 *   new CPEParameters(context, "tag", false);           // binds to it; idle the main looper
 * install also sets up the two content providers (TvProgramProvider, FieldTextProvider) on the
 * same settings. Reading keys: see READINGS; network stats: network.delay, network.packetLoss,
 * network.jitter, reported to every registered listener (no answer while network.delay is unset);
 * actions end up in server.actions.
 */
package vendor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;

public class SkySystemServer extends Binder {
    public static final String ACTION = "com.skyworthdigital.system.SkySystemMBC";
    public static final String PACKAGE = "com.skyworthdigital.system";
    private static final String DESCRIPTOR = "com.skyworthdigital.system.ISkySystemMBC";
    private static final String LISTENER_DESCRIPTOR = "com.skyworthdigital.system.NetworkStats.INewNetworkStatsListener";

    /** Transaction code -> setting key and reply type (I int, F float, Z boolean, S string). */
    private static final Map<Integer, String[]> READINGS = new HashMap<>();

    static {
        reading(9, "tuner.locked", "Z");
        reading(10, "tuner.frequency", "I");
        reading(11, "tuner.symbolRate", "I");
        reading(12, "tuner.qam", "I");
        reading(13, "tuner.ber", "F");
        reading(14, "tuner.signalStrength", "I");
        reading(15, "tuner.signalQuality", "I");
        reading(16, "tuner.cnr", "I");
        reading(17, "tuner.linkMargin", "I");
        reading(18, "tuner.temperature", "I");
        reading(19, "cpu.usage", "F");
        reading(20, "cpu.temperature", "F");
        reading(21, "hdmi.resolution", "S");
        reading(22, "ethernet.mac", "S");
        reading(23, "powerSave", "Z");
        reading(24, "wifi.ssid", "S");
        reading(25, "tv.maxResolution", "S");
        reading(26, "tv.brand", "S");
        reading(27, "tv.manufacturer", "S");
        reading(28, "video.resolution", "S");
        reading(32, "hdcp.authenticated", "Z");
        reading(33, "model.name", "S");
    }

    private static void reading(int code, String key, String type) {
        READINGS.put(code, new String[]{key, type});
    }

    private final Properties settings;
    /** Every client's listener, as a service serving several apps keeps them. */
    private final List<IBinder> statsListeners = new CopyOnWriteArrayList<>();
    /** Actions asked for, in order, as "name argument" (e.g. "clearAppData com.example"). */
    public final List<String> actions = new CopyOnWriteArrayList<>();

    public SkySystemServer(Properties settings) {
        this.settings = settings;
    }

    /** Registers a new server for CPEParameters's bind intent, and both content providers. */
    public static SkySystemServer install(Properties settings) {
        Application app = RuntimeEnvironment.getApplication();
        SkySystemServer server = new SkySystemServer(settings);
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + ".SkySystemMBCService");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = component.getPackageName();
        resolveInfo.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ACTION), resolveInfo);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage(PACKAGE), component, server);
        TvProgramProvider.install(settings);
        FieldTextProvider.install(settings);
        return server;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        String[] reading = READINGS.get(code);
        if (reading == null && (code < 2 || code > 7) && code != 29 && code != 30) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 2: action("factoryReset", ""); break;
            case 3: action("clearAppData", data.readString()); break;
            case 4: action("setTimeZone", data.readString()); break;
            case 5: action("clearAppCache", data.readString()); break;
            case 6: action("uninstallApp", data.readString()); break;
            case 7: action("keyEvent", String.valueOf(data.readInt())); break;
            case 29: measureNetwork(data.readString(), data.readInt()); break;
            case 30: statsListeners.add(data.readStrongBinder()); break;
            default: break;
        }
        reply.writeNoException();
        if (reading != null) {
            String value = settings.getProperty(reading[0]);
            switch (reading[1]) {
                case "I": reply.writeInt(value == null ? 0 : Integer.parseInt(value.trim())); break;
                case "F": reply.writeFloat(value == null ? 0f : Float.parseFloat(value.trim())); break;
                case "Z": reply.writeInt(Boolean.parseBoolean(value) ? 1 : 0); break;
                default: reply.writeString(value); break;
            }
        }
        return true;
    }

    private void action(String name, String argument) {
        Log.i("SkySystemServer", name + " " + argument);
        actions.add(name + " " + argument);
    }

    /** The device pings host count times and reports delay, loss and jitter to the listeners. */
    private void measureNetwork(String host, int count) throws RemoteException {
        action("networkStats", host + " " + count);
        String delay = settings.getProperty("network.delay");
        if (delay == null) {
            return;
        }
        for (IBinder listener : statsListeners) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(LISTENER_DESCRIPTOR);
                data.writeDouble(Double.parseDouble(delay));
                data.writeDouble(Double.parseDouble(settings.getProperty("network.packetLoss", "0")));
                data.writeDouble(Double.parseDouble(settings.getProperty("network.jitter", "0")));
                listener.transact(1, data, reply, 0);
                reply.readException();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
