package device;

/*
 * Stands in for the box's log buffer, the one logcat reads: every line the app logs (under
 * Robolectric, ShadowLog's stream, "P/TAG: message") also goes to a feed file, which the logcat
 * stand-in (stubs/server/device/logcat) prints and follows. Usage:
 *   System.setProperty("icx.logcat", LogFeed.install(file));   // the app's logcat command
 *   LogFeed.close();                                           // the log device goes away
 */

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.robolectric.shadows.ShadowLog;

public final class LogFeed {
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
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                if (console != null) console.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
                if (console != null) console.write(b, off, len);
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
