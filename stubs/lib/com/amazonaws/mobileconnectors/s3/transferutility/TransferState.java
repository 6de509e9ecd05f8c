/*
 * Stand-in for the AWS Mobile SDK for Android's TransferState (the Android SDK is not served on
 * the registries here): the states a TransferUtility transfer reports.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    IN_PROGRESS,
    COMPLETED,
    CANCELED,
    FAILED
}
