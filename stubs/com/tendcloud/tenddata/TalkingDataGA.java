/*
 * Stand-in for TalkingData's game analytics (an outside service, not served): it records (logs,
 * tag "TalkingData") what it is given, and gives this install's own, stable device id.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class TalkingDataGA {
	static final String TAG = "TalkingData";

	public static void init(Context context, String appKey, String channel) {
		Log.i(TAG, "init " + appKey + " " + channel);
	}

	public static String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("talkingdata", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static void onEvent(String eventId, Map<String, Object> params) {
		Log.i(TAG, "onEvent " + eventId + " " + params);
	}
}
