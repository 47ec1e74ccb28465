/*
 * An unchecked exception that carries an int code, which also goes into its message.
 */
package com.g5e;

/**
 * An error handed back to the native engine as its error code.
 */
public class KDNativeError extends RuntimeException {
	public final int code;

	public KDNativeError(int code) {
		super("KDNativeError " + code);
		this.code = code;
	}
}
