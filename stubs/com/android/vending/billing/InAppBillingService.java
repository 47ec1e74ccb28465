package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Play's billing service, the side of IInAppBillingService that Play runs. It sells
 * the products of a JSON catalogue (productId, title, description, price), keeps the items owned
 * and answers for its purchase screen. It holds no Google key: its signatures are plain SHA-1
 * digests of the purchase data, which no RSA key verifies.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	/** Only a test's own call sets these: billing unavailable, and a purchase screen that pays. */
	public boolean unavailable, pays;

	public InAppBillingService(Context context, String catalogueFile) throws IOException, JSONException {
		this.context = context;
		JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(catalogueFile)), StandardCharsets.UTF_8));
		for (int i = 0; i < products.length(); ++i) {
			catalogue.put(products.getJSONObject(i).getString("productId"), products.getJSONObject(i));
		}
	}

	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", unavailable ? 3 : 0);
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) details.add(catalogue.get(sku).toString());
		}
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		// apiVersion, packageName, type and developerPayload are ignored here, whereas Play puts
		// the payload into the purchase data.
		int responseCode = !catalogue.containsKey(sku) ? 4 : owned.containsKey(sku) ? 7 : 0;
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", responseCode);
		if (responseCode == 0) {
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return reply;
	}

	/** The purchase screen's result code: the buyer cancels unless a test made it pay. */
	public synchronized int resultCode() {
		return pays ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
	}

	/** The purchase screen's answer to the intent of a BUY_INTENT; a paid product is then owned. */
	public synchronized Intent answer(Intent screen) throws JSONException {
		if (!pays) return new Intent().putExtra("RESPONSE_CODE", 1);
		String purchaseData = own(screen.getStringExtra("productId"));
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData)
			.putExtra("INAPP_DATA_SIGNATURE", sign(purchaseData));
	}

	/** Makes a product owned, as a purchase does; returns the purchase data. */
	public synchronized String own(String sku) throws JSONException {
		// Holds only productId, purchaseToken and purchaseState, whereas Play's purchase data also
		// carries orderId, packageName, purchaseTime and developerPayload.
		JSONObject purchase = new JSONObject().put("productId", sku)
			.put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", 0);
		owned.put(sku, purchase);
		return purchase.toString();
	}

	/**
	 * type and continuationToken are ignored, and all owned items come back in one reply with no
	 * INAPP_CONTINUATION_TOKEN, unlike Play, which pages long lists.
	 */
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> purchases = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : owned.values()) {
			purchases.add(purchase.toString());
			signatures.add(sign(purchase.toString()));
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<JSONObject> i = owned.values().iterator(); i.hasNext(); ) {
			if (i.next().optString("purchaseToken").equals(purchaseToken)) {
				i.remove();
				return 0;
			}
		}
		return 8;
	}

	private static String sign(String purchaseData) {
		try {
			return java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(purchaseData.getBytes()));
		} catch (NoSuchAlgorithmException x) {
			throw new IllegalStateException(x);
		}
	}
}
