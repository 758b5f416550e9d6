/*
 * Small replacement for UnionPay's layout constants: only the label's text size that
 * CountdownButton reads.
 */
package com.unionpay.uppay.util;

public final class l {
	public static final int bU = 16;
}
