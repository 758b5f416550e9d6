package com.selritra.api;

import java.util.HashMap;
import java.util.Map;

/**
 * String key/value data handed with an event to the channel's handlers.
 */
public class EventArgs {
	private Map<String, String> eventData = new HashMap<String, String>();

	public void addEventData(String key, String value) {
		eventData.put(key, value);
	}

	public String getEventData(String key) {
		return eventData.get(key);
	}

	public void setEventData(Map<String, String> data) {
		eventData = data;
	}
}
