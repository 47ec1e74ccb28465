/*
 * Test helpers and a runnable walk-through. setup makes the billing bind intent reach a local
 * InAppBillingService. open constructs a store and idles the main looper so the connection
 * callback runs, poll retries GetProduct while it fails with 5, and answerPurchase plays the
 * purchase screen. run chains these: it prints the title, the link and each product, buys the
 * first product that loads, restores, finishes every request that carries a receipt, then closes.
 */
package com.g5e;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app under Robolectric: mvn -q test -Dtest=Start -Dproducts=id1,id2 [-Dcatalogue=file].
 * It plays the host (KDActivity, Play's billing service stand-in) and the engine's part of the store.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
	static KDActivity activity;
	static InAppBillingService billing;
	/**
	 * The last screen request already answered, so the next call waits for a new screen instead of
	 * answering the same one twice.
	 */
	private static ShadowActivity.IntentSenderRequest answered;

	/** Launches KDActivity from the manifest and registers the billing stand-in with a catalogue. */
	static void setup(String catalogue) throws Exception {
		activity = Robolectric.buildActivity(KDActivity.class).setup().get();
		billing = new InAppBillingService(activity, catalogue);
		ComponentName name = new ComponentName("com.android.vending", InAppBillingService.class.getName());
		shadowOf(activity.getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(activity.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BIND));
		// Any bindService with this intent, package included, gets billing as its binder; the
		// package manager entries let the intent resolve to a service.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
			new Intent(BIND).setPackage("com.android.vending"), name, billing);
	}

	/** Opens the store and lets the billing service connect. */
	static KDStore open(NativeEngine engine) {
		KDStore store = new KDStore(engine);
		// Until the main looper idles, the pending onServiceConnected callback has not run.
		shadowOf(Looper.getMainLooper()).idle();
		return store;
	}

	/** Polls GetProduct as the engine does, for three seconds at most; throws the error it ends on. */
	static KDNativeStore.Product poll(KDStore store, String productID) throws InterruptedException {
		// The deadline is checked only after a failure, and the sleep in the update part spaces
		// retries 20 ms apart.
		for (long end = System.currentTimeMillis() + 3000; ; Thread.sleep(20)) {
			try {
				return store.GetProduct(productID);
			} catch (KDNativeError x) {
				// Any code but 5 is thrown at once; 5 is retried until the three seconds pass,
				// then thrown too.
				if (x.code != 5 || System.currentTimeMillis() > end) throw x;
			}
		}
	}

	/** Hands the answer of the purchase screen that KDStore starts next back to KDActivity; returns its request code. */
	static int answerPurchase() throws Exception {
		// Polls up to 250 times, 20 ms apart, for a screen request that has not been answered yet.
		for (int i = 0; i < 250; ++i, Thread.sleep(20)) {
			ShadowActivity.IntentSenderRequest sent = shadowOf(activity).getLastIntentSenderRequest();
			if (sent != null && sent != answered) {
				answered = sent;
				// Unwraps the Intent inside the BUY_INTENT PendingIntent so that answer knows
				// which product was bought.
				Intent screen = shadowOf(((RoboIntentSender)sent.intentSender).getPendingIntent()).getSavedIntent();
				// Going through KDActivity routes the result to KDStore by its listener.
				shadowOf(activity).callOnActivityResult(sent.requestCode, billing.resultCode(), billing.answer(screen));
				return sent.requestCode;
			}
		}
		// -1 means no new screen was started in time.
		return -1;
	}

	/** Takes the request states that the engine receives, up to the given request's. */
	static List<KDNativeStore.Request> until(NativeEngine engine, KDNativeStore.Request request) throws InterruptedException {
		List<KDNativeStore.Request> received = new ArrayList<KDNativeStore.Request>();
		// Stops at the given request, matched by identity, or when five seconds pass with nothing
		// new.
		for (KDNativeStore.Request next; (next = engine.states.poll(5, TimeUnit.SECONDS)) != null; ) {
			received.add(next);
			if (next == request) break;
		}
		return received;
	}

	@Test
	public void run() throws Exception {
		setup(System.getProperty("catalogue", "stubs/catalogue.json"));
		NativeEngine engine = new NativeEngine(activity, null);
		KDStore store = open(engine);
		System.out.println(store.GetTitle());
		System.out.println(store.GetAppLink());

		KDNativeStore.Product first = null;
		// An unset property splits into one empty ID, so there is still one GetProduct call.
		for (String id : System.getProperty("products", "").split(",")) {
			try {
				KDNativeStore.Product product = poll(store, id);
				System.out.println(id + ": " + product.GetLocalizedTitle() + " | " + product.GetLocalizedDescription() + " | " + product.GetLocalizedPrice());
				if (first == null) first = product;
			} catch (KDNativeError x) {
				System.out.println(id + ": error " + x.code);
			}
		}

		List<KDNativeStore.Request> received = new ArrayList<KDNativeStore.Request>();
		if (first != null) {
			KDNativeStore.Request purchase = store.BeginPurchase(first);
			answerPurchase();
			received.addAll(until(engine, purchase));
		}
		// Restore runs even when nothing was bought, and received keeps every state in the order
		// it arrived.
		received.addAll(until(engine, store.RestorePurchases()));
		for (KDNativeStore.Request request : received) {
			// A cancelled request has no receipt, as KDStoreTest shows, so it is not finished.
			if (request.GetReceipt() != null) store.FinishPurchase(request, true);
		}
		store.Close();
		System.out.println("closed");
	}
}
