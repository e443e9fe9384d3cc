// Stand-in for the Objective-C style notification library (com.misc.objc): a posted notification.
package com.misc.objc;

import java.util.HashMap;
import java.util.Map;

public class NSNotification {
	private final String name;
	private final Object object;
	private final Map<String, Object> userInfo = new HashMap<String, Object>();

	public NSNotification(String name, Object object, Map<String, ?> userInfo) {
		this.name = name;
		this.object = object;
		if (userInfo != null) this.userInfo.putAll(userInfo);
	}

	public String name() {
		return name;
	}

	/** The sender. */
	public Object object() {
		return object;
	}

	public Map<String, Object> userInfo() {
		return userInfo;
	}
}
