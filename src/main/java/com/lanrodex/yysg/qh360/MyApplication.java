/*
 * Initializes the Matrix SDK once per process, as the application is created, before any activity
 * starts.
 */
package com.lanrodex.yysg.qh360;

import android.app.Application;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

public class MyApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
        Matrix.initInApplication(this);
    }
}
