/*
 * Collects device telemetry inputs and maintains the local telemetry store through one lazily
 * created shared instance. writeLogsToFile starts a LogcatWriterTask that captures filtered logcat
 * into files/logcat and, after each capture process exits, schedules the next pass through a CPU
 * check whose delay grows in the static waitMinutes. readCrashLog and readAppStartStats read
 * snapshot copies of that file, apply a 15-minute recency check to log timestamps, and turn the
 * lines into LogError lists, a boot time and a launch count; buildExceptionsJson groups the
 * crashes into a report. Time helpers share the "yyyy MM dd HH:mm:ss" pattern and project
 * wall-clock times from elapsed realtime and the latest ServerTimings record. The clean-up methods
 * move telemetry records between "Not Processed", "Pre Reboot" and "Processed" by comparing their
 * timestamps and uptimes with a window given in seconds.
 */
package app.monitor;

import logging.Logger;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.collections4.queue.CircularFifoQueue;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cpe.device.CPEParameters;
import core.AppContainer;
import app.model.ServerTimings;
import app.model.LogError;
import app.model.TelemetryData;
import com.norvivo.remotemonitoringlib.room.TelemetryRepository;

public class TelemetryAgent {

    private static final String TAG = "iCXMontAgent";
    /**
     * Created on the first getInstance call; the synchronized getter keeps one instance even when
     * several threads ask at once.
     */
    private static TelemetryAgent sInstance;
    /**
     * PrefStore from AppContainer, so AppContainer must be set up before the first getInstance;
     * used to store and read offline records under PREF_TEL_SAVED_RECORDS.
     */
    private PrefStore preferences;
    /**
     * Backoff in minutes, shared by every capture chain: starts at 1, retryLogProcess raises it to
     * 2 and then 5 and holds it there, and scheduleLogProcess resets it to 1 once CPU usage is at
     * or below 70.
     */
    private static int waitMinutes = 1;

    private TelemetryAgent() {
        preferences = AppContainer.getInstance().getPrefStore();
    }

    /**
     * Method to get the singleton instance
     *
     * @return TelemetryAgent instance
     */
    public static synchronized TelemetryAgent getInstance() {
        if (sInstance == null) {
            sInstance = new TelemetryAgent();
        }
        return sInstance;
    }

