/*
 * Small replacement for UnionPay's countdown handler: a tick shows the seconds left with the given
 * text; -1 puts the saved text back and enables the button again.
 */
package com.unionpay.uppay.widget;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class q extends Handler {
	private final CountdownButton owner;
	private final String backup;
	private final String text;

	q(CountdownButton owner, String backup, String text) {
		this.owner = owner;
		this.backup = backup;
		this.text = text;
	}

	@Override
	public void handleMessage(Message msg) {
		z label = null;
		for (int i = 0; i < owner.getChildCount(); i++) {
			View child = owner.getChildAt(i);
			if (child instanceof z) {
				label = (z) child;
			}
		}
		if (msg.what == -1) {
			label.setText(backup);
			owner.setEnabled(true);
		} else {
			label.setText(msg.what + text);
		}
	}
}
