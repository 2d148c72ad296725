/*
 * Stand-in for Xiaomi analytics (an outside service, not served): its trackers record (log, tag
 * "Analytics") each action's params.
 */
package com.xiaomi.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
	private static final Analytics instance = new Analytics();
	private boolean debugOn;

	public static Analytics getInstance(Context context) {
		return instance;
	}

	public void setDebugOn(boolean debugOn) {
		this.debugOn = debugOn;
	}

	public Tracker getTracker(String configKey) {
		return new Tracker(configKey, debugOn);
	}

	public static class Tracker {
		private final String configKey;
		private final boolean debugOn;

		Tracker(String configKey, boolean debugOn) {
			this.configKey = configKey;
			this.debugOn = debugOn;
		}

		public void track(String appId, CustomAction action) {
			Log.i("Analytics", configKey + " " + appId + (debugOn ? " debug " : " ") + action.params);
		}
	}
}
