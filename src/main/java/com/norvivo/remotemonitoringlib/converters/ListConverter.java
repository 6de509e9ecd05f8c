/*
 * Static helpers that turn a list of strings into JSON text and back with one shared Gson
 * instance; a null input string gives an immutable empty list, not null.
 */
package com.norvivo.remotemonitoringlib.converters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class ListConverter {
    private static final Gson gson = new Gson();


    public static List<String> stringToList(String data) {
        if (data == null ) {
            return Collections.emptyList();
        }
        Type listType = new TypeToken<List<String>>() {}.getType();
        return gson.fromJson(data, listType);
    }

    public static String ListToString(List<String> someObjects) {

        return gson.toJson(someObjects);
    }



}
