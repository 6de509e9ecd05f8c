/*
 * Stand-in for the AWS Mobile SDK for Android's TransferUtility (the Android SDK is not served on
 * the registries here). upload puts the file with the given AWS Java SDK S3 client (one PUT, on
 * its own thread) and reports through the TransferObserver; cancel interrupts that PUT. The
 * endpoint is the client's region's, unless the setting icx.s3.endpoint names another one (then
 * with path-style bucket addressing, as a stand-in S3 on 127.0.0.1 needs).
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.event.ProgressEventType;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class TransferUtility {
    private static final AtomicInteger nextId = new AtomicInteger();
    private final AmazonS3 s3;
    private final String defaultBucket;
    private final Map<Integer, Thread> running = new ConcurrentHashMap<>();

    private TransferUtility(AmazonS3 s3, String defaultBucket) {
        this.s3 = s3;
        this.defaultBucket = defaultBucket;
        String endpoint = System.getProperty("icx.s3.endpoint");
        if (endpoint != null && !endpoint.isEmpty()) {
            String region = s3.getRegionName();
            s3.setEndpoint(endpoint);
            ((AmazonS3Client) s3).setSignerRegionOverride(region); // requests stay signed for the client's region
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public TransferObserver upload(String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(nextId.incrementAndGet());
        Thread worker = new Thread(() -> put(observer, bucket != null ? bucket : defaultBucket, key, file));
        running.put(observer.getId(), worker);
        worker.start();
        return observer;
    }

    public boolean cancel(int id) {
        Thread worker = running.remove(id);
        if (worker == null) {
            return false;
        }
        worker.interrupt();
        return true;
    }

    private void put(TransferObserver observer, String bucket, String key, File file) {
        long total = file.length();
        AtomicLong sent = new AtomicLong();
        try {
            observer.changeState(TransferState.IN_PROGRESS);
            PutObjectRequest request = new PutObjectRequest(bucket, key, file);
            request.setGeneralProgressListener(event -> {
                if (event.getEventType() == ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT) {
                    observer.changeProgress(sent.addAndGet(event.getBytesTransferred()), total);
                }
            });
            s3.putObject(request);
            observer.changeState(TransferState.COMPLETED);
        } catch (Exception ex) {
            if (running.containsKey(observer.getId())) {
                observer.fail(ex);
            } else {
                observer.changeState(TransferState.CANCELED);
            }
        } finally {
            running.remove(observer.getId());
        }
    }

    public static class Builder {
        private AmazonS3 s3;
        private String defaultBucket;

        public Builder s3Client(AmazonS3 s3) {
            this.s3 = s3;
            return this;
        }

        public Builder context(Context context) {
            return this;
        }

        public Builder defaultBucket(String bucket) {
            this.defaultBucket = bucket;
            return this;
        }

        public TransferUtility build() {
            return new TransferUtility(s3, defaultBucket);
        }
    }
}
