package com.norvivo.icxdatamodel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contract for reading, setting, adding and deleting data-model parameters, plus device metadata.
 */
public interface DataModelInterface {

    public JSONObject retrieveCPEParams2(JSONArray arr);
    public JSONObject setCPEParams2(JSONArray obj);
    public JSONObject addCPEItem2(String path, JSONObject obj);
    public JSONObject deleteCPEItem2(String path);
    public JSONArray getMetaData2();
}
