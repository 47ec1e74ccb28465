/*
 * Tests for KDStore under Robolectric. Each test launches KDActivity and binds a local
 * InAppBillingService through Start.setup, opens a store, drives it as the engine would, and reads
 * the states collected in the NativeEngine queue. The SharedPreferences file named after KDStore
 * plus ".unfinished" holds the store's records of purchases that are not yet finished, keyed by
 * purchase data. Tests seed that file before opening the store and inspect it afterwards. The
 * After hook closes whatever store a test left in the field.
 */
package com.g5e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KDStoreTest {
	NativeEngine engine;
	KDStore store;

	/**
	 * Call this before Start.open. It rebuilds the activity and billing service with the stubs
	 * catalogue and gives the engine a null config.
	 */
	void setup() throws Exception {
		Start.setup("stubs/catalogue.json");
		engine = new NativeEngine(Start.activity, null);
	}

	/**
	 * Keys are purchase data strings as returned by own. A false value marks a purchase still to
	 * be reported, and a true value one whose finish was already asked for.
	 */
	SharedPreferences unfinished() {
		return Start.activity.getSharedPreferences(KDStore.class.getName() + ".unfinished", Activity.MODE_PRIVATE);
	}

	/**
	 * Waits up to five seconds. A null return means no state arrived, and any later call on it
	 * throws.
	 */
	KDNativeStore.Request next() throws InterruptedException {
		return engine.states.poll(5, TimeUnit.SECONDS);
	}

	/**
	 * Asks the billing service directly, bypassing the store; a consumed product is no longer
	 * listed.
	 */
	boolean owned(String productId) throws Exception {
		return Start.billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains(productId);
	}

	/**
	 * Records may be written from another thread, so this polls up to 250 times, 20 ms apart
	 * (about five seconds), while there are more records than count, then asserts the exact count.
	 */
	void awaitRecords(int count) throws InterruptedException {
		for (int i = 0; i < 250 && unfinished().getAll().size() > count; ++i) Thread.sleep(20);
		assertEquals(count, unfinished().getAll().size());
	}

	/**
	 * The result reaches KDStore only through KDActivity's listener list, as a returning screen's
	 * would.
	 */
	void result(int requestCode, int resultCode, Intent data) {
		shadowOf(Start.activity).callOnActivityResult(requestCode, resultCode, data);
	}

	@After
	public void close() {
		// Runs even after a failed assertion, so the store stops listening and unbinds.
		if (store != null) store.Close();
	}

	// J1
	@Test
	public void openWithoutBillingServiceFails() throws Exception {
		// Built without Start.setup, so nothing answers the billing bind intent.
		KDActivity activity = Robolectric.buildActivity(KDActivity.class).setup().get();
		// Opening fails with code 27, and the failed constructor must leave no listener on the
		// activity.
		assertEquals(27, assertThrows(KDNativeError.class, () -> new KDStore(new NativeEngine(activity, null))).code);
		assertTrue(activity.onResultListeners.isEmpty());
	}

	// J2
	@Test
	public void titleAndLink() throws Exception {
		setup();
		store = Start.open(engine);
		assertEquals("Play Store", store.GetTitle());
		assertEquals("http://play.google.com/store/apps/details?id=com.g5e.pilotbrothers1.full", store.GetAppLink());
	}

	// J3
	@Test
	public void productDetails() throws Exception {
		setup();
		store = Start.open(engine);
		// Right after opening, the product details have not arrived, so the first call fails with
		// 5; Start.poll retries until they load.
		assertEquals(5, assertThrows(KDNativeError.class, () -> store.GetProduct("hints")).code);
		KDNativeStore.Product product = Start.poll(store, "hints");
		assertEquals("hints", product.GetID());
		assertEquals("Hints", product.GetLocalizedTitle());
		assertEquals("Ten hints for hard puzzles.", product.GetLocalizedDescription());
		assertEquals("$0.99", product.GetLocalizedPrice());
	}

	// J4
	@Test
	public void cancelledPurchase() throws Exception {
		setup();
		store = Start.open(engine);
		KDNativeStore.Request request = store.BeginPurchase(Start.poll(store, "hints"));
		// pays is false, so the screen answers RESPONSE_CODE 1 and the same request comes back as
		// state 3 with no receipt.
		Start.answerPurchase();
		assertEquals(request, next());
		assertEquals(3, request.GetState());
		assertEquals("The purchase was cancelled.", request.GetLocalizedError());
		assertNull(request.GetReceipt());
	}

	// J5
	@Test
	public void finishConsumesAndDropsRecord() throws Exception {
		setup();
		// A false record for an owned purchase is reported on open. Finishing it with allow true
		// must consume the purchase and delete the record.
		unfinished().edit().putBoolean(Start.billing.own("hints"), false).commit();
		store = Start.open(engine);
		store.FinishPurchase(next(), true);
		awaitRecords(0);
		assertFalse(owned("hints"));
	}

	// J6
	@Test
	public void restoreIsRefusedByLicenceCheck() throws Exception {
		setup();
		store = Start.open(engine);
		// The licence checker always refuses, so restore ends in state 1 with the buy-from-store
		// text.
		KDNativeStore.Request request = store.RestorePurchases();
		assertEquals(request, next());
		assertEquals(1, request.GetState());
		assertEquals("Please buy the game from Play Store.", request.GetLocalizedError());
	}

	// J7
	@Test
	public void unfinishedPurchaseIsReportedAgainOnOpen() throws Exception {
		setup();
		String purchase = Start.billing.own("hints");
		unfinished().edit().putBoolean(purchase, false).commit();
		store = Start.open(engine);
		// Opening alone reports the recorded purchase, with its purchase data string as the
		// receipt.
		KDNativeStore.Request request = next();
		assertEquals("hints", request.GetProductID());
		assertEquals(0, request.GetState());
		assertEquals(purchase, request.GetReceipt());
	}

	// J8
	@Test
	public void closeUnbindsAndStopsListening() throws Exception {
		setup();
		KDStore opened = Start.open(engine);
		// Close must unbind the store itself, since it is the ServiceConnection, and must leave
		// the listener list, so the later result yields no state.
		opened.Close();
		assertTrue(shadowOf(Start.activity.getApplication()).getUnboundServiceConnections().contains(opened));
		result(2500, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertNull(engine.states.poll());
	}

	@Test
	public void requestCodesWrapAndOthersAreIgnored() throws Exception {
		setup();
		store = Start.open(engine);
		Field serialNo = KDStore.class.getDeclaredField("m_RequestSerialNo");
		serialNo.setAccessible(true);
		// The field is private and static; 3331 makes the next two request codes show how the
		// counter wraps.
		serialNo.setInt(null, 3331);
		KDNativeStore.Product product = Start.poll(store, "hints");
		store.BeginPurchase(product);
		assertEquals(3332, Start.answerPurchase());
		store.BeginPurchase(product);
		// After 3332 comes 2222, not 3333.
		assertEquals(2222, Start.answerPurchase());
		assertEquals(3, next().GetState());
		assertEquals(3, next().GetState());

		// Codes just outside 2222..3332 are ignored, while responseCodes shows that any code
		// inside that range yields a state even if it was never sent.
		result(2221, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		result(3333, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertNull(engine.states.poll());
	}

	@Test
	public void responseCodes() throws Exception {
		setup();
		store = Start.open(engine);
		// RESPONSE_CODE given as the long 1 counts as a cancel (state 3), while the string "1"
		// ends as state 1.
		result(2500, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1L));
		assertEquals(3, next().GetState());
		result(2501, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", "1"));
		assertEquals(1, next().GetState());

		Start.billing.own("hints");
		// Owning first makes getBuyIntent answer 7, so the store reports state 1 with its
		// already-owned text and shows no screen.
		store.BeginPurchase(Start.poll(store, "hints"));
		KDNativeStore.Request owned = next();
		assertEquals(1, owned.GetState());
		assertEquals("Failure to purchase since item is already owned", owned.GetLocalizedError());

		Start.billing.unavailable = true;
		// With billing unavailable, GetProduct for a product not yet loaded throws 27 instead of
		// 5.
		assertEquals(27, assertThrows(KDNativeError.class, () -> Start.poll(store, "soundtrack")).code);
	}

	@Test
	public void unverifiedPurchasesAreRefused() throws Exception {
		setup();
		store = Start.open(engine);
		Start.billing.pays = true;
		KDNativeStore.Request request = store.BeginPurchase(Start.poll(store, "hints"));
		// The screen pays, but the signature does not verify, so the store reports state 1 and
		// writes no record.
		Start.answerPurchase();
		assertEquals(request, next());
		assertEquals(1, request.GetState());
		assertTrue(unfinished().getAll().isEmpty());

		// the paid product is owned now, but its signature does not verify: restore skips it
		KDNativeStore.Request restore = store.RestorePurchases();
		// Nothing is reported before the restore request, so the skipped purchase produced no
		// state.
		assertEquals(restore, next());
	}

	@Test
	public void finishingRules() throws Exception {
		setup();
		String kept = Start.billing.own("hints");
		String finished = Start.billing.own("soundtrack");
		SharedPreferences.Editor records = unfinished().edit();
		records.putBoolean(kept, false).putBoolean(finished, true).putBoolean("not a purchase", false).commit();
		store = Start.open(engine);

		// Of the three records, only kept is reported.
		KDNativeStore.Request request = next();
		assertEquals(kept, request.GetReceipt());
		// the finished record only had its consume retried, and the unreadable one was dropped
		awaitRecords(1);
		assertFalse(owned("soundtrack"));
		assertNull(engine.states.poll());

		// A new RequestImpl that has only a product ID leaves the kept record in place with the
		// value false.
		store.FinishPurchase(new KDStore.RequestImpl("hints"), true);
		assertFalse(unfinished().getBoolean(kept, true));

		// allow false removes the record without consuming, so hints stays owned.
		store.FinishPurchase(request, false);
		assertTrue(unfinished().getAll().isEmpty());
		assertTrue(owned("hints"));
	}
}
