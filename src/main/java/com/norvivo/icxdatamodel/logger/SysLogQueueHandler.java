package com.norvivo.icxdatamodel.logger;

import android.util.Log;

import logging.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Consumes queued log lines on its own thread and sends each one as a single UDP datagram to the
 * configured server.
 */
public class SysLogQueueHandler implements Runnable {

    // The BlockingQueue to hold the log messages
    private final LinkedBlockingQueue<String> mQueue;
    private final String mPseudoId;

    // The DatagramSocket to send the log messages to the server
    private DatagramSocket mDatagramSocket;

    // The InetAddress of the server
    private InetAddress mInetAddress;

    // The port number of the server
    private int mPortNumber;

    // A boolean flag to indicate whether the logging is running or not
    private volatile boolean mIsRunning;


    // Constructor to initialize the SysLogQueueHandler with the given BlockingQueue and pseudo ID
    public SysLogQueueHandler(LinkedBlockingQueue<String> queue, String pseudoId) {
        Logger.debug("iCXMgmtAgent", "SysLogQueueHandler: ");
        mQueue = queue;
        mPseudoId = pseudoId;
        mIsRunning = true;
    }

    // The run method to continuously write the log messages to the server
    @Override
    public void run() {
        try {
            // closeLogWriting only ends the loop after the next take returns. With an empty queue
            // the thread stays blocked until a line arrives or it is interrupted.
            while (mIsRunning) {

                // Take a line from the front of the queue and write it to the server
                String line = mQueue.take();
                writeLogToServer(line);
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "run: SysLogQueueHandler " + e.getMessage());
        }
    }

    // Method to stop the logging and set the running flag to false
    public void closeLogWriting() {
        mIsRunning = false;
    }

    // Method to write the given message to the server
    private synchronized void writeLogToServer(String message) {
        try {
            // Construct the log message with the pseudo ID
            message = mPseudoId + " " + message;

            // Send the message to the server using the DatagramSocket
            if (mInetAddress != null && mDatagramSocket != null) {
                // Encoded with the platform default charset.
                byte[] data = message.getBytes();
                DatagramPacket packet = new DatagramPacket(data, data.length, mInetAddress, mPortNumber);
                try {
                    mDatagramSocket.send(packet);
                } catch (IOException e) {
                    Log.e("iCXMgmtAgent", "writeLogToServer: " + e.getMessage());
                }
            } else {
                Logger.debug("iCXMgmtAgent", "writeLogToServer: mInetAddress or mSocket is null");
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "writeLogToServer: " + e.getMessage());
        }
    }

    /**
     * Settings may change while run is sending; a line is sent with the old or the new settings
     * whole. The previous socket is not closed here.
     */
    public synchronized void updateSysLogSettings(DatagramSocket datagramSocket, InetAddress inetAddress, int portNumber) {
        Logger.debug("iCXMgmtAgent", "updateSysLogSettings: updated");
        mDatagramSocket = datagramSocket;
        mInetAddress = inetAddress;
        mPortNumber = portNumber;
    }

}
