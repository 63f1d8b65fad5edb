/*
 * These tests drive AppActivity end to end on Robolectric, with Matrix standing in for the 360 SDK
 * and UserInfoServer for the game server. They check what reaches the SDK, the script, the
 * analytics log and Android's notification, dialog and process state. Setup runs the activity to
 * resumed, which sends the sign-in request; the login then finishes asynchronously through an HTTP
 * user-info lookup. Private SDK callbacks are fetched by reflection and called directly to feed in
 * replies the stubs never give. log, script and waitFor are public and static, so BridgeTest
 * shares them.
 */
package com.lanrodex.yysg.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanrodex.comm.GameActivity;
import com.lanrodex.comm.GameNative;
import com.lanrodex.comm.GameUmeng;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import gameserver.UserInfoServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * The controller is kept so tests can pause, resume or destroy the same activity.
	 */
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	@Before
	public void startApp() throws Exception {
		// The server must be running before setup, because the sign-in sent at start takes its
		// token from UserInfoServer and then resolves the user from the server over HTTP.
		UserInfoServer.start(RuntimeEnvironment.getApplication());
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	// lets the main looper run until the condition holds, for answers that come from other threads
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop tries at most 500 times at 10 ms each, about five seconds, and then returns
		// quietly. A timeout therefore shows up as the caller's next assertion failing.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	// what the engine stand-in was given to evaluate
	public static List<String> script() {
		return log("Cocos2dxJavascriptJavaBridge");
	}

	/**
	 * The argument must be the exact name of a private IDispatcherCallback field of AppActivity;
	 * any other name throws NoSuchFieldException.
	 */
	private IDispatcherCallback callback(String name) throws Exception {
		java.lang.reflect.Field field = AppActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (IDispatcherCallback) field.get(activity);
	}

	@Test
	public void startInitialisesTheSdkAndStartsTheServiceOnce() {
		assertTrue(log("Matrix").contains("initInApplication com.lanrodex.yysg.qh360"));
		assertTrue(log("Matrix").contains("setActivity com.lanrodex.yysg.qh360.AppActivity"));
		// function_code 257 is the sign-in request that the activity sends once it has started.
		assertTrue(log("Matrix").contains("request Bundle[{screen_orientation=false, function_code=257}]"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		assertEquals(activity, GameNative.context);
		assertTrue(log("Umeng").contains("init [com.lanrodex.yysg.qh360]"));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		// Only one service start is recorded, so setup starts NotificationService exactly once.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void signInReachesTheUserAndTheScript() throws Exception {
		// The user lookup finishes on another thread, so the test waits before reading
		// mQihooUserInfo.
		waitFor(() -> activity.mQihooUserInfo != null);
		assertTrue(activity.mQihooUserInfo.isValid());
		assertTrue(script().contains("evalString NativeFunc.callbackLogin(0,[\"qh360\", \"" + activity.mQihooUserInfo.getId() + "\",\""
				+ activity.mAccessToken + "\",]);"));
		// Nothing logged under the tag "=======124===" may contain the access token.
		assertFalse(log("=======124===").stream().anyMatch(s -> s.contains(activity.mAccessToken)));
	}

	@Test
	public void signInCancelledWithoutTokenOrRefusedKeepsNoNewUser() throws Exception {
		waitFor(() -> activity.mQihooUserInfo != null);
		QihooUserInfo first = activity.mQihooUserInfo;
		// errno -1 shows the raw reply as a toast and keeps the user that is already signed in.
		callback("mLoginCallback").onFinished("{\"errno\":-1}");
		assertEquals("{\"errno\":-1}", ShadowToast.getTextOfLatestToast());
		assertEquals(first, activity.mQihooUserInfo);

		// Success without an access_token shows a toast and clears the user.
		callback("mLoginCallback").onFinished("{\"errno\":0,\"data\":{}}");
		assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
		assertNull(activity.mQihooUserInfo);

		// A token that the server did not issue opens a dialog while the lookup runs. The dialog
		// closes afterwards, no user is kept, and nothing about the token reaches the script.
		callback("mLoginCallback").onFinished("{\"errno\":0,\"data\":{\"access_token\":\"not-issued\"}}");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(activity.mQihooUserInfo);
		assertFalse(script().stream().anyMatch(s -> s.contains("not-issued")));
	}

	@Test
	public void switchAccountSignsInAnotherUser() throws Exception {
		waitFor(() -> activity.mQihooUserInfo != null);
		String first = activity.mQihooUserInfo.getId();
		// Function 258 comes in through the SDK's callback to the game. Matrix issues a token for
		// a new account, so the user id changes.
		activity.mSDKCallback.execute(activity, 258, "");
		waitFor(() -> !activity.mQihooUserInfo.getId().equals(first));
		assertNotEquals(first, activity.mQihooUserInfo.getId());
		assertTrue(script().stream().anyMatch(s -> s.contains(activity.mQihooUserInfo.getId())));
	}

	@Test
	public void payRequestsThePriceInCentsAndAnswersTheScript() throws Exception {
		// A price of "6" is requested as amount=600. The order id sent to the script must match
		// app_order_id. Matrix answers every pay request with error_code 1, which the script
		// receives as 201.
		GameActivity.jsSdkPay("{\"productPrice\":\"6\",\"productName\":\"钻石\",\"productId\":\"p1\",\"roleName\":\"张三\"}");
		waitFor(() -> script().contains("evalString NativeFunc.onPayCallback(201)"));
		Matcher order = Pattern.compile("evalString NativeFunc.setSupplementId\\(\"(\\d+)\"\\);").matcher(String.join("\n", script()));
		assertTrue(order.find());
		String request = log("Matrix").stream().filter(m -> m.contains("function_code=1025")).findFirst().get();
		for (String field : new String[] { "amount=600", "product_name=钻石", "product_id=p1", "app_user_name=张三",
				"app_order_id=" + order.group(1), "app_name=阴阳三国志" }) {
			assertTrue(field, request.contains(field));
		}
		assertTrue(script().contains("evalString NativeFunc.onPayCallback(201)"));
	}

	@Test
	public void payAnswersGiveTheScriptsCodes() {
		// Five replies produce four answers: 0 gives 0, 1 gives 201 and -1 gives 202. Of -2 and 7,
		// one gives 201 and the other sends nothing.
		for (String errorCode : new String[] { "0", "1", "-1", "-2", "7" }) {
			activity.mPayCallback.onFinished("{\"error_code\":" + errorCode + "}");
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> answers = new ArrayList<>(script());
		answers.removeIf(s -> !s.contains("onPayCallback"));
		assertEquals(List.of("evalString NativeFunc.onPayCallback(0)", "evalString NativeFunc.onPayCallback(201)",
				"evalString NativeFunc.onPayCallback(202)", "evalString NativeFunc.onPayCallback(201)"), answers);
	}

	@Test
	public void messageToTheScriptWaitsWhileTheViewRendersOnlyWhenDirty() {
		// While the activity is paused, the answer is held for at least 2 s. After resume it is
		// delivered within 400 ms.
		controller.pause();
		activity.jsCallbackPay(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(script().contains("evalString NativeFunc.onPayCallback(0)"));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(script().contains("evalString NativeFunc.onPayCallback(0)"));
	}

	@Test
	public void roleDataReaches360() {
		// onLogin has to come first: it sends enterServer at level 1 and supplies the role id and
		// name that the later levelUp at level 7 carries.
		GameUmeng.onLogin("r1", "张三");
		GameUmeng.setPlayerLevel(7);
		List<String> stats = log("Matrix");
		stats.removeIf(s -> !s.startsWith("statEventInfo"));
		assertEquals(2, stats.size());
		for (String value : new String[] { "type=enterServer", "roleid=r1", "rolename=张三", "rolelevel=1" }) {
			assertTrue(stats.get(0).contains(value));
		}
		for (String value : new String[] { "type=levelUp", "roleid=r1", "rolename=张三", "rolelevel=7" }) {
			assertTrue(stats.get(1).contains(value));
		}
	}

	@Test
	public void backKeyQuitsThroughTheSdk() {
		// The back key asks the SDK to quit. Matrix answers {"which":2}, so the activity finishes
		// and the process is killed.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(log("Matrix").contains("answer {\"which\":2}"));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void quitAnswerToStayKeepsTheGame() throws Exception {
		// Answer 0 means stay: the activity keeps running and the process is not killed.
		callback("mQuitCallback").onFinished("{\"which\":0}");
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void lifecycleReachesBothSdks() {
		assertTrue(log("Umeng").contains("onResume []"));
		assertTrue(log("Matrix").contains("onResume"));
		// Pausing, stopping and destroying are passed on to both SDKs.
		controller.pause().stop().destroy();
		assertTrue(log("Umeng").contains("onPause []"));
		assertTrue(log("Matrix").contains("onPause"));
		assertTrue(log("Matrix").contains("destroy"));
	}

	@Test
	public void notificationDueNowIsPosted() throws Exception {
		long now = System.currentTimeMillis();
		// The string is an array of [time in ms as text, message] pairs. "soon" is not a number, 5
		// is not a pair, and the second pair is ten minutes ahead. Only the pair due now is
		// posted, as notification id 1 with the game's name as its title.
		GameActivity.setNotificationStr("[[\"soon\", \"bad\"], 5, [\"" + (now + 600000) + "\", \"later\"], [\"" + now + "\", \"due\"]]");
		Robolectric.buildService(NotificationService.class).create();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(manager).size() > 0);
		assertEquals(1, shadowOf(manager).size());
		Notification posted = shadowOf(manager).getNotification(1);
		assertEquals("阴阳三国志", shadowOf(posted).getContentTitle());
		assertEquals("due", shadowOf(posted).getContentText());
	}

	@Test
	public void notificationTextNotAnArrayIsIgnored() throws Exception {
		// A string that is not a JSON array is logged and no notification is posted.
		GameActivity.setNotificationStr("not json");
		Robolectric.buildService(NotificationService.class).create();
		waitFor(() -> log(">>>>>>>>>GameSdk").contains("notificaltion str not an array:\nnot json"));
		assertTrue(log(">>>>>>>>>GameSdk").contains("notificaltion str not an array:\nnot json"));
		assertEquals(0, shadowOf(activity.getSystemService(NotificationManager.class)).size());
	}
}
