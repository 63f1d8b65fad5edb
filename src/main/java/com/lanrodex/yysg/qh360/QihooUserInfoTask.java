package com.lanrodex.yysg.qh360;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrodex.comm.GameNative;
import com.lanrodex.comm.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the game server's user-info endpoint, named by the manifest's QIHOO_USER_INFO_URL, for the
 * user that an access token belongs to. The request runs off the main thread; the listener is
 * called on the main thread, with null when the request or its reply fails, and not at all after
 * doCancel.
 */
public class QihooUserInfoTask {
	private volatile boolean mCancelled = false;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, final String accessToken, final String appKey, final QihooUserInfoListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final QihooUserInfo userInfo = request(accessToken, appKey);
				mainHandler.post(new Runnable() {
					public void run() {
						if (!mCancelled) {
							listener.onGotUserInfo(userInfo);
						}
					}
				});
			}
		}.start();
	}

	public void doCancel() {
		mCancelled = true;
	}

	private static QihooUserInfo request(String accessToken, String appKey) {
		try {
			String url = GameNative.getManifestInfo("QIHOO_USER_INFO_URL", "")
					+ "?access_token=" + URLEncoder.encode(accessToken, "UTF-8")
					+ "&app_key=" + URLEncoder.encode(appKey, "UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Utils.log("user info refused: " + conn.getResponseCode());
					return null;
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				StringBuilder reply = new StringBuilder();
				for (String line; (line = reader.readLine()) != null;) {
					reply.append(line);
				}
				return QihooUserInfo.parseJson(reply.toString());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Utils.log("user info request failed: " + e);
			return null;
		}
	}
}
