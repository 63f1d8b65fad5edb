package com.lanrodex.yysg.qh360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import gameserver.UserInfoServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

/**
 * The start command: the app as Android and the engine run it, with Robolectric playing Android.
 * Each line of standard input is a call of the game's script, "Class.method arg1|arg2" on
 * GameActivity, GameNative or GameUmeng, or "back" (the device's back key), or "switch" (the 360
 * SDK's switch-account entry). Android's log goes to standard output. Not a test: surefire skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UserInfoServer.start(app);
		ActivityController<AppActivity> activity = Robolectric.buildActivity(AppActivity.class).create().start().resume();
		Intent serviceIntent = shadowOf(app).getNextStartedService();
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, serviceIntent)
				.create().startCommand(0, 1);
		settle();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			System.out.println("> " + line);
			if (line.equals("back")) {
				activity.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else if (line.equals("switch")) {
				activity.get().mSDKCallback.execute(activity.get(), 258, "");
			} else if (!line.isEmpty()) {
				call(activity.get(), line);
			}
			settle();
			if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
				System.out.println("process ended");
				return;
			}
		}
		activity.pause().stop().destroy();
		service.destroy();
	}

	// "Class.method a|b": the static method of that name and arity, or an instance method of GameActivity
	private static void call(AppActivity activity, String line) throws Exception {
		int space = line.indexOf(' ');
		String name = space < 0 ? line : line.substring(0, space);
		String[] args = space < 0 ? new String[0] : line.substring(space + 1).split("\\|", -1);
		int dot = name.indexOf('.');
		Class<?> type = Class.forName("com.lanrodex.comm." + name.substring(0, dot));
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name.substring(dot + 1)) && method.getParameterCount() == args.length) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i].trim()) : args[i];
				}
				Object returned = method.invoke(activity, values);
				if (method.getReturnType() != void.class) {
					System.out.println("= " + returned);
				}
				return;
			}
		}
		System.out.println("no such method: " + line);
	}

	// lets the main looper run, so that answers from the SDK, the server and delayed messages arrive
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
