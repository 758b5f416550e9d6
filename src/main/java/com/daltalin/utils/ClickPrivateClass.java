/*
 * Handles a dialog's button clicks and keys. The positive button tells the default OpenGameSDK
 * instance, if there is one, that the game is exiting. The back and search keys are consumed. The
 * context argument is not kept.
 */
package com.daltalin.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.daltalin.gamesdk.OpenGameSDK;

class ClickPrivateClass implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

	public static final String TAG = ClickPrivateClass.class.getName(); 

	public ClickPrivateClass(Context context) {
	}

	@Override
	public void onClick(DialogInterface dialog, int code) {
		Log.d(TAG, "---------------------------------------------------code: " + code);
		if (code == DialogInterface.BUTTON_POSITIVE) {//确定
			Log.d(TAG, "---------------------------------------------------defaultSDK: " + OpenGameSDK.getDefaultSDK());
			if (OpenGameSDK.getDefaultSDK() != null)
				OpenGameSDK.getDefaultSDK().onGameExit();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true marks the key as handled, so these keys do not reach the dialog's own
		// handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return false;
	}
}
