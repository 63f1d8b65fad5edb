/*
 * JSON and map conversion plus logging helpers. string2Json never returns null: on bad input it
 * logs and returns an empty object, so json2Map(String) then yields an empty map. log writes only
 * when Cfg.isLogOpen is set.
 */
package com.lanrodex.comm;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static String json2String(JSONObject jsonObj) {
		return jsonObj.toString();
	}

	public static JSONObject string2Json(String jsonString) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (Exception e) {
			Utils.log("error json string");
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}

	public static HashMap<String, String> json2Map(JSONObject jsonObject) {
		HashMap<String, String> resultMap = new HashMap<String, String>();

		// Values are stored through toString, so nested objects and arrays become their JSON text.
		Iterator<String> iter = jsonObject.keys();
		while (iter.hasNext()) {
			try {
				String key = iter.next();
				String value = jsonObject.get(key).toString();
				resultMap.put(key, value);
			} catch (JSONException e) {
				Utils.log("error json to map");
			}
		}

		return resultMap;
	}

	public static HashMap<String, String> json2Map(String jsonString) {
		// An unparseable string gives an empty map rather than an exception.
		return json2Map(string2Json(jsonString));
	}


	public static void log(String content) {
        if (Cfg.isLogOpen) {
            // Every message is logged at error level under one fixed tag.
            Log.e(">>>>>>>>>GameSdk", content);
        }
    }
}
