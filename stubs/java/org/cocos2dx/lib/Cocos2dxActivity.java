/*
 * Stand-in for the Cocos2d-x engine's Java activity (a plain stand-in: no GL thread and no game
 * loop run here). It keeps the activity for getContext(), shows onCreateView()'s view, and runs
 * GL-thread tasks on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public static void notifyCloseVideo() {
		Log.i("cocos2dx", "notifyCloseVideo");
	}
}
