/*
 * Stand-in for the 360 game SDK's callback to the game, through which the SDK's own screens ask
 * it for a function, such as 258 to switch account.
 */
package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;

public class CPCallBackMgr {
	public interface MatrixCallBack {
		void execute(Context context, int functionCode, String functionParams);
	}
}
