package com.lanrodex.comm;

public class Cfg {
	// Utils.log writes to the log only while this is set
	public static boolean isLogOpen = true;
	// GameActivity.onCreate runs the device's logcat into a file when this is set
	public static boolean isSaveLogFile = false;
	// GameUmeng passes nothing to the analytics SDK unless this is set
	public static boolean isEnableUmeng = true;
	public static boolean isDebugUmeng = true;
}
