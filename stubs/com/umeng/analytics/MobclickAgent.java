/*
 * Stand-in for Umeng's analytics SDK: it sends nothing, and logs each call with its values.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class MobclickAgent {
	protected static void record(String call, Object... values) {
		Log.i("Umeng", call + " " + Arrays.toString(values));
	}

	/**
	 * Unlike Umeng's SDK, this stub turns no encryption on; it only logs the flag.
	 */
	public static void enableEncrypt(boolean enable) {
		record("enableEncrypt", enable);
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent", eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("onEvent", eventId, label);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		record("onEventValue", eventId, map, value);
	}
}
