/*
 * Hosts the game's main activity and connects the game to the Matrix SDK for login, account
 * switching, payment, role reporting and quitting. onCreate starts a notification service, hides
 * the system bars, registers with the SDK and then launches login. Each SDK screen is opened with
 * an Intent to ContainerActivity that carries a function code, and the screen's answer comes back
 * as a JSON string to an IDispatcherCallback. A login answer yields an access token, which is
 * exchanged for user info and then passed to the game through jsCallbackLogin. A pay answer is
 * mapped to a code for jsCallbackPay. The static me, info and token fields are shared by these
 * callbacks, so a payment carries a user id only after login has finished.
 */
package com.lanrodex.yysg.qh360;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanrodex.comm.GameActivity;
import com.lanrodex.comm.GameOrderInfo;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public  class AppActivity extends GameActivity {
	
	/**
	 * Set in onCreate; the callbacks and doSdkPay use it as the Context for toasts and SDK calls.
	 */
	static AppActivity me = null;

    static String payMsg = "";
    protected static boolean isAccessTokenValid = true;
    protected static boolean isQTValid = true;
    /**
     * Holds the order being paid; gameSdkPay stores it and doSdkPay reads it. Because it is
     * static, a later order replaces the earlier one.
     */
    static GameOrderInfo info = null;

    protected boolean mIsLandscape;
    protected QihooUserInfo mQihooUserInfo;
    /**
     * Holds the token from the latest login answer; it is null until a login succeeds, and becomes
     * null again when parsing fails.
     */
    protected String mAccessToken = null;
    /**
     * Becomes true only when mLoginCallbackSupportOffline sees offline mode; doSdkLogin and
     * mLoginCallback reset it to false.
     */
    private boolean mIsInOffline = false;

    /**
     * Reads the orientation from this activity's own resources; the context argument only decides
     * whether to look, so a null context gives false (portrait).
     */
    protected boolean getLandscape(Context context) {
		if (context != null) {
			Configuration configuration = getResources().getConfiguration();
			int ori = configuration.orientation;
			if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				return true;
			}
		}
		return false;
	}
	/**
	 * Opens the SDK account-switch screen; its answer goes to mAccountSwitchCallback.
	 */
	protected void doSdkSwitchAccount(boolean isLandScape) {
		Intent intent = getSwitchAccountIntent(isLandScape);
		Matrix.invokeActivity(this, intent, mAccountSwitchCallback);
	}
	
    /**
     * Receives calls that the SDK makes into the game; only function code 258 is acted on, and
     * every other code is ignored.
     */
    public CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {//SDK调用CP功能的接口，参数是由sdk跳转的
		@Override
		public void execute(Context context, int functionCode,String functionParams)
		{
			switch (functionCode) {
			case 258: // 切换账号
				doSdkSwitchAccount(getLandscape(context));
				break;
			}
		}
	};
	
    
	 /**
	  * Builds the Intent for the account-switch screen, carrying the orientation flag and function
	  * code 258 in its extras.
	  */
	 private Intent getSwitchAccountIntent(boolean isLandScape) {
			Intent intent = new Intent(this, ContainerActivity.class);
			intent.putExtra("screen_orientation", isLandScape);
			intent.putExtra("function_code", 258);
			return intent;
		}
     
    @Override     
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // me must be set first, because the login and pay callbacks use it as their Context.
        me = this;
        startService();
        hideNavigationBar();
        // Registers this activity and mSDKCallback with the SDK before the login screen is
        // launched below.
        Matrix.setActivity(this, mSDKCallback, false);
        // Login always starts in portrait; the answer arrives in mLoginCallback.
        doSdkLogin(false);
    }

    protected void doSdkLogin(boolean isLandScape) {
		// Clears offline mode so that a new login starts online.
		mIsInOffline = false;
		Intent loginIntent = getLoginIntent(isLandScape);
		Matrix.execute(this, loginIntent, mLoginCallback);
	}
	/**
	 * Uses the same Intent shape as the switch screen, but with function code 257.
	 */
	private Intent getLoginIntent(boolean isLandScape) {
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("function_code", 257);
		return intent;
	}
	
	/**
	 * Exchanges mAccessToken for user details. It shows a cancelable progress dialog and sends the
	 * request with the SDK app key. On a valid answer it stores the user and passes id and token
	 * to the game via jsCallbackLogin with code 0. A null or invalid answer only closes the
	 * dialog, so the game gets no login callback.
	 */
	private void getUserInfo() {
		isAccessTokenValid = true;
		isQTValid = true;
		final QihooUserInfoTask userInfoTask = QihooUserInfoTask.newInstance();
		final ProgressDialog progress = ProgressUtil.show(this, R.string.get_user_title, R.string.get_user_message, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the dialog also cancels the pending request.
				if (userInfoTask != null) {
					userInfoTask.doCancel();
				}
			}

		});
		userInfoTask.doRequest(this, mAccessToken, Matrix.getAppKey(this), new QihooUserInfoListener() {
			@Override
			public void onGotUserInfo(QihooUserInfo userInfo) {
				progress.dismiss();
				if (userInfo != null && userInfo.isValid()) {
					mQihooUserInfo = userInfo;
					jsCallbackLogin(0, new String[] { userInfo.getId(), mAccessToken });
				}
			}
		});
	}
	
    /*
     * 解析登录获取的access token
     */
    private String parseAccessTokenFromLoginResult(String loginRes) {
		// Expects {"data":{"access_token":...}}; any parse error or missing key is printed and
		// null is returned, which the callers treat as a failed login.
		String access_token = null;

		try {
			JSONObject jsonRes = new JSONObject(loginRes);
			access_token = jsonRes.getJSONObject("data").getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return access_token;
	}
	
    /**
     * Treats the answer as cancelled when errno is -1 or absent, and shows the raw answer in a
     * toast. For data that is not JSON it returns false, so the caller goes on and fails later at
     * token parsing.
     */
    private boolean isCancelLogin(String data) {  
        try {
            boolean result = false;
            JSONObject json = new JSONObject(data);
            int errno = json.optInt("errno", -1);
            if (-1 == errno) {
            	Toast.makeText(me, data, Toast.LENGTH_LONG).show();
                result = true;
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * Entry point for a purchase: stores the order, then opens the pay screen in portrait with
	 * function code 1025.
	 */
	@Override 
    public void gameSdkPay(GameOrderInfo game_orderInfo) {
    	com.lanrodex.comm.Utils.log("pay ================");
		info = game_orderInfo;
		doSdkPay(false, 1025);
	}
	
    @SuppressLint({ "TrulyRandom", "DefaultLocale" })
	protected void doSdkPay(boolean isLandScape, int functionCode) {
		// amount
		QihooPayInfo qihooPayInfo = new QihooPayInfo();
		// Before login finishes, mQihooUserInfo is null, so the order is sent without a user id.
		String userId = (mQihooUserInfo != null) ? mQihooUserInfo.getId() : null;
		qihooPayInfo.setQihooUserId(userId);
		// The amount is the price times 100 turned into text, so its format follows the numeric
		// type that getPrice returns; an integer price of 6 gives "600".
		qihooPayInfo.setMoneyAmount("" + info.getPrice() * 100);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // nextInt() % 100000 lies in -99999..99999; flipping the sign below gives 0..99999.
        int num = new SecureRandom().nextInt() % 100000;
        if (num < 0) {
        	num = -num;
        }
        String date =  dateFormat.format(new Date());
        // The order id is the 17-digit timestamp followed by the random number padded to five
        // digits, so 42 becomes 00042 and the id is 22 characters long.
        String order =  String.format("%s%05d", date,num);
        com.lanrodex.comm.Utils.log("pay ======22222=========="+order);
        // The id is handed to the game before the pay screen opens, so the game holds it even if
        // the payment is abandoned.
        jsSavePayCode( order);
		qihooPayInfo.setAppOrderId(order); 
		qihooPayInfo.setAppExt1("1306021"); 
		qihooPayInfo.setProductName(info.getProductName());
		qihooPayInfo.setProductId(info.getProductId());
		qihooPayInfo.setNotifyUri("http://203.0.113.10:30005/qihoo/qihoo.jsp");
		qihooPayInfo.setAppName("阴阳三国志");
		qihooPayInfo.setAppUserName(info.getRoleName());
		qihooPayInfo.setAppUserId("1");

		Intent payIntent = getPayIntent(isLandScape, qihooPayInfo, functionCode);
		// The answer from the pay screen arrives in mPayCallback.
		Matrix.invokeActivity(me, payIntent, mPayCallback);
	}
	
	/**
	 * 订单支付回调接口，处理支付结果
	 */
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			com.lanrodex.comm.Utils.log("=========mPayCallback, data is " + data);
			// An empty answer is ignored, and the game gets no pay callback.
			if(!TextUtils.isEmpty(data)){
				//这边处理支付结果
				try {
					JSONObject jsonRes = new JSONObject(data);
					// optInt gives 0 when error_code is missing, so a JSON answer without that key
					// counts as success.
					int error_code = jsonRes.optInt("error_code");
					com.lanrodex.comm.Utils.log("=========errorCode, errorCode is " + error_code);

					// Maps SDK codes to game codes: 0 goes to 0, -1 goes to 202, and 1 or any
					// unlisted code goes to 201. A code of -2 is only logged and sends nothing to
					// the game.
					switch (error_code) {
					case 0:
						jsCallbackPay(0);
						com.lanrodex.comm.Utils.log("=========成功==1==");
						break;
					case 1:
						jsCallbackPay(201);
						break;
					case -1:
						jsCallbackPay(202);
						break;
					case -2:
						com.lanrodex.comm.Utils.log("=========成功==2==");
						break;
					default:
						jsCallbackPay(201);
						break;
					}//end switch
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Copies every field of the pay info into a Bundle under the key names the SDK screen is
	 * given, plus the orientation and function code.
	 */
	protected Intent getPayIntent(boolean isLandScape, QihooPayInfo pay, int functionCode) {

		Bundle payBundle = new Bundle();
		com.lanrodex.comm.Utils.log("pay =======444444=========");
		payBundle.putBoolean("screen_orientation", isLandScape);
		payBundle.putString("amount", pay.getMoneyAmount());
		payBundle.putString("product_name", pay.getProductName());
		payBundle.putString("product_id", pay.getProductId());
		payBundle.putString("notify_uri", pay.getNotifyUri());
		payBundle.putString("app_name", pay.getAppName());
		payBundle.putString("app_user_name", pay.getAppUserName());
		payBundle.putString("app_user_id", pay.getAppUserId());
		payBundle.putString("app_ext_1", pay.getAppExt1());
		payBundle.putString("app_ext_2", pay.getAppExt2());
		payBundle.putString("app_order_id", pay.getAppOrderId());
		payBundle.putInt("function_code", functionCode);

		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(payBundle);
		com.lanrodex.comm.Utils.log("pay =getMoneyAmount=="+pay.getMoneyAmount());
		com.lanrodex.comm.Utils.log("pay =getProductName=="+pay.getProductName());
		com.lanrodex.comm.Utils.log("pay =getProductId=="+pay.getProductId());
		com.lanrodex.comm.Utils.log("pay =getNotifyUri=="+pay.getNotifyUri());
		com.lanrodex.comm.Utils.log("pay =getAppName=="+pay.getAppName());
		com.lanrodex.comm.Utils.log("pay =getAppUserName=="+pay.getAppUserName());
		com.lanrodex.comm.Utils.log("pay =getAppUserId=="+pay.getAppUserId());
		com.lanrodex.comm.Utils.log("pay =FUNCTION_CODE=="+functionCode);
		return intent;
	}

    
	/**
	 * The game reports role changes here; scene is sent as the event type.
	 */
	@Override
	public void upRoleInfo(String scene, String roleId, String roleName, int roleLevel) { 
		doSdkSubmitRoleInfo(scene,  roleId,  roleName,  roleLevel);
	}
	
	protected void doSdkSubmitRoleInfo(String scene, String roleId, String roleName, int roleLevel) {
		// The values mix Integer and String, hence the Comparable value type. Every entry except
		// role id, name, level and type is a fixed placeholder.
		HashMap<String, Comparable> infoMap = new HashMap<String, Comparable>();
		infoMap.put("zoneid", 0);
		infoMap.put("zonename", "无");
		infoMap.put("roleid", roleId);
		infoMap.put("rolename", roleName);
		infoMap.put("type",scene);
		infoMap.put("zonename", "无");
		infoMap.put("professionid", 0);
		infoMap.put("profession", "无");
		infoMap.put("gender", "无");
		infoMap.put("rolelevel", roleLevel);
		infoMap.put("power", 0);
		infoMap.put("vip", 0);
		infoMap.put("partyid", 0);
		infoMap.put("partyname", "无");
		infoMap.put("partyroleid", 0);
		infoMap.put("partyrolename", "无");
		infoMap.put("friendlist", "[{'roleid':1,'intimacy':'0','nexusid': '600','nexusname':'情侣'},{'roleid':2,'intimacy':'0','nexusid':'200','nexusname':'仇人'}]");
		Matrix.statEventInfo(getApplicationContext(), infoMap);
	}
	
	/**
	 * Opens the SDK quit screen with function code 2050 and an empty custom background path; the
	 * user's choice comes back to mQuitCallback.
	 */
	protected void doSdkQuit(boolean isLandScape) {
		Bundle quitBundle = new Bundle();
		quitBundle.putBoolean("screen_orientation", isLandScape);
		quitBundle.putInt("function_code", 2050); // 退出函数代号
		// 使用自定义退出接口背景图的位置
		quitBundle.putString("ui_background_pictrue", "");

		Intent quitIntent = new Intent(this, ContainerActivity.class);
		quitIntent.putExtras(quitBundle);
		Matrix.invokeActivity(this, quitIntent, mQuitCallback); // 退出结果回调
	}

	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			try {
				JSONObject jsonRes = new JSONObject(data);
				// A which of 0 keeps the game running. Any other value, including a missing key
				// (-1), finishes the activity and ends the process. Unparsable data is only
				// printed, so the game stays open.
				int which = jsonRes.optInt("which", -1);
				switch (which) {
				case 0:
					break;
				default:
					finish();
					Cocos2dxHelper.terminateProcess();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
	/**
	 * Handles the switch-screen answer. Unless it was cancelled, it shows the raw answer and then
	 * reuses the login path of token parsing and user-info fetch. Unlike mLoginCallback, it keeps
	 * the previous user info until the new one arrives.
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (!isCancelLogin(data)) {
				// login succ
				Toast.makeText(AppActivity.me, data, Toast.LENGTH_LONG).show();
				mAccessToken = parseAccessTokenFromLoginResult(data);
				if (!TextUtils.isEmpty(mAccessToken)) {
					getUserInfo();
				} else {
					Toast.makeText(AppActivity.me, "get access_token failed!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Performs the same steps as mAccountSwitchCallback.
	 */
	private IDispatcherCallback mAccountSwitchSupportOfflineCB = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (!isCancelLogin(data)) {
				// login succ
				Toast.makeText(AppActivity.me, data, Toast.LENGTH_LONG).show();
				mAccessToken = parseAccessTokenFromLoginResult(data);
				if (!TextUtils.isEmpty(mAccessToken)) {
					getUserInfo();
				} else {
					Toast.makeText(AppActivity.me, "get access_token failed!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
    /**
     * Main login answer handler: it clears offline mode and the old user, so a failed token leaves
     * no stale identity, and then fetches user info.
     */
    private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (!isCancelLogin(data)) {
				mIsInOffline = false;
				mQihooUserInfo = null;
				Log.d("=======124===", "mLoginCallback");
				mAccessToken = parseAccessTokenFromLoginResult(data);
				if (!TextUtils.isEmpty(mAccessToken)) {
					getUserInfo();
				} else {
					Toast.makeText(AppActivity.me, "get access_token failed!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Reads data.mode: "offline" marks the session offline without fetching user info or notifying
	 * the game, while any other mode is handed to mLoginCallback. A missing data object throws,
	 * and the exception is only logged.
	 */
	private IDispatcherCallback mLoginCallbackSupportOffline = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (!isCancelLogin(data)) {
				try {
					final JSONObject jsonRes = new JSONObject(data);
					String mode = jsonRes.getJSONObject("data").optString("mode", "");
					if (!TextUtils.isEmpty(mode) && mode.equals("offline")) {
						Toast.makeText(AppActivity.me, "login success in offline mode", Toast.LENGTH_SHORT).show();
						mIsInOffline = true;
						Toast.makeText(AppActivity.me, data, Toast.LENGTH_LONG).show();
					} else {
						mLoginCallback.onFinished(data);
					}
				} catch (Exception e) {
					Log.e("=============123===", "mLoginCallbackSupportOffline exception", e);
				}
			}
		}
	};

    /**
     * Forwards each resume and pause to the SDK alongside the activity's own.
     */
    @Override
    public void onResume() { 
    	super.onResume();
		Matrix.onResume(me);
	}

	@Override
	public void onPause() {
		super.onPause();
		Matrix.onPause(me);
	}
	/**
	 * The back key opens the SDK quit screen instead of closing the activity directly.
	 */
	@Override
	public void onKeybackClicked()
	{
		doSdkQuit(false);
	}
	@Override
	protected void onDestroy() {
		// The SDK is released before the activity's own teardown.
		Matrix.destroy(this);
		super.onDestroy();
	}
	
	
	
	/**
	 * Stores the game's notification schedule in the shared static noteStr, which
	 * NotificationService rereads every minute.
	 */
	@Override
	public void gameOnNotify(String str) {
		noteStr = str;
	}

	/**
	 * Starts NotificationService only when isRunning does not find it among the running services.
	 */
	public void startService () {
		if ( !NotificationService.isRunning(this)) {
			Intent intent= new Intent(this, NotificationService.class);
			startService(intent);
		}
	}
	
	@SuppressLint("NewApi") 
	public void hideNavigationBar() {  
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

		// Sticky immersive mode needs API 19 (KitKat); older systems only dim the bars with
		// low-profile mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		else {
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
	
	@Override   
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the flags each time focus returns, so the bars hidden in onCreate stay hidden
		// after another window, such as an SDK screen, has had focus.
		if (hasFocus) {
			hideNavigationBar();
		}
	}
}
