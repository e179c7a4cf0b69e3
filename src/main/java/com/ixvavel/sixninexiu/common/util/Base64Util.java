/*
 * Wraps Android Base64: decoding uses DEFAULT, which accepts line breaks, and encoding uses
 * NO_WRAP, giving one line.
 */
package com.ixvavel.sixninexiu.common.util;

import android.util.Base64;

/**
 * Base64 编解码。解码容忍换行，编码不换行。
 */
public class Base64Util {

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
