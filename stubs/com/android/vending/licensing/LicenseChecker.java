package com.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the Play licensing library's checker and the licence server behind it. No licence
 * server can be reached here, so every check is refused as not licensed (0x0231), answered from
 * another thread as the real service does.
 */
public class LicenseChecker {
	public static final int NOT_LICENSED = 0x0231;

	/**
	 * All three arguments are ignored, whereas the library's checker uses them.
	 */
	public LicenseChecker(Context context, StrictPolicy policy, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				callback.dontAllow(NOT_LICENSED);
			}
		}).start();
	}

	public void onDestroy() {
	}
}
