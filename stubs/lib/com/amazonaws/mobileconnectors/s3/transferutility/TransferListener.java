/*
 * Stand-in for the AWS Mobile SDK for Android's TransferListener (the Android SDK is not served
 * on the registries here): state, progress and errors of one transfer, on the main thread.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

public interface TransferListener {
    void onStateChanged(int id, TransferState state);

    void onProgressChanged(int id, long bytesCurrent, long bytesTotal);

    void onError(int id, Exception ex);
}
