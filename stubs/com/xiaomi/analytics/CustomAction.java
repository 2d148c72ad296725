/*
 * Stand-in for Xiaomi analytics' custom action (an outside service, not served): its params as given.
 */
package com.xiaomi.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomAction {
	final Map<String, Object> params = new LinkedHashMap<>();

	public CustomAction addParam(String key, String value) {
		params.put(key, value);
		return this;
	}

	public CustomAction addParam(String key, int value) {
		params.put(key, value);
		return this;
	}

	public CustomAction addParam(String key, long value) {
		params.put(key, value);
		return this;
	}
}
