/*
 * Converts a list of external parameters to JSON text and back, using one shared Gson instance, so
 * the whole list can be kept as a single string.
 */
package com.norvivo.remotemonitoringlib.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.model.SyncConfig;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ExternalParamConverter {
    private static final Gson gson = new Gson();


    public  String externalParamToString(List<SyncConfig.ExternalParam> externalParametersList) {

        return gson.toJson(externalParametersList);
    }



    public List<SyncConfig.ExternalParam> stringToExternalParamList(String externalParam) {
        // A null string gives an immutable empty list instead of null, so callers can loop over
        // the result without a null check.
        if (externalParam == null ) {
            return Collections.emptyList();
        }
        Type listType = new TypeToken<List<SyncConfig.ExternalParam>>() {}.getType();
        return gson.fromJson(externalParam, listType);
    }
}
