/*
 * Stand-in for the cocos2d-x engine's bridge to the game's script: there is no script engine, so
 * evalString evaluates nothing and logs the string that it is given.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static void evalString(String value) {
		Log.i("Cocos2dxJavascriptJavaBridge", "evalString " + value);
	}
}
