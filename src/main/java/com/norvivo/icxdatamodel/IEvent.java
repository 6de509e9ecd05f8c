/*
 * Declares one callback that sends JSON event data to a given channel ID.
 */
package com.norvivo.icxdatamodel;

import org.json.JSONObject;

public interface IEvent {
    public void sendEvent(String channelID, JSONObject eventData);
}
