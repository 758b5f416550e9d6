/*
 * Checks that startCountdown disables the button and its inner Button and that the z child's text
 * shows the seconds left. It also checks that interrupting the countdown thread restores the
 * starting text and the enabled state, and that a click listener set on the outer button fires
 * from the inner one.
 */
package com.unionpay.uppay.widget;

import static com.zalrilin.daltalin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;

import com.zalrilin.daltalin.StartTest;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownButtonTest {

	@Test
	public void countdownShowsTheSecondsLeftThenGivesTheButtonBack() throws Exception {
		CountdownButton button = new CountdownButton(StartTest.start().get(), "获取验证码", new ColorDrawable(Color.GREEN));
		z label = null;
		Button inner = null;
		// Children are split by type: the z child, and everything else taken as the inner Button.
		for (int i = 0; i < button.getChildCount(); i++) {
			View child = button.getChildAt(i);
			if (child instanceof z) {
				label = (z) child;
			} else {
				inner = (Button) child;
			}
		}
		assertEquals(label, button.getChildAt(button.getChildCount() - 1));
		assertEquals("获取验证码", label.getText().toString());

		button.startCountdown("秒后重发");
		assertFalse(button.isEnabled());
		assertFalse(inner.isEnabled());
		z shown = label;
		// The pattern accepts a count from 50 to 59 followed by the suffix passed to
		// startCountdown.
		waitFor(() -> shown.getText().toString().matches("5\\d秒后重发"));
		button.thread.interrupt();
		waitFor(() -> button.isEnabled());
		assertEquals("获取验证码", label.getText().toString());
		assertTrue(inner.isEnabled());

		AtomicInteger clicks = new AtomicInteger();
		button.setOnClickListener(v -> clicks.incrementAndGet());
		inner.performClick();
		assertEquals(1, clicks.get());
	}
}
