/*
 * Turns unpacked messages from the server into replies by running commands against the device data
 * model. handleMessage answers only request messages. Their payload is parsed as JSON, and the
 * command field picks a GET, SET, ADD_ROW or DELETE_ROW handler. The handler's JSON result or
 * error body is wrapped in a request message addressed back to the sender. Empty or unknown input
 * becomes a JSON error body with status 400, an exception inside a handler becomes 520, and null
 * means there is nothing to send. getMetaData also feeds the event sender with name and value
 * pairs from the same data model.
 */
package com.norvivo.icx.webpa;

import android.content.Context;
import android.util.Log;

import com.norvivo.icx.msgpacker.Wrp_Msg_Type;
import com.norvivo.icx.msgpacker.wrpmsg.WrpAuthMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpBaseMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpReqMsg;
import com.norvivo.icx.msgpacker.wrpmsg.data.Data;
import com.norvivo.icxdatamodel.DataModelExtractor;
import com.norvivo.icxdatamodel.DataModelInterface;
import logging.Logger;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgHandler {
    private final DataModelInterface dataModelInterface;

    public MsgHandler(Context context) {
        // The data model is given the shared EventHandler as its event sink.
        dataModelInterface = new DataModelExtractor(context, EventHandler.getInstance());
    }

    /**
     * Handles response based on request message type
     *
     * @return the response message to be sent to webpa server, or null if there is none.
     * @throws JSONException the json exception
     */
    public WrpBaseMsg handleMessage(WrpBaseMsg wrpBaseMsg) throws JSONException {
        // Authorization and unknown types are only logged and fall through to the null return, so
        // only request messages produce a reply.
        switch (wrpBaseMsg.msgType) {
            // request message
            case Wrp_Msg_Type.WRP_MSG_TYPE__REQ:
                return handleWrpReqMsg((WrpReqMsg) wrpBaseMsg);
            // authorization message
            case Wrp_Msg_Type.WRP_MSG_TYPE__AUTH:
                WrpAuthMsg wrpAuthMsg = (WrpAuthMsg) wrpBaseMsg;
                Logger.info("iCXMgmtAgent", "Authorization Status received with Status code: " + wrpAuthMsg.status);
                break;
            default:
                Logger.info("iCXMgmtAgent", "Msg Type is " + wrpBaseMsg.msgType);
                break;
        }
        return null;
    }

    private WrpBaseMsg handleWrpReqMsg(WrpReqMsg requestMsg) throws JSONException {
        // Bytes are decoded with the platform default charset. A payload that is not a JSON
        // object, or that lacks a string command, throws JSONException to the caller.
        String payload = new String(requestMsg.payload);
        JSONObject jsonObject = new JSONObject(payload);
        String commandType = jsonObject.getString("command");
        byte[] response = handleReqMsg(jsonObject, commandType);
        // A null response means there is nothing to send, so no reply message is built.
        if (response != null) {
            return createResponseMsg(requestMsg, response);
        } else {
            return null;
        }
    }

    private byte[] handleReqMsg(JSONObject jsonObject, String commandType) {

        byte[] response;
        switch (commandType) {
            case "GET":
                response = handleGetReqMsg(jsonObject);
                break;
            case "SET":
                response = handleSetReqMsg(jsonObject);
                break;
            case "ADD_ROW":
                response = handleAddItemMsg(jsonObject);
                break;
            case "DELETE_ROW":
                response = handleDeleteItemMsg(jsonObject);
                break;
            // Unknown commands still get a reply: a 400 error body rather than null.
            default:
                Log.e("iCXMgmtAgent", "Message handling not done for command - " + commandType);
                response = createErrorRes(400,
                        "Action not available");
                break;
        }

        return response;
    }

    /**
     * Expects a non-empty names array and returns the data model's result object as UTF-8 JSON. An
     * empty array gives a 400 body. A missing or non-array key throws and gives a 520 body. A null
     * result leaves the reply null, so nothing is sent.
     */
    private byte[] handleGetReqMsg(JSONObject jsonObject) {
        byte[] response = null;
        try {
            JSONArray names = jsonObject.getJSONArray("names");
            if (names.length() == 0) {
                Log.e("iCXMgmtAgent", "Message not valid");
                return createErrorRes(400, "Message not valid");
            } else {
                JSONObject resObj = dataModelInterface.retrieveCPEParams(names);
                if (resObj != null) {
                    Logger.info("iCXMgmtAgent", "Response is " + resObj.toString());
                    response = resObj.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Message handling failed", e);
            response = createErrorRes(520, "Failed to get data");
        }
        return response;
    }

    /**
     * Follows the same pattern as GET over the parameters array, with a 520 body reporting that
     * setting data failed.
     */
    private byte[] handleSetReqMsg(JSONObject jsonObject) {
        byte[] response = null;
        try {
            JSONArray setArray = jsonObject.getJSONArray("parameters");
            if (setArray.length() == 0) {
                Log.e("iCXMgmtAgent", "Message not valid");
                return createErrorRes(400, "Message not valid");
            } else {
                JSONObject resObj = dataModelInterface.setCPEParams(setArray);
                if (resObj != null) {
                    Logger.info("iCXMgmtAgent", "Response is " + resObj.toString());
                    response = resObj.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Message handling failed", e);
            response = createErrorRes(520, "Failed to set data");
        }
        return response;
    }

    /**
     * Needs a table string and a row object. An empty table name gives a 400 body, while a missing
     * or wrongly typed key throws and gives a 520 body.
     */
    private byte[] handleAddItemMsg(JSONObject jsonObject) {
        byte[] response = null;
        try {
            String tableName = jsonObject.getString("table");
            JSONObject rowData = jsonObject.getJSONObject("row");
            if ((rowData == null) || ("".equals(tableName))) {
                Log.e("iCXMgmtAgent", "Message not valid");
                return createErrorRes(400, "Message not valid");
            } else {
                Logger.info("iCXMgmtAgent", "Table is " + tableName);
                Logger.info("iCXMgmtAgent", "Data is " + rowData.toString());
                JSONObject resObj = dataModelInterface.addCPEItem(tableName, rowData);
                if (resObj != null) {
                    Logger.info("iCXMgmtAgent", "Response is " + resObj.toString());
                    response = resObj.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Message handling failed", e);
            response = createErrorRes(520, "Failed to set data");
        }
        return response;
    }

    /**
     * The row key here holds the path of the item to delete as a string; a missing key throws and
     * gives a 520 body.
     */
    private byte[] handleDeleteItemMsg(JSONObject jsonObject) {
        byte[] response = null;
        try {
            String path = jsonObject.getString("row");
            if (path == null) {
                Log.e("iCXMgmtAgent", "Message not valid");
                return createErrorRes(400, "Message not valid");
            } else {
                Logger.info("iCXMgmtAgent", "Data is " + path);
                JSONObject resObj = dataModelInterface.deleteCPEItem(path);
                if (resObj != null) {
                    Logger.info("iCXMgmtAgent", "Response is " + resObj.toString());
                    response = resObj.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            Log.e("iCXMgmtAgent", "Message handling failed", e);
            response = createErrorRes(520, "Failed to set data");
        }
        return response;
    }

    /**
     * Swaps source and destination so the reply goes back to the requester, and copies the
     * transaction id so the reply can be matched to its request. payloadSize is taken from the
     * response length.
     */
    private WrpReqMsg createResponseMsg(WrpReqMsg requestMsg, byte[] response) {
        WrpReqMsg responseMsg = new WrpReqMsg();
        responseMsg.source = requestMsg.dest;
        responseMsg.dest = requestMsg.source;
        responseMsg.transactionUuid = requestMsg.transactionUuid;
        responseMsg.payload = response;
        responseMsg.payloadSize = response.length;
        return responseMsg;
    }

    /**
     * Builds a body such as statusCode 400 with message Message not valid, encoded as UTF-8 JSON.
     * Returns null only if putting a value fails.
     */
    private byte[] createErrorRes(int statusCode, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("statusCode", statusCode);
            jsonObject.put("message", message);
            return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            Log.e("iCXMgmtAgent", "Internal error", e);
            return null;
        }
    }

    /**
     * Gets the metadata information from the data model, which is used for wrp pack.
     *
     * @return the metadata information, or null if it could not be read.
     */
    public Data[] getMetaData() {
        // Each array entry must be an object with string Name and Value keys. One bad entry makes
        // the whole result null, and an empty array gives a zero-length result. Only JSONException
        // is caught, so other failures reach the caller.
        try {
            JSONArray metaData = dataModelInterface.getMetaData();
            Data[] data = new Data[metaData.length()];
            for (int index = 0; index < metaData.length(); index++) {
                JSONObject aData = metaData.getJSONObject(index);
                data[index] = new Data();
                data[index].name = aData.getString("Name");
                data[index].value = aData.getString("Value");
            }
            return data;
        } catch (JSONException e) {
            Log.e("iCXMgmtAgent", "Saving metadata failed", e);
            return null;
        }
    }
}
