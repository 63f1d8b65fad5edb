/*
 * Hosts the Cocos2d-x game and bridges its JavaScript layer to native code. The static js* entry
 * points forward through the static `me` reference, which onCreate sets, to instance game* hooks
 * that are empty here and that a subclass may override. Results travel the other way: the
 * jsCallback* methods build a JS call string and post it to mHandler. mHandler waits until the GL
 * view renders continuously, then evaluates the string on the GL thread through executeJs. The
 * static helpers read package, connectivity and manifest meta-data through `me`, so none of them
 * may run before onCreate. The back key opens an exit confirmation that kills the process.
 */
package com.lanrodex.comm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GameActivity extends Cocos2dxActivity {
	/**
	 * Message ids for mHandler; handleMessage runs the script the same way for all three, so they
	 * only tag where a message came from.
	 */
	public static final int MSG_ID_LOGIN = 1000;
	public static final int MSG_ID_GOLOGIN = 1001;
	public static final int MSG_ID_PAY = 1002;
	
	/**
	 * Return values of getConnectionType, kept well away from the message ids above.
	 */
	public static final int CONNECT_NONE = 2001;
	public static final int CONNECT_MOBILE = 2002;
	public static final int CONNECT_WIFI = 2003;
	public static final int CONNECT_OTHER = 2004;

	// Game中心回调接口
	// ----------------------------------
	public void gameSdkInit() {
	}

	public void gameSdkLogin() {
	}

	public void gameSdkPay(GameOrderInfo info) {
	}
	
	public void gameSdkSubmitRoleData(String jsonStr){
		
	}

	public void gameSdkLogout() {
	}

	public void gameSdkExit() {
	}

	public void gameSdkShowToolbar() {
	}

	public void gameSdkHideToolbar() {
	}

	public void gameOnNotify(String str) {
	}

	// ----------------------------------

	// js 回调接口
	// ----------------------------------
	public static void jsSdkinit() {
		// Static so the JS bridge can call it; it goes through `me`, which is null until onCreate
		// has run.
		me.gameSdkInit();
	}

	public static void jsSdkLogin() {
		me.gameSdkLogin();
	}

	public static void jsSdkLogout() {
		me.gameSdkLogout();
	}

	public static void jsSdkPay(String infoStr) {
		// parse never returns null. Missing keys become 0 or "", and text that is not valid JSON
		// leaves every field at its default.
		GameOrderInfo payInfo = GameOrderInfo.parse(infoStr);
		me.gameSdkPay(payInfo);
	}
	
	public void playAdByTypeId(String id) {
		
	}
	
	public static String jsSdkGetOrderId() {		
		// Always returns an empty string in this class.
		return  "";
	}

	public static void jsResetPayState() {
	}

	public static void jsExit() {
	}
	
	public static void jsSubmitRoleData(String jsonStr){
		me.gameSdkSubmitRoleData(jsonStr);
	}
	
	public static void jsPlayAdByTypeId(String id) {
		me.playAdByTypeId(id);
	}

	public void jsCallbackAdPlay(int code) {
		// The script is posted rather than evaluated here so that mHandler can hold it until the
		// GL view renders continuously. It uses MSG_ID_PAY, so code 1 yields the script
		// NativeFunc.androidAdCallBack(1).
		Message msg = new Message();
		msg.what = MSG_ID_PAY;
		msg.obj = "NativeFunc.androidAdCallBack(" + code + ")";
		
		// When UMENG_CHANNEL is exactly "SOGOU", the script waits 500 ms before it is handled; any
		// other value, or null, posts it at once.
		if(getUmengChannel() != null && getUmengChannel().equals("SOGOU")){
			mHandler.sendMessageDelayed(msg, 500);
		}else{
			mHandler.sendMessage(msg);
		}
	}
	
	public void jsCallbackLogin(int code, String[] strArg) {
		// Builds a JS array literal with the game channel first and then each escaped argument.
		// For channel abc and args u1 and t"k, the result is ["abc", "u1","t\"k",].
		String loginStr = "[\"" + getGameChannel() + "\", ";
		for (int i = 0; i < strArg.length; i++) {
			loginStr += "\"" + escapeJs(strArg[i]) + "\",";
		}
		loginStr += "]";

		Message msg = new Message();
		msg.what = MSG_ID_LOGIN;
		msg.obj = "NativeFunc.callbackLogin(" + code + "," + loginStr + ");";

		// Putting the literal first makes a null channel compare false instead of throwing, so the
		// delay rule matches jsCallbackAdPlay.
		if("SOGOU".equals(getUmengChannel())){
			mHandler.sendMessageDelayed(msg, 500);
		}else{
			mHandler.sendMessage(msg);
		}
	}

	public void jsCallbackLogout() {
	}
	
	public void upRoleInfo(String scene, String roleId, String roleName, int roleLevel){		
	}

	public void jsCallbackPay(int code) {
		Message msg = new Message();
		msg.what = MSG_ID_PAY;
		msg.obj = "NativeFunc.onPayCallback(" + code + ")";

		if(getUmengChannel() != null && getUmengChannel().equals("SOGOU")){
			mHandler.sendMessageDelayed(msg, 500);
		}else{
			mHandler.sendMessage(msg);
		}	
	}
	
	public void jsSavePayCode(final String payCode) {
		// This goes straight to the GL thread instead of through mHandler, so it neither waits for
		// the render mode nor takes the 500 ms channel delay.
		me.runOnGLThread(new Runnable() {
			public void run() {
				// The pay code is escaped so that quotes or backslashes in it cannot end the JS
				// string literal early.
				Cocos2dxJavascriptJavaBridge.evalString("NativeFunc.setSupplementId(\"" + escapeJs(payCode) + "\");");
			}
		});
	}

	public void jsCallbackGoLogin(int code, String[] strArg) {
		// Builds the array exactly as jsCallbackLogin does, but the result calls GameSdk.goLogin
		// and is tagged MSG_ID_GOLOGIN.
		String loginStr = "[\"" + getGameChannel() + "\", ";
		for (int i = 0; i < strArg.length; i++) {
			loginStr += "\"" + escapeJs(strArg[i]) + "\",";
		}
		loginStr += "]";

		Message msg = new Message();
		msg.what = MSG_ID_GOLOGIN;
		msg.obj = "GameSdk.goLogin(" + code + "," + loginStr + ");";

		if("SOGOU".equals(getUmengChannel())){
			mHandler.sendMessageDelayed(msg, 500);
		}else{
			mHandler.sendMessage(msg);
		}
		
	}

	// escapes a value placed inside a JS string literal
	private static String escapeJs(String value) {
		// The text null is placed inside the caller's quotes, so JS receives the string "null" and
		// not a null value.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first; otherwise the backslashes added before quotes would be
		// doubled too. For example, a"b\ becomes a\"b\\.
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	// ----------------------------------
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Every static js* and get* helper dereferences `me`, so this must happen before the JS
		// layer calls any of them.
		me = this;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Log capture to a file runs only when Cfg.isSaveLogFile is set.
		if (Cfg.isSaveLogFile) {
			recordLog();
		}
		// GameNative reads manifest meta-data inside setContext, so the context has to be
		// available at this point.
		GameNative.setContext(this);
		GameUmeng.init(this);

	}

	// while the GL view is not rendering continuously, retry the message later
	private Handler mHandler = new Handler() {
		// In RENDERMODE_WHEN_DIRTY the view is treated as not ready. The message is copied and
		// posted again every 300 ms until the mode changes. The copy is needed because the Looper
		// reclaims the incoming Message once this method returns.
		public void handleMessage(final Message msg) {
			if (Cocos2dxGLSurfaceView.getInstance().getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
				mMsg = new Message();
				mMsg.what = msg.what;
				mMsg.obj = msg.obj;
				this.sendMessageDelayed(mMsg, 300);
			} else {
				// Any other `what` value is dropped without evaluation.
				switch (msg.what) {
				case MSG_ID_PAY:
				case MSG_ID_LOGIN:
				case MSG_ID_GOLOGIN:
					executeJs((String) msg.obj);
					break;
				}
			}
		}
	};

	private void executeJs(final String str) {
		jsString = str;
		// evalString runs on the GL thread, which is why this is posted there from the main-thread
		// handler.
		me.runOnGLThread(new Runnable() {
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(str);
			}
		});
	}

	public void recordLog() {
		// Deletes any earlier Logcat.txt at the external storage root, then starts a logcat
		// process that writes to it. A failure to start is only logged.
		String sdPath = Environment.getExternalStorageDirectory().getPath();
		String logFile = sdPath + "/Logcat.txt";

		File file = new File(logFile);
		if (file.exists()) {
			file.delete();
		}

		try {
			Runtime.getRuntime().exec("logcat -f" + logFile);

		} catch (IOException e) {
			Utils.log("create logfile fail");
		}
	}

	public static int getVersionCode() {
		// Stays -1 if the package cannot be found, so callers can tell that the lookup failed.
		int versionCode = -1;
		try {
			PackageInfo pInfo = me.getPackageManager().getPackageInfo(
					me.getPackageName(), 0);
			versionCode = pInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			Utils.log("can not get version code");
		}
		return versionCode;
	}

	public static String getVersionName() {
		// Returns "" when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo pInfo = me.getPackageManager().getPackageInfo(
					me.getPackageName(), 0);
			versionName = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			Utils.log("can not get version name");
		}
		return versionName;
	}

	public static int getConnectionType() {
		// Returns CONNECT_NONE when there is no active network or it is not connected. Wi-Fi and
		// mobile are matched by type, and any other type, such as ethernet, gives CONNECT_OTHER.
		ConnectivityManager connMgr = (ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return CONNECT_NONE;
		}

		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return CONNECT_WIFI;
		}

		else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return CONNECT_MOBILE;
		}
		return CONNECT_OTHER;
	}

	public static void goSetConnection() {
		// Opens the system wireless settings screen, using `me` as the launching context.
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		me.startActivity(intent);
	}

	public String getGameName() {
		// labelRes is the resource id of the application label, so this returns the app's display
		// name.
		int nameID = getApplicationInfo().labelRes;
		return getResources().getString(nameID);
	}

	public static String getGameChannel() {
		String channel = "";
		try {
			ApplicationInfo info = me.getPackageManager().getApplicationInfo(me.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getString returns null when the key is absent, so the caller can get null as
			// well as "".
			channel = info.metaData.getString("GAME_CHANNEL");

		} catch (PackageManager.NameNotFoundException e) {
			Utils.log("GAME_CHANNEL not found");
		}
		return channel;
	}
	
	public static String getUmengChannel() {
		String channel = "";
		try {
			ApplicationInfo info = me.getPackageManager().getApplicationInfo(me.getPackageName(), PackageManager.GET_META_DATA);
			// Same lookup as getGameChannel but for UMENG_CHANNEL; the "SOGOU" delay checks depend
			// on this value.
			channel = info.metaData.getString("UMENG_CHANNEL");

		} catch (PackageManager.NameNotFoundException e) {
			Utils.log("UMENG_CHANNEL not foud");
		}
		return channel;
	}

    //消息推送
	public static void setNotificationStr(String notice) {
		// Forwards push-notification text to the gameOnNotify hook.
		me.gameOnNotify(notice);
	}

	/**
	 * The most recent copy that mHandler re-posted while waiting for the render mode.
	 */
	private static Message mMsg = null;

	private static String jsString = "";
	/**
	 * The single activity instance that all static entry points use; onCreate assigns it.
	 */
	private static GameActivity me = null;

	public static String noteStr = "[]";

	@Override
	public void onResume() {
		super.onResume();
		// Session tracking is tied to the activity lifecycle.
		GameUmeng.onResume();
	}

	@Override
	public void onPause() {
        super.onPause();
        GameUmeng.onPause();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// Builds the game's GL view; the chooser below asks for 5-6-5 RGB colour with no alpha.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// 16-bit depth and 8-bit stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	public void onKeybackClicked() {
		// The dialog cannot be cancelled, so only the buttons close it. Confirming kills the
		// process at once without finishing the activity. Cancelling has a null listener and only
		// dismisses the dialog.
		new AlertDialog.Builder(this)
				.setMessage("确定退出游戏？")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								android.os.Process
										.killProcess(android.os.Process
												.myPid());
							}
						})
				.setNegativeButton("取消", null).show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is always consumed, both down and up, so super never sees it. Only the
		// first ACTION_DOWN (repeat count 0) opens the dialog, so holding the key does not stack
		// dialogs.
		boolean ret = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (event.getRepeatCount() == 0) {
					onKeybackClicked();
				}
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
}
