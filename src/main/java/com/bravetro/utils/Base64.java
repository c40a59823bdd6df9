package com.bravetro.utils;

import java.io.IOException;

/**
 * Base64编码/解码，内部使用 android.util.Base64（标准字母表，带填充）
 */
public class Base64 {

	/**
	 * Encodes len bytes of source starting at off, as one line with no line breaks.
	 */
	public static String encodeBytes(byte[] source, int off, int len) {
		return android.util.Base64.encodeToString(source, off, len, android.util.Base64.NO_WRAP);
	}

	/**
	 * Decodes Base64 text; line breaks and other whitespace are skipped. Text that is not valid
	 * Base64 throws IOException.
	 */
	public static byte[] decode(String s) throws IOException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad base64 input: " + e.getMessage());
		}
	}
}
