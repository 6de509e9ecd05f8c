/*
 * Provides one shared helper object for a telemetry library. It covers time arithmetic on strings
 * in the "yyyy MM dd HH:mm:ss" layout (an SNTP fetch, differences, offsets and upload delays),
 * simple statistics, logcat capture into files under the app's files directory with later parsing
 * of those files, and status changes on stored telemetry rows through DatabaseClient. Capture and
 * parsing come in pairs that share file names: saveErrorLogsToFile feeds "logcat", which
 * readLogFile copies to "copy_logcat", truncates and turns into LogErrors records for
 * createExceptionObject. subscribeAppBootTime feeds "logcat1", which readAppBootData reads the
 * same way. Server-based time is ServerTimings' stored time plus the elapsed realtime since it was
 * stored, and parsing of time strings always goes through the dateFormat field.
 */
package com.norvivo.remotemonitoringlib.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.norvivo.remotemonitoringlib.pojo.LogErrors;
import com.norvivo.remotemonitoringlib.pojo.ServerTimings;
import com.norvivo.remotemonitoringlib.pojo.TelemetryData;
import com.norvivo.remotemonitoringlib.room.DatabaseClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Held as one lazily created instance. The methods keep no per-call state on it beyond the two
 * formatter fields, which every caller of the instance shares.
 */
public class TelemetryUtils {
    private static TelemetryUtils instance = null;
    /**
     * Tag for every log call here, and also the only tag kept by the logcat process that
     * saveLogToFile starts.
     */
    public static final String TAG = "telemetryApp";
    private final String LAUNCHER_PACKAGENAME = "com.telekom.onetv.launcher.at";
    /**
     * Lower bound used by getUTCDatetime: a fetched time that is not later than this string counts
     * as a failed fetch. It is written in dateFormat's layout so that calculateTimeDifference can
     * parse it.
     */
    public static final String referenceUTCTime  = "2020 01 01 00:00:00"; //UTC reference time
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
    /**
     * Output layout for telemetryUploadTimeFormat: the same fields as dateFormat, but with a
     * hyphenated date, so referenceUTCTime becomes "2020-01-01 00:00:00".
     */
    private final SimpleDateFormat telemetryUploadFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    private TelemetryUtils() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TelemetryUtils getInstance() {
        if (instance == null) {
            instance = new TelemetryUtils();
        }
        return instance;
    }

    /**
     * Tries up to three SNTP lookups in turn and accepts a result once calculateTimeDifference
     * puts it after referenceUTCTime. A failed request makes getUTC format epoch 0, which lies
     * before the reference, so the code moves on to the next host. A parse failure also yields 0
     * and counts as a failure. The third lookup is returned without this check, so a caller can
     * receive a time that is not after the reference.
     */
    public String getUTCDatetime() {
        String utcTime;
        // Used only to log the total time spent across all the lookups.
        long startTime = System.currentTimeMillis();
        utcTime = getUTC("0.pool.ntp.org");
        if (calculateTimeDifference(utcTime, referenceUTCTime) <= 0) {
            ICXLog.d(TAG,"Host1  0.pool.ntp.org fails");
            String nextHost = "1.pool.ntp.org";
            utcTime = getUTC(nextHost);
            if (calculateTimeDifference(utcTime, referenceUTCTime) <= 0) {
                ICXLog.d(TAG," Host2 " + nextHost + "  fails ");
                String lastHost = "0.pool.ntp.org";
                utcTime = getUTC(lastHost);
                long endTime = System.currentTimeMillis();
                ICXLog.d(TAG,"utc time Response delay :" + (endTime - startTime));
                return utcTime;
            }
            ICXLog.d(TAG," Host2 " + nextHost + " success ");
            long endTime = System.currentTimeMillis();
            ICXLog.d(TAG,"utc time Response delay :" + (endTime - startTime));
            return utcTime;
        }
        ICXLog.d(TAG," Host1  0.pool.ntp.org success");
        long endTime = System.currentTimeMillis();
        ICXLog.d(TAG,"utc time Response delay :" + (endTime - startTime));
        return utcTime;
    }

