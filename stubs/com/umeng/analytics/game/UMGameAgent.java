/*
 * Stand-in for Umeng's game analytics SDK: it sends nothing, and logs each call with its values.
 */
package com.umeng.analytics.game;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMGameAgent extends MobclickAgent {
	public static void setDebugMode(boolean debug) {
		record("setDebugMode", debug);
	}

	/**
	 * Here init only logs the package name, whereas Umeng's init starts its game analytics with
	 * this context.
	 */
	public static void init(Context context) {
		record("init", context.getPackageName());
	}

	public static void onProfileSignIn(String provider, String userId) {
		record("onProfileSignIn", provider, userId);
	}

	public static void setPlayerLevel(int level) {
		record("setPlayerLevel", level);
	}

	public static void startLevel(String level) {
		record("startLevel", level);
	}

	public static void failLevel(String level) {
		record("failLevel", level);
	}

	public static void finishLevel(String level) {
		record("finishLevel", level);
	}

	public static void pay(double money, String item, int number, double price, int source) {
		record("pay", money, item, number, price, source);
	}

	public static void buy(String item, int number, double price) {
		record("buy", item, number, price);
	}

	public static void use(String item, int number, double price) {
		record("use", item, number, price);
	}

	public static void bonus(String item, int number, double price, int trigger) {
		record("bonus", item, number, price, trigger);
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}
}
