package com.android.vending.util;

/**
 * Stand-in for the Play sample code's Base64 decoder; hands on to the JDK's.
 */
public class Base64 {
	public static byte[] decode(String source) throws Base64DecoderException {
		try {
			// Whitespace in the input throws here, whereas the sample decoder skips it.
			return java.util.Base64.getDecoder().decode(source);
		} catch (IllegalArgumentException x) {
			throw new Base64DecoderException(x.getMessage());
		}
	}
}
