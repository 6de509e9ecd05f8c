/*
 * Stand-in for the AWS Mobile SDK for Android's TransferObserver (the Android SDK is not served on
 * the registries here): the id of one transfer and its listener. Events go to the listener on the
 * main thread; a listener set after the transfer has started first gets the current state.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile TransferListener listener;
    private volatile TransferState state;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
        TransferState current = state;
        if (current != null) {
            handler.post(() -> listener.onStateChanged(id, current));
        }
    }

    void changeState(TransferState newState) {
        state = newState;
        handler.post(() -> {
            if (listener != null) {
                listener.onStateChanged(id, newState);
            }
        });
    }

    void changeProgress(long bytesCurrent, long bytesTotal) {
        handler.post(() -> {
            if (listener != null) {
                listener.onProgressChanged(id, bytesCurrent, bytesTotal);
            }
        });
    }

    void fail(Exception ex) {
        handler.post(() -> {
            if (listener != null) {
                listener.onError(id, ex);
            }
        });
        changeState(TransferState.FAILED);
    }
}
