package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.norvivo.icx.ICXApplication;
import com.norvivo.icx.fcm.FCMService;
import com.norvivo.icxdatamodel.common.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadow.api.Shadow;

import provisioning.ProvisioningServer;
import vendor.SkySystemServer;
import webpa.WebPaServer;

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
    static final File state = new File(System.getProperty("state", "target/box"));

    public static void main(String[] args) {
        PrintStream err = System.err;
        // Robolectric reports every broadcast's matching receivers on stderr.
        System.setErr(new PrintStream(new OutputStream() {
            final StringBuilder line = new StringBuilder();
            @Override public void write(int b) {
                line.append((char) b);
                if (b == '\n') {
                    if (line.indexOf("Matching wrappers") < 0) err.print(line);
                    line.setLength(0);
                }
            }
        }, true));
        Result result = new JUnitCore().run(RunApp.class);
        result.getFailures().forEach(f -> err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** ICXApplication, with the host's part before it starts: the stored data, the settings. */
    public static class Box extends ICXApplication {
        @Override
        public void onCreate() {
            try {
                copy(state.toPath(), getDataDir().toPath());
                HeldCertificate cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").rsa2048().build();
                trust(cert);
                Utils.writeToFile(this, "IS_LOG_ENABLED", "true");
                Utils.writeToFile(this, "DPM_BASE_URL", provisioning.start(
                        new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory()));
                webpa.start();
                Utils.writeToFile(this, "WEBPA_URL", webpa.url());
                ShadowBuild.setSerial(System.getProperty("serial", "NV2024000001"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    /** The stand-ins' certificate becomes the JVM's trust store, as a box trusts its servers'. */
    static void trust(HeldCertificate cert) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in", cert.certificate());
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @BeforeClass
    public static void console() {
        ShadowLog.stream = System.out;
        ShadowLog.setCaptureLogsEnabled(false);
    }

    final Application app = RuntimeEnvironment.getApplication();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    final List<Intent> ours = new ArrayList<>();
    int broadcasts, startId;

    @Test
    public void run() throws Exception {
        SkySystemServer.install(new Properties());
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = new String("end of input");
        String input = System.getProperty("input");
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
        long realStart = System.nanoTime() / 1_000_000, clockStart = SystemClock.uptimeMillis(), due = 0;
        while (true) {
            host();
            long now = System.nanoTime() / 1_000_000 - realStart;
            looper.idleFor(Math.max(0, clockStart + now - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
            if (now >= due) {
                String line = lines.poll();
                if (line == end) break;
                if (line != null && !line.isBlank() && !line.startsWith("#")) {
                    System.out.println("[input " + LocalTime.now().withNano(0) + "] " + line);
                    due = now + act(line.trim(), online);
                    save();
                }
            }
            looper.poll(20);
        }
        host();
        save();
    }

    /** Starts the services and activities the app asked for and prints the broadcasts it sent. */
    void host() throws Exception {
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
                service.withIntent(intent).startCommand(0, ++startId);
            } catch (Throwable e) {
                System.out.println("[host] could not start " + name + ": " + e);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.destroy();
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
            if (!ours.remove(intent)) System.out.println("[host] the app broadcast " + describe(intent));
        }
    }

    /** Runs one input line; returns how long to wait before the next. */
    long act(String line, NetworkInfo online) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "boot":
                send(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
                return 0;
            case "launch":
                app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return 0;
            case "installed":
                install(words[1]);
                send(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + words[1])));
                return 0;
            case "network":
                boolean up = words[1].equals("up");
                shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? online
                        : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
                send(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return 0;
            case "broadcast":
                return broadcast(words);
            case "push":
                RemoteMessage.Builder push = new RemoteMessage.Builder("box@fcm.googleapis.com");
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
                else webpa.send(line.substring(6));
                return 0;
            case "wait":
                return (long) (Double.parseDouble(words[1]) * 1000);
            default:
                System.out.println("[host] unknown line; known: boot, launch, installed PKG, network up|down, "
                        + "broadcast ACTION [from=PKG] [holding=PERM,..] [to=CLASS] [KEY=VALUE..], push KEY=VALUE.., token TOKEN, provisioning STATUS, webpa JSON|close, wait SECONDS");
                return 0;
        }
    }

    /** broadcast ACTION [from=PKG] [holding=PERM,...] [to=CLASS] [KEY=VALUE ...]: extras are strings. */
    long broadcast(String[] words) throws Exception {
        Intent intent = new Intent(words[1]);
        String from = "com.example.sender", holding = "";
        for (String word : Arrays.copyOfRange(words, 2, words.length)) {
            String key = word.substring(0, word.indexOf('=')), value = word.substring(word.indexOf('=') + 1);
            if (key.equals("from")) from = value;
            else if (key.equals("holding")) holding = value;
            else if (key.equals("to")) intent.setComponent(new ComponentName(app, value));
            else intent.putExtra(key, value);
        }
        install(from, holding.isEmpty() ? new String[0] : holding.split(","));
        send(app.createPackageContext(from, 0), intent);
        return 0;
    }

    void install(String pkg, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.requestedPermissions = permissions;
        info.requestedPermissionsFlags = new int[permissions.length];
        Arrays.fill(info.requestedPermissionsFlags, PackageInfo.REQUESTED_PERMISSION_GRANTED);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    void send(Context from, Intent intent) {
        ours.add(intent);
        from.sendBroadcast(intent);
    }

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
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        copy(app.getDataDir().toPath(), state.toPath());
    }

    static void copy(Path from, Path to) throws Exception {
        if (!Files.isDirectory(from)) return;
        try (var files = Files.walk(from)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(target);
                else Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
