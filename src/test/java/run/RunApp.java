package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.fcm.FCMService;
import com.norvivo.icxdatamodel.common.Utils;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import provisioning.ProvisioningServer;
import bluetooth.RemoteControl;
import vendor.SkySystemServer;
import network.EthernetLink;
import network.PublicAddressServer;
import webpa.WebPaServer;
import telemetry.ConfigServer;
import telemetry.ConnectivityServer;
import telemetry.KinesisServer;
import telemetry.NtpServer;
import device.Getprop;
import device.LogFeed;
import s3.S3Server;
import speedtest.DownloadServer;
import syslog.SyslogServer;

/**
 * Starts the app under Robolectric the way the box does (README, "Start"): the manifest's
 * Application is created, every service it asks to start is started, the main looper runs in real
 * time, the app's log goes to the console, and the lines of -Dinput=FILE (else stdin) act for
 * Android and other apps. The provisioning and WebPA stand-ins (stubs/server) run on 127.0.0.1.
 * The box's stored data stays in -Dstate=DIR (target/box) from one run to the next.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RunApp.Box.class)
public class RunApp {

    static final ProvisioningServer provisioning = new ProvisioningServer();
    static final WebPaServer webpa = new WebPaServer();
    static final PublicAddressServer publicAddress = new PublicAddressServer(); // CPEParameters's public-IP lookup
    static final File state = new File(System.getProperty("state", "target/box"));
    static final Properties vendor = new Properties(); // the vendor service's and providers' readings
    static final ConfigServer config = new ConfigServer(); // telemetry: config server, NTP, connectivity checks, Kinesis
    static final NtpServer ntp = new NtpServer();
    static final ConnectivityServer connectivity = new ConnectivityServer();
    static final KinesisServer kinesis = new KinesisServer("AKIASTANDIN");
    static final DownloadServer download = new DownloadServer(6_250_000); // speed tests: a 50 Mbit/s line, S3, syslog
    static final S3Server s3 = new S3Server();
    static final SyslogServer syslog = new SyslogServer();

    public static void main(String[] args) {
        // The real stderr is kept for printing failures and the lines the filter lets through.
        PrintStream err = System.err;
        // Robolectric reports every broadcast's matching receivers on stderr.
        System.setErr(new PrintStream(new OutputStream() {
            final StringBuilder line = new StringBuilder();
            // Bytes collect into a line, and the whole line is printed or dropped when its newline
            // arrives. Lines containing "Matching wrappers" are dropped.
            @Override public void write(int b) {
                line.append((char) b);
                if (b == '\n') {
                    if (line.indexOf("Matching wrappers") < 0) err.print(line);
                    line.setLength(0);
                }
            }
        }, true));
        // The exit code is 0 only when the test ran without failure. Each failure's trace is
        // printed first.
        Result result = new JUnitCore().run(RunApp.class);
        result.getFailures().forEach(f -> err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** ICXApplication, with the host's part before it starts: the stored data, the settings. */
    public static class Box extends ICXApplication {
        @Override
        public void onCreate() {
            try {
                // Restoring the saved data before super.onCreate means the app starts from the
                // files and preferences the previous run left.
                copy(state.toPath(), getDataDir().toPath());
                HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").rsa2048().build();
                trust(cert);
                // Only a data directory without an IS_LOG_ENABLED file gets "true". A saved choice
                // is kept.
                if (Utils.readFromFile(this, "IS_LOG_ENABLED") == null) Utils.writeToFile(this, "IS_LOG_ENABLED", "true"); // a new box logs
                // The provisioning server serves TLS with the same certificate, and its URL is
                // stored as the app's DPM_BASE_URL.
                Utils.writeToFile(this, "DPM_BASE_URL", provisioning.start(
                        new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory()));
                webpa.start();
                System.setProperty("icx.checkip.url", publicAddress.start(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory()));
                // The IPv6 lookup uses the same local server as the IPv4 one.
                System.setProperty("icx.checkip6.url", System.getProperty("icx.checkip.url"));
                Utils.writeToFile(this, "WEBPA_URL", webpa.url());
                connectivity.start();
                System.setProperty("icx.config.url", config.start());
                System.setProperty("icx.ntp.port", String.valueOf(ntp.start()));
                System.setProperty("icx.ntp.host1", "127.0.0.1");
                System.setProperty("icx.ntp.host2", "127.0.0.1");
                System.setProperty("icx.connectivity.host", connectivity.host());
                System.setProperty("icx.connectivity.alternate_host", connectivity.alternateHost());
                System.setProperty("icx.kinesis.endpoint", kinesis.start());
                download.start();
                System.setProperty("icx.s3.endpoint", s3.start());
                System.setProperty("icx.ping", new File("stubs/server/device/ping").getAbsolutePath());
                System.setProperty("icx.logcat", LogFeed.install(File.createTempFile("logcat", ".txt")));
                System.setProperty("icx.syslog.port", String.valueOf(syslog.start()));
                // The serial comes from -Dserial when given.
                ShadowBuild.setSerial(System.getProperty("serial", "NV2024000001"));
            } catch (Exception e) {
                // Any setup failure is rethrown unchecked, so the application is never created
                // half-configured.
                throw new RuntimeException(e);
            }
            // Called last, so the app sees every property and file set above.
            super.onCreate();
        }
    }

    /** The stand-ins' certificate becomes the JVM's trust store, as a box trusts its servers'. */
    static void trust(HeldCertificate cert) throws Exception {
        // The store holds only this one certificate. It is written to a temporary file that is
        // deleted when the JVM exits.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in", cert.certificate());
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        // These standard JSSE properties take effect when the default SSL context is first
        // created, so they are set during application creation, before the app connects anywhere.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @BeforeClass
    public static void console() {
        // The app's android.util.Log lines go straight to stdout instead of being kept in memory.
        ShadowLog.stream = System.out;
        ShadowLog.setCaptureLogsEnabled(false);
        com.amazonaws.logging.LogFactory.setLevel(com.amazonaws.logging.LogFactory.Level.INFO); // as on a box, where Log.isLoggable is INFO
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created services, keyed by class name. A key is removed when its service is stopped or stops
     * itself.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Intents the host sends itself. host() removes each one when it meets it among the sent
     * broadcasts, so it isn't printed as the app's.
     */
    final List<Intent> ours = new ArrayList<>();
    /**
     * Maps an action to the broadcast line to send the next time the app broadcasts that action.
     * Each entry is used once.
     */
    final Map<String, String> answers = new HashMap<>();
    /**
     * broadcasts is the index of the first sent broadcast host() hasn't looked at yet. startId
     * numbers every startCommand.
     */
    int broadcasts, startId;

    @Test
    public void run() throws Exception {
        SkySystemServer.install(vendor);
        // The active network at startup, reinstated by "network up".
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Created with new so that only this object matches the == test below, even when an input
        // line reads "end of input".
        String end = new String("end of input");
        String input = System.getProperty("input");
        // A daemon thread, so it doesn't keep the JVM alive. It appends the end marker after the
        // input ends or fails.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(input != null ? new FileReader(input) : new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (Exception e) {
                System.out.println("[host] input: " + e);
            }
            lines.add(end);
        });
        reader.setDaemon(true);
        reader.start();

        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // Real time and the Robolectric uptime are both in milliseconds from this point. due is
        // the real elapsed time at which the next line may be read.
        long realStart = System.nanoTime() / 1_000_000, clockStart = SystemClock.uptimeMillis(), due = 0;
        while (true) {
            host();
            long now = System.nanoTime() / 1_000_000 - realStart;
            // Moves the Robolectric clock forward by however far it trails real time, never
            // backwards. For example, clockStart 100, now 250 and uptime 300 give 100 + 250 - 300
            // = 50 ms.
            looper.idleFor(Math.max(0, clockStart + now - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
            // Input is read only once the previous line's delay has passed. For example, "wait
            // 1.5" read at now = 4000 sets due to 5500.
            if (now >= due) {
                String line = lines.poll();
                if (line == end) break;
                // Blank lines and lines starting with # are skipped without delay or saving.
                if (line != null && !line.isBlank() && !line.startsWith("#")) {
                    System.out.println("[input " + LocalTime.now().withNano(0) + "] " + line);
                    due = now + act(line.trim(), online);
                    save();
                }
            }
            looper.poll(20);
        }
        // One more host() and save() after the end marker, so the last line's effects are handled
        // and stored.
        host();
        save();
    }

    /** Starts the services and activities the app asked for and prints the broadcasts it sent. */
    void host() throws Exception {
        // Only this app's own services are created. A service is created once, and every later
        // start goes to the existing instance as a new startCommand.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("[host] the app started another app's service: " + intent);
                continue;
            }
            String name = intent.getComponent().getClassName();
            try {
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                    Notification n = shadowOf(service.get()).getLastForegroundNotification();
                    System.out.println("[host] " + name + " created" + (n == null ? "" : ", in the foreground with the notification \""
                            + n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT) + "\""));
                }
                // withIntent makes startCommand deliver this start's intent, not the one the
                // service was built with.
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (Throwable e) {
                // A service that fails to build or start is reported and skipped, so one bad
                // service doesn't end the run.
                System.out.println("[host] could not start " + name + ": " + e);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        // Iterates over a copy of the keys, since entries are removed inside the loop.
        for (String name : new ArrayList<>(services.keySet())) { // a service that called stopSelf is destroyed
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                System.out.println("[host] " + name + " stopped itself");
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            String name = intent.getComponent().getClassName();
            ActivityController<? extends Activity> activity =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
            boolean finished = activity.get().isFinishing();
            System.out.println("[host] " + name + " started" + (finished ? " and finished" : ""));
            if (finished) activity.pause().stop().destroy();
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (; broadcasts < sent.size(); broadcasts++) {
            Intent intent = sent.get(broadcasts);
            // Removing from ours matches the same Intent object the host sent, so each host-sent
            // broadcast is skipped exactly once.
            if (ours.remove(intent)) continue;
            System.out.println("[host] the app broadcast " + describe(intent));
            String answer = answers.remove(intent.getAction());
            if (answer == null) continue;
            // Each $KEY in the stored answer becomes the value of that extra. For example,
            // "broadcast x.reply UUID=$UUID" answering an intent with UUID=42 is sent as
            // "broadcast x.reply UUID=42".
            if (intent.getExtras() != null) for (String key : intent.getExtras().keySet()) answer = answer.replace("$" + key, String.valueOf(intent.getExtras().get(key)));
            System.out.println("[input " + LocalTime.now().withNano(0) + "] " + answer);
            // The answer text starts with "broadcast", so words[1] is its action, as broadcast()
            // expects.
            broadcast(answer.split("\\s+"));
        }
    }

    /** Runs one input line; returns how long to wait before the next. */
    long act(String line, NetworkInfo online) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "boot":
                send(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
                return 0;
            case "launch": // launch [ACTIVITY_CLASS]: the launcher's icon, or a screen by its class name
                app.startActivity((words.length > 1 ? new Intent().setClassName(app, words[1])
                        : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return 0;
            case "grant": // grant|deny PERMISSION: the user answers the app's permission prompt
            case "deny":
                if (words[0].equals("grant")) shadowOf(app).grantPermissions(words[1]);
                else shadowOf(app).denyPermissions(words[1]);
                return 0;
            case "notification": // notification SERVICE_CLASS: the user opens the service's foreground notification
                shadowOf(services.get(words[1]).get()).getLastForegroundNotification().contentIntent.send();
                return 0;
            case "installed": // installed PKG [VERSION] [system]: a fresh install of an app with one launcher activity, PKG.Main; system: flagged FLAG_SYSTEM
                // The version is the second word unless that word is "system". "installed com.a
                // system" gives version 1.0 with FLAG_SYSTEM, and "installed com.a 2.0 system"
                // gives 2.0 with the flag.
                installApp(words[1], words.length > 2 && !words[2].equals("system") ? words[2] : "1.0");
                if (words[words.length - 1].equals("system")) shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(words[1]).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
                send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + words[1])));
                return 0;
            case "uninstalled": // uninstalled PKG: the app is removed, with its launcher activity if installed above
                shadowOf(app.getPackageManager()).removeActivity(new ComponentName(words[1], words[1] + ".Main"));
                shadowOf(app.getPackageManager()).removePackage(words[1]);
                send(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + words[1])));
                return 0;
            case "usage": // usage PKG foreground|background: another app comes to the front / leaves it now, in the usage stats
                shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(words[1], System.currentTimeMillis(),
                        words[2].equals("foreground") ? UsageEvents.Event.ACTIVITY_RESUMED : UsageEvents.Event.ACTIVITY_PAUSED);
                return 0;
            case "network": // network ethernet ADDRESS/PREFIX GATEWAY DNS,.. PUBLIC_ADDRESS: the box goes on that wired network
                // For ethernet the words are ADDRESS/PREFIX (2), GATEWAY (3), comma-separated DNS
                // servers (4) and the public address (5). The public-address lookup is told which
                // address to return.
                if (words[1].equals("ethernet")) publicAddress.answer(words[5]);
                if (words[1].equals("ethernet")) EthernetLink.connect(app, words[2], words[3], words[4].split(","));
                // Every kind but "down" counts as up. Only non-ethernet lines replace the active
                // network info, using the startup network or a disconnected Wi-Fi one.
                boolean up = !words[1].equals("down");
                connectivity.setNetwork(up);
                if (!words[1].equals("ethernet")) shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? online
                        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
                send(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return 0;
            case "broadcast":
                return broadcast(words);
            case "push":
                RemoteMessage.Builder push = new RemoteMessage.Builder("box@fcm.googleapis.com");
                // Each word splits at its first '=', so a value may itself contain '='. Every push
                // goes to a newly created FCMService.
                for (String word : Arrays.copyOfRange(words, 1, words.length)) {
                    push.addData(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
                }
                Robolectric.buildService(FCMService.class).create().get().onMessageReceived(push.build());
                return 0;
            case "token":
                Robolectric.buildService(FCMService.class).create().get().onNewToken(words[1]);
                return 0;
            case "provisioning":
                provisioning.answer(Integer.parseInt(words[1]));
                return 0;
            case "webpa":
                if (words[1].equals("close")) webpa.close();
                else if (words[1].equals("frame")) webpa.sendFrame(words[2]); // webpa frame HEX: raw bytes
                else webpa.send(line.substring(6).replace("{download}", download.url())); // {download}: the download stand-in
                return 0;
            case "answer": // answer ACTION with broadcast ...: sent once, when the app next broadcasts ACTION; $KEY is its extra
                // Everything after " with " is stored for the action in words[1], to be sent when
                // host() next sees the app broadcast that action.
                answers.put(words[1], line.substring(line.indexOf(" with ") + 6));
                return 0;
            case "memory": // memory TOTAL AVAILABLE | storage TOTAL FREE (bytes): what Android reports for the RAM / the data partition
            case "storage":
                // MemoryInfo also carries the storage figures. The data partition is registered in
                // 4096-byte blocks, with free and available both set from the second number. For
                // example, 8589934592 bytes is 2097152 blocks.
                ActivityManager.MemoryInfo ram = new ActivityManager.MemoryInfo();
                ram.totalMem = Long.parseLong(words[1]);
                ram.availMem = Long.parseLong(words[2]);
                if (words[0].equals("memory")) shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(ram);
                else ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (ram.totalMem / 4096), (int) (ram.availMem / 4096), (int) (ram.availMem / 4096));
                return 0;
            case "build": // build FIELD=VALUE ..: the box's android.os.Build fields, e.g. MODEL=STB-4K VERSION.INCREMENTAL=2.1.7
                // A word starting with "VERSION." sets the field of Build.VERSION named after
                // those 8 characters. For example, VERSION.INCREMENTAL=2.1.7 sets
                // Build.VERSION.INCREMENTAL to "2.1.7", and MODEL=STB-4K sets Build.MODEL. Values
                // are always strings.
                for (String word : Arrays.copyOfRange(words, 1, words.length)) ReflectionHelpers.setStaticField(word.startsWith("VERSION.") ? Build.VERSION.class : Build.class,
                        word.substring(word.startsWith("VERSION.") ? 8 : 0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
                return 0;
            case "vendor": // vendor KEY=VALUE ...: readings of the vendor service and content providers (stubs/server/vendor)
                for (String word : Arrays.copyOfRange(words, 1, words.length)) vendor.setProperty(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
                // The getprop file is written again from all readings after every vendor line, so
                // each line adds to or overrides the earlier readings.
                System.setProperty("icx.getprop", Getprop.write(vendor)); // prop.KEY=VALUE: the box's system properties
                return 0;
            case "remote": // remote ADDRESS NAME manufacturer=M battery=N version=V | remote ADDRESS NAME off: the BLE remote control's answers
                if (words[3].equals("off")) RemoteControl.at(words[1], words[2]).off();
                else RemoteControl.at(words[1], words[2]).answer(Arrays.copyOfRange(words, 3, words.length));
                return 0;
            case "config": // config STATUS | config KEY=VALUE ..: the telemetry config server's answer / profile fields
                // A leading number sets the config server's status, and any KEY=VALUE words then
                // set profile fields. "config 200 a=b" does both.
                if (!words[1].contains("=")) config.answer(Integer.parseInt(words[1]));
                for (String word : Arrays.copyOfRange(words, 1, words.length)) if (word.contains("=")) config.set(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
                return 0;
            case "ntp": // ntp now | ntp INSTANT (2023-01-01T00:00:00Z): the NTP stand-in's clock
                ntp.setTime(words[1]);
                return 0;
            case "kinesis": // kinesis STATUS: Kinesis answers STATUS from now on (200 takes records again)
                kinesis.answer(Integer.parseInt(words[1]));
                return 0;
            case "screen": // screen on|off
                shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(words[1].equals("on"));
                send(app, new Intent(words[1].equals("on") ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
                return 0;
            case "bond": // bond ADDRESS NAME: the user pairs a Bluetooth device now
                send(app, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, RemoteControl.bond(words[1], words[2], BluetoothDevice.DEVICE_TYPE_CLASSIC)));
                return 0;
            case "client": // client PKG logEvent|logValue|logDuration|logDurationSubEvent|logAppInit ARG ..: another app binds TelemetryService and calls it (time: now)
                // Needs TelemetryService to be started already, since the binder comes from its
                // entry in services.
                IBinder binder = services.get("com.norvivo.remotemonitoringlib.TelemetryService").get().onBind(new Intent().setClassName(app, "com.norvivo.remotemonitoringlib.TelemetryService"));
                Parcel data = Parcel.obtain(), reply = Parcel.obtain();
                data.writeInterfaceToken("com.norvivo.remotemonitoringlib.ITelemetryApi");
                data.writeString(words[1]);
                // Arguments after the method name go as strings, followed by the current time as a
                // long, the layout the service's transactions read.
                for (String word : Arrays.copyOfRange(words, 3, words.length)) data.writeString(word);
                data.writeLong(System.currentTimeMillis());
                // The code is the method's position in this list plus one, logDurationSubEvent 1
                // through logAppInit 5. A name not in the list gives code 0.
                binder.transact(List.of("logDurationSubEvent", "logDuration", "logEvent", "logValue", "logAppInit").indexOf(words[2]) + 1, data, reply, 0);
                reply.readException();
                return 0;
            case "pref": // pref KEY VALUE: a setting in the data model's preferences (e.g. syslog_status true, syslog_server 127.0.0.1)
                SharedPreferenceHelper.getInstance().setDataInShared(app, words[1], words[2]);
                return 0;
            case "log": // log V|D|I|W|E|F TAG MESSAGE: another app's line in the box's log, the one logcat reads
                // The priority is the letter's position after Log.VERBOSE: V is VERBOSE, and E is
                // VERBOSE + 4, ERROR. A split limited to 4 pieces keeps the message's own spaces.
                Log.println("VDIWEF".indexOf(words[1]) + Log.VERBOSE, words[2], line.split("\\s+", 4)[3]);
                return 0;
            case "wait":
                // Seconds may be fractional, for example 0.25 waits 250 ms.
                return (long) (Double.parseDouble(words[1]) * 1000);
            default:
                System.out.println("[host] unknown line; known: boot, launch [CLASS], grant|deny PERM, notification SERVICE_CLASS, installed PKG [VERSION] [system], uninstalled PKG, usage PKG foreground|background, build FIELD=VALUE.., vendor KEY=VALUE.., memory|storage TOTAL FREE, remote ADDRESS NAME KEY=VALUE..|off, answer ACTION with broadcast .., network up|down|ethernet ADDRESS/PREFIX GATEWAY DNS,.. PUBLIC_ADDRESS, "
                        + "broadcast ACTION [from=PKG] [holding=PERM,..] [to=CLASS] [KEY=VALUE..], push KEY=VALUE.., token TOKEN, provisioning STATUS, webpa JSON|close|frame HEX, wait SECONDS, "
                        + "config STATUS|KEY=VALUE.., ntp now|INSTANT, kinesis STATUS, screen on|off, bond ADDRESS NAME, client PKG METHOD ARG.., pref KEY VALUE, log P TAG MESSAGE");
                return 0;
        }
    }

    /** broadcast ACTION [from=PKG] [holding=PERM,...] [to=CLASS] [KEY=VALUE ...]: extras are strings, bool:true|false booleans, int:N ints. */
    long broadcast(String[] words) throws Exception {
        Intent intent = new Intent(words[1]);
        String from = "com.example.sender", holding = "";
        // Every word after the action must contain '='. The key is what comes before the first
        // '=', and the value, which may contain '=', is the rest. For example, count=int:3 becomes
        // an int extra 3, on=bool:true a boolean, and to=CLASS addresses a receiver of the app by
        // class name.
        for (String word : Arrays.copyOfRange(words, 2, words.length)) {
            String key = word.substring(0, word.indexOf('=')), value = word.substring(word.indexOf('=') + 1);
            if (key.equals("from")) from = value;
            else if (key.equals("holding")) holding = value;
            else if (key.equals("to")) intent.setComponent(new ComponentName(app, value));
            else if (value.startsWith("bool:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
            else if (value.startsWith("int:")) intent.putExtra(key, Integer.parseInt(value.substring(4)));
            else intent.putExtra(key, value);
        }
        // The sender is installed, or updated, on every broadcast, with exactly the listed
        // permissions granted.
        install(from, holding.isEmpty() ? new String[0] : holding.split(","));
        // Sent as FROM, for the permission checks; receivers then get the app's context, as on a device.
        String[] sender = {from};
        // Added before sending, so host() recognises the intent as the host's and doesn't report
        // it as the app's.
        ours.add(intent);
        ReflectionHelpers.callInstanceMethod(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "sendBroadcastWithPermission",
                ClassParameter.from(Intent.class, intent), ClassParameter.from(UserHandle.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(Context.class, new ContextWrapper(app) { @Override public String getPackageName() { return sender[0]; } }));
        // After sending, the wrapper reports the app's own package name to receivers that keep or
        // use this context later.
        sender[0] = app.getPackageName();
        return 0;
    }

    void install(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // An ApplicationInfo is set so "installed ... system" can add FLAG_SYSTEM to its flags.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.requestedPermissions = permissions;
        // Each permission gets a flags entry marked granted. An empty list gives an empty array.
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    void installApp(String pkg, String version) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        install(pkg);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = version;
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Resets the launcher activity to its default enabled state, so a reinstalled package
        // doesn't keep a disabled state from before.
        app.getPackageManager().setComponentEnabledSetting(main, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
    }

    void send(Context from, Intent intent) {
        // Recorded in ours first, so host() doesn't print the host's own broadcast as the app's.
        ours.add(intent);
        from.sendBroadcast(intent);
    }

    /**
     * The action, followed by each extra as key=value with single spaces.
     */
    static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.getAction());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
        }
        return text.toString();
    }

    /** The box's stored data (preferences and files) goes back to the state folder. */
    void save() throws Exception {
        if (state.exists()) {
            try (var files = Files.walk(state.toPath())) {
                // Deepest paths come first in reverse order, so each directory is already empty
                // when it is deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        try {
            copy(app.getDataDir().toPath(), state.toPath());
        } catch (UncheckedIOException | NoSuchFileException e) {
            save(); // an app thread replaced a file meanwhile (SharedPreferences commit): copy again
        }
    }

    static void copy(Path from, Path to) throws Exception {
        // A missing source, such as a first run with no saved data, copies nothing.
        if (!Files.isDirectory(from)) return;
        try (var files = Files.walk(from)) {
            // Files.walk visits a directory before its contents, so every target directory exists
            // before files are copied into it. Existing files are overwritten.
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
