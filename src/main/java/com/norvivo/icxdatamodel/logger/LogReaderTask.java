/*
 * A background task that reads log lines and writes each one to a rotating file. When syslog is
 * switched on in shared preferences, each line also goes into a bounded queue, which a
 * SysLogQueueHandler on its own thread holds together with a UDP socket and the server address.
 * doInBackground expects three arguments: a size such as "5MB", a value passed on to the reader,
 * and the log directory. Lines reach the file through publishProgress, so saving runs in
 * onProgressUpdate. setSysLogServerSettings can be called again to switch syslog on or off or to
 * change the server, and onCancelled tears the syslog path down.
 */
package com.norvivo.icxdatamodel.logger;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norvivo.icxdatamodel.common.Config;
import com.norvivo.icxdatamodel.common.Utils;
import logging.Logger;
import com.norvivo.icxdatamodel.utils.SharedData;
import com.norvivo.icxdatamodel.utils.SharedPreferenceHelper;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;

public class LogReaderTask extends AsyncTask<String, String, Void> {

    /**
     * Static, so onProgressUpdate in any task writes to the file created by the latest
     * doInBackground.
     */
    static CustomCircularFile circularFile;

    /**
     * Queue length for log processing
     */
    private final static int QUEUE_MAX = 100;

    /**
     * Queue to store log
     */
    private LinkedBlockingQueue<String> mQueue;

    /**
     * Datagram socket to write log
     */
    private DatagramSocket mDatagramSocket;

    /**
     * Inet address of destination
     */
    private InetAddress mInetAddress;

    /**
     * Runnable object for Queue handler class
     */
    private SysLogQueueHandler mSysLogQueueHandler;

    /**
     * syslog server thread
     */
    private Thread mSysLogWriteThread;

    /**
     * To identify whether to send log to syslog server or not
     */
    private boolean mSysLogStatus;

    /**
     * Create the constructor
     *
     * @param context context
     */
    public LogReaderTask(Context context) {
        super();
        setSysLogServerSettings(context);
    }

    /**
     * Initialize the Sys log server settings
     *
     * @param context context
     */
    public void setSysLogServerSettings(Context context) {

        // Syslog is on only when the stored "syslog_status" string equals "true" in any case; when
        // nothing is stored, the default is "false".
        mSysLogStatus = SharedPreferenceHelper.getInstance().getDataFromShared(context, "syslog_status", SharedData.STRING_DATA, "false").toString().equalsIgnoreCase("true");
        Logger.info(Config.TAG, "LogReaderTask: mSysLogStatus " + mSysLogStatus);

        if (mSysLogStatus) {
            try {
                // A running handler is handed the new socket and address; the old socket is closed.
                DatagramSocket oldSocket = mDatagramSocket;
                mDatagramSocket = new DatagramSocket();
                mInetAddress = InetAddress.getByName(SharedPreferenceHelper.getInstance().getDataFromShared(context, "syslog_server", SharedData.STRING_DATA, "\"192.168.2.16\"").toString());

                String pid = Utils.getPID(context);

                if (mSysLogQueueHandler == null) {
                    mQueue = new LinkedBlockingQueue<>(QUEUE_MAX);
                    // The queue, handler and thread are created only on the first enable, or after
                    // closeSysLogWriting; later calls only pass the new socket and address. A null
                    // PID is replaced by "".
                    mSysLogQueueHandler = new SysLogQueueHandler(mQueue, pid == null ? "" : pid);
                    // The port comes from the system property "icx.syslog.port", and is 514 when
                    // that property is absent.
                    mSysLogQueueHandler.updateSysLogSettings(mDatagramSocket, mInetAddress, Integer.getInteger("icx.syslog.port", 514));

                    mSysLogWriteThread = new Thread(mSysLogQueueHandler);
                    mSysLogWriteThread.start();
                } else {
                    mSysLogQueueHandler.updateSysLogSettings(mDatagramSocket, mInetAddress, Integer.getInteger("icx.syslog.port", 514));
                }
                if (oldSocket != null) {
                    oldSocket.close();
                }

            } catch (SocketException | UnknownHostException exception) {
                // After a failure the fields are cleared, but a handler that was already running
                // keeps the settings it was last given.
                mDatagramSocket = null;
                mInetAddress = null;
                Log.e(Config.TAG, "initLogcatReader: " + exception.getMessage());
            }
        } else {
            // Turning syslog off stops the handler and drops the queue, the socket and the
            // address.
            closeSysLogWriting();
        }
    }

    @Override
    protected Void doInBackground(String... strings) {
        Reader reader = LogcatReader.getInstance();
        // "5MB" parses to 5; anything that is not a number once "MB" is removed makes parseInt
        // throw.
        int fileSize = Integer.parseInt(strings[0].replace("MB", ""));

        circularFile = new CustomCircularFile(fileSize, strings[2]);

        reader.read(new Reader.UpdateHandler() {
            @Override
            public boolean isCancelled() {
                // Reports this task's cancellation to the reader.
                return LogReaderTask.this.isCancelled();
            }

            @Override
            public void update(String line) {
                //Adding the logs to the Queue handler to process
                // The queue is read once, as closeSysLogWriting may clear the field meanwhile.
                LinkedBlockingQueue<String> queue = mQueue;
                if (mSysLogStatus && queue != null) {
                    try {
                        // put blocks while the queue holds 100 lines, so a slow syslog sender
                        // slows the reading.
                        queue.put(line);
                    } catch (InterruptedException exception) {
                        // The interrupt flag is restored, and the line is still published to the
                        // file.
                        Thread.currentThread().interrupt();
                        Log.e(Config.TAG, "LogReaderTask update: mQueue " + exception.getMessage());
                    }
                }

                publishProgress(line);
            }
        }, strings[1]);

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        for (String value : values) {
            // Lines that are null, or that arrive before a file exists, are skipped.
            if (value != null && circularFile != null) {
                circularFile.save(value);
            }
        }
    }

    @Override
    protected void onCancelled() {
        closeSysLogWriting();
    }

    private void closeSysLogWriting() {
        try {
            // The handler is stopped before the queue is dropped. The fields are nulled so that
            // the next enable builds a fresh queue, handler and thread.
            if (mSysLogQueueHandler != null) {
                mSysLogQueueHandler.closeLogWriting();
                mSysLogQueueHandler = null;
            }

            mQueue = null;

            if (mDatagramSocket != null) {
                if (!mDatagramSocket.isClosed()) {
                    mDatagramSocket.close();
                }

                mDatagramSocket = null;
            }

            mSysLogWriteThread = null;
            mInetAddress = null;

            Logger.info(Config.TAG, "closeSysLogWriting: ");

        } catch (Exception exception) {
            Log.e(Config.TAG, "closeSysLogWrite: " + exception.getMessage());
        }
    }

}
