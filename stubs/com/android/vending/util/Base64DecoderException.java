package com.android.vending.util;

/**
 * Stand-in for the Play sample code's Base64 error: the input is not Base64.
 */
public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
