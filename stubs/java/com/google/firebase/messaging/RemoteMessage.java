// Stand-in for the push SDK's received message: a data map and its sender, built by the host or a test.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final String from;
	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this(null, data);
	}

	public RemoteMessage(String from, Map<String, String> data) {
		this.from = from;
		this.data = new HashMap<>(data);
	}

	public Map<String, String> getData() {
		return data;
	}

	public String getFrom() {
		return from;
	}
}
