/*
 * Stand-in for the cocos2d-x engine's GL view: a GLSurfaceView with no renderer and so no GL
 * thread. It holds its render mode itself, and runs queued events on the UI thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
	private final Handler mUiHandler = new Handler(Looper.getMainLooper());
	private int mRenderMode = RENDERMODE_CONTINUOUSLY;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		mCocos2dxGLSurfaceView = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return mCocos2dxGLSurfaceView;
	}

	@Override
	public void setRenderMode(int renderMode) {
		mRenderMode = renderMode;
	}

	@Override
	public int getRenderMode() {
		return mRenderMode;
	}

	@Override
	public void queueEvent(Runnable r) {
		mUiHandler.post(r);
	}
}
