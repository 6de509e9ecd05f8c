/*
 * Runs logcat as a child process and passes each output line to an UpdateHandler. It also manages
 * a logs folder of numbered files named logfile.0 upward. initLogcatReader reads size and priority
 * from shared preferences and tears down any running LogReaderTask, the process and the shared
 * CustomCircularFile handle. It then recreates the logs folder and starts a new task. saveToFile
 * merges those files into BufferedLog.txt, going through copies in tempDir when the folder holds
 * more than two entries. The Process sits in a static field so that stopLogcatReader and
 * initLogcatReader can destroy the one read last started.
 */
package com.norvivo.icxdatamodel.logger;

import android.content.Context;
import android.util.Log;

import com.norvivo.icxdatamodel.common.Utils;
import com.norvivo.icxdatamodel.exception.DataModelException;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedData;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

public class LogcatReader implements Reader {

    public static final String LOG_SIZE = "log_size";
    public static final String SYS_LOG_ENABLE_STATUS = "syslog_status";
    public static final String LOG_PRIORITY = "log_priority";
    //here the log priority is "E" by default
    public static final String DEFAULT_PRIORITY = "E";
    /**
     * saveToFile strips "MB" and parses the rest, so this default gives 3, which is used as the
     * highest log file index.
     */
    public static final String DEFAULT_SIZE = "3MB";
    public static final String DEFAULT_SYS_LOG_STATUS = "false";

    /**
     * The task started by the last initLogcatReader, or null when none is running; stop and reinit
     * cancel it before clearing it.
     */
    private LogReaderTask logReaderTaskObj;

    private static final String TAG = "iCXMgmtAgent";
    private static LogcatReader logcatReader;
    private static Process process = null;

    /**
     * Synchronized so that concurrent first calls cannot create two instances, which would each
     * hold their own task field.
     */
    public static synchronized LogcatReader getInstance() {
        if (logcatReader == null) {
            logcatReader = new LogcatReader();
        }
        return logcatReader;
    }

