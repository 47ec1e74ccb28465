/*
 * Declares only types: a Provider such as KDStore reads the engine's activity, config and texts
 * through a Context, and reports later changes to the same Request object it returned through
 * onRequestStateChanged.
 */
package com.g5e;

import android.app.Activity;

import org.json.JSONObject;

/**
 * What the native engine sees of a store: it opens a Provider with a Context and polls it.
 */
public class KDNativeStore {

	public interface Provider {
		void Close();
		String GetAppLink();
		String GetTitle();
		Product GetProduct(String productID);
		Request BeginPurchase(Product product);
		void FinishPurchase(Request request, boolean allow);
		Request RestorePurchases();
	}

	/**
	 * The engine's side: its activity, config and texts, and where request states are reported.
	 */
	public interface Context {
		Activity getActivity();
		JSONObject getConfig();
		String getString(String name);
		void onRequestStateChanged(Request request);
	}

	public static abstract class Product {
		public abstract String GetID();
		public abstract String GetLocalizedTitle();
		public abstract String GetLocalizedDescription();
		public abstract String GetLocalizedPrice();
	}

	public static abstract class Request {
		public abstract String GetProductID();
		public abstract String GetReceipt();
		/**
		 * Values the tests show: 0 with a receipt for a purchase awaiting FinishPurchase, 1 with
		 * an error text for a refusal or failure, 3 for a cancelled purchase.
		 */
		public abstract int GetState();
		public abstract String GetLocalizedError();
	}
}
