/*
 * Callbacks a caller implements to learn the outcome of configuration requests, server errors and
 * finished uploads.
 */
package com.norvivo.remotemonitoringlib.datalistener;

import app.model.ConfigData;

import retrofit2.Response;

public interface OnTaskComplete {
    void onConfigApiSuccess(Response<ConfigData> response);
    void onConfigApiFailure();
    void onTelemetryServerError(Throwable t);
    void onSuccessServerUpload();
}
