/*
 * Holds the build timestamp as a compile-time string constant.
 */
package com.g5e;

public final class KDVersion {
	public static final String BUILD_DATE = "Feb 17 2014 20:33:55";
}
