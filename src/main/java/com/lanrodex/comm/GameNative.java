/*
 * Static helpers that report device and configuration details. Each reads the context stored by
 * setContext, which GameActivity.onCreate calls and which must run first. CUR_CHANNEL is cached
 * once from UMENG_CHANNEL meta-data, with "test" as the fallback. Memory figures come back as ints
 * in KiB or MiB.
 */
package com.lanrodex.comm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class GameNative {
	public static Context context;
	public static String CUR_CHANNEL;

	public static void setContext(Context c) {
		context = c;
		// Falls back to "test" when the key is missing or the lookup throws.
		CUR_CHANNEL = getManifestInfo("UMENG_CHANNEL", "test");
	}

	/**
	 * 获取手机渠道
	 */
	public static String getChannel() {
		return CUR_CHANNEL;
	}

	/**
	 * 获取网络状态
	 */
	public static boolean getNetWorkIsUsefull() {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity.getActiveNetworkInfo() != null) {
			// Uses isAvailable rather than isConnected, so this reports that a network could be
			// used, not that it is connected.
			return connectivity.getActiveNetworkInfo().isAvailable();
		} else {
			return false;
		}
	}

	// 获取总内存
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static int getTotalMemory() {
		// Returns 1 below API 16, where MemoryInfo.totalMem does not exist.
		int totalMem = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(memInfo);
			// Converts bytes to KiB; for example, 4294967296 bytes gives 4194304.
			totalMem = (int) (memInfo.totalMem / 1024);
		}
		return totalMem;
	}

	// 获取可用内存
	public static int getAvailMemory() {

		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		// Converts bytes to KiB; for example, 2147483648 bytes gives 2097152.
		int availableMemory = (int) (memInfo.availMem / 1024);
		return availableMemory;
	}

	public static int getUsedMemorySize() {
		long used = -1;
		try {
			Runtime runtime = Runtime.getRuntime();
			used = runtime.totalMemory() - runtime.freeMemory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Converts heap bytes to MiB: 50331648 gives 48. If an exception left used at -1, integer
		// division gives 0.
		return (int) (used / (1024 * 1024));
	}

	public static String getManifestInfo(String what, String def) {
		// Any exception, including missing meta-data, is swallowed and def is returned. A found
		// value is trimmed, so " abc " becomes "abc".
		String ret = def;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			if (appInfo != null) {
				String value = appInfo.metaData.getString(what);
				if (value != null) {
					ret = value.trim();
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	public static void changePingjia() {
		try {
			// Opens the market page for a fixed package id. If no app handles market: URIs,
			// startActivity throws, and a toast is shown instead.
			Uri uri = Uri.parse("market://details?id="
					+ "com.lanrodex.yysg.huawei");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is needed when the stored context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "您的手机没有安装Android应用市场",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
