/*
 * Stand-in for the AWS Mobile SDK for Android's KinesisRecorderConfig (the Android SDK is not
 * served on the registries here): holds the client configuration the recorder's HTTP client
 * uses.
 */
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.ClientConfiguration;

/**
 * Unlike the SDK's class, this holds no storage size limit.
 */
public class KinesisRecorderConfig {

    private final ClientConfiguration clientConfiguration;

    public KinesisRecorderConfig(ClientConfiguration clientConfiguration) {
        this.clientConfiguration = clientConfiguration;
    }

    public ClientConfiguration getClientConfiguration() {
        return clientConfiguration;
    }
}
