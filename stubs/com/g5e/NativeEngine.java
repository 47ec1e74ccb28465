package com.g5e;

import android.app.Activity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * Stand-in for the game's native engine, the side of KDNativeStore.Context: gives the running
 * KDActivity, its config and the texts of stubs/strings.properties, and prints and keeps each
 * request state it is told of, so that its caller can wait for them.
 */
public class NativeEngine implements KDNativeStore.Context {
	private final Activity activity;
	private final JSONObject config;
	private final Properties strings = new Properties();
	public final BlockingQueue<KDNativeStore.Request> states = new LinkedBlockingQueue<KDNativeStore.Request>();

	public NativeEngine(Activity activity, JSONObject config) throws IOException {
		this.activity = activity;
		this.config = config;
		try (Reader in = new InputStreamReader(new FileInputStream("stubs/strings.properties"), StandardCharsets.UTF_8)) {
			strings.load(in);
		}
	}

	public Activity getActivity() {
		return activity;
	}

	public JSONObject getConfig() {
		return config;
	}

	public String getString(String name) {
		return strings.getProperty(name);
	}

	public void onRequestStateChanged(KDNativeStore.Request request) {
		System.out.println("request " + request.GetProductID() + ": state " + request.GetState()
			+ (request.GetReceipt() != null ? ", receipt " : ", text ") + request.GetLocalizedError());
		states.add(request);
	}
}
