/*
 * Copies every line written to Robolectric's log stream into a threadtime-style feed file and
 * still passes it on to the previous console stream. Unlike logcat, each line is stamped with the
 * time it is written, and the TID column is the JVM's thread id, not the kernel's.
 */
package device;

/*
 * Stands in for the box's log buffer, the one logcat reads: every line logged in this JVM (under
 * Robolectric, ShadowLog's stream, "P/TAG: message", a message's further lines and a stack trace
 * following) also goes to a feed file in logcat's threadtime format ("MM-dd HH:mm:ss.SSS PID TID P
 * TAG: message", each further line under its entry's header), which the logcat stand-in
 * (stubs/server/device/logcat) filters, prints and follows. Usage:
 *   System.setProperty("icx.logcat", LogFeed.install(file));   // the app's logcat command
 *   LogFeed.close();                                           // the log device goes away
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.shadows.ShadowLog;

public final class LogFeed {
    private static final Pattern ENTRY = Pattern.compile("([VDIWEFA])/(.*?): (.*)");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("MM-dd HH:mm:ss.SSS");
    private static PrintStream previous;
    private static File feed;
    private static OutputStream out;

    private LogFeed() {
    }

    /** Starts the feed; returns the command that stands for "logcat" (the icx.logcat setting). */
    public static synchronized String install(File file) throws IOException {
        file.deleteOnExit(); // the feed ends with this JVM, and with it the logcat stand-ins reading it
        OutputStream out = new FileOutputStream(file, true);
        LogFeed.out = out;
        PrintStream console = ShadowLog.stream;
        previous = console;
        feed = file;
        ShadowLog.stream = new PrintStream(new OutputStream() {
            final ByteArrayOutputStream line = new ByteArrayOutputStream();
            String header = "I ";

            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (console != null) console.write(b, off, len);
                for (int i = off; i < off + len; i++) {
                    if (b[i] != '\n') {
                        line.write(b[i]);
                        continue;
                    }
                    String text = line.toString();
                    line.reset();
                    Matcher entry = ENTRY.matcher(text);
                    if (entry.matches()) { // a new entry; other lines continue the last one
                        header = String.format("%s %-8s", entry.group(1).replace('A', 'F'), entry.group(2));
                        text = entry.group(3);
                    }
                    out.write(String.format("%s %5d %5d %s: %s%n", TIME.format(LocalDateTime.now()),
                            ProcessHandle.current().pid(), Thread.currentThread().getId(), header, text).getBytes());
                }
            }

            @Override
            public void flush() throws IOException {
                out.flush();
                if (console != null) console.flush();
            }
        }, true);
        return new File("stubs/server/device/logcat").getAbsolutePath() + " " + file.getAbsolutePath();
    }

    /** Ends the feed: the file goes, and the logcat stand-in reading it ends. */
    public static synchronized void close() throws IOException {
        ShadowLog.stream = previous;
        if (feed != null) {
            out.close();
            feed.delete();
        }
        feed = null;
    }
}