    @Override
    public void read(UpdateHandler uh, String priority) {
        try {
            // "*:E" is a logcat filter spec meaning every tag at error priority or higher; any
            // priority not matched below keeps this command.
            String command = "logcat *:E";
            // Fatal priority reads the crash buffer; unknown priorities fall back to errors
            switch (priority.toUpperCase()) {
                case "F":
                    command = "logcat -b crash";
                    break;
                case "D":
                case "W":
                case "I":
                case "E":
                case "V":
                    // For example "w" becomes "logcat *:W".
                    command = "logcat *:" + priority.toUpperCase();
                    break;
            }
            Logger.debug(TAG, "read: " + priority);
            // Only the first "logcat" word is replaced, by the icx.logcat system property when
            // set. exec splits the result on whitespace, so "logcat -b crash" keeps its arguments.
            process = Runtime.getRuntime().exec(command.replaceFirst("logcat", System.getProperty("icx.logcat", "logcat")));
            Logger.debug(TAG, "read: command: " + command);

            // readLine blocks until logcat prints, and returns null once logcat has ended.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                // Cancellation is checked before each read, but readLine blocks. A cancel is
                // therefore noticed only after the next line arrives, or when destroying the
                // process ends the stream.
                for (String line; !uh.isCancelled() && (line = bufferedReader.readLine()) != null; ) {
                    uh.update(line);
                }
            }
        } catch (IOException e) {
            // Failures from exec or from reading are only logged, and read returns normally.
            Log.e(TAG, "error: " + e.getMessage());
        }
    }

    /**
     * Leaves an empty file at the path. It throws only when an existing file cannot be deleted; a
     * false createNewFile is only logged.
     */
    private void recreateFiles(File file) throws Exception {
        if (file.exists()) {
            if (file.delete()) {
                if (!file.createNewFile()) {
                    Log.e(TAG, "recreateFiles: file already exists");
                }
            } else {
                Log.e(TAG, "recreateFiles: failed to delete file");
                throw new DataModelException(520, "Failed to delete existing file");
            }
        } else {
            if (!file.createNewFile()) {
                Log.e(TAG, "recreateFiles: file already exists");
            }
        }
    }

    /**
     * Requires the logs folder and logs/logfile.0, otherwise it throws DataModelException 520. An
     * IOException while copying or writing is logged, and resetFolders then removes tempDir and
     * BufferedLog.txt.
     */
    public void saveToFile(Context context) throws Exception {
        try {
            File buffLogFile = new File(context.getFilesDir(), "BufferedLog.txt");
            String folderPath = context.getFilesDir().getAbsolutePath() + File.separator + "logs";
            String tempFolderPath = context.getFilesDir().getAbsolutePath() + File.separator + "tempDir";
            File logDir = new File(folderPath);
            if (!logDir.exists()) {
                throw new DataModelException(520, "Logfile directory does not exist");
            }
            File logFile = new File(folderPath + "/logfile.0");
            // For example "5MB" gives 5; a stored value such as "5 MB" leaves "5 " and throws
            // NumberFormatException.
            int fileSize = Integer.parseInt(SharedPreferenceHelper.getInstance().getDataFromShared(context,
                    LOG_SIZE, SharedData.STRING_DATA, DEFAULT_SIZE).toString().replace("MB", ""));

            // BufferedLog.txt is emptied before the logfile.0 check, so it ends up empty even when
            // that check throws.
            recreateFiles(buffLogFile);
            if (!logFile.exists()) {
                throw new DataModelException(520, "Logfile not found");
            }
            // With at most two entries in the folder, logfile.0 is copied straight over
            // BufferedLog.txt and no temp folder is used.
            if (logDir.listFiles().length <= 2) {
                FileUtils.copyFile(logFile, buffLogFile);
            } else {
                Utils.createFolder(context, "tempDir");
                copyFilesToTempDir(logFile, logDir, fileSize, folderPath, tempFolderPath);
                // FileWriter truncates BufferedLog.txt. Temp files are written in order from the
                // highest index down, and each line is followed by a newline.
                try (BufferedWriter bfr = new BufferedWriter(new FileWriter(buffLogFile))) {
                    Logger.debug(TAG, "saveToFile: inside buffered writer");
                    File folderToDelete = new File(tempFolderPath);
                    // The loop count comes from the number of entries in tempDir, and the names
                    // are taken as tempFile0 to tempFile(n-1). For example, fileSize 3 with the
                    // highest file skipped leaves tempFile2, tempFile1 and tempFile0, so the count
                    // is 3.
                    for (int i = folderToDelete.listFiles().length - 1; i >= 0; i--) {
                        Logger.debug(TAG, "saveToFile: index: " + i);
                        File tempFile = new File(tempFolderPath + "/tempFile" + i);
                        if (tempFile.exists()) {
                            try (BufferedReader br = new BufferedReader(new FileReader(tempFile))) {
                                String line;
                                while ((line = br.readLine()) != null) {
                                    bfr.write(line);
                                    bfr.newLine();
                                }
                            }
                        }
                        // Each temp file is removed once it has been read; a name that was never
                        // created only logs an error.
                        deleteRecursive(tempFile);
                    }
                    deleteRecursive(folderToDelete);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "error: " + e.getMessage());
            resetFolders(context);
        }
    }

    // Method to reset the folders in case of any error
    private void resetFolders(Context context) {
        // Catches everything so that a cleanup failure does not replace the IOException already
        // being handled.
        try {
            String tempFolderPath = context.getFilesDir().getAbsolutePath() + File.separator + "tempDir";
            deleteRecursive(new File(tempFolderPath));
            File buffLogFile = new File(context.getFilesDir(), "BufferedLog.txt");
            deleteRecursive(buffLogFile);
        } catch (Exception e) {
            Log.e(TAG, "resetFolders: " + e.getMessage());
        }
    }

    // Method to copy files to temp directory
    /**
     * Copies the log files to a temporary directory.
     *
     * @param logFile The base log file.
     * @param logDir The directory containing the log files.
     * @param fileSize The configured log size in MB, used as the highest log file index.
     * @param folderPath The path to the log folder.
     * @param tempFolderPath The path to the temporary folder.
     * @throws Exception If a temporary file cannot be recreated.
     */
    private void copyFilesToTempDir(File logFile, File logDir, int fileSize, String folderPath, String tempFolderPath) throws Exception {
        // Walks from the highest index down to 0; fileSize 3 visits logfile.3, logfile.2,
        // logfile.1 and then logfile.0.
        for (int i = fileSize; i >= 0; i--) {
            // The highest index is left out when logfile.0 is over 512 KiB (524288 bytes) and the
            // folder holds exactly fileSize + 2 entries, for example 5 entries when fileSize is 3.
            if (i == fileSize && logFile.length() > 512 * 1024 && logDir.listFiles().length == fileSize + 2) {
                Logger.debug(TAG, "copyFilesToTempDir: skipping oldest file");
                continue;
            }
            File subFile = new File(folderPath + "/logfile." + i);
            if (subFile.exists()) {
                Logger.debug(TAG, "copyFilesToTempDir: copying logfile." + i);
                File tempFile = new File(tempFolderPath + "/tempFile" + i);
                // The temp file is emptied before the copy. A failed copy is retried once, a
                // second failure is only logged, and the loop goes on to the next index.
                recreateFiles(tempFile);

                try {
                    FileUtils.copyFile(subFile, tempFile);
                    Logger.debug(TAG, "copyFilesToTempDir: file copied to tempFile" + i);
                } catch (Exception e) {
                    Log.e(TAG, "copyFilesToTempDir: " + e.getMessage());
                    try {
                        FileUtils.copyFile(subFile, tempFile);
                        Logger.debug(TAG, "copyFilesToTempDir: file copied to tempFile" + i);
                    } catch (Exception e1) {
                        Log.e(TAG, "copyFilesToTempDir: " + e1.getMessage());
                    }
                }
            }
        }
    }

    // Method to initialize the LogcatReader processes
    public String initLogcatReader(Context context) {
        // Returns a status text rather than throwing; any exception yields the failure text.
        try {
            // Get the log size and priority from the shared preference
            String size = SharedPreferenceHelper.getInstance().getDataFromShared(context,
                    LOG_SIZE, SharedData.STRING_DATA, DEFAULT_SIZE).toString();
            String priority = SharedPreferenceHelper.getInstance().getDataFromShared(context,
                    LOG_PRIORITY, SharedData.STRING_DATA, DEFAULT_PRIORITY).toString();

            Logger.debug(TAG, "initLogcatReaderTask: priority is: " + priority + " and size is: " + size);

            // If the log reader task is running, cancel it
            if (this.logReaderTaskObj != null) {
                // Order matters here. Cancel the task, then destroy the process so a blocked
                // readLine returns, then close and clear the shared file handle before the folder
                // is deleted.
                this.logReaderTaskObj.cancel(true);
                if (process != null) {
                    process.destroy();
                }
                this.logReaderTaskObj = null;
                if (CustomCircularFile.fileHandler != null) {
                    CustomCircularFile.fileHandler.close();
                    CustomCircularFile.fileHandler = null;
                }
                LogReaderTask.circularFile = null;
            }

            // Delete the existing log folder and create a new one
            File folder = new File(context.getFilesDir().getAbsolutePath() + File.separator + "logs");
            if (folder.exists()) {
                // Every settings change discards the log files written so far.
                deleteRecursive(folder);
            }

            Utils.createFolder(context, "logs");
            this.logReaderTaskObj = new LogReaderTask(context);
            // The size is passed with its "MB" suffix, and the folder path is the one just
            // recreated.
            this.logReaderTaskObj.execute(size, priority, context.getFilesDir().getAbsolutePath() + File.separator + "logs");
            return "Successfully changed log settings";
        } catch (Exception e) {
            Log.e(TAG, "initLogcatReader: " + e.getMessage());
            return "Failed to initialize logcat reader";
        }
    }

    /**
     * Ends the running logcat task and closes the log file; the files written so far stay.
     */
    public void stopLogcatReader() {
        // Unlike initLogcatReader, this leaves the logs folder and its files in place.
        if (this.logReaderTaskObj != null) {
            this.logReaderTaskObj.cancel(true);
            this.logReaderTaskObj = null;
        }
        if (process != null) {
            process.destroy();
        }
        if (CustomCircularFile.fileHandler != null) {
            CustomCircularFile.fileHandler.close();
            CustomCircularFile.fileHandler = null;
        }
        LogReaderTask.circularFile = null;
    }

    // Method to delete the contents of a folder recursively
    /**
     * Recursively deletes the contents of a file or directory.
     *
     * @param fileOrDirectory the file or directory to be deleted
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            Log.e(TAG, "deleteRecursive: file does not exist");
            return;
        }

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        if (fileOrDirectory.delete()) {
            Logger.debug(TAG, "deleteRecursive: deleted " + fileOrDirectory);
        } else {
            Log.e(TAG, "deleteRecursive: not deleted" + fileOrDirectory);
        }
    }

    public String setSysLogStatus(Context context) {
        // With no task running, a full initLogcatReader runs, which reads the preferences and
        // restarts logging. The returned text is the same whatever initLogcatReader reports.
        if (this.logReaderTaskObj == null) {
            Logger.debug(TAG, "setSysLogStatus: logReaderTaskObj is null");
            initLogcatReader(context);
        }
        else {
            logReaderTaskObj.setSysLogServerSettings(context);
        }
        return "Successfully changed sys log settings";
    }
}
