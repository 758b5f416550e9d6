/*
 * Small replacement for UnionPay's label: a TextView with the given text size, colour and text.
 */
package com.unionpay.uppay.widget;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

final class z extends TextView {

	z(Context context, int textSize, int color, String text) {
		super(context);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		setTextColor(color);
		setText(text);
	}
}
