/*
 * Declares JSON-based calls to read, set, add and delete CPE parameters and items.
 */
package com.norvivo.icxdatamodel;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DataModelInterface {

    public JSONObject retrieveCPEParams(JSONArray arr);
    public JSONObject setCPEParams(JSONArray obj);
    public JSONObject addCPEItem(String path, JSONObject obj);
    public JSONObject deleteCPEItem(String path);
    /**
     * Returns a JSONArray, unlike the other calls, which return a JSONObject.
     */
    public JSONArray getMetaData();
}
