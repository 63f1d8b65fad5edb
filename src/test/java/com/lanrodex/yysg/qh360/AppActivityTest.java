package com.lanrodex.yysg.qh360;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import gameserver.UserInfoServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	@Test
	public void signInReachesTheUser() throws Exception {
		waitFor(() -> activity.mQihooUserInfo != null);
		assertNotNull(activity.mQihooUserInfo);
		assertTrue(activity.mQihooUserInfo.isValid());
	}
}
