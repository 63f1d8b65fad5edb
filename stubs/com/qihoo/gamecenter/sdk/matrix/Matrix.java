/*
 * Stand-in for the 360 game SDK: it shows no screen and reaches no 360 server. Each request is
 * answered on the main thread by the intent's function_code: sign-in (257) and switching account
 * (258) succeed with a fresh access token for a new stand-in account, issued by the game server's
 * stand-in (gameserver.UserInfoServer); pay (1025) answers unpaid; quit (2050) answers that the
 * player chose to quit. The other calls only log.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import gameserver.UserInfoServer;

import java.util.Map;

public class Matrix {
	private static final String TAG = "Matrix";

	public static void initInApplication(Application application) {
		Log.i(TAG, "initInApplication " + application.getPackageName());
	}

	public static void setActivity(Activity activity, CPCallBackMgr.MatrixCallBack callBack, boolean isDebug) {
		Log.i(TAG, "setActivity " + activity.getClass().getName());
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		answer(intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		answer(intent, callback);
	}

	private static void answer(Intent intent, final IDispatcherCallback callback) {
		int functionCode = intent.getIntExtra("function_code", 0);
		Log.i(TAG, "request " + intent.getExtras());
		final String data;
		switch (functionCode) {
		case 257:
		case 258:
			data = "{\"errno\":0,\"data\":{\"access_token\":\"" + UserInfoServer.issueToken() + "\"}}";
			break;
		case 1025:
			data = "{\"error_code\":1}";
			break;
		case 2050:
			data = "{\"which\":2}";
			break;
		default:
			Log.w(TAG, "unknown function_code " + functionCode);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.i(TAG, "answer " + data);
				callback.onFinished(data);
			}
		});
	}

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("QHOPENSDK_APPKEY");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void statEventInfo(Context context, Map<String, ?> info) {
		Log.i(TAG, "statEventInfo " + info);
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void destroy(Context context) {
		Log.i(TAG, "destroy");
	}
}
