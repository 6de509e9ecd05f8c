/*
 * Writes a shell script echoing each prop. setting for its key; unlike Android's getprop, no
 * argument lists nothing and defaults are ignored.
 */
package device;

/*
 * Stands in for the box's /system/bin/getprop (a device program): "getprop KEY" prints the box's
 * system property KEY, and nothing for a property that is not set. The box's properties are the
 * settings named "prop.KEY"; write() makes the program (a shell script holding their values) and
 * returns its path, for the app's icx.getprop setting. Usage:
 *   settings.setProperty("prop.ro.vendor.skyworthdigital.stb.type", "IPTV");
 *   System.setProperty("icx.getprop", Getprop.write(settings));   // again after each change
 */

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Properties;

public final class Getprop {
    private static File program;

    private Getprop() {
    }

    public static synchronized String write(Properties settings) throws IOException {
        if (program == null) {
            program = File.createTempFile("getprop", "");
            program.deleteOnExit();
        }
        StringBuilder script = new StringBuilder("#!/bin/sh\ncase \"$1\" in\n");
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("prop.")) {
                script.append("    '").append(name.substring(5)).append("') echo '")
                        .append(settings.getProperty(name).replace("'", "'\\''")).append("' ;;\n");
            }
        }
        Files.writeString(program.toPath(), script.append("esac\n"));
        program.setExecutable(true);
        return program.getAbsolutePath();
    }
}
