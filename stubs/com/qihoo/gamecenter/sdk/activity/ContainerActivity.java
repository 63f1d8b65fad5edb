/*
 * Stand-in for the 360 game SDK's screen: the intents name it, and Matrix answers them itself.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
