package com.norvivo.remotemonitoringlib.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvivo.remotemonitoringlib.pojo.Data;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ExternalParamConverter {
    private static final Gson gson = new Gson();


    public  String externalParamToString(List<Data.ExternalParameters> externalParametersList) {

        return gson.toJson(externalParametersList);
    }



    /**
     * Null input gives an immutable empty list rather than null, so callers must not add to that
     * result.
     */
    public List<Data.ExternalParameters> stringToExternalParamList(String externalParam) {
        if (externalParam == null ) {
            return Collections.emptyList();
        }
        // The TypeToken keeps the element type, so Gson builds ExternalParameters objects rather
        // than generic maps.
        Type listType = new TypeToken<List<Data.ExternalParameters>>() {}.getType();
        return gson.fromJson(externalParam, listType);
    }
}
