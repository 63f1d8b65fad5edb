package com.lanrodex.yysg.qh360;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 360 user that the game server returns for an access token.
 */
public class QihooUserInfo {
	private String id;

	public String getId() {
		return id;
	}

	/**
	 * A user is valid when the server gave it an id.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	/**
	 * Reads the server's reply, such as {"id":"123456"}. A reply that is not JSON gives a user
	 * without an id.
	 */
	public static QihooUserInfo parseJson(String jsonString) {
		QihooUserInfo userInfo = new QihooUserInfo();
		try {
			userInfo.id = new JSONObject(jsonString).optString("id");
		} catch (JSONException e) {
			com.lanrodex.comm.Utils.log("user info not json: " + jsonString);
		}
		return userInfo;
	}
}
