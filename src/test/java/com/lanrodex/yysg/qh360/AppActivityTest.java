package com.lanrodex.yysg.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.lanrodex.comm.GameActivity;

import gameserver.UserInfoServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private AppActivity activity;

	@Before
	public void startApp() throws Exception {
		UserInfoServer.start(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	// lets the main looper run until the condition holds, for answers that come from other threads
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	// what the engine stand-in was given to evaluate
	static List<String> script() {
		List<String> evaluated = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
			evaluated.add(item.msg.substring("evalString ".length()));
		}
		return evaluated;
	}

	@Test
	public void signInReachesTheUserAndTheScript() throws Exception {
		waitFor(() -> !script().isEmpty());
		assertNotNull(activity.mQihooUserInfo);
		assertTrue(activity.mQihooUserInfo.isValid());
		assertEquals(List.of("NativeFunc.callbackLogin(0,[\"qh360\", \"" + activity.mQihooUserInfo.getId() + "\",\""
				+ activity.mAccessToken + "\",]);"), script());
	}

	@Test
	public void notificationDueNowIsPosted() throws Exception {
		long now = System.currentTimeMillis();
		GameActivity.setNotificationStr("[[\"" + (now + 600000) + "\", \"later\"], [\"" + now + "\", \"due\"]]");
		Robolectric.buildService(NotificationService.class).create();
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		waitFor(() -> shadowOf(manager).size() > 0);
		assertEquals(1, shadowOf(manager).size());
		Notification posted = shadowOf(manager).getNotification(1);
		assertEquals("阴阳三国志", shadowOf(posted).getContentTitle());
		assertEquals("due", shadowOf(posted).getContentText());
	}
}
