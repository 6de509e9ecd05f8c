/*
 * The callback contract through which an asynchronous config request reports its outcome.
 */
package control;

import app.model.ConfigData;

import retrofit2.Response;

/**
 * ConfigApiClient reports the outcome of a config request through these two calls.
 */
public interface ControlListener {
    void onConfigApiSuccess(Response<ConfigData> response);

    void onConfigApiFailure();
}
