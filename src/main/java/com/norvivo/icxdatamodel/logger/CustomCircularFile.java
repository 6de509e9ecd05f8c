/*
 * Writes log lines into a set of rotating files through java.util.logging.FileHandler, each line
 * being the bare message followed by the platform line separator. The handler is held in a static
 * field, so each new instance replaces the handler that every instance's save writes to.
 */
package com.norvivo.icxdatamodel.logger;

import android.util.Log;

import com.norvivo.icxdatamodel.common.Config;
import logging.Logger;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class CustomCircularFile {

    static FileHandler fileHandler;

    CustomCircularFile(int fileSize, String directoryName) {
        int limit = 1048576;

        Logger.debug(Config.TAG, "CustomCircularFile: buffer file initialized: " + fileSize);

        try {
            // Each file holds up to 1048576 bytes, and fileSize + 1 files rotate under
            // directoryName/logfile; for example, fileSize 5 gives 6 files of at most 1 MiB each.
            fileHandler = new FileHandler(directoryName + "/logfile", limit, fileSize + 1);

            fileHandler.setFormatter(new Formatter() {
                @Override
                public synchronized String format(LogRecord record) {
                    return record.getMessage() + System.getProperty("line.separator");
                }
            });

        } catch (IOException exception) {
            // On failure the static handler keeps its earlier value, which is null if no handler
            // was ever created.
            Log.e(Config.TAG, "CustomCircularFile: " + exception.getMessage());
        }
    }

    /**
     * Lines are dropped while no handler could be created.
     */
    void save(String message) {
        if (fileHandler != null) {
            fileHandler.publish(new LogRecord(Level.ALL, message));
        }
    }

}