    /**
     * Waits up to 10000 ms for the request. On success it subtracts the local zone's current
     * offset from the value getNtpTime returns; dateFormat then adds the local zone back when
     * formatting, so the printed fields read as UTC wall-clock time. For example, with an NTP time
     * of 12:00 UTC on a UTC+1 device, now becomes 11:00 UTC, which prints as 12:00. On failure,
     * now is 0.
     */
    private String getUTC(String host) {
        SntpClient obj = new SntpClient();
        long now = obj.requestTime(host, 10000)
                ? obj.getNtpTime() - Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis())
                : 0;
        Date myDate = new Date(now);
        return dateFormat.format(myDate);
    }

    /**
     * Local device time in dateFormat's layout, with no UTC adjustment, unlike getUTC.
     */
    public String getDateTime() {
        Date myDate = new Date();
        return dateFormat.format(myDate);
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The argument is used as a step in seconds, added until the counter reaches 3600. For
     * example, 900 gives [900, 1800, 2700, 3600]. The last element is the first value at or beyond
     * 3600, so it can exceed an hour: 1000 gives [1000, 2000, 3000, 4000]. Zero or a negative step
     * returns an empty list.
     */
    public ArrayList<Integer> getTimeArray(int minutes) {
        int seconds = 00;
        ArrayList<Integer> timeArray = new ArrayList<>();
        if (minutes > 0) {
            while (seconds < 3600) {
                seconds = seconds + minutes;
                timeArray.add(seconds);
            }
            ICXLog.d(TAG,"getTimeArray(" + minutes + ") " + timeArray.toString());
        }
        return timeArray;
    }

    //Method to calculate the time difference
    public long calculateTimeDifference(String date1, String date2){
        // Returns date1 minus date2 in milliseconds, with both strings parsed by dateFormat. For
        // example, "2020 01 01 00:01:00" against referenceUTCTime gives 60000. If either string
        // fails to parse, the result is 0, the same as for equal times, so getUTCDatetime treats
        // that case as a failed fetch.
        try {
            Date zerodate = dateFormat.parse(date1);
            Date firstDate = dateFormat.parse(date2);
            long time1 = 0, time2 = 0;
            if (zerodate != null) {
                time1 = zerodate.getTime();
            }
            if (firstDate != null) {
                time2 = firstDate.getTime();
            }
            return (time1 - time2);
        }
        catch (ParseException e) {
            Log.e(TAG,"inside calculateTimeDifference() " + e.getMessage());
            return 0 ;
        }
    }

    //Method to extract seconds from the UTC time string
    public int  getUtcTimeInSec(String time){
        // Takes the fourth space-separated field, which is HH:mm:ss in dateFormat's layout, and
        // returns minutes*60 + seconds while ignoring the hour. A string ending in 13:25:07 gives
        // 25*60 + 7 = 1507. Null input, too few fields or non-numeric parts are caught and give 0.
        try {
            String[] parts = time.split(" ");
            String[] times = parts[3].split(":");
            int intMin = Integer.parseInt(times[1]);
            int intSec = Integer.parseInt(times[2]);
            return ((intMin * 60) + intSec);
        }
        catch (Exception e){
            Log.e(TAG,"inside getUtcTimeInSec()" + e.getMessage());
            return 0;
        }
    }

    //Method to calculate the next telemetry server time
    public int calculateTelemetryServerHitTime(int time, int timeDiff, int upLoadIntervalInSec){
        // time is a seconds-into-the-hour value, such as one from getUtcTimeInSec. The loop finds
        // the first boundary from getTimeArray that is strictly greater than time and takes the
        // wait until it, plus timeDiff. When no boundary is greater, holdTime stays 0.
        ArrayList<Integer> intervalList = getTimeArray(upLoadIntervalInSec);
        int holdTime = 0;
        for(int i = 0; i < intervalList.size(); i++){
            if(time < intervalList.get(i)){
                holdTime = (intervalList.get(i) - time) + timeDiff;
                ICXLog.d(TAG,"telemetry server hit after " + (holdTime) + " Sec");
                break;
            }
        }
      // A wait longer than one interval is reduced by one interval, once. With an interval of 900
      // and time 1000, the next boundary is 1800, so the wait is 800. A timeDiff of 50 gives 850,
      // which is kept. A timeDiff of 200 gives 1000, which exceeds 900 and becomes 100.
      if(holdTime > upLoadIntervalInSec) {
          holdTime = holdTime - upLoadIntervalInSec;
      }
        return holdTime;
    }

    //Method to add minutes to the give date
    public String addMinutesToDate(String dateTime, long time){
        // The time argument is added as milliseconds: dateTime is parsed with dateFormat, time is
        // added, and the result is formatted back. For example, referenceUTCTime plus 90000 gives
        // "2020 01 01 00:01:30". A negative value moves the time earlier. A null or unparsable
        // dateTime is caught, and null is returned.
        String result = null;
        try {
            Date d = dateFormat.parse(dateTime);
            long tt = 0;
            if (d != null) {
                tt = d.getTime();
            }
            // The Timestamp only carries the summed milliseconds back into a Date; the value is
            // unchanged.
            Timestamp ts = new Timestamp(tt + time);
            d = new Date(ts.getTime());
            result = dateFormat.format(d);
            ICXLog.d(TAG,"after adding minutes to time stamp: " + result );
            return result;
        }catch(Exception e){
            Log.e(TAG,"inside addMinutesToDate() " + e.getMessage());
            return result;
        }
    }
    
    /**
     * Sorts the caller's list in place, so the caller sees its order changed, and a list that
     * cannot be modified makes Collections.sort throw. An even size averages the two middle
     * elements: [7,1,5,3] sorts to [1,3,5,7], giving (5+3)/2 = 4. An odd size takes the middle
     * element: [2,9,4] gives 4. An empty list returns 0.
     */
    public double median(List<Double> m) {
        if(!m.isEmpty()) {
            Collections.sort(m);
            int middle = m.size() / 2;
            double medianValue;
            if (m.size() % 2 == 0) {
                medianValue = (m.get(middle) + m.get(middle - 1)) / 2;
            } else {
                medianValue = m.get(middle);
            }
            return medianValue;
        }else{
            return 0;
        }
    }

    /**
     * Parses the strings in order. The first string that Double.parseDouble rejects throws
     * NumberFormatException, and a null element throws NullPointerException; either way the
     * exception leaves the method, so no partial list is returned.
     */
    public List<Double> convertStringToDouble(List<String> array){
        List<Double> tempArray = new ArrayList<>();
        for(int i = 0; i < array.size() ; i++){
            tempArray.add(Double.parseDouble(array.get(i)));
        }
        return tempArray;
    }

/**
 * Ensures filesDir/logcat exists, then starts a logcat process that appends to it. Through
 * "AndroidRuntime:E" and "*:S", the process keeps only error-level lines from the AndroidRuntime
 * tag, starting at the moment of this call. readLogFile later consumes and empties this file.
 */
public void saveErrorLogsToFile(Context context) {
    ICXLog.d(TAG,"inside saveLogsToFile()");
    try {
        File logFile = new File(context.getFilesDir(), "logcat");
        if (!logFile.exists())
            logFile.createNewFile();
        // The -T start time is computed on the calling thread, in logcat's MM-dd HH:mm:ss.SSS
        // form, so the capture starts when the method is called rather than when the thread runs.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        final String timeStamp = simpleDateFormat.format(new Date());
        ICXLog.d(TAG,"saveErrorLogsToFile: " + timeStamp);
        // The thread only launches the process. start() returns without waiting, the Process
        // handle is dropped, and each call starts one more logcat process writing to the same
        // path.
        Thread clearLogs = new Thread(() -> {
            try {
                new ProcessBuilder()
                        .command("logcat", "-T", timeStamp, "-f", logFile.getAbsolutePath(), "AndroidRuntime:E", "*:S")
                        .redirectErrorStream(true)
                        .start();
            } catch (Exception e) {
                Log.e(TAG, "run: " + e.getMessage());
            }
        });
        clearLogs.start();
    } catch (Exception e) {
        Log.e(TAG, "saveErrorLogsToFile: " + e.getMessage());
    }
}

    //method to get number of google accounts.
    @SuppressLint("MissingPermission")
    public int getGoogleAccountsCount(Context context){
        // Counts the accounts of type "com.google" that AccountManager returns for this context.
        // The names are collected only so that the first one can be logged, and both branches
        // return the same size, which is 0 when there are none.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<String>();
        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }
        if(possibleEmails.size() > 0) {
            ICXLog.d(TAG, "inside getGoogleAccountsCount() emails" + possibleEmails.get(0));
            return possibleEmails.size();
        }
        else
            return possibleEmails.size();
    }

    //Method to delete the file content
    public void clearLogFiles(Context context) {
        // Empties logcat and copy_logcat in place by setting their length to 0. The files remain
        // on disk, a missing file is skipped rather than created, and any IO failure is only
        // logged.
        try {
            File logFile = new File(context.getFilesDir(), "logcat");
            File copyFile = new File(context.getFilesDir(), "copy_logcat");
            if (logFile.exists()) {
                try (RandomAccessFile ra = new RandomAccessFile(logFile, "rw")) {
                    ra.setLength(0);
                }
            }
            if (copyFile.exists()){
                try (RandomAccessFile ra = new RandomAccessFile(copyFile, "rw")){
                    ra.setLength(0);
                }}
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


  
    /**
     * Builds {"total": n, "details": [...]}. Each details entry holds a packageName, an exTypes
     * array of {"name","count"} objects, and moreInfo: the text of a JSON object that maps each
     * exception type to an array of distinct {cause, origin} pairs. If anything throws, for
     * example a null package or type name reaching equalsIgnoreCase, the object is returned
     * without total or details, because those two keys are put only at the end.
     */
    public JSONObject  createExceptionObject (List<LogErrors> logExceptions) {
        JSONObject exceptions = new JSONObject();
        try {
            //getting the list of packages from extracted exceptions.
            List<String> packageNames = new ArrayList<>();
            List<String> exTypes = new ArrayList<>();
            for (int i = 0; i < logExceptions.size(); i++) {
                packageNames.add(logExceptions.get(i).getPackageName());
                exTypes.add(logExceptions.get(i).getException());
            }
            //removing duplicate packages.
            Set<String> hashSet = new HashSet<>(packageNames);
            packageNames.clear();
            packageNames.addAll(hashSet);

            //removing duplicate exceptions.
            Set<String> hashSet2 = new HashSet<>(exTypes);
            exTypes.clear();
            exTypes.addAll(hashSet2);
            JSONArray details = new JSONArray();
            ICXLog.d("list","list" +exTypes.size());
            // Every package is checked against every type by scanning all records with
            // case-insensitive matches. A type with no record for a package adds nothing to that
            // package's entries.
            for (int i = 0; i < packageNames.size(); i++) {
                JSONObject packageObj = new JSONObject();
                JSONArray exEntries = new JSONArray();
                JSONObject moreInfo = new JSONObject();
                for (int j = 0; j < exTypes.size(); j++) {
                    JSONArray causeObjArray = new JSONArray();
                    int counter = 0;
                    for (int k = 0; k < logExceptions.size(); k++) {
                        if (exTypes.get(j).equalsIgnoreCase(logExceptions.get(k).getException()) && packageNames.get(i).equalsIgnoreCase(logExceptions.get(k).
                                getPackageName())) {
                            counter++;
                            // Cause and origin details are collected only for packages whose name
                            // contains one of these two substrings; other packages get counts
                            // only.
                            if(packageNames.get(i).contains("com.telekom.onetv") ||packageNames.get(i).contains("icx") ){
                            JSONObject causeObj = new JSONObject();
                            boolean add = true;
                            // Skips a record that an existing pair already covers. A pair holding
                            // only origin matches the same origin, a pair holding only cause
                            // matches the same cause, and a pair holding both matches only when
                            // both are equal, case-insensitively. JSONObject.put with a null value
                            // stores no key, which is why isNull detects the missing halves. A
                            // pair with neither key never matches, so a record whose cause and
                            // origin are both null is added each time.
                            for (int l = 0; l < causeObjArray.length(); l++) {
                                JSONObject object = causeObjArray.getJSONObject(l);
                                if (!object.isNull("cause") || !object.isNull("origin")) {
                                    if ((object.isNull("cause") && logExceptions.get(k).getOrigin() != null && logExceptions.get(k).getOrigin().equalsIgnoreCase(object.getString("origin"))) ||
                                            (object.isNull("origin") && logExceptions.get(k).getCause() != null && logExceptions.get(k).getCause().equalsIgnoreCase(object.getString("cause")))) {
                                        add = false;
                                        break;
                                    } else if (!object.isNull("cause") && logExceptions.get(k).getCause() != null && logExceptions.get(k).getCause().equalsIgnoreCase(object.getString("cause"))) {
                                        if (!object.isNull("origin") && logExceptions.get(k).getOrigin() != null && logExceptions.get(k).getOrigin().equalsIgnoreCase(object.getString("origin"))) {
                                            add = false;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (add) {
                                causeObj.put("cause", logExceptions.get(k).getCause());
                                causeObj.put("origin", logExceptions.get(k).getOrigin());
                                causeObjArray.put(causeObj);
                            }}
                        }
                    }
                    // The count includes records whose cause/origin pair was skipped as a
                    // duplicate, so three identical crashes give count 3 but only one moreInfo
                    // pair.
                    if (counter > 0) {
                        JSONObject exObj = new JSONObject();
                        exObj.put("name", exTypes.get(j));
                        exObj.put("count", counter);
                        exEntries.put(exObj);
                    }
                    if (causeObjArray.length() > 0)
                        moreInfo.put(exTypes.get(j), causeObjArray);

                }
                packageObj.put("packageName", packageNames.get(i));
                packageObj.put("exTypes", exEntries);
                // moreInfo is stored as a string via toString, not as a nested object, so a
                // package with no collected pairs carries "{}".
                packageObj.put("moreInfo", moreInfo.toString());
                details.put(packageObj);
            }
            // total is the size of the input list, independent of the per-package counts.
            exceptions.put("total", logExceptions.size());
            exceptions.put("details", details);
            ICXLog.d(TAG,"Exceptions Object:" + exceptions);
            //Returning the created exception object.
            return exceptions;
        }
        catch (Exception e) {
            Log.e(TAG, "inside catch:" + e.getMessage());
            return exceptions;
        }
    }


    //Method to read the file and extract exception logs from specific line.

    public List<LogErrors> readLogFile(Context context) {
        // Copies logcat to copy_logcat, empties logcat, parses the copy into LogErrors records and
        // finally empties the copy. If logcat does not exist, FileUtils.copyFile throws, and the
        // catch below returns an empty list. An exception during parsing returns the records
        // gathered up to that point.
        List<LogErrors> lerrors = new ArrayList<>();
        InputStream fileIn = null;
        BufferedReader buffreader = null;
        String line = "";
        try {
            File logFile = new File(context.getFilesDir(), "logcat");
            File copyFile = new File(context.getFilesDir(), "copy_logcat");
            if (!copyFile.exists())
                copyFile.createNewFile();
            FileUtils.copyFile(logFile,copyFile);
            if (logFile.exists()) {
                // Emptied immediately after copying, so lines already copied are not read again by
                // a later call; only what logcat appends from here on is seen next time.
                try (RandomAccessFile ra = new RandomAccessFile(logFile, "rw")) {
                    ra.setLength(0);
                }
            }
            fileIn = new FileInputStream(copyFile);
            try (InputStreamReader isReader = new InputStreamReader(fileIn)) {
                buffreader = new BufferedReader(isReader);
                line = buffreader.readLine();
                while (line != null) {
                    // A "FATAL EXCEPTION" line opens a record. The AndroidRuntime lines that
                    // follow it belong to that record, until a line without "AndroidRuntime" or
                    // the next header ends it. incr counts the lines after the header: the Process
                    // line usually comes first, the exception line second, and stack lines after
                    // that.
                    if (line.contains("FATAL EXCEPTION")) {
                        ICXLog.d(TAG,line);
                        line = buffreader.readLine();
                        LogErrors lerror = new LogErrors();
                        int incr = 0;
                        while (line != null) {
                            if (line.contains("AndroidRuntime") && !line.contains("FATAL EXCEPTION")) {
                                if (line.contains("Process:"))
                                    lerror.setPackageName(line.split("Process:")[1].split(",")[0].trim());
                                // Takes the second line after the header as the exception line.
                                // "AndroidRuntime: java.lang.IllegalStateException: bad state"
                                // gives type java.lang.IllegalStateException and cause "bad
                                // state". Because the text is split on the quoted "type:" with a
                                // limit of 2, any colons inside the message stay in the cause.
                                if (incr == 1) {
                                    // The cause of a wrapping java.lang.RuntimeException is not
                                    // recorded here, so the "Caused by:" lines below supply the
                                    // type and cause instead.
                                    lerror.setException(line.split("AndroidRuntime:")[1].split(":")[0].trim());
                                    if (!line.split("AndroidRuntime:")[1].split(":")[0].contains("java.lang.RuntimeException")) {
                                        // The cause is whatever follows "type:" on this line, or
                                        // "NA" when there is no message.
                                        String[] causeParts = line.split("AndroidRuntime:")[1].split(Pattern.quote(line.split("AndroidRuntime:")[1].split(":")[0] + ":"), 2);
                                        String cause = causeParts.length > 1 ? causeParts[1].trim() : "NA";
                                        lerror.setCause(cause);
                                    }
                                }
                                if (incr > 1) {
                                    // Each "Caused by:" line overwrites both type and cause, so
                                    // the last one in the block wins. "Caused by:
                                    // java.lang.NullPointerException: msg" gives
                                    // java.lang.NullPointerException and "msg".
                                    if (line.contains("Caused by:")) {
                                        lerror.setException(line.split("Caused by:")[1].split(":")[0].trim());
                                        String[] causeParts = line.split("Caused by:")[1].split(Pattern.quote(line.split("Caused by:")[1].split(":")[0] + ":"), 2);
                                        lerror.setCause(causeParts.length > 1 ? causeParts[1].trim() : "NA");
                                    }
                                    // Origin is the first stack line from the third line onward
                                    // that names the crashing package or this library's package;
                                    // later matches are ignored once it is set. "at
                                    // com.example.app.Main.onCreate(Main.java:42)" gives
                                    // "com.example.app.Main.onCreate(Main.java:42)".
                                    if ((line.contains("at " + lerror.getPackageName())
                                            || line.contains("at com.norvivo.remotemonitoringlib")
                                    ) && (lerror.getOrigin() == null || lerror.getOrigin().isEmpty())) {
                                        lerror.setOrigin(line.split("at ")[1].trim());
                                    }
                                }
                                incr++;
                                line = buffreader.readLine();
                            } else
                                break;
                        }
                        // A block with no "Process:" line has no package and is dropped.
                        if (lerror.getPackageName() != null && !lerror.getPackageName().isEmpty())
                            lerrors.add(lerror);
                        // After the block, line is null, the next header, or a non-AndroidRuntime
                        // line. A header is kept so that the outer loop opens the next record from
                        // it without skipping; any other line is passed over.
                        if (line != null && !line.contains("FATAL EXCEPTION")) {
                            line = buffreader.readLine();
                        }
                    } else {
                        line = buffreader.readLine();
                    }
                }
                // Reached only after the whole copy has been parsed. If parsing throws,
                // copy_logcat keeps its content until clearLogFiles runs or the next copyFile
                // overwrites it.
                if (copyFile.exists()) {
                    try (RandomAccessFile ra = new RandomAccessFile(copyFile, "rw")) {
                        ra.setLength(0);
                    }
                }
            }
            finally{
                if(buffreader != null)
                    buffreader.close();
                if(fileIn != null){
                    fileIn.close();
                }
            }
        } catch (Exception e) {
            try {
                Log.e(TAG,"readLogFile: " + e.getMessage());
            } catch (Exception e1) {
                Log.e(TAG,"readLogFile1 : " + e1.getMessage());
            }
        }
    return lerrors;
    }

    //Method to cleanup the not processed data
    public void cleanUpNotProcessedDataAfterReboot(long time, List<Long> ids, long preRebootUptimeMillis){
        // time is a window in seconds: it is compared with getCurrentUpTime() seconds and,
        // multiplied by 1000, with row ages in milliseconds. Rows whose id is in ids are exempt
        // unless their stored uptime lags the current one by more than the window. The rows are
        // read once into a local list, so status changes made during the loop do not alter which
        // rows are visited.
        try {
            ICXLog.d(TAG,"cleanUpNotProcessedDataAfterReboot: row "+ ids.toString());
            ICXLog.d(TAG,"inside cleanUpNotProcessedDataAfterReboot() " + " time " + time);
            DatabaseClient databaseClient = DatabaseClient.getInstance();
            List<TelemetryData> localCopyDataTable =  new ArrayList<>();
            localCopyDataTable.addAll(databaseClient.getTelemetryData("Not Processed","Pre Reboot"));
            long currentTime = getCurrentTimeMillis();
            // In milliseconds, like the row ages it is compared with. For example, elapsedRealtime
            // 90000 with an argument of 30000 gives 60000.
            long preRebootUptime = SystemClock.elapsedRealtime() - preRebootUptimeMillis;
            ICXLog.d(TAG,"inside cleanUpNotProcessedDataAfterReboot() uptime: "+preRebootUptime);
            ICXLog.d(TAG,"cleanUpNotProcessedDataAfterReboot: current time :" + currentTime);
            if(time > 0) {
                if (localCopyDataTable.size() > 0) {
                    for (int i = 0; i < localCopyDataTable.size(); i++) {
                        // With time 300, a row 400 s old becomes "Processed" (400000 > 300000). A
                        // row 120 s old with preRebootUptime 60000 becomes "Pre Reboot" (120000 >
                        // 60000). A row 30 s old keeps its status.
                        if (!ids.contains(localCopyDataTable.get(i).getId()) ||
                                ((getCurrentUpTime() - localCopyDataTable.get(i).getUptime()) > time)) {
                            if ((currentTime - localCopyDataTable.get(i).getTimeStamp()) > (time * 1000L)) {
                                databaseClient.changeStatusAfterReboot("Processed", localCopyDataTable.get(i).getParameterName(), localCopyDataTable.get(i).getTimeStamp());
                                ICXLog.d(TAG," not processed data status changed to processed after reboot " + ":parameter name: "
                                        + localCopyDataTable.get(i).getParameterName() + " time:" + localCopyDataTable.get(i).getTimeStamp());

                            } else if((currentTime- localCopyDataTable.get(i).getTimeStamp())>(preRebootUptime)){

                                databaseClient.changeStatusAfterReboot("Pre Reboot", localCopyDataTable.get(i).getParameterName(), localCopyDataTable.get(i).getTimeStamp());
                                ICXLog.d(TAG, " not processed data status changed to pre reboot  after reboot " + ":parameter name: "
                                        + localCopyDataTable.get(i).getParameterName() + " time:" + localCopyDataTable.get(i).getTimeStamp());
                            }
                        }
                    }
                }
                // Only on this branch are start/stop rows now marked "Pre Reboot" checked for
                // pairing, one parameter at a time.
                List<String> parameterList = databaseClient.getDistinctOnStateParametersList("Pre Reboot", "start","stop");
                for ( int j =0; j< parameterList.size();j++){
                    preRebootDurationDataEvaluation(databaseClient,databaseClient.getDataByStatus(parameterList.get(j),"Pre Reboot"),parameterList.get(j));
                }
            }
            else{
                // With no positive window there is neither an uptime test nor a window test: a row
                // not in ids becomes "Processed" once its age exceeds preRebootUptime.
                for (int i = 0; i < localCopyDataTable.size(); i++) {
                    if(!ids.contains(localCopyDataTable.get(i).getId())) {
                        if ((currentTime - localCopyDataTable.get(i).getTimeStamp()) > (preRebootUptime)) {
                            databaseClient.changeStatusAfterReboot("Processed", localCopyDataTable.get(i).getParameterName(), localCopyDataTable.get(i).getTimeStamp());
                            ICXLog.d(TAG, " not processed data status changed to pre reboot  after reboot " + ":parameter name: "
                                    + localCopyDataTable.get(i).getParameterName() + " time:" + localCopyDataTable.get(i).getTimeStamp());
                        }
                    }
                }
            }
        }
        catch(Exception e){
            Log.e(TAG,"inside cleanUpNotProcessedDataAfterReboot" + e.getMessage());
        }
    }

    /**
     * Walks the rows in the order given. A "start" immediately followed by "stop" is a pair, and
     * the index skips over both. A "start" followed by anything else, or a "start" in last place,
     * is set to "Processed" by its timestamp. For example, [start, stop, start, start] changes the
     * rows at indexes 2 and 3. A null duration type throws to the caller's catch, which stops the
     * remaining parameters.
     */
    private void preRebootDurationDataEvaluation(DatabaseClient databaseClient,List<TelemetryData> data,String  parameterName){
        for(int i =0; i< data.size(); i++){
            if(data.get(i).getDurationType().equalsIgnoreCase("start")){
                if(data.size()> (i + 1)) {
                    if (data.get(i + 1).getDurationType().equalsIgnoreCase("stop"))
                        i = i+1;
                    else {
                        databaseClient.changeStatusAfterReboot("Processed", parameterName, data.get(i).getTimeStamp());
                        ICXLog.d(TAG, "pre reboot  data status changed to Processed  after reboot " + ":parameter name: "
                                + parameterName + " time:" + data.get(i).getTimeStamp());
                    }
                }
                else{
                    databaseClient.changeStatusAfterReboot("Processed", parameterName, data.get(i).getTimeStamp());
                    ICXLog.d(TAG, "pre reboot  data status changed to Processed  after reboot " + ":parameter name: "
                            + parameterName + " time:" + data.get(i).getTimeStamp());
                }
            }
        }

    }

    /**
     * Marks "Processed" every row from the same query whose age exceeds time*1000 ms. With a
     * window of 600, a row 11 minutes old qualifies. With time 0 or less, every row with a past
     * timestamp qualifies. checkProcessedData then runs even when no row changed.
     */
    public void cleanUpNotProcessedData(long time){
        ICXLog.d(TAG,"inside cleanUpNotProcessedData() " + " time " + time);
        try {
            long currentTime = getCurrentTimeMillis();
            ICXLog.d(TAG,"cleanUpNotProcessedData: time" + currentTime);
            DatabaseClient databaseClient = DatabaseClient.getInstance();
            List<TelemetryData> localCopyDataTable =  new ArrayList<>();
            localCopyDataTable.addAll(databaseClient.getTelemetryData("Not Processed","Pre Reboot"));
            if(localCopyDataTable.size() > 0) {
                for (int i = 0; i < localCopyDataTable.size(); i++){
                    if ((currentTime - localCopyDataTable.get(i).getTimeStamp()) > (time * 1000L)) {
                        databaseClient.changeStatusAfterReboot("Processed", localCopyDataTable.get(i).getParameterName(), localCopyDataTable.get(i).getTimeStamp());
                        ICXLog.d(TAG, " not processed and processing data status changed to processed  after config hit "+ ":parameter name: "
                                + localCopyDataTable.get(i).getParameterName() + " time:" + localCopyDataTable.get(i).getTimeStamp());

                    }
                }
            }
            checkProcessedData(time);
        }
        catch(Exception e){
            Log.e(TAG,"inside cleanUpNotProcessedData" + e.getMessage());
        }
    }


    /**
     * Runs processData for each parameter that getDistinctOnStateParametersList returns for
     * "Processed" start/stop rows.
     */
    private void checkProcessedData(long timeWindow){
        ICXLog.d(TAG,"inside checkProcessedData()");
        DatabaseClient databaseClient = DatabaseClient.getInstance();
        List<String> parameterList = databaseClient.getDistinctOnStateParametersList("Processed", "start", "stop");
        for(int i =0; i < parameterList.size(); i++){
            processData(databaseClient,parameterList.get(i),timeWindow);
        }
    }

    /**
     * Acts only when the latest "Processed" entry for the parameter is a "start". An id held in
     * InitialEvents gets its uptime set to getCurrentUpTime() minus timeWindow, in seconds. Any
     * other such start whose timestamp falls after the wall-clock moment when the elapsedRealtime
     * count began gets a new timestamp instead. In both cases the status becomes "Not Processed".
     */
    private void processData(DatabaseClient databaseClient, String parameterName,long timeWindow){
        TelemetryData  lastEntry = databaseClient.getOnStateChangeLastEntry(parameterName, "Processed");
        long currentTime = getCurrentTimeMillis();
        long uptime = SystemClock.elapsedRealtime();
        ICXLog.d(TAG,"processData: current uptime :" + uptime);
        if(lastEntry != null) {
            if (lastEntry.getDurationType().equalsIgnoreCase("start")) {
                if(InitialEvents.getInstance().getEventIds().contains(lastEntry.getId())) {
                    ICXLog.d(TAG, " onstate change data  "
                            + parameterName + "time stamp :" + lastEntry.getTimeStamp()
                            + " status changed to not -processed  "
                            + " with  uptime :"+ (getCurrentUpTime() - timeWindow));
                    databaseClient.updateOnStateChangeDataUpTime(parameterName, "start", (getCurrentUpTime() - timeWindow) , "Not Processed", lastEntry.getId());
                }else if((currentTime - lastEntry.getTimeStamp()) < uptime ) {
                    // The window is in seconds: with timeWindow 300, the new timestamp is 300000
                    // ms before now.
                    long processTime = (currentTime - (timeWindow * 1000L));
                    ICXLog.d(TAG, " onstate change data  "
                            + parameterName + " status changed to not -processed "
                            + "with  time :" + processTime);
                    databaseClient.updateOnStateChangeData(parameterName, "start", processTime , "Not Processed", lastEntry.getId());
                }
            }
        }
    }



    //Method to cleanup not processed data and clear telemetry data table
    public void cleanUpDataBeforeFirstUpload( long time){
      // The caller blocks on join until the status cleanup and then the table deletion have both
      // finished on the new thread. An InterruptedException from join is caught and logged, and
      // the worker may still be running at that point.
      Thread uploadSetupThread = new Thread(()->{

          cleanUpNotProcessedData(time);
          cleanUpTelemetryData();
      });
        try {
            uploadSetupThread.start();
            uploadSetupThread.join();
            uploadSetupThread.interrupt();
        }catch (Exception e){
            Log.e(TAG, "cleanUpDataBeforeFirstUpload: ",e );
        }
    }

    public void cleanUpTelemetryData(){
        DatabaseClient databaseClient = DatabaseClient.getInstance();
        databaseClient.deleteTelemetryDataTable();
    }

    /**
     * Reformats a dateFormat string into telemetryUploadFormat: referenceUTCTime becomes
     * "2020-01-01 00:00:00". Both formatters use the default zone, so the fields are unchanged.
     * Null or unparsable input returns null.
     */
    public String telemetryUploadTimeFormat(String utcTime){
        String uploadTime = null;
        try {
            Date d = dateFormat.parse(utcTime);
            if(d != null) {
                uploadTime = telemetryUploadFormat.format(d);
            }
            ICXLog.d(TAG,"upload time "+ getDateTime());
        }
        catch (Exception e){
            Log.e(TAG,"inside telemetryUploadTimeFormat()" + e.getMessage());
        }
        return uploadTime;
    }

    //method to get up time
    public long getCurrentUpTime(){
        // Time since boot, including deep sleep, truncated to whole seconds: 90500 ms gives 90.
        return ((SystemClock.elapsedRealtime())/1000L);
    }

   //method to store logs to a file
    public void saveLogToFile(Context context){
        // Creates TelemetryLogs if needed, then starts a logcat process that writes to it, with
        // *:S silencing every tag except the TAG value. The Process handle is not kept, and each
        // call starts another process.
        try {
            File logFile = new File(context.getFilesDir(), "TelemetryLogs");
            if (!logFile.exists()) {
                boolean success = logFile.createNewFile();
                if (!success)
                    Log.e(TAG, "Log file creation failed");
                else
                    ICXLog.i(TAG, "Log file created successfully");
            } else {
                ICXLog.i(TAG, "Log file already existing");
            }
            Runtime.getRuntime().exec("logcat -f " + logFile + " *:S telemetryApp");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

     /**
      * holdTime is in seconds. Beyond the first 60, it shifts the server-based current time
      * forward by (holdTime - 60) * 1000 ms. The result is true only when the shifted hour field
      * is "18" and its minutes lie in [30, 45). For example, a current time of 18:20:00 with
      * holdTime 660 is shifted by 600000 ms to 18:30:00, giving true. A null time or any exception
      * gives false.
      */
     public boolean isMidnight(long holdTime){
         try {
             ICXLog.d(TAG, "getAppListParameterStatus: ");
             String utcTime = getCurrentUTCTime();
             if (holdTime > 60){
                 long hoTime = holdTime;
                 hoTime = (hoTime - 60L) * 1000L;
                 utcTime = addMinutesToDate(utcTime, hoTime);
             }
             if(utcTime != null) {
                 String[] parts = utcTime.split(" ");
                 String[] times = parts[3].split(":");
                 if (times[0].equalsIgnoreCase("18") && Integer.parseInt(times[1]) >= 30 && Integer.parseInt(times[1]) < 45)
                     return true;
             }
         } catch (Exception sec) {
             Log.e(TAG, "inside getUtcTimeInSec()" + sec.getMessage());
         }
        return false;
    }

  /**
   * Adds the elapsedRealtime milliseconds since the stored up_time to the stored created_time. So
   * up_time must be an elapsedRealtime reading taken when created_time was recorded. For example,
   * created_time referenceUTCTime, up_time 100000 and elapsedRealtime 160000 give "2020 01 01
   * 00:01:00". Missing timings throw at toString and null is returned.
   */
  public String getCurrentUTCTime(){
            try {
                  ServerTimings serverTimings = DatabaseClient.getInstance().getServerTimings();
                  ICXLog.d(TAG,"inside getServerHitTime()" + serverTimings.toString());
                  String serverBootTime = serverTimings.getCreated_time();
                  long upTime = serverTimings.getUp_time();
                  return  addMinutesToDate(serverBootTime,(SystemClock.elapsedRealtime() - upTime));
            }
            catch (Exception e) {
                Log.e(TAG,"Inside getServerHitTime()" + e.getMessage());
            }
            return null;
      }

    /**
     * Same calculation as getCurrentUTCTime, but for a given elapsedRealtime reading. A reading
     * taken before up_time gives a negative offset and an earlier time.
     */
    public String getUTCTimeForElapsedTime(long elapsedRealTime){
        try {
            ServerTimings serverTimings = DatabaseClient.getInstance().getServerTimings();
            ICXLog.d(TAG,"inside getServerHitTime()" + serverTimings.toString());
            String serverBootTime = serverTimings.getCreated_time();
            long upTime = serverTimings.getUp_time();
            return  addMinutesToDate(serverBootTime,(elapsedRealTime - upTime));
        }
        catch (Exception e) {
            Log.e(TAG,"Inside getServerHitTime()" + e.getMessage());
        }
        return null;
    }

    /**
     * Returns early when InitialEvents holds no ids. For each "Not Processed" row whose id
     * InitialEvents holds, the timestamp becomes now minus the uptime gap, in milliseconds. The
     * list is cleared afterwards, even if no row matched, so each id is adjusted only once.
     */
    public void updateTimeStamps(){
        DatabaseClient databaseClient = DatabaseClient.getInstance();
        if(InitialEvents.getInstance().isListEmpty()) {
            ICXLog.d(TAG, "updateTimeStamps: InitialEvents ids are empty");
            return;
        }
        List<TelemetryData>  localCopyDataTable = databaseClient.getNotProcessedTelemetryData("Not Processed");
        for(int i = 0; i < localCopyDataTable.size(); i ++){
            if(InitialEvents.getInstance().getEventIds().contains(localCopyDataTable.get(i).getId())) {
                ICXLog.d(TAG, "updateTimeStamps:parameter name :" + localCopyDataTable.get(i).getParameterName() +
                        " data event time " + localCopyDataTable.get(i).getTimeStamp());
                long processTime = getCurrentTimeMillis();
                long difference = getCurrentUpTime() - localCopyDataTable.get(i).getUptime();
                ICXLog.d(TAG, "updateTimeStamps: uptimeDifferernce: " + difference);
                // With a current uptime of 500 s and a row uptime of 380 s, the difference is 120,
                // so the timestamp becomes now minus 120000 ms.
                processTime = processTime - (difference * 1000L);
                ICXLog.d(TAG, "updateTimeStamps: after time update time :" + processTime + " parameter name " + localCopyDataTable.get(i).getParameterName());
                databaseClient.updateTimeStamp(processTime, localCopyDataTable.get(i).getId());
            }
        }
        InitialEvents.getInstance().clear();
    }

    public double average(List<Double> list){
        double calculatedAverage = 0;
        double sum = 0;
        for(int i = 0; i < list.size();i++){
            sum = sum + list.get(i);
        }
        // Plain mean. An empty list gives 0.0/0 in double arithmetic, which is NaN, not an
        // exception.
        calculatedAverage = sum / list.size();
        return calculatedAverage;
    }

    public String getPID(Context context){
        // Mode 0 is Context.MODE_PRIVATE. Returns "" when no "PID" entry is stored.
        return context.getSharedPreferences("com.norvivo.icx.ICX_PREF", 0).getString("PID","");
    }

    /**
     * Creates or empties logcat1, empties copy_logcat1 if present, then starts logcat writing into
     * logcat1 from 15 minutes before now. readAppBootData later consumes the file. The filter is
     * passed as one argument, because ProcessBuilder does not split on spaces.
     */
    public void subscribeAppBootTime(Context context){
        ICXLog.d(TAG,"subscribeAppBootTime: ");
        try {
            File logFile = new File(context.getFilesDir(), "logcat1");
            File copyFile = new File(context.getFilesDir(), "copy_logcat1");
            if (!logFile.exists())
                logFile.createNewFile();
            else {
                try (RandomAccessFile ra = new RandomAccessFile(logFile, "rw")) {
                    ra.setLength(0);
                }
            }

            if (copyFile.exists()){
                try (RandomAccessFile ra = new RandomAccessFile(copyFile, "rw")){
                    ra.setLength(0);
                }}
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
            // A call at 10:20:00.000 gives a start of 10:05:00.000 on the same day, so lines
            // logged in the previous 15 minutes are captured too.
            final String timeStamp = simpleDateFormat.format(new Date(System.currentTimeMillis() - (15 /* minutes */ * 60L * 1_000L) ));
            Thread logProcessor = new Thread(() -> {
                try {
                    new ProcessBuilder()
                            .command("logcat", "-T", timeStamp, "-f", logFile.getAbsolutePath(), "ActivityTaskManager:I ActivityManager:I *:S")
                            .redirectErrorStream(true)
                            .start();
                } catch (Exception e) {
                    Log.e(TAG, "run: " + e.getMessage());
                }
            });
            logProcessor.start();
        }catch (Exception e) {
            Log.e(TAG, "subscribeAppBootTime: " + e.getMessage());
        }
    }

    /**
     * Returns [seconds, startCount]. If logcat1 is missing, it returns [0, 0] without touching any
     * file. Otherwise it follows the same copy, empty, parse and empty steps as readLogFile.
     */
    public int[] readAppBootData(Context context){
        int[] appBootData = new int[2];
        InputStream fileIn = null;
        BufferedReader buffreader = null;
        String line = "";
        try {
            File logFile = new File(context.getFilesDir(), "logcat1");
            if(!logFile.exists()){
                return appBootData;
            }
            File copyFile = new File(context.getFilesDir(), "copy_logcat1");
            if (!copyFile.exists())
                copyFile.createNewFile();
            FileUtils.copyFile(logFile,copyFile);
            if (logFile.exists()) {
                try (RandomAccessFile ra = new RandomAccessFile(logFile, "rw")) {
                    ra.setLength(0);
                }
            }
            fileIn = new FileInputStream(copyFile);
            try (InputStreamReader isReader = new InputStreamReader(fileIn)){
            buffreader = new BufferedReader(isReader);
            line = buffreader.readLine();
            int bootCount = 0;
            while (line != null) {

                // Each matching "Displayed" line for the launcher package overwrites slot 0, so
                // the last one wins. Its final token, such as "+1s250ms", goes to formatToSeconds
                // and gives 1.
                if(line.contains("Displayed com.telekom.onetv.launcher.at" )){
                    ICXLog.d(TAG, "subscribeAppBootTime: " + line );
                    String[] lineList  = line.split(" ");
                    if(lineList.length > 1) {
                        String bootTime = lineList[lineList.length - 1];
                        appBootData[0] = formatToSeconds(bootTime);
                        ICXLog.d(TAG, "subscribeAppBootTime: " + appBootData[0] );
                    }
                }
                // Counts launcher START lines that carry the MAIN action and the LAUNCHER
                // category.
                if(line.contains("com.telekom.onetv.launcher.at") && line.contains("START") &&
                        line.contains("act=android.intent.action.MAIN cat=[android.intent.category.LAUNCHER")) {
                    bootCount++;
                }
                line = buffreader.readLine();
            }
                if (copyFile.exists()) {
                    try (RandomAccessFile ra = new RandomAccessFile(copyFile, "rw")) {
                        ra.setLength(0);
                    }
                }
               // Written only after the whole copy has been read, so an exception earlier leaves
               // the count at 0 while slot 0 keeps any value already parsed.
               appBootData[1] = bootCount;
        }
            finally{
                if(buffreader != null)
                buffreader.close();
                if(fileIn != null){
                    fileIn.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG,"readAppBootData: " + e.getMessage());
        }
        ICXLog.i(TAG, "readAppBootData: appBootTime: "+ appBootData[0] +" appStartCount: "+ appBootData[1]);
        return appBootData;
    }

    /**
     * Strips "+", cuts at the first "ms", then splits the rest at the first "s". "1s250ms" gives 1
     * + 250/1000 = 1.25, which rounds to 1. "850ms" has no "s" part and gives 0.85, which rounds
     * to 1. "2s" gives 2. Unparsable text gives 0.
     */
    public int formatToSeconds(String bootTime){
        float finalRes = 0;
        try {
            String replacedString = bootTime.replace("+","");
            ICXLog.i(TAG, "formatToSeconds: " + replacedString );
            String[] hyphenList =  replacedString.split("ms",2);
            if(hyphenList.length > 0) {
                String[] unitList = hyphenList[0].split("s", 2);
                if (unitList.length > 1) {
                    finalRes = Integer.parseInt(unitList[0]);
                    if (unitList[1] != null && !unitList[1].isEmpty())
                        finalRes = finalRes + (Float.parseFloat(unitList[1]) / 1000);
                } else {
                    finalRes = Float.parseFloat(hyphenList[0]) / 1000;
                }
                ICXLog.i(TAG, "formatToSeconds: Result " + finalRes);
            }
        }catch (Exception e){
            Log.e(TAG,"formatToSeconds: Exception " + e);
        }

        return Math.round(finalRes);
    }

    /**
     * Reads sharedFile with its lines joined and no separators, parses the text as one JSON
     * object, and returns the value for key through getString. Returns null when the file or the
     * key is missing, or when the text is not valid JSON.
     */
    public String readSharedFile(Context context, String key ) {
        File bootFile = new File(context.getFilesDir(), "sharedFile");
        if(bootFile.exists()){
            StringBuilder builder = new StringBuilder();
            try (BufferedReader bufferedReader = new BufferedReader(new FileReader(bootFile))) {
                String bootData;
                while((bootData = bufferedReader.readLine()) != null){
                    builder.append(bootData);
                }
                JSONObject jsonObject = new JSONObject(builder.toString());
                if(jsonObject.has(key)){
                    return jsonObject.getString(key);
                }
            } catch (Exception e) {
                Log.e(TAG,"readSharedFile: "   ,e);
            }
        }
        return null;
    }

}
