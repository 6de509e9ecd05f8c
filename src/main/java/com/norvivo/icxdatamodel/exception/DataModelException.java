/*
 * An exception that carries a status code and a message, plus a JSON form of both, {"message",
 * "statusCode"}, built by Utils.packErrorJSONObject in the constructor. Callers read the JSON form
 * with getExceptionJSON and the code with getStatusCode.
 */
package com.norvivo.icxdatamodel.exception;

import android.util.Log;

import com.norvivo.icxdatamodel.common.Config;
import com.norvivo.icxdatamodel.common.Utils;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DataModelException extends Exception {

    private int statusCode;

    private JSONObject exceptionJSON;

    public DataModelException(int statusCode, String errorMessage) {
        super(errorMessage);
        try {
            Logger.debug(Config.TAG, "Inside try block in DataModelException(int statusCode, String message)");
            exceptionJSON = Utils.packErrorJSONObject(errorMessage, statusCode);
            // statusCode is set after the packing call, so if packing throws, statusCode stays 0
            // and exceptionJSON stays null.
            this.statusCode = statusCode;
        } catch (JSONException exception) {
            Log.e(Config.TAG, "Inside catch block in DataModelException(int statusCode, String message)");
            Log.e(Config.TAG, exception.getMessage(), exception);
        }
    }

    public JSONObject getExceptionJSON() {
        Logger.debug(Config.TAG, "Inside getExceptionJSON()");
        return exceptionJSON;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
