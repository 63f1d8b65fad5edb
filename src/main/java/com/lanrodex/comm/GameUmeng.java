/*
 * Wraps the Umeng game analytics SDK in static methods that do nothing unless Cfg.isEnableUmeng is
 * true; when Cfg.isDebugUmeng is set, each call is also logged. init stores the context used by
 * the event and lifecycle calls and must run first; GameActivity calls it in onCreate and forwards
 * its onResume and onPause. onLogin remembers the user id and name so that setPlayerLevel can pass
 * them, with each level change, to the activity's upRoleInfo hook.
 */
package com.lanrodex.comm;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class GameUmeng {
	static Context mContext = null;
	static String userId = "";
	static String userName = "";

	public static void init(Context c) {
		mContext = c;
		// When analytics are disabled, init only stores the context; when enabled, it also turns
		// on encrypted reporting.
		if (Cfg.isEnableUmeng == true) {
			UMGameAgent.setDebugMode(Cfg.isDebugUmeng);
			UMGameAgent.init(c);
			MobclickAgent.enableEncrypt(true);

		}
	}

	public static void onLogin(String id,String name) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: onLogin " + id);
			// The sign-in is reported under the GAME_CHANNEL meta-data value as the platform.
			String platform = GameActivity.getGameChannel();
			UMGameAgent.onProfileSignIn(platform, id);
			// Kept for setPlayerLevel. The stored context is then cast to GameActivity, so init
			// must have received that activity.
			userId = id;
			userName = name;
			((GameActivity) mContext).upRoleInfo("enterServer",id,name,1);
		}
	}

	public static void setPlayerLevel(int value) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: setPlayerLevel " + value);
			// Reports the id and name from the last onLogin, or "" if there was none.
			UMGameAgent.setPlayerLevel(value);
			((GameActivity)mContext).upRoleInfo("levelUp",userId,userName,value);
		}
	}

	public static void startLevel(String levelID) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: startLevel " + levelID);
			UMGameAgent.startLevel(levelID);
		}
	}

	public static void failLevel(String levelID) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: failLevel " + levelID);
			UMGameAgent.failLevel(levelID);
		}
	}

	public static void finishLevel(String levelID) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: finishLevel " + levelID);
			UMGameAgent.finishLevel(levelID);
		}
	}

	public static void pay(int cash, String runtime, int gold, int channel) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: pay " + cash + "|" + runtime + "|" + gold + "|" + channel);
			// The level and event methods below follow the same enable and debug gating and pass
			// their arguments straight through.
			UMGameAgent.pay(cash, runtime, gold, 0.0, channel);
		}
	}

	public static void buy(String item, int number, int price) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: buy " + item + "|" + number + "|" + price);
			UMGameAgent.buy(item, number, price);
		}
	}

	public static void use(String item, int number) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: use " + item + "|" + number);
			UMGameAgent.use(item, number, 0.0);
		}
	}

	public static void bonus(String id, int num, int channel) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: bonus " + id + "|" + num + channel);
			UMGameAgent.bonus(id, num, 1.0, channel);
		}
	}

	public static void onEvent(String eventId, String desc) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: onEvent " + eventId + "|" + desc);

			// desc must not be null, since isEmpty is called on it. An empty desc sends the event
			// with no label.
			if (desc.isEmpty()) {
				MobclickAgent.onEvent(mContext, eventId);
			} else {
				MobclickAgent.onEvent(mContext, eventId, desc);
			}
		}
	}

	public static void onNumEvent(String eventId, String desc, int value) {
		if (Cfg.isEnableUmeng == true) {
			if (Cfg.isDebugUmeng)
				Utils.log("umeng: onNumEvent " + eventId + "|" + desc + "|" + value);

			if (desc.isEmpty()) {
				MobclickAgent.onEventValue(mContext, eventId, null, value);
			} else {
				// A non-empty desc is sent as the single attribute "type" together with the
				// numeric value.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", desc);
				MobclickAgent.onEventValue(mContext, eventId, map, value);
			}
		}
	}

	public static void onResume() {
		if (Cfg.isEnableUmeng == true) {
			// Uses the context stored by init.
			UMGameAgent.onResume(mContext);
		}
	}

	public static void onPause() {
		if (Cfg.isEnableUmeng == true) {
			UMGameAgent.onPause(mContext);
		}
	}
}
