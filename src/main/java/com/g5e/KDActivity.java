/*
 * Lets objects that start screens from this activity receive their results: they add themselves to
 * the public listener list, and each result reaches them in list order after the base class has
 * handled it.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's launcher activity. Every activity result is handed to each listener in
 * onResultListeners.
 */
public class KDActivity extends Activity {

	public interface OnResultListener {
		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Copy-on-write, so a listener can be added or removed while a result is being delivered.
	 */
	public final List<OnResultListener> onResultListeners = new CopyOnWriteArrayList<OnResultListener>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (OnResultListener listener : onResultListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
