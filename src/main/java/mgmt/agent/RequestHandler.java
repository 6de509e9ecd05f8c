/*
 * Turns Wrp request messages into replies. The "command" field of the JSON payload selects GET,
 * SET, ADD_ROW or DELETE_ROW. Each handler calls the data model and encodes its JSON result as
 * UTF-8 bytes, which copyWithPayload wraps into a reply addressed back to the sender. The class
 * also serves device metadata to DeviceEventPublisher through readMetadata, and its data model is
 * built with that publisher so the model can emit events.
 */
package mgmt.agent;

import android.content.Context;
import android.util.Log;

import com.norvivo.icx.ICXService;
import com.norvivo.icxdatamodel.DataModelExtractor;

import com.norvivo.icxdatamodel.DataModelInterface;
import logging.Logger;
import app.mgmt.AgentUtils;
import com.norvivo.icx.msgpacker.Wrp_Msg_Type;
import com.norvivo.icx.msgpacker.wrpmsg.WrpAuthMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpReqMsg;
import com.norvivo.icx.msgpacker.wrpmsg.WrpBaseMsg;
import com.norvivo.icx.msgpacker.wrpmsg.data.Data;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler {
  private final DataModelInterface dataStore;
  private final Context context;

  public RequestHandler(Context context) {
    dataStore = new DataModelExtractor(context, DeviceEventPublisher.getInstance());
    this.context = context;
  }

  /**
   * Swaps source and destination so the reply goes back to the requester, and keeps the
   * transaction UUID so the reply can be matched to its request. The payload must be non-null;
   * handleMessage checks for that before calling.
   */
  private WrpReqMsg copyWithPayload(WrpReqMsg request, byte[] payload) {
    WrpReqMsg response = new WrpReqMsg();
    response.source = request.dest;
    response.dest = request.source;
    response.transactionUuid = request.transactionUuid;
    response.payload = payload;
    response.payloadSize = payload.length;
    return response;
  }

  /**
   * For (400, "Message not valid") this yields the UTF-8 bytes of a JSON object with statusCode
   * 400 and message "Message not valid". Returns null only if building the JSON fails.
   */
  private byte[] buildErrorResponse(int statusCode, String message) {
    byte[] serializedResponse = null;
    try {
      JSONObject msg = new JSONObject();
      msg.put("statusCode", statusCode);
      msg.put("message", message);
      serializedResponse = msg.toString().getBytes(StandardCharsets.UTF_8);
    } catch (JSONException e) {
      Log.e("iCXMgmtAgent", "Internal error", e);
    }
    return serializedResponse;
  }

  /**
   * Expects a "parameters" array. An empty array gives a 400 error, and a missing key or any
   * data-model exception gives 520. A null result from setCPEParams returns null, so no reply
   * message is sent at all.
   */
  private byte[] handleSet(JSONObject jsonMessage) {
    byte[] serializedResponse = null;
    try {
      JSONArray namesParam =
              jsonMessage.getJSONArray("parameters");
      if (namesParam.length() == 0) {
        Log.e("iCXMgmtAgent", "Message not valid");
        serializedResponse =
                buildErrorResponse(
                        400, "Message not valid");
      } else {
        JSONObject dataToBeset = dataStore.setCPEParams(namesParam);
        if (dataToBeset != null) {
          Logger.debug("iCXMgmtAgent", "Response is " + dataToBeset);
          serializedResponse = dataToBeset.toString().getBytes(StandardCharsets.UTF_8);
        }
      }
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Message handling failed", e);
      serializedResponse =
              buildErrorResponse(
                      520, "Failed to set data");
    }
    return serializedResponse;
  }

  /**
   * Expects a "table" string and a "row" object. An empty table name gives 400, while a missing
   * key throws and is reported as 520.
   */
  private byte[] handleAddRow(JSONObject jsonMessage) {
    byte[] serializedResponse = null;
    try {
      String tableName = jsonMessage.getString("table");
      JSONObject rowsParam = jsonMessage.getJSONObject("row");
      if (rowsParam == null || "".equals(tableName)) {
        Log.e("iCXMgmtAgent", "Message not valid");
        serializedResponse =
                buildErrorResponse(
                        400, "Message not valid");
      } else {
        Logger.debug("iCXMgmtAgent", "Table is " + tableName);
        Logger.debug("iCXMgmtAgent", "Data is " + rowsParam);
        JSONObject result = dataStore.addCPEItem(tableName, rowsParam);
        if (result != null) {
          Logger.debug("iCXMgmtAgent", "Response is " + result);
          serializedResponse = result.toString().getBytes(StandardCharsets.UTF_8);
        }
      }
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Message handling failed", e);
      serializedResponse =
              buildErrorResponse(
                      520, "Failed to set data");
    }
    return serializedResponse;
  }

  /**
   * Expects a non-empty "names" array and follows the same pattern: 400 for an empty array, 520
   * for a missing key or data-model failure, and null when the model returns null.
   */
  private byte[] handleGet(JSONObject jsonMessage) {
    byte[] serializedResponse = null;
    try {
      JSONArray namesParam =
              jsonMessage.getJSONArray("names");
      if (namesParam.length() == 0) {
        Log.e("iCXMgmtAgent", "Message not valid");
        serializedResponse =
                buildErrorResponse(
                        400, "Message not valid");
      } else {
        JSONObject result = dataStore.retrieveCPEParams(namesParam);
        if (result != null) {
          Logger.debug("iCXMgmtAgent", "Response is " + result);
          serializedResponse = result.toString().getBytes(StandardCharsets.UTF_8);
        }
      }
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Message handling failed", e);
      serializedResponse =
              buildErrorResponse(520, "Failed to get data");
    }
    return serializedResponse;
  }

  /**
   * Unlike ADD_ROW, the row is read as a string here. A missing key throws and produces the 520
   * "Failed to set data" error.
   */
  private byte[] handleDeleteRow(JSONObject jsonMessage) {
    byte[] serializedResponse = null;
    try {
      String rowsParam = jsonMessage.getString("row");
      if (rowsParam == null) {
        Log.e("iCXMgmtAgent", "Message not valid");
        serializedResponse =
                buildErrorResponse(
                        400, "Message not valid");
      } else {
        Logger.debug("iCXMgmtAgent", "Data is " + rowsParam);
        JSONObject result = dataStore.deleteCPEItem(rowsParam);
        if (result != null) {
          Logger.debug("iCXMgmtAgent", "Response is " + result);
          serializedResponse = result.toString().getBytes(StandardCharsets.UTF_8);
        }
      }
    } catch (Exception e) {
      Log.e("iCXMgmtAgent", "Message handling failed", e);
      serializedResponse =
              buildErrorResponse(
                      520, "Failed to set data");
    }
    return serializedResponse;
  }

  /**
   * Commands match exactly and case-sensitively, so "get" falls to the default branch and gets a
   * 400 "Action not available" payload.
   */
  private byte[] dispatchCommand(JSONObject jsonMessagePayload, String command) {
    byte[] responsePayload = null;
    switch (command) {
      case "GET":
        responsePayload = handleGet(jsonMessagePayload);
        break;
      case "SET":
        responsePayload = handleSet(jsonMessagePayload);
        break;
      case "ADD_ROW":
        responsePayload = handleAddRow(jsonMessagePayload);
        break;
      case "DELETE_ROW":
        responsePayload = handleDeleteRow(jsonMessagePayload);
        break;
      default:
        Log.e("iCXMgmtAgent", "Message handling not done for command - " + command);
        responsePayload =
                buildErrorResponse(400, "Action not available");
        break;
    }
    return responsePayload;
  }

  /**
   * Each entry must carry "Name" and "Value" keys with that exact capitalization. One bad entry
   * makes the whole result null rather than partial, and an empty metadata array gives a
   * zero-length array.
   */
  public Data[] readMetadata() {
    Data[] result = null;
    try {
      JSONArray metadataJsonArray = dataStore.getMetaData();
      result = new Data[metadataJsonArray.length()];
      for (int i = 0; i < metadataJsonArray.length(); i++) {
        JSONObject currMetadataValue = metadataJsonArray.getJSONObject(i);
        result[i] = new Data();
        result[i].name = currMetadataValue.getString("Name");
        result[i].value = currMetadataValue.getString("Value");
      }
    } catch (JSONException e) {
      Log.e("iCXMgmtAgent", "Saving metadata failed", e);
      result = null;
    }
    return result;
  }

  /**
   * Can throw JSONException when the payload is not JSON or has no "command"; MessageQueueWorker
   * catches it and drops the frame. Only REQ messages produce a reply. AUTH and other types return
   * null, which the worker logs as a handling failure and then sends nothing.
   */
  public WrpBaseMsg handleMessage(WrpBaseMsg request) throws JSONException {
    WrpBaseMsg responseMessage = null;

    // Check whether location has to be fetched
    if (AgentUtils.hasLocationPermission(context) && AgentUtils.isSourceUnset(context)) ICXService.getLocation(context);

    switch (request.msgType) {
      case Wrp_Msg_Type.WRP_MSG_TYPE__REQ: // request
        WrpReqMsg inputRequestMessage = (WrpReqMsg) request;
        // Decodes with the platform default charset, which on Android is UTF-8, matching the UTF-8
        // used for response payloads.
        String serializedRequestMessage = new String(inputRequestMessage.payload);
        JSONObject jsonMessagePayload = new JSONObject(serializedRequestMessage);
        byte[] responsePayload =
                dispatchCommand(
                        jsonMessagePayload, jsonMessagePayload.getString("command"));
        // A null payload comes from a data-model call that returned null; in that case no reply is
        // built and the worker sends nothing.
        if (responsePayload != null) {
          responseMessage = copyWithPayload(inputRequestMessage, responsePayload);
        }
        break;
      case Wrp_Msg_Type.WRP_MSG_TYPE__AUTH: // authorization status
        WrpAuthMsg inputAuthResponse = (WrpAuthMsg) request;
        Logger.debug(
                "iCXMgmtAgent",
                "Authorization Status received with Status code: "
                        + inputAuthResponse.status);
        break;
      default:
        Logger.debug("iCXMgmtAgent", "Msg Type is " + request.msgType);
    }
    return responseMessage;
  }
}
