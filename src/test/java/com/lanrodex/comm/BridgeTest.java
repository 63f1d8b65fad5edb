/*
 * These tests drive the bridge between the game's script and Android through a running
 * AppActivity. They cover GameUmeng analytics, the device and manifest queries of GameActivity and
 * GameNative, answers sent back to the script, the Utils JSON helpers and GameOrderInfo parsing.
 * Each test builds a fresh resumed activity. What the code did is read from the stubs' log lines,
 * using the log and script helpers of AppActivityTest. Cfg's flags are static, so a test that
 * turns one off must have it restored afterwards.
 */
package com.lanrodex.comm;

import static com.lanrodex.yysg.qh360.AppActivityTest.log;
import static com.lanrodex.yysg.qh360.AppActivityTest.script;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.lanrodex.yysg.qh360.AppActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private AppActivity activity;

	/**
	 * setup() runs the activity through create, start and resume, so the Umeng log already holds
	 * init and "onResume []" before any test body runs.
	 */
	@Before
	public void startApp() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Tests switch these static flags off; setting them back keeps later tests from running with
	 * analytics or logging silenced.
	 */
	@After
	public void restoreCfg() {
		Cfg.isEnableUmeng = true;
		Cfg.isLogOpen = true;
	}

	/**
	 * This is the live meta-data Bundle of the app's package, so a put or remove here changes what
	 * later manifest lookups see.
	 */
	private Bundle metaData() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.lanrodex.yysg.qh360").applicationInfo.metaData;
	}

	/**
	 * Each analytics entry is called once. onEvent and onNumEvent are each given both an empty and
	 * a non-empty label, so both of their branches are exercised.
	 */
	private static void playAnalytics() {
		GameUmeng.startLevel("L1");
		GameUmeng.failLevel("L2");
		GameUmeng.finishLevel("L3");
		GameUmeng.pay(6, "钻石", 60, 2);
		GameUmeng.buy("sword", 2, 30);
		GameUmeng.use("potion", 3);
		GameUmeng.bonus("gift", 4, 5);
		GameUmeng.onEvent("open", "");
		GameUmeng.onEvent("open", "shop");
		GameUmeng.onNumEvent("gold", "", 9);
		GameUmeng.onNumEvent("gold", "quest", 9);
		GameUmeng.onLogin("r1", "name");
	}

	@Test
	public void analyticsReachTheSdkWithTheirValues() {
		playAnalytics();
		// The slice starts after "onResume []" so the setup calls are left out. The expected list
		// shows how the values are filled in: pay(6, …, 60, 2) reaches the SDK with price 0.0, use
		// gets price 0.0, and bonus gets price 1.0. An empty label drops the label from onEvent
		// and gives onEventValue a null map. onLogin becomes onProfileSignIn with provider
		// "qh360".
		List<String> calls = log("Umeng").subList(log("Umeng").indexOf("onResume []") + 1, log("Umeng").size());
		assertEquals(List.of("startLevel [L1]", "failLevel [L2]", "finishLevel [L3]", "pay [6.0, 钻石, 60, 0.0, 2]",
				"buy [sword, 2, 30.0]", "use [potion, 3, 0.0]", "bonus [gift, 4, 1.0, 5]", "onEvent [open]",
				"onEvent [open, shop]", "onEventValue [gold, null, 9]", "onEventValue [gold, {type=quest}, 9]",
				"onProfileSignIn [qh360, r1]"), calls);
	}

	@Test
	public void analyticsAndRoleDataDoNothingWhileUmengIsOff() {
		int before = log("Umeng").size();
		// With the flag off, nothing may reach either SDK, including the role data that
		// setPlayerLevel would otherwise send to 360.
		Cfg.isEnableUmeng = false;
		playAnalytics();
		GameUmeng.setPlayerLevel(3);
		GameUmeng.onPause();
		assertEquals(before, log("Umeng").size());
		assertFalse(log("Matrix").stream().anyMatch(m -> m.startsWith("statEventInfo")));
	}

	@Test
	public void queriesAnswerFromTheManifestAndDevice() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 2 GiB total and 1 GiB free are reported as 2147483648 / 1024 = 2097152 and 1048576, so
		// the memory getters answer in KiB.
		memory.totalMem = 2147483648L;
		memory.availMem = 1073741824L;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		assertEquals(1, GameActivity.getVersionCode());
		assertEquals("1.0", GameActivity.getVersionName());
		assertEquals("qh360", GameActivity.getGameChannel());
		assertEquals("qh360", GameActivity.getUmengChannel());
		assertEquals("阴阳三国志", activity.getGameName());
		assertEquals("qh360", GameNative.getChannel());
		assertEquals(2097152, GameNative.getTotalMemory());
		assertEquals(1048576, GameNative.getAvailMemory());
		assertTrue(GameNative.getUsedMemorySize() > 0);
		assertEquals("qh360-appkey-yysg", GameNative.getManifestInfo("QHOPENSDK_APPKEY", ""));
		GameActivity.goSetConnection();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void channelLookupsWithTheMetaDataMissing() {
		// With both channel keys removed, getChannel falls back to "test", getManifestInfo returns
		// the caller's default, and the two channel getters return null.
		metaData().remove("UMENG_CHANNEL");
		metaData().remove("GAME_CHANNEL");
		GameNative.setContext(activity);
		assertEquals("test", GameNative.getChannel());
		assertEquals("def", GameNative.getManifestInfo("UMENG_CHANNEL", "def"));
		assertNull(GameActivity.getUmengChannel());
		assertNull(GameActivity.getGameChannel());
	}

	@Test
	public void connectionTypeFollowsTheActiveNetwork() {
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// With no active network, the connection type is CONNECT_NONE and the network counts as
		// unusable. A connected Wi-Fi or mobile network picks the matching constant.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(GameActivity.CONNECT_NONE, GameActivity.getConnectionType());
		assertFalse(GameNative.getNetWorkIsUsefull());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(GameActivity.CONNECT_WIFI, GameActivity.getConnectionType());
		assertTrue(GameNative.getNetWorkIsUsefull());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(GameActivity.CONNECT_MOBILE, GameActivity.getConnectionType());
	}

	@Test
	public void rateOpensTheMarketOrToastsWithoutOne() {
		// The first call finds an activity for the market URI. checkActivities(true) then makes
		// unresolvable intents fail, so the second call takes the toast branch instead.
		GameNative.changePingjia();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lanrodex.yysg.huawei", market.getDataString());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		GameNative.changePingjia();
		assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void answersReachTheScriptEscaped() {
		// Quotes and backslashes are escaped, and a newline becomes \n. The login array begins
		// with the channel "qh360", and every item is followed by a comma.
		activity.jsCallbackGoLogin(3, new String[] { "a\"b", "c\\d\n" });
		activity.jsCallbackAdPlay(1);
		activity.jsSavePayCode("x\"y");
		// Answers to the script are posted to the main looper, so they only appear once it has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> answers = script();
		assertTrue(answers.contains("evalString GameSdk.goLogin(3,[\"qh360\", \"a\\\"b\",\"c\\\\d\\n\",]);"));
		assertTrue(answers.contains("evalString NativeFunc.androidAdCallBack(1)"));
		assertTrue(answers.contains("evalString NativeFunc.setSupplementId(\"x\\\"y\");"));
	}

	@Test
	public void answersWaitHalfASecondOnTheSogouChannel() {
		// On the SOGOU channel the answer is delayed: it is still missing after 450 ms and present
		// by 550 ms, which places the delay between those two times.
		metaData().putString("UMENG_CHANNEL", "SOGOU");
		activity.jsCallbackPay(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		assertFalse(script().contains("evalString NativeFunc.onPayCallback(0)"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(script().contains("evalString NativeFunc.onPayCallback(0)"));
	}

	@Test
	public void jsonHelpersAndLog() {
		// Text that is not JSON gives an empty object. json2Map turns every value into a string,
		// and a nested object becomes its JSON text.
		assertEquals(0, Utils.string2Json("not json").length());
		assertEquals(Map.of("a", "1", "b", "x", "c", "{\"d\":true}"), Utils.json2Map("{\"a\":1,\"b\":\"x\",\"c\":{\"d\":true}}"));
		Utils.log("shown");
		// Once isLogOpen is false, Utils.log writes nothing, so only "shown" appears under the
		// tag.
		Cfg.isLogOpen = false;
		Utils.log("hidden");
		assertTrue(log(">>>>>>>>>GameSdk").contains("shown"));
		assertFalse(log(">>>>>>>>>GameSdk").contains("hidden"));
	}

	@Test
	public void orderParseReadsNumbersFromTextAndVipFromItsKey() {
		// A price given as the text "6" parses to 6, while the non-integer roleLevel 12.5 gives 0.
		// The VIP level comes from "vip" and not "roleVip", a numeric serverId becomes "7", and a
		// missing name becomes "". Input that is not JSON leaves the price at 0 and the name at
		// null.
		GameOrderInfo order = GameOrderInfo.parse("{\"productPrice\":\"6\",\"roleLevel\":12.5,\"vip\":3,\"roleVip\":5,\"serverId\":7}");
		assertEquals(6, order.getPrice());
		assertEquals(0, order.getRoleLevel());
		assertEquals(3, order.getVipLevel());
		assertEquals("7", order.getServerId());
		assertEquals("", order.getProductName());
		GameOrderInfo broken = GameOrderInfo.parse("not json");
		assertEquals(0, broken.getPrice());
		assertNull(broken.getProductName());
	}
}
