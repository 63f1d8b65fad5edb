package com.lanrodex.yysg.qh360;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