    /**
     * Asks server for NTP time with a 10000 ms timeout and formats a Date built from the client's
     * offset minus the local zone offset. When the request fails millis stays 0, so the result is
     * the epoch in the local zone, which getNtpTime then sees as not later than its reference
     * time.
     */
    private String formatNtpTime(String server) {
        String timestamp;
        // Getting current time using NTP time via specific host
        NtpClient client = new NtpClient();
        long millis = 0;
        long now;
        if (client.requestTime(server, 10000)) {
            now = client
                    .getOffset() - Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis());
            millis = now;
        }
        Date date = new Date(millis);
        // Same Locale.US pattern that calculateTimeDifference parses, so the two methods can be
        // chained.
        SimpleDateFormat formatter = createDateFormat("yyyy MM dd HH:mm:ss");
        timestamp = formatter.format(date);
        return timestamp;
    }

    /**
     * Method to start the log process thread, or retry later while CPU usage is above 70%
     *
     * @param runnable Log process to run
     * @param deviceInfo Device info providing the CPU usage
     */
    private void scheduleLogProcess(Runnable runnable, CPEParameters deviceInfo) {
        boolean waitFlag = false;
        // getCpuUsage must return text that parses as a double; a non-numeric value throws out of
        // this method, and both callers catch and log it, which ends that capture chain.
        double cpuUsage = Double.parseDouble(deviceInfo.getCpuUsage());
        if (cpuUsage > 70.0) {
            waitFlag = true;
        }
        if (waitFlag) {
            Logger.info(TAG, "handleLogProcess: waiting for " + waitMinutes + " minute(s)");
            // The retry is posted on the main looper after waitMinutes minutes, e.g. 1 gives 60000
            // ms. Because retryLogProcess raises the value before calling back here, successive
            // busy checks wait 1, 2, 5, 5, ... minutes.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                retryLogProcess(runnable, deviceInfo);
            }, waitMinutes * 60L * 1000L);
        } else {
            // Reset before starting, so the next busy period backs off from one minute again; the
            // log line below therefore always reports 1.
            waitMinutes = 1;
            // The runnable runs on its own thread; in the logcat loop it is a fresh
            // LogcatWriterTask, so each capture leads into the next.
            Thread thread = new Thread(runnable);
            thread.start();
            String logMsg = "handleLogProcess: waitTime: " + waitMinutes;
            Logger.info(TAG, logMsg);
        }
    }

    /**
     * Compares errorList[index] with a stored crash entry: with no stored cause it matches on
     * origin alone, with no stored origin on cause alone, and otherwise both must match. All
     * comparisons ignore case, and a null field on the error never matches. True means the crash
     * is already listed.
     */
    private boolean matchesCrash(List<LogError> errorList, int index, JSONObject jsonObject) throws JSONException {
        return (jsonObject.isNull("cause") && (errorList.get(index).getOrigin() != null && errorList.get(index).getOrigin().equalsIgnoreCase(jsonObject.getString("origin")))) || (jsonObject.isNull("origin") && (errorList.get(index).getCause() != null && errorList.get(index).getCause().equalsIgnoreCase(jsonObject.getString("cause")))) || ((!jsonObject.isNull("cause") && (errorList.get(index).getCause() != null && errorList.get(index).getCause().equalsIgnoreCase(jsonObject.getString("cause"))) && !jsonObject.isNull("origin") && (errorList.get(index).getOrigin() != null && errorList.get(index).getOrigin().equalsIgnoreCase(jsonObject.getString("origin")))));
    }

    /**
     * Every parse and format in this class goes through here with Locale.US, so digits and fields
     * don't change with the device locale; each call returns a new instance, so threads never
     * share one SimpleDateFormat.
     */
    private SimpleDateFormat createDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Logcat lines begin with a date like "07-14" and a time like "10:05:30.123" with no year, so
     * the current year is prefixed before parsing in the local zone. The line is recent when now
     * minus that instant is under 900000 ms (15 minutes); a time later than now gives a negative
     * difference and also counts. Unparseable text throws ParseException to the caller.
     */
    private boolean isTimestampRecent(String date, String time) throws ParseException {
        boolean isRecent = false;
        Calendar calendar = Calendar.getInstance();
        String mDateAndTime = calendar.get(Calendar.YEAR) + "-" + date + " " + time;
        Logger.info(TAG, "isTimestampWithinInterval: timestamp: " + mDateAndTime);
        SimpleDateFormat format = createDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date timestamp = format.parse(mDateAndTime);
        long logTime = 0L;
        if (timestamp != null) {
            logTime = timestamp.getTime();
        }
        // Within the last 15 minutes
        if (System.currentTimeMillis() - logTime < 900000L) {
            isRecent = true;
        }
        return isRecent;
    }

    /**
     * Method to get current time
     *
     * @return Current time in millis
     */
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Method to get server hit time
     *
     * @return Server hit time string
     */
    public String getServerHitTime() {
        try {
            // Projects the latest server hit forward by the elapsed realtime passed since the
            // record's stored upTime. Example: created time 18:20:00, upTime 1000000,
            // elapsedRealtime now 1300000 gives 300000 ms more, so 18:25:00. A null record fails
            // at toString and is caught here, and addMinutesToDate gives null for an unparseable
            // created time, so callers must expect null.
            TelemetryRepository mModel = TelemetryRepository.getInstance();
            ServerTimings record = mModel.getLatestServerTimings();
            String logMsg = "inside getServerHitTime()" + record.toString();
            Logger.info(TAG, logMsg);

            String postedTime = record.getCreatedTime();
            long oldUptime = record.getUpTime();
            long uptime = SystemClock.elapsedRealtime();

            long uptimeDifference = uptime - oldUptime;

            return addMinutesToDate(postedTime, uptimeDifference);
        } catch (Exception e) {
            Log.e(TAG, "Inside getServerHitTime()" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns {boot time in seconds, launch count} for the launcher app, read from the copy file
     * copy_logcat1. An empty array (length 0) comes back when no launcher package is set or it has
     * no MAIN activities, and {0, 0} when no capture file exists or any step fails, so callers
     * must check the length before indexing.
     */
    public int[] readAppStartStats(Context context, CPEParameters deviceInfo) {
        int[] stats = new int[2];
        String appPackage = deviceInfo.getLauncherAppPackage();

        if (appPackage == null) {
            return new int[]{};
        }
        // The cast holds because getLauncherActivityNames builds an ArrayList.
        ArrayList<String> activityNameList = (ArrayList<String>) getLauncherActivityNames(context, appPackage);
        if (activityNameList.isEmpty()) {
            return new int[]{};
        }
        try {
            File file = new File(context.getFilesDir(), "logcat");
            if (!file.exists()) {
                return stats;
            }
            File copyFile = new File(context.getFilesDir(), "copy_logcat1");

            if (!copyFile.exists()) {
                boolean created = copyFile.createNewFile();
                if (created) {
                    Logger.debug(TAG, "Copied log file created successfully");
                } else {
                    Log.e(TAG, "Copied log file creation failed");
                }
            }
            // Reads a snapshot instead of the file the logcat process is writing to; copyFile
            // replaces whatever the copy held before.
            FileUtils.copyFile(file, copyFile);

            try (InputStream in = new FileInputStream(copyFile);
                 InputStreamReader inputStreamReader = new InputStreamReader(in);
                 BufferedReader reader = new BufferedReader(inputStreamReader)) {
                int appStartCount = 0;
                int appBootTime = 0;
                String line = reader.readLine();

                // Each line feeds both parsers: the boot time keeps the value from the last recent
                // "Displayed" line, while the count keeps adding up.
                while (line != null) {
                    String finalAppPackage = appPackage;
                    appBootTime = readAppBootTime(appBootTime, line);
                    appStartCount = countAppLaunches(finalAppPackage, activityNameList, appStartCount, line);
                    line = reader.readLine();
                }
                // Emptying the copy after reading leaves no stale log content on disk between
                // calls.
                if (copyFile.exists()) {
                    try (RandomAccessFile raf = new RandomAccessFile(copyFile, "rw")) {
                        raf.setLength(0);
                    }
                }
                stats[0] = appBootTime;
                stats[1] = appStartCount;
            }
        } catch (Exception e) {
            Log.e(TAG, "readAppBootData: " + e.getMessage());
        }
        Logger.debug(TAG, "readAppBootData: appBootTime: " + stats[0] +
                " appStartCount: " + stats[1]);

        return stats;
    }

    /**
     * A line counts when it contains the package, "Start proc" and one of the activity names, and
     * its leading timestamp is recent. Each matching name adds one, so a line that contains two of
     * the names, for example where one name is a prefix of another, counts twice.
     */
    private int countAppLaunches(String appPackage, ArrayList<String> activityNameList, int appStartCount, String line) throws ParseException {
        if (line.contains(appPackage) && line.contains("Start proc")) {
            int activityListSize = activityNameList.size();
            for (int i = 0; i < activityListSize; i++) {
                String activityName = activityNameList.get(i);

                if (line.contains(activityName)) {
                    String[] logs = line.split(" ");
                    if (logs.length > 1) {
                        appStartCount = incrementLaunchCount(appStartCount, logs);
                    }
                }
            }
        }
        return appStartCount;
    }

    /**
     * logs[0] and logs[1] must be the date and time fields; a ParseException here ends the whole
     * read in readAppStartStats, which then returns {0, 0}.
     */
    private int incrementLaunchCount(int count, String[] logs) throws ParseException {
        if (isTimestampRecent(logs[0], logs[1])) {
            count = ++count;
        } else {
            Logger.info(TAG, "addLaunchCount: Timestamp of logs is invalid");
        }
        return count;
    }

    /**
     * Matches "Displayed" lines for one fixed package; the last space-separated token is the
     * duration, e.g. "+1s234ms" gives 1 through formatToSeconds. Recent lines overwrite earlier
     * values, so the result comes from the latest launch in the file, and 0 stays when none is
     * found.
     */
    private int readAppBootTime(int appBootTime, String line) throws ParseException {
        if (line.contains("Displayed net.mbcplus.tv/")) {
            Logger.info(TAG, "readAppBootData: " + line);

            String[] logs = line.split(" ");
            if (logs.length > 1) {
                if (isTimestampRecent(logs[0], logs[1])) {
                    appBootTime = formatToSeconds(logs[logs.length - 1]);
                    Logger.info(TAG, "readAppBootData: appBootTime: " + appBootTime);
                } else {
                    Logger.info(TAG, "readAppBootData: Timestamp of logs is invalid");
                }
            }
        }
        return appBootTime;
    }

    /**
     * Method to get Elapsed Real time
     *
     * @return Elapsed Real time value
     */
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Method to get current time in specified date time format
     *
     * @return Current date time as String
     */
    public String getCurrentFormattedTime() {
        Date currentTime = new Date();
        // Local wall-clock time in the pattern that addMinutesToDate, calculateTimeDifference and
        // formatUploadTime parse.
        SimpleDateFormat formatter = createDateFormat("yyyy MM dd HH:mm:ss");
        return formatter.format(currentTime);
    }

    /**
     * Method to find the accounts count in google play
     *
     * @param activity Context
     * @return Count of accounts
     */
    public int getGoogleAccountCount(Context activity) {
        int gMailAccountCount = 0;
        AccountManager manager = AccountManager.get(activity);
        // Only accounts of type "com.google" are counted; the first account name is written to the
        // info log.
        Account[] accounts = manager.getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<>();
        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }
        // The list size always equals accounts.length; with no accounts the method returns 0 and
        // logs nothing.
        if (!possibleEmails.isEmpty()) {
            String logMsg = "inside getGoogleAccountsCount() emails" + possibleEmails.get(0);
            Logger.info(TAG, logMsg);
            gMailAccountCount = possibleEmails.size();
        }
        return gMailAccountCount;
    }

    /**
     * Method to find the main activities of a package
     *
     * @param context     Context
     * @param packageName Package whose main activities are looked up
     * @return Names of the package's main activities
     */
    public List<String> getLauncherActivityNames(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // ACTION_MAIN with no category matches every MAIN activity the package declares, not only
        // those shown in the launcher.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.setPackage(packageName);

        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        ArrayList<String> activityList = new ArrayList<>();

        for (ResolveInfo item : availableActivities) {
            // Repeats the package restriction with a case-insensitive check before keeping the
            // activity's class name.
            if (item.activityInfo.packageName.equalsIgnoreCase(packageName)) {
                String logMsg = "getLauncherAppMainActivityName: activityName:" + item.activityInfo.name;
                Logger.info(TAG, logMsg);
                activityList.add(item.activityInfo.name);
            }
        }
        return activityList;
    }

    /**
     * Method to get pseudo ID from preference
     *
     * @param activity    An instance of Context
     * @return Pseudo ID if it is available in preference
     */
    public String getPseudoId(Context activity) {
        // Read from its own private preferences file rather than the PrefStore; a missing key
        // gives the empty string, never null.
        SharedPreferences preferences = activity.getSharedPreferences("com.norvivo.icx.ICX_RMT_PREF", Context.MODE_PRIVATE);
        String pseudoIDKey = "PSEUDO_ID";
        return preferences.getString(pseudoIDKey, "");
    }

    /**
     * Method to get Offline records
     *
     * @return Offline records from shared preferences if available
     */
    public List<JSONObject> getSavedOfflineRecords() {
        // Getting saved records from shared preferences
        String savedRecords = preferences.getOfflineData("PREF_TEL_SAVED_RECORDS");
        // Null both when nothing was stored and when the stored text isn't a JSON array, so
        // callers must handle null apart from an empty list.
        if (savedRecords != null) {
            try {
                // Converting those records to JSON array and to JSON List
                JSONArray records = new JSONArray(savedRecords);
                // Return Json records from string returned from above line
                return toJsonList(records);
            } catch (JSONException e) {
                Log.d(TAG, "getSavedOfflineRecords: JSONException " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Method to populate the multiples of an interval up to 3600 seconds
     *
     * @param interval Step between the values
     * @return List of the multiples of the interval
     */
    public List<Integer> getIntervalSeconds(int interval) {
        ArrayList<Integer> timeArray = new ArrayList<>();
        // Example: interval 900 gives [900, 1800, 2700, 3600]; interval 7 gives multiples up to
        // 3598. A zero or negative interval returns an empty list, which keeps the loop from never
        // ending at 0.
        if (interval > 0) {
            for (int i = interval; i <= 3600; i += interval) {
                timeArray.add(i);
            }
            String logMsg = "getTimeArray(" + interval + ") " + timeArray.toString();
            Logger.info(TAG, logMsg);
        }
        return timeArray;
    }

    /**
     * Method to get current time from server using pool
     *
     * @return Current UTC time as formatted String
     */
    public String getNtpTime() {
        long utcTimeStart = System.currentTimeMillis();
        long utcTimeEnd;
        String msg;
        // Host names come from system properties, falling back to the public NTP pool hosts.
        String host1 = System.getProperty("icx.ntp.host1", "0.pool.ntp.org");
        String host2 = System.getProperty("icx.ntp.host2", "1.pool.ntp.org");
        String timestamp = formatNtpTime(host1);
        // A result not later than the fixed reference time counts as a failed request, as do
        // unparseable results, since calculateTimeDifference returns 0 for them. If both hosts
        // fail, host1 is asked once more and its result is returned unchecked.
        long diff = calculateTimeDifference(timestamp, "2023 07 23 00:00:00");
        if (diff <= 0) {
            msg = "Host1  0.pool.ntp.org fails";
            Logger.info(TAG, msg);
            timestamp = formatNtpTime(host2);
            diff = calculateTimeDifference(timestamp, "2023 07 23 00:00:00");
            if (diff <= 0) {
                msg = " Host2 1.pool.ntp.org  fails ";
                Logger.info(TAG, msg);
                timestamp = formatNtpTime(host1);
            } else {
                msg = " Host2 1.pool.ntp.org success ";
                Logger.info(TAG, msg);
            }
        } else {
            msg = " Host1  0.pool.ntp.org success";
            Logger.info(TAG, msg);
        }
        utcTimeEnd = System.currentTimeMillis();
        // Logs the total wall-clock time spent across all requests.
        msg = "utc time Response delay :" + (utcTimeEnd - utcTimeStart);
        Logger.info(TAG, msg);

        return timestamp;
    }

    /**
     * Method to calculate Server hit time with elapsed real time
     *
     * @param uptime Elapsed real time of report generation
     * @return Server hit time string
     */
    public String getServerHitTimeAt(long uptime) {
        String logMsg;
        try {
            // Same projection as getServerHitTime but with a caller-supplied elapsed realtime, so
            // the result is the server time at that moment, not now; failures also give null.
            TelemetryRepository mModel = TelemetryRepository.getInstance();
            ServerTimings record = mModel.getLatestServerTimings();
            logMsg = "inside getServerHitTime()" + record.toString();
            Logger.info(TAG, logMsg);

            String postedTime = record.getCreatedTime();
            long oldUptime = record.getUpTime();
            long uptimeDifference = uptime - oldUptime;

            return addMinutesToDate(postedTime, uptimeDifference);
        } catch (Exception e) {
            Log.e(TAG, "Inside getServerHitTime()" + e.getMessage());
        }
        return null;
    }

    /**
     * Takes the fourth space-separated field, the "HH:mm:ss" part of a "yyyy MM dd HH:mm:ss"
     * string, and returns the seconds within the hour. Example: a time of 18:07:45 gives 7 * 60 +
     * 45 = 465; the hour is ignored. Null or malformed input returns 0.
     */
    public int parseUtcSeconds(String postedUtcTime) {
        try {
            String[] posted_utc_time = postedUtcTime.split(" ")[3].split(":");
            int min = Integer.parseInt(posted_utc_time[1]);
            int sec = Integer.parseInt(posted_utc_time[2]);
            return min * 60 + sec;
        } catch (Exception e) {
            Log.e(TAG, "inside getUtcTimeInSec()" + e.getMessage());
        }
        return 0;
    }

    /**
     * True when the projected server time falls from 18:30 inclusive to 18:45 exclusive.
     * elapsedTime is in seconds; when above 60, the excess is added. Example: server time 18:28:00
     * and elapsedTime 180 add 120 s, giving 18:30:00, so true. No server time makes
     * addMinutesToDate return null and the result false.
     */
    public boolean isInAppListWindow(long elapsedTime) {
        try {
            String msg = "getAppListParameterStatus: ";
            Logger.info(TAG, msg);
            String serverHitTime = getServerHitTime();
            if (elapsedTime > 60) {
                elapsedTime = elapsedTime - 60;
                serverHitTime = addMinutesToDate(serverHitTime, elapsedTime * 1000L);
            }
            if (serverHitTime != null) {
                String[] timeString = serverHitTime.split(" ")[3].split(":");
                // HH is zero-padded, so the hour compares as the two-character string "18".
                if (timeString[0].equalsIgnoreCase("18")) {
                    if (((Integer.parseInt(timeString[1]) >= 30) && (Integer.parseInt(timeString[1]) < 45))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "inside getUtcTimeInSec()" + e.getMessage());
        }
        return false;
    }

    /**
     * Sorts the caller's list in place. Example: [3.0, 1.0, 2.0] gives 2.0; [4.0, 1.0, 3.0, 2.0]
     * sorts to [1, 2, 3, 4] and gives (3.0 + 2.0) / 2 = 2.5. An empty list gives 0.0.
     */
    public double getMedian(List<Double> values) {
        double median = 0.0;
        int size = values.size();
        if (!values.isEmpty()) {
            Collections.sort(values);
            // Getting middle index of array
            if (size % 2 == 0) {
                median = (double) (values.get(size / 2) + values.get(size / 2 - 1)) / 2;
            } else {
                median = (double) values.get(size / 2);
            }
        }
        return median;
    }

    /**
     * Scans a snapshot copy (copy_logcat) of the capture for AndroidRuntime crash blocks and
     * returns one LogError per block that named a process. A missing capture file makes copyFile
     * throw, and any exception ends the scan with the errors gathered so far.
     */
    public List<LogError> readCrashLog(Context context) {
        List<LogError> errors = new ArrayList<>();
        try {
            // pick up the file
            File file = new File(context.getFilesDir(), "logcat");

            File copyFile = new File(context.getFilesDir(), "copy_logcat");
            if (!copyFile.exists()) {
                boolean status = copyFile.createNewFile();
                if (!status) {
                    Log.e(TAG, "Copied logfile creation failed");
                } else {
                    Logger.debug(TAG, "Copied logfile created successfully");
                }
            }

            // Copy contents to copied file
            FileUtils.copyFile(file, copyFile);

            try (InputStream in = new FileInputStream(copyFile);
                 InputStreamReader inputStreamReader = new InputStreamReader(in);
                 BufferedReader br = new BufferedReader(inputStreamReader)) {
                String line;
                line = br.readLine();
                boolean isTimeValid = false;
                while (line != null) {
                    // The line after the header opens the block, and its leading date and time
                    // decide recency. Once one block passes, isTimeValid stays true and later
                    // blocks skip the check.
                    if (line.contains("FATAL EXCEPTION")) {
                        Logger.info(TAG, line);
                        line = br.readLine();
                        String[] logs = line.split(" ");
                        if (!isTimeValid) {
                            if (logs.length > 1 && isTimestampRecent(logs[0], logs[1])) {
                                isTimeValid = true;
                            } else {
                                Logger.info(TAG, "readLogFile: Timestamp of logs is invalid");
                                // continue keeps the line just read; if it isn't a header, the
                                // else branch below moves past it.
                                continue;
                            }
                        }
                        LogError logError = new LogError();
                        int count = 0;
                        // Consumes consecutive AndroidRuntime lines. The block ends at the first
                        // line without that tag, at a new FATAL EXCEPTION header, or at end of
                        // file, and the line that ended it is left for the outer loop, so
                        // back-to-back crashes each start their own block.
                        while (line != null) {
                            if (line.contains("AndroidRuntime")) {
                                if (!line.contains("FATAL EXCEPTION")) {
                                    if (line.contains("Process:")) {
                                        // Example: "Process: com.example.app, PID: 1234" gives
                                        // "com.example.app".
                                        String packageName = line.split("Process:")[1].split(",")[0].trim();
                                        logError.setPackageName(packageName);
                                    }
                                    // Count 0 is the line right after FATAL EXCEPTION, which
                                    // carries "Process:". Count 1 holds "Exception: message", e.g.
                                    // "AndroidRuntime: java.lang.IllegalStateException: bad state"
                                    // gives exception "java.lang.IllegalStateException" and cause
                                    // "bad state"; with no message the cause is "NA". The cause
                                    // of a top-level java.lang.RuntimeException is skipped, so a
                                    // later "Caused by:" line supplies both fields.
                                    if (count == 1) {/*Taking cause and exception*/
                                        String[] exception = line.split("AndroidRuntime:");
                                        String[] exception1 = exception[1].split(":");
                                        logError.setException(exception1[0].trim());
                                        if (!exception1[0].contains("java.lang.RuntimeException")) {
                                            // Pattern.quote makes the dots in the class name
                                            // literal, and the limit of 2 keeps colons inside the
                                            // message, so "bad: state" stays whole.
                                            String[] cause = exception[1].split(Pattern.quote(exception1[0] + ":"), 2);
                                            logError.setCause(cause.length > 1 ? cause[1].trim() : "NA");
                                        }
                                    }

                                    if (count > 1) {
                                        // Each "Caused by:" line overwrites exception and cause,
                                        // so the last cause in the block is the one reported.
                                        if (line.contains("Caused by:")) {
                                            String[] exception = line.split("Caused by:");
                                            String[] exception1 = exception[1].split(":");
                                            logError.setException(exception1[0].trim());
                                            String[] cause = exception[1].split(Pattern.quote(exception1[0] + ":"), 2);
                                            logError.setCause(cause.length > 1 ? cause[1].trim() : "NA");
                                        }
                                        // Origin is the text after "at " on the first stack frame
                                        // in the crashing package or in the monitoring library's
                                        // own package, e.g.
                                        // "com.example.app.Main.run(Main.java:10)"; once set it
                                        // isn't replaced.
                                        if ((line.contains("at " + logError.getPackageName()) || line.contains("at com.norvivo.remotemonitoringlib")) &&
                                                (logError.getOrigin() == null || logError.getOrigin().isEmpty())) {
                                            logError.setOrigin(line.split("at ")[1].trim());
                                        }
                                    }
                                    count = count + 1;
                                    line = br.readLine();
                                } else {
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        // Blocks without a "Process:" line are dropped.
                        if (logError.getPackageName() != null && !logError.getPackageName().isEmpty()) {
                            errors.add(logError);
                        }
                    } else {
                        if (line != null && !line.contains("FATAL EXCEPTION")) {
                            line = br.readLine();
                        }
                    }
                }
                if (copyFile.exists()) {
                    try (RandomAccessFile raf = new RandomAccessFile(copyFile, "rw")) {
                        raf.setLength(0);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readLogFile: " + e.getMessage());
        }
        return errors;
    }

    /**
     * sharedFile holds one JSON object; its lines are joined without separators before parsing.
     * With a null key the raw text comes back, which writeSharedValue uses to merge a new key. A
     * missing file, unparseable content or an absent key gives null.
     */
    public String readSharedValue(Context context, String key) {
        File file = new File(context.getFilesDir(), "sharedFile");
        final StringBuilder data = new StringBuilder();
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = br.readLine()) != null) {
                    data.append(line);
                }
                JSONObject dataObject = new JSONObject(data.toString());
                if (key == null)
                    return (data.toString().isEmpty() ? "{}" : data.toString());
                else if (dataObject.has(key))
                    return dataObject.getString(key);
            } catch (Exception e) {
                Log.e(TAG, "readSharedFile: ", e);
            }
        }
        return null;
    }

    /**
     * Runs as the callback posted on the main looper. Advances the backoff from 1 to 2 to 5
     * minutes, holding at 5, then checks CPU again; any exception is logged and ends this capture
     * chain.
     */
    private void retryLogProcess(Runnable runnable, CPEParameters deviceInfo) {
        try {
            if (waitMinutes == 1)
                waitMinutes = 2;
            else if (waitMinutes == 2)
                waitMinutes = 5;
            scheduleLogProcess(runnable, deviceInfo);
        } catch (Exception e) {
            Log.e(TAG, "handleLogProcess: ", e);
        }
    }

    /**
     * Blocks the calling thread until the logcat process exits, so the next pass is scheduled only
     * after this one's process has finished.
     */
    private void waitForProcess(Process process, Runnable runnable, CPEParameters deviceInfo) throws InterruptedException {
        process.waitFor();
        Logger.info(TAG, "run: exit value:" + process.exitValue());
        scheduleLogProcess(runnable, deviceInfo);
    }

    /**
     * One capture pass: runs logcat writing into logFile, then through waitForProcess schedules a
     * new task with the same file and device info, so each pass builds its successor until an
     * exception stops the chain.
     */
    class LogcatWriterTask implements Runnable {
        File logFile;
        CPEParameters deviceInfo;

        public LogcatWriterTask(File logFile, CPEParameters deviceInfo) {
            this.logFile = logFile;
            this.deviceInfo = deviceInfo;
        }

        @Override
        public void run() {
            try {
                // Get 15 mins before time
                long fifteenMinBackTime = System.currentTimeMillis() - 900000;
                SimpleDateFormat sdf = createDateFormat("MM-dd HH:mm:ss.SSS");
                String appBootTime = sdf.format(new Date(fifteenMinBackTime));
                Logger.info(TAG, "AppBootTimeRunnable: " + appBootTime);

                // Filters keep AndroidRuntime errors for crashes and
                // ActivityManager/ActivityTaskManager info lines for "Start proc" and "Displayed";
                // "*:S" silences everything else. Entries from other apps appear only if the app
                // holds READ_LOGS. logcat is the device program the icx.logcat setting names, as
                // for LogcatReader.
                List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("icx.logcat", "logcat").split(" ")));
                Collections.addAll(command,
                        "-T", appBootTime,
                        "-f", logFile.getAbsolutePath(),
                        "AndroidRuntime:E"
                        , "ActivityTaskManager:I"
                        , "ActivityManager:I"
                        , "*:S"
                );
                ProcessBuilder processBuilder = new ProcessBuilder(command);

                // combining the two streams into one
                processBuilder.redirectErrorStream(true);

                // starting the process
                Process process = processBuilder.start();
                waitForProcess(process, new LogcatWriterTask(logFile, deviceInfo), deviceInfo);
            } catch (Exception e) {
                Log.e(TAG, "run: " + e.getMessage());
                // Restores the interrupt flag when the wait was interrupted, so the thread's owner
                // can still see it.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Method to convert queue to JsonArray
     *
     * @param dataToConvert Collection to convert
     * @return returns Queue as Json Array
     */
    private JSONArray queueToJson(CircularFifoQueue<JSONObject> dataToConvert) {
        // The array takes the queue's iteration order, which for a CircularFifoQueue runs from
        // oldest to newest.
        return new JSONArray(dataToConvert);
    }

    /**
     * Method to convert Json array to Json list
     *
     * @param array array to convert
     * @return Json List
     */
    private ArrayList<JSONObject> toJsonList(JSONArray array) {
        ArrayList<JSONObject> jsonList = new ArrayList<>();
        try {
            // A JSONException partway through returns the elements read so far.
            for (int i = 0, count = array.length(); i < count; i++) {
                JSONObject jsonObject = (JSONObject) array.get(i);
                jsonList.add(jsonObject);
            }
        } catch (JSONException e) {
            String logMsg = "convert: " + e.getMessage();
            Log.d(TAG, logMsg);
        }
        return jsonList;
    }

    /**
     * Stores under the same key that getSavedOfflineRecords reads; the queue's bound caps how many
     * records this holds, and the whole array is written to the debug log.
     */
    public void saveOfflineRecordsToPrefs(CircularFifoQueue<JSONObject> dataToSaveOffline) {
        JSONArray jsonArray = queueToJson(dataToSaveOffline);

        preferences.saveOfflineData("PREF_TEL_SAVED_RECORDS", jsonArray.toString());

        Log.d(TAG, "saveOfflineRecordsToPrefs: " + jsonArray);
    }

    /**
     * Method to convert a logged duration such as "+1s234ms" or "+850ms" to whole seconds
     *
     * @param time Duration as written in the log
     * @return Rounded number of seconds, 0 if it cannot be parsed
     */
    public int formatToSeconds(String time) {
        float value = 0.0F;
        try {
            String cleanTime = time.replace("+", "");
            Logger.debug(TAG, "formatToSeconds: " + cleanTime);
            // Splitting on the first "ms" keeps what precedes it: "1s234ms" gives "1s234", "850ms"
            // gives "850", and "2s" stays "2s".
            String[] splitByMs = cleanTime.split("ms", 2);
            if (splitByMs.length > 0) {
                // Then split on the first "s": "1s234" gives ["1", "234"], so 1 + 0.234 = 1.234,
                // rounded to 1; "2s" gives ["2", ""], so 2; "850" has no "s" and gives 0.85,
                // rounded to 1.
                String[] splitOnlyS = splitByMs[0].split("s", 2);
                // Two parts means seconds followed by milliseconds
                if (splitOnlyS.length > 1) {
                    value = Integer.parseInt(splitOnlyS[0]);
                    if (splitOnlyS[1] != null && !splitOnlyS[1].isEmpty()) {
                        value = value + Float.parseFloat(splitOnlyS[1]) / 1000.0F;
                    }
                } else {
                    // Entire value is in ms
                    value = Float.parseFloat(splitByMs[0]) / 1000.0F;
                }
                Logger.debug(TAG, "formatToSeconds: Result " + value);
            }
        } catch (Exception e) {
            Log.e(TAG, "formatToSeconds: Exception " + e);
        }
        // Math.round rounds half up; if parsing fails after the seconds part, e.g. "1s2x", the
        // seconds already read (1) are kept, otherwise the result is 0.
        return Math.round(value);
    }

    /**
     * Converts "yyyy MM dd HH:mm:ss" to "yyyy-MM-dd HH:mm:ss": spaces between the date fields
     * become hyphens and the time is unchanged, since both formats use the local zone. Unparseable
     * input returns null; the log line shows the current time, not the converted value.
     */
    public String formatUploadTime(String reportGenerationTime) {
        String uploadTimeFormat = null;
        try {
            SimpleDateFormat formatter1 = createDateFormat("yyyy MM dd HH:mm:ss");
            Date date = formatter1.parse(reportGenerationTime);
            if (date != null) {
                SimpleDateFormat formatter2 = createDateFormat("yyyy-MM-dd HH:mm:ss");
                uploadTimeFormat = formatter2.format(date);
            }
            Logger.info(TAG, "upload time " + getCurrentFormattedTime());
        } catch (Exception e) {
            Log.e(TAG, "inside telemetryUploadTimeFormat()" + e.getMessage());
        }
        return uploadTimeFormat;
    }

    /**
     * Rebases each "Not Processed" record whose id InitialEvents holds onto the wall clock: now
     * minus the elapsed realtime since the record's stored uptime. Example: now 1000000000 ms,
     * elapsedRealtime 500000 and record uptime 200000 give 999700000. InitialEvents is then
     * cleared and disabled; with no ids the method returns before querying.
     */
    public void updateTimeStamps() {
        TelemetryRepository repository = TelemetryRepository.getInstance();
        if (InitialEvents.getInstance().isEmpty()) {
            Logger.info(TAG, "updateTimeStamps: InitialEvents ids are empty");
            return;
        }
        List<TelemetryData> data = repository.getTelemetryByStatus("Not Processed");


        for (int i = 0; i < data.size(); i++) {
            if (InitialEvents.getInstance().getEventIds().contains(data.get(i).getId())) {
                Logger.info(TAG, "updateTimeStamps:parameter name :" + data.get(i).getParameterName() +
                        " data event time " + data.get(i).getTimeStamp());
                long currentTime = getCurrentTimeMillis();
                Logger.info(TAG, "updateTimeStamps: currentTime" + currentTime);
                long uptime = getElapsedRealtime();
                Logger.info(TAG, "updateTimeStamps: uptime " + uptime);
                long uptimeDifferernce = uptime - data.get(i).getUptime();
                Logger.info(TAG, "updateTimeStamps: uptimeDifferernce: " + uptimeDifferernce +
                        " data.get(i).getUptime()" + data.get(i).getUptime());
                long afterTime = currentTime - uptimeDifferernce;
                Logger.info(TAG, "updateTimeStamps: after time update time :" + afterTime + " parameter name " + data.get(i).getParameterName());

                // Update time with elapsed time difference in data events time fields (Telemetry Data ).
                repository.updateTelemetryTimes(afterTime, data.get(i).getId());
            }
        }
        InitialEvents.getInstance().clearAndDisable();
    }

    /**
     * Method to get new date by adding time in milliseconds to the given date
     *
     * @param date   Date to which time has to be added
     * @param millis Milliseconds to be added to the date
     * @return new date by adding time to given date
     */
    public String addMinutesToDate(String date, long millis) {
        String updatedDate = null;
        try {
            SimpleDateFormat format = createDateFormat("yyyy MM dd HH:mm:ss");
            // Parsing and formatting are in the local zone with second precision, so sub-second
            // parts are dropped: 1500 ms added to 18:00:00 gives 18:00:01. Negative millis move
            // backwards; a null or unparseable date returns null.
            Date d = format.parse(date);
            long currentTime = 0L;
            if (d != null) {
                currentTime = d.getTime();
            }
            Timestamp timeStamp = new Timestamp(currentTime + millis);
            updatedDate = format.format(new Date(timeStamp.getTime()));
            String logMsg = "after adding minutes to time stamp: " + updatedDate;
            Logger.info(TAG, logMsg);
        } catch (Exception e) {
            String logMsg = "inside addMinutesToDate() " + e.getMessage();
            Log.e(TAG, logMsg);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
        return updatedDate;
    }

    /**
     * Creates or empties files/logcat, then starts a LogcatWriterTask thread writing into it; each
     * call starts its own self-rescheduling chain.
     */
    public void writeLogsToFile(Context context, CPEParameters deviceInfo) {
        String msg = "inside writeLogsToFile: ";
        Logger.info(TAG, msg);
        try {
            File file = new File(context.getFilesDir(), "logcat");

            if (!file.exists()) {
                boolean created = file.createNewFile();
                if (created) {
                    Logger.debug(TAG, "Log file created successfully");
                } else {
                    Log.e(TAG, "Log file creation failed");
                }
            } else {
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    raf.setLength(0);
                }
            }
            Thread thread = new Thread(new LogcatWriterTask(file, deviceInfo));
            thread.start();
        } catch (Exception e) {
            Log.e(TAG, "writeLogsToFile: " + e.getMessage());
        }
    }

    /**
     * Method to write a string value to the file
     *
     * @param context Context to write
     * @param key     key in the shared file
     * @param value   Value to be stored
     */
    public void writeSharedValue(Context context, String key, String value) {
        try {
            File file = new File(context.getFilesDir(), "sharedFile");
            String temp;
            // Read-modify-write of sharedFile: a new file starts from "{}", otherwise the current
            // JSON comes from readSharedValue with a null key, and the key is set or replaced
            // before the whole object is written back.
            if (!file.exists()) {
                boolean flag = file.createNewFile();
                Logger.info(TAG, "file created: " + flag);
                temp = "{}";
            } else {
                final TelemetryAgent telemetryAgent = TelemetryAgent.getInstance();
                temp = telemetryAgent.readSharedValue(context, null);
            }
            Log.d(TAG, "writeToFile: data " + temp);
            JSONObject object = new JSONObject(temp);
            object.put(key, value);
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                bw.write(String.valueOf(object));
            }
        } catch (Exception e) {
            Log.e(TAG, "writeToFile: ", e);
        }
    }

    /**
     * An empty list gives NaN from 0.0 / 0; a null element throws when unboxed.
     */
    public double getAverage(List<Double> list) {
        double totalSum = 0.0d;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            totalSum = totalSum + list.get(i);
        }
        return totalSum / size;
    }

    /**
     * All values are in seconds. Finds the first multiple of the interval above uptime and adds
     * the offset, then subtracts one interval if the result exceeds it. Example: interval 300,
     * uptime 420, offset 30 gives 180 + 30 = 210; offset 200 gives 380 − 300 = 80. An uptime at or
     * past the last multiple up to 3600 waits for the next hour's first one, plus the offset:
     * interval 420, uptime 3420 gives 3600 + 420 − 3420 = 600.
     */
    public int computeHitDelay(int uptimeInt, int offsetTimeInt, int telemetryIntervalInt) {
        int telemetryDelay = 0;
        // A zero interval yields an empty list, so no multiple is found and the result is 0.
        ArrayList<Integer> timeArray = (ArrayList<Integer>) getIntervalSeconds(telemetryIntervalInt);
        int arraySize = timeArray.size();
        for (int i = 0; i < arraySize; i++) {
            if (uptimeInt < timeArray.get(i)) {
                telemetryDelay = (timeArray.get(i) - uptimeInt) + offsetTimeInt;
                String logMsg = "telemetry server hit after " + telemetryDelay + " Sec";
                Logger.info(TAG, logMsg);
                break;
            }
        }
        // Only one interval is taken off: interval 300, uptime 420 and offset 700 give 180 + 700 =
        // 880, then 880 − 300 = 580.
        if (telemetryDelay > telemetryIntervalInt)
            telemetryDelay = telemetryDelay - telemetryIntervalInt;
        if (telemetryDelay == 0 && arraySize > 0)
            telemetryDelay = 3600 + timeArray.get(0) - uptimeInt + offsetTimeInt;
        return telemetryDelay;
    }

    /**
     * Milliseconds by which timeValue1 is later than timeValue2, both parsed in the local zone. An
     * unparseable value returns 0, which getNtpTime treats as a failed host.
     */
    public long calculateTimeDifference(String timeValue1, String timeValue2) {
        long timeDifference = 0;
        SimpleDateFormat format = createDateFormat("yyyy MM dd HH:mm:ss");
        try {
            Date d1 = format.parse(timeValue1);
            Date d2 = format.parse(timeValue2);
            long t1 = 0L, t2 = 0L;
            if (d1 != null) {
                t1 = d1.getTime();
            }
            if (d2 != null) {
                t2 = d2.getTime();
            }
            timeDifference = t1 - t2;
        } catch (ParseException e) {
            String logMsg = "inside calculateTimeDifference() " + e.getMessage();
            Log.e(TAG, logMsg);
        }
        return timeDifference;
    }

    /**
     * Runs cleanUpAll on a worker thread and joins it, so the repository work happens off the
     * calling thread while the caller still waits for both steps; an interrupt during the join is
     * logged and the flag restored.
     */
    public void cleanUpBeforeFirstUpload(long time) {
        Thread thread = new Thread(() -> cleanUpAll(time));
        try {
            thread.start();
            thread.join();
            thread.interrupt();
        } catch (Exception e) {
            Log.e(TAG, "cleanUpDataBeforeFirstUpload: ", e);
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * cleanUpNotProcessedData runs first, so records it marks "Processed" already carry that
     * status when clearProcessedData runs.
     */
    private void cleanUpAll(long time) {
        cleanUpNotProcessedData(time);
        clearDatabase();
    }

    /**
     * time is a window in seconds: each "Not Processed" or "Pre Reboot" record stamped more than
     * time * 1000 ms before now is marked "Processed", matched by parameter name and timestamp.
     * Example: time 600 and a record stamped 11 minutes ago becomes Processed; one from 9 minutes
     * ago stays. checkProcessedData then gets a chance to reopen start events.
     */
    public void cleanUpNotProcessedData(long time) {
        String msg = "inside cleanUpNotProcessedData()  time " + time;
        Logger.info(TAG, msg);
        try {
            long currentTime = getCurrentTimeMillis();
            msg = "cleanUpNotProcessedData: time" + currentTime;
            Logger.info(TAG, msg);
            TelemetryRepository repository = TelemetryRepository.getInstance();
            List<TelemetryData> data = repository.getTelemetryDataByStatuses("Not Processed", "Pre Reboot");
            if (!data.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    if ((currentTime - data.get(i).getTimeStamp()) > (time * 1000)) {
                        repository.updateStatusWithTime("Processed", data.get(i).getParameterName(), data.get(i).getTimeStamp());
                        msg = " not processed and processing data status changed to processed  after config hit :" + "parameter name: " + data.get(i).getParameterName() + " time:" + data.get(i).getTimeStamp();
                        Logger.info(TAG, msg);
                    }
                }
            }
            checkProcessedData(time);
        } catch (Exception e) {
            Log.e(TAG, "inside cleanUpNotProcessedData" + e.getMessage());
        }
    }

    /**
     * Each id the repository returns for "Processed" with "start" or "stop" duration types is
     * passed to processDataEvent.
     */
    private void checkProcessedData(long time) {
        String msg = "inside checkProcessedData()";
        Logger.info(TAG, msg);
        TelemetryRepository repository = TelemetryRepository.getInstance();
        List<String> paraNameList = repository.getTelemetryIds("Processed", "start", "stop");
        for (int i = 0; i < paraNameList.size(); i++) {
            processDataEvent(repository, paraNameList.get(i), time);
        }
    }

    /**
     * Acts only when the Processed record for id is a "start" event. If its id is in
     * InitialEvents, a new "start" record is saved, stamped elapsedRealtime minus time seconds;
     * otherwise, when the record's timestamp is newer than the current uptime (now minus timestamp
     * is below elapsedRealtime), it is updated to now minus time seconds. Example: time 600 stamps
     * it 600000 ms before now. Either way the status becomes "Not Processed".
     */
    private void processDataEvent(TelemetryRepository telemetryRepository, String id, long time) {
        String msg;
        TelemetryData stopData = telemetryRepository.getTelemetryRecord(id, "Processed");
        long currentTime = getCurrentTimeMillis();
        long uptime = getElapsedRealtime();
        msg = "processData: current uptime :" + uptime;
        Logger.info(TAG, msg);
        if (stopData != null && stopData.getDurationType().equalsIgnoreCase("start")) {
            if (InitialEvents.getInstance().getEventIds().contains(stopData.getId())) {
                msg = " onstate change data  " + id + "time stamp :" + stopData.getTimeStamp() +
                        " status changed to not -processed   with  uptime :" + (getElapsedRealtime() - time);
                Logger.info(TAG, msg);
                telemetryRepository.saveTelemetryRecord(id, "start", (getElapsedRealtime() - (time * 1000L)),
                        "Not Processed", stopData.getId());
            } else {
                if ((currentTime - stopData.getTimeStamp()) < uptime) {
                    long afterTime = (currentTime - (time * 1000L));
                    msg = " onstate change data  " + id +
                            " status changed to not -processed with " + " time :" + afterTime;
                    Logger.info(TAG, msg);
                    telemetryRepository.updateTelemetryRecord(id, "start", afterTime,
                            "Not Processed", stopData.getId());
                }
            }
        }
    }

    /**
     * bootTime is subtracted from elapsedRealtime to give an uptime reference; a record is older
     * than it when now minus its timestamp exceeds that value. With time above 0, records are
     * sorted by processNotProcessedEntry and then open "Pre Reboot" start events are closed per
     * parameter; with time at or below 0, records missing from rowList and older than the
     * reference are marked "Processed". Any failure is logged and ends the pass.
     */
    public void cleanUpAfterReboot(long time, List<Long> rowList, long bootTime) {
        try {
            String msg = "cleanUpNotProcessedDataAfterReboot: row " + rowList.toString();
            Logger.info(TAG, msg);
            msg = "inside cleanUpNotProcessedDataAfterReboot()  time " + time;
            Logger.info(TAG, msg);
            TelemetryRepository repository = TelemetryRepository.getInstance();
            List<TelemetryData> data = repository.getTelemetryDataByStatuses("Not Processed", "Pre Reboot");
            long currentTime = getCurrentTimeMillis();
            long uptime = SystemClock.elapsedRealtime() - bootTime;
            msg = "inside cleanUpNotProcessedDataAfterReboot() uptime: " + uptime;
            Logger.info(TAG, msg);
            msg = "cleanUpNotProcessedDataAfterReboot: current time :" + currentTime;
            Logger.info(TAG, msg);
            if (time > 0) {
                processEntriesAfterReboot(time, rowList, repository, data, currentTime, uptime);
                List<String> paraNameList = repository.getTelemetryIds("Pre Reboot", "start", "stop");

                for (int i = 0; i < paraNameList.size(); i++) {
                    List<TelemetryData> stateData = repository.getTelemetryDataByStatus(paraNameList.get(i), "Pre Reboot");
                    markPreRebootEntries(repository, stateData, paraNameList.get(i));
                }
            } else {
                for (int i = 0; i < data.size(); i++) {
                    if (!rowList.contains(data.get(i).getId()) && (currentTime - data.get(i).getTimeStamp()) > uptime) {
                        repository.updateStatusWithTime("Processed", data.get(i).getParameterName(), data.get(i).getTimeStamp());
                        msg = " not processed data status changed to pre reboot  after reboot :" + "parameter name: " + data.get(i).getParameterName() + " time:" + data.get(i).getTimeStamp();
                        Logger.info(TAG, msg);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "inside cleanUpNotProcessedDataAfterReboot" + e.getMessage());
        }
    }

    /**
     * A record goes on to processNotProcessedEntry when its id isn't in rowList, or when more than
     * time seconds of elapsed realtime have passed since its stored uptime, even if rowList holds
     * it.
     */
    private void processEntriesAfterReboot(long time, List<Long> rowList, TelemetryRepository repository,
                                           List<TelemetryData> data, long currentTime, long uptime) {
        if (!data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                boolean isInCpeDetails = rowList.contains(data.get(i).getId());
                boolean isCurrentTimeLarger = (getElapsedRealtime() - data.get(i).getUptime()) > time * 1000L;
                if (!isInCpeDetails || isCurrentTimeLarger) {
                    processNotProcessedEntry(time, repository, data, currentTime, uptime, i);
                }
            }
        }
    }

    /**
     * Walks records in the order the repository returns them. A "start" immediately followed by
     * "stop" is a closed pair and both are skipped; a start followed by another start, or last in
     * the list, is marked "Processed". Example: [start, stop, start] changes only the third;
     * [start, start] changes both.
     */
    private void markPreRebootEntries(TelemetryRepository repository, List<TelemetryData> stateData, String paraName) {
        for (int i = 0; i < stateData.size(); i++) {
            if (stateData.get(i).getDurationType().equalsIgnoreCase("start")) {
                if (stateData.size() > i + 1) {
                    if (stateData.get(i + 1).getDurationType().equalsIgnoreCase("stop")) {
                        i = i + 1;
                    } else {
                        repository.updateStatusWithTime("Processed", paraName, stateData.get(i).getTimeStamp());
                        String msg = "pre reboot  data status changed to Processed  after reboot :" + "parameter name: " + paraName +
                                " time:" + stateData.get(i).getTimeStamp();
                        Logger.info(TAG, msg);
                    }
                } else {
                    repository.updateStatusWithTime("Processed", paraName, stateData.get(i).getTimeStamp());
                    String msg = "pre reboot  data status changed to Processed  after reboot :" + "parameter name: " + paraName +
                            " time:" + stateData.get(i).getTimeStamp();
                    Logger.info(TAG, msg);
                }
            }
        }
    }

    /**
     * Older than time seconds becomes "Processed"; otherwise older than the uptime reference
     * becomes "Pre Reboot"; newer records stay. Example: time 600 and uptime 300000 ms: a record
     * 700 s old becomes Processed, 400 s old becomes Pre Reboot, 200 s old is unchanged.
     */
    private void processNotProcessedEntry(long time, TelemetryRepository repository, List<TelemetryData> data,
                                          long currentTime, long uptime, int i) {
        if ((currentTime - data.get(i).getTimeStamp()) > time * 1000L) {
            repository.updateStatusWithTime("Processed", data.get(i).getParameterName(), data.get(i).getTimeStamp());
            String msg = " not processed data status changed to processed after reboot :" +
                    "parameter name: " + data.get(i).getParameterName() + " time: " + data.get(i).getTimeStamp();
            Logger.info(TAG, msg);
        } else if ((currentTime - data.get(i).getTimeStamp()) > uptime) {
            repository.updateStatusWithTime("Pre Reboot", data.get(i).getParameterName(), data.get(i).getTimeStamp());
            String msg = " not processed data status changed to pre reboot  after reboot :" +
                    "parameter name: " + data.get(i).getParameterName() + ", time :" + data.get(i).getTimeStamp();
            Logger.info(TAG, msg);
        }
    }

    public void clearDatabase() {
        TelemetryRepository repository = TelemetryRepository.getInstance();
        repository.clearProcessedData();
    }

    /**
     * Empties, rather than deletes, the capture file and both reader copies; an exception on one
     * file skips the files after it.
     */
    public void clearLogFiles(Context context) {
        try {
            File file = new File(context.getFilesDir(), "logcat");
            File fileCopy = new File(context.getFilesDir(), "copy_logcat");
            File fileCopyCopy = new File(context.getFilesDir(), "copy_logcat1");
            if (file.exists()) {
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    raf.setLength(0);
                }
            }
            if (fileCopy.exists()) {
                try (RandomAccessFile raf = new RandomAccessFile(fileCopy, "rw")) {
                    raf.setLength(0);
                }
            }

            if (fileCopyCopy.exists()) {
                try (RandomAccessFile raf = new RandomAccessFile(fileCopyCopy, "rw")) {
                    raf.setLength(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Output order matches input; an unparsable string throws NumberFormatException and a null one
     * NullPointerException, both to the caller.
     */
    public List<Double> parseDoubles(List<String> valueList) {
        List<Double> valuesDouble = new ArrayList<>();
        for (int i = 0; i < valueList.size(); i++) {
            valuesDouble.add(Double.parseDouble(valueList.get(i)));
        }
        return valuesDouble;
    }

    /**
     * Same conversion as parseDoubles, with the same exceptions for bad or null strings.
     */
    public List<Double> parseDoubleValues(List<String> values) {
        List<Double> doubleList = new ArrayList<>();

        for (int i = 0; i < values.size(); i++) {
            doubleList.add(Double.parseDouble(values.get(i)));
        }
        return doubleList;
    }

    /**
     * Groups errors by distinct package and distinct exception name. Each details entry holds one
     * package, exTypes with {name, count} for each exception seen in it, and moreInfo mapping
     * exception names to distinct {cause, origin} pairs for packages matching two fixed
     * substrings. total is the raw error count. Example: (p, A), (p, A), (p, B) give one entry
     * with A count 2 and B count 1. HashSet removal of duplicates leaves package and exception
     * order unspecified.
     */
    public JSONObject buildExceptionsJson(List<LogError> errorList) {
        JSONObject exceptionObject = new JSONObject();
        try {
            List<String> packageName = new ArrayList<>();
            List<String> exName = new ArrayList<>();

            for (int i = 0; i < errorList.size(); i++) {
                packageName.add(errorList.get(i).getPackageName());
                exName.add(errorList.get(i).getException());
            }
            HashSet<String> hashSet = new HashSet<>(packageName);
            packageName.clear();
            packageName.addAll(hashSet);
            HashSet<String> hashSet1 = new HashSet<>(exName);
            exName.clear();
            exName.addAll(hashSet1);
            JSONArray details = new JSONArray();
            Logger.info("list", "list" + exName.size());
            for (int j = 0; j < packageName.size(); j++) {
                JSONObject jsonObject = new JSONObject();
                JSONArray exTypes = new JSONArray();

                JSONObject moreInfo = new JSONObject();
                for (int k = 0; k < exName.size(); k++) {

                    addPackageDetails(errorList, packageName, exName, exTypes, moreInfo, j, k);
                }
                jsonObject.put("packageName", packageName.get(j));
                jsonObject.put("exTypes", exTypes);
                // moreInfo goes in as a JSON string, not a nested object, so consumers must parse
                // it again.
                jsonObject.put("moreInfo", moreInfo.toString());
                details.put(jsonObject);
            }
            exceptionObject.put("total", errorList.size());
            exceptionObject.put("details", details);
            Logger.info(TAG, "Exceptions Object:" + exceptionObject);
        } catch (Exception e) {
            Log.e(TAG, "inside catch:" + e.getMessage());
        }
        return exceptionObject;
    }

    /**
     * Counts errors for one package and one exception name, both compared ignoring case; the pair
     * goes into exTypes only when the count is above zero, so absent combinations are left out.
     */
    private void addPackageDetails(List<LogError> errorList, List<String> packageName, List<String> exName,
                                   JSONArray exTypes, JSONObject moreInfo, int j, int k) throws JSONException {
        JSONArray crashList = new JSONArray();
        int packageExCount = 0;
        for (int i = 0; i < errorList.size(); i++) {
            if (exName.get(k).equalsIgnoreCase(errorList.get(i).getException())
                    && packageName.get(j).equalsIgnoreCase(errorList.get(i).getPackageName())) {
                packageExCount = packageExCount + 1;
                if ((packageName.get(j).contains("net.mbcplus.tv"))
                        || (packageName.get(j).contains("icx"))) {
                    addUniqueCrash(errorList, crashList, i);
                }
            }
        }
        if (packageExCount > 0) {
            JSONObject exNameTypes = new JSONObject();
            exNameTypes.put("name", exName.get(k));
            exNameTypes.put("count", packageExCount);
            exTypes.put(exNameTypes);
        }
        if (crashList.length() > 0) {
            moreInfo.put(exName.get(k), crashList);
        }
    }

    /**
     * Appends the error's cause and origin unless an existing entry already matches per
     * matchesCrash; entries whose cause and origin are both null are skipped in the comparison.
     * JSONObject.put with a null value stores no key, so isNull later reports that field as null.
     */
    private void addUniqueCrash(List<LogError> errorList, JSONArray crashList, int i) throws JSONException {
        JSONObject moreDetail = new JSONObject();
        boolean isUnique = false;
        for (int p = 0; p < crashList.length(); p++) {
            JSONObject obj = crashList.getJSONObject(p);
            if (!obj.isNull("cause") || !obj.isNull("origin")) {
                isUnique = matchesCrash(errorList, i, obj);
                if (isUnique)
                    break;
            }
        }
        if (!isUnique) {
            moreDetail.put("cause", errorList.get(i).getCause());
            moreDetail.put("origin", errorList.get(i).getOrigin());
            crashList.put(moreDetail);
        }
    }
}
