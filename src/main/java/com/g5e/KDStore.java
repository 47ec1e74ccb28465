/*
 * Connects the native store interface to the Play in-app billing service. Product lookups,
 * purchases, consumption and restores are queued on one worker thread, and purchase results come
 * back through onActivityResult. Each operation is a RequestImpl whose state and receipt are
 * reported to the context through onRequestStateChanged. Verified purchase JSON is kept in a
 * preferences file until it is consumed, so after a restart the startup task either reports it
 * again or resumes consumption. GetProduct raises an error on each call until the details reply
 * has been turned into a product, so a product appears only on a later call.
 */
package com.g5e;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.StrictPolicy;
import com.android.vending.util.Base64;
import com.android.vending.util.Base64DecoderException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class KDStore implements KDNativeStore.Provider, KDActivity.OnResultListener, ServiceConnection {

	// billing response codes
	public static final int BILLING_RESPONSE_RESULT_OK                     = 0;    // Success
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED          = 1;    // User pressed back or canceled a dialog
	public static final int BILLING_RESPONSE_RESULT_SERVICE_OFFLINE        = 2;    // The billing service is unavailable
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE    = 3;    // Billing API version is not supported for the type requested
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE       = 4;    // Requested product is not available for purchase
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR        = 5;    // Invalid arguments provided to the API
	public static final int BILLING_RESPONSE_RESULT_ERROR                  = 6;    // Fatal error during the API action
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED     = 7;    // Failure to purchase since item is already owned
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED         = 8;    // Failure to consume since item is not owned

	/**
	 * Algorithm names passed to KeyFactory and Signature when purchase signatures are checked.
	 */
	private static final String KEY_FACTORY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private final KDNativeStore.Context context;
	private static final int ACTIVITY_REQUEST_CODE_FIRST = 2222;
	private static final int ACTIVITY_REQUEST_CODE_LAST = 3333;
	/**
	 * Shared by all instances; starting at the last code makes the first generated id wrap
	 * straight to 2222.
	 */
	private static int m_RequestSerialNo = ACTIVITY_REQUEST_CODE_LAST;
	private IInAppBillingService m_Service;
	/**
	 * Base64 public key used both for purchase signatures and for the license check; the config
	 * key RSA_KEY replaces it.
	 */
	private String m_PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiinHQVaxfdZDARaOmKRyAqI+QOx1VMmpvD8uTf3+emI1rwp8XUVPStP3MgkN3uUD033b57OmonB7JfD8YDie9S2217wdvtGfSIihzLvtjFi5e6rYGWaiThcTmlCeeKyruXDWvdH8Kst1etvb0ZY9fWhjde1/gN+xUeVfsd8EgabBmUF7LRKjjxZ/PflC0tUW1uZ/yiubaPkwOabQGhEfckgnDF4BIPK/iFlz1r9hde7vtZgD5zUlpVTaBg6ciZ2z+mAFUHvbWu2Qtvv4Pwwatve89g5l9eL7KxZaYNCd71uAnJExzV5XY7KeFr/oEcXitfU3KsFIyymhL6R0CJ4VMwIDAQAB";
	/**
	 * At most one worker thread with an unbounded queue, so tasks run one at a time in submission
	 * order; the thread ends after one idle second and a new one starts with the next task.
	 */
	final ExecutorService m_WorkQueue = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	/**
	 * Per product: no key means never requested, a null value means the details call is in flight,
	 * and a Bundle is the reply waiting for GetProduct.
	 */
	final Map<String, Bundle> m_ProductRequests = new HashMap<String, Bundle>();
	/**
	 * A null value records a failed lookup, which GetProduct reports as error code 24 without
	 * asking again.
	 */
	final Map<String, ProductImpl> m_Products = new HashMap<String, ProductImpl>();
	/**
	 * Maps activity request codes to the request that onActivityResult fills in.
	 */
	final Map<Integer, RequestImpl> m_Requests = new HashMap<Integer, RequestImpl>();
	/**
	 * Keys are verified purchase JSON strings; false means purchased but not yet finished by the
	 * caller, true means finished with allow and waiting for consumption.
	 */
	final SharedPreferences m_UnfinishedPurchases;

	public KDStore(final KDNativeStore.Context context) {
		this.context = context;
		m_UnfinishedPurchases = context.getActivity().getSharedPreferences(this.getClass().getName() + ".unfinished", Activity.MODE_PRIVATE);

		JSONObject config = context.getConfig();
		if (config != null) {
			// A missing RSA_KEY keeps the built-in value.
			m_PublicKey = config.optString("RSA_KEY", m_PublicKey);
		}

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When no installed service answers the bind intent, construction fails with code 27
		// instead of binding.
		if (context.getActivity().getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
			throw new KDNativeError(27);
		}
		context.getActivity().bindService(serviceIntent, this, Activity.BIND_AUTO_CREATE);

		((KDActivity)context.getActivity()).onResultListeners.add(this);

		// Queued first, so with a single worker every later billing task waits behind it until the
		// service is connected or the queue is shut down.
		m_WorkQueue.execute(new Runnable() {
			public void run() {
				while (!m_WorkQueue.isShutdown() && m_Service == null) Thread.yield();

				// Replays each stored purchase: finished ones are consumed again through
				// FinishPurchase, unfinished ones are reported in state 0 so the caller can finish
				// them.
				for (String purchaseData : m_UnfinishedPurchases.getAll().keySet()) {
					try {
						String productId = new JSONObject(purchaseData).getString("productId");
						RequestImpl request = new RequestImpl(productId);
						// State 0 makes GetReceipt return the purchase JSON, which FinishPurchase
						// needs.
						request.SetState(0, purchaseData);
						boolean complete = m_UnfinishedPurchases.getBoolean(purchaseData, false);
						if (complete) {
							FinishPurchase(request, true);
						} else {
							context.onRequestStateChanged(request);
						}
					} catch (Throwable x) {
						x.printStackTrace();
						// An entry that cannot be parsed or replayed is dropped so it is not
						// retried on every start.
						m_UnfinishedPurchases.edit().remove(purchaseData).commit();
					}
				}
			}
		});
	}

	@Override
	public void Close() {
		// Stops new tasks; the startup wait loop and the consume retry loop both check isShutdown
		// and exit.
		m_WorkQueue.shutdown();
		((KDActivity)context.getActivity()).onResultListeners.remove(this);
		context.getActivity().unbindService(this);
	}

	@Override
	public String GetAppLink() {
		return "http://play.google.com/store/apps/details?id=" + context.getActivity().getPackageName();
	}

	@Override
	public String GetTitle() {
		return "Play Store";
	}

	@Override
	public KDNativeStore.Product GetProduct(final String productID) {
		// check if we haven't started making a request yet
		if (!m_Products.containsKey(productID)) {
			// check if we have received a request reply already
			Bundle request = m_ProductRequests.get(productID);
			// Even the call that turns the reply into a product falls through to the error below:
			// the first call posts the request, calls made while it runs and the call that parses
			// the reply all raise code 5, and the next call returns the product.
			if (request != null) {
				// check for errors during request
				if (getResponseCodeFromBundle(request) == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE) {
					throw new KDNativeError(27);
				}

				// construct response object
				try {
					// A null list throws into the catch below; an empty list adds nothing and
					// leaves the reply stored, so later calls take this branch again.
					for (String response : request.getStringArrayList("DETAILS_LIST")) {
						m_Products.put(productID, new ProductImpl(new JSONObject(response)));
						m_ProductRequests.remove(productID);
					}
				} catch (Throwable x) {
					x.printStackTrace();
					// don't try again
					m_Products.put(productID, null);
				}
			} // request has not started yet
			else if (!m_ProductRequests.containsKey(productID)) {
				final ArrayList<String> skus = new ArrayList<String>();
				skus.add(productID);
				final Bundle skusBundle = new Bundle();
				skusBundle.putStringArrayList("ITEM_ID_LIST", skus);

				// The null marker stops later calls from posting a second request while this one
				// runs.
				m_ProductRequests.put(productID, null);
				m_WorkQueue.execute(new Runnable() {
					public void run() {
						try {
							Bundle reply = m_Service.getSkuDetails(3, context.getActivity().getPackageName(), "inapp", skusBundle);
							m_ProductRequests.put(productID, reply);
						} catch (Throwable x) {
							x.printStackTrace();
							// Dropping the marker lets the next GetProduct call post a fresh
							// request.
							m_ProductRequests.remove(productID);
						}
					}
				});
			}

			// wait for request to complete
			throw new KDNativeError(5);
		}

		KDNativeStore.Product product = m_Products.get(productID);
		if (product == null) {
			throw new KDNativeError(24);
		}

		return product;
	}

	@Override
	public KDNativeStore.Request BeginPurchase(final KDNativeStore.Product product) {
		// The id doubles as the request code of the buy activity, which onActivityResult uses to
		// find this request.
		final int requestId = generateRequestId();
		RequestImpl request = new RequestImpl(product.GetID()) {
			public void run() {
				try {
					Bundle reply = m_Service.getBuyIntent(3, context.getActivity().getPackageName(), product.GetID(), "inapp", null);
					int responseCode = getResponseCodeFromBundle(reply);
					switch (responseCode) {
						case BILLING_RESPONSE_RESULT_OK:
							PendingIntent intent = reply.getParcelable("BUY_INTENT");
							context.getActivity().startIntentSenderForResult(intent.getIntentSender(), requestId, new Intent(), 0, 0, 0);
							// Success is not reported here; the outcome arrives later through
							// onActivityResult.
							return;

						default:
							SetState(1, getResponseDesc(responseCode));
							break;
					}
				} catch (Throwable x) {
					x.printStackTrace();
					SetState(1, x.getLocalizedMessage());
				}

				context.onRequestStateChanged(this);
			}
		};

		m_Requests.put(requestId, request);
		m_WorkQueue.execute(request);

		return request;
	}

	@Override
	public void FinishPurchase(KDNativeStore.Request request, boolean allow) {
		// GetReceipt is non-null only in states 0 and 2, that is after a purchase or a per-item
		// restore.
		String purchaseDataJson = request.GetReceipt();
		// requests without a receipt have nothing to finish
		if (purchaseDataJson == null) return;

		if (!allow) {
			// Declining drops the stored purchase without consuming it, so startup will not replay
			// it.
			m_UnfinishedPurchases.edit().remove(purchaseDataJson).commit();
		}
		else try {
			// Marked before consuming so that, if the process ends first, the startup task
			// consumes it again.
			m_UnfinishedPurchases.edit().putBoolean(purchaseDataJson, true).commit();
			ConsumePurchaseAsync(purchaseDataJson);
		} catch (Throwable x) {
			x.printStackTrace();
			// Any failure here, such as receipt text that is not JSON, surfaces as error code 18.
			throw new KDNativeError(18);
		}
	}

	private void ConsumePurchaseAsync(final String purchaseData) throws JSONException {
		JSONObject json = new JSONObject(purchaseData);
		// Reads token, falling back to purchaseToken, and to an empty string when neither exists.
		final String purchaseToken = json.optString("token", json.optString("purchaseToken"));
		m_WorkQueue.execute(new Runnable() {
			public void run() {
				// Retries until the purchase is consumed or Close shuts the queue down; with a
				// single worker, later tasks wait while it retries.
				while (!m_WorkQueue.isShutdown()) {
					try {
						int responseCode = m_Service.consumePurchase(3, context.getActivity().getPackageName(), purchaseToken);
						switch (responseCode) {
							case BILLING_RESPONSE_RESULT_OK:
							// Not owned means nothing is left to consume, so the entry is cleared
							// just as on success.
							case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
								m_UnfinishedPurchases.edit().remove(purchaseData).commit();
								return;

							default:
								// Waits one second before the next attempt, then throws only so
								// the catch logs the failure.
								Thread.sleep(1000);
								throw new Exception("Error consuming '" + purchaseData + "': " + getResponseDesc(responseCode));
						}
					} catch (Throwable x) {
						x.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public KDNativeStore.Request RestorePurchases() {
		final int requestId = generateRequestId();
		// The summary request has no product and ends in state 2 with no receipt, so
		// FinishPurchase on it returns at once.
		RequestImpl request = new RequestImpl(null) {
			public void run() {
				try {
					Bundle reply = m_Service.getPurchases(3, context.getActivity().getPackageName(), "inapp", null);
					int responseCode = getResponseCodeFromBundle(reply);
					switch (responseCode) {
						case BILLING_RESPONSE_RESULT_OK:
							ArrayList<String> productIds = reply.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
							ArrayList<String> purchases = reply.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
							ArrayList<String> signatures = reply.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

							// The three lists are parallel, entry i of each describing the same
							// purchase.
							for (int i = 0; i != purchases.size(); ++i) {
								try {
									String productId = productIds.get(i);
									String purchaseData = purchases.get(i);
									String dataSignature = signatures.get(i);
									// we will only restore if item is purchased and still valid
									if (new JSONObject(purchaseData).optInt("purchaseState") == 0) {
										// A signature failure throws and skips only this item.
										verifyPurchase(m_PublicKey, purchaseData, dataSignature);
										RequestImpl request = new RequestImpl(productId);
										// Each valid item is reported as its own request in state
										// 2, carrying the purchase JSON as receipt.
										request.SetState(2, purchaseData);
										context.onRequestStateChanged(request);
									}
								} catch (Throwable x) {
									x.printStackTrace();
								}
							}

							SetState(2, null);
							break;

						default:
							SetState(1, getResponseDesc(responseCode));
							break;
					}

					// Packages ending in .full also run the license check, which can replace the
					// state set above.
					if (context.getActivity().getPackageName().endsWith(".full")) {
						CheckAppLicense(this);
					}
				} catch (Throwable x) {
					x.printStackTrace();
					SetState(1, x.getLocalizedMessage());
				}

				context.onRequestStateChanged(this);
			}
		};

		m_Requests.put(requestId, request);
		m_WorkQueue.execute(request);

		return request;
	}

	/**
	 * Blocks the worker thread until one of the callbacks below reports and sets the request
	 * state.
	 */
	private void CheckAppLicense(final RequestImpl request) throws InterruptedException {
		LicenseCheckerCallback callback = new LicenseCheckerCallback() {
			public synchronized void allow(int reason) {
				if (reason == 256) {
					// Emits an extra restored request for the package's .unlock product.
					RequestImpl request = new RequestImpl(context.getActivity().getPackageName() + ".unlock");
					request.SetState(2, null);
					context.onRequestStateChanged(request);
				}
				notify();
			}

			public synchronized void dontAllow(int reason) {
				if (reason == 561) {
					// The store title replaces each %s in the localized template.
					request.SetState(
						1,
						context.getString("purchase_from_%s").replaceAll("%s", GetTitle())
					);
				} else {
					request.SetState(1, context.getString("service_offline"));
				}

				notify();
			}

			public synchronized void applicationError(int errorCode) {
				String[] errors = {
					"Unknown error",
					"Invalid package name",
					"Non-matching UID",
					"Not market-managed",
					"Check in-progress",
					"Invalid public key",
					"Missing permission"
				};

				// The error code indexes this table directly.
				request.SetState(1, errors[errorCode]);
				notify();
			}
		};

		LicenseChecker checker = new LicenseChecker(context.getActivity(), new StrictPolicy(), m_PublicKey);

		// Holding the callback monitor across checkAccess means a callback, which synchronizes on
		// the same object, cannot notify before wait releases the monitor, so the signal is not
		// lost.
		synchronized (callback) {
			checker.checkAccess(callback);
			callback.wait();
		}

		checker.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Polled by the startup task, which holds all queued work until this is set.
		m_Service = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		m_Service = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// not one of our requests
		if (requestCode < ACTIVITY_REQUEST_CODE_FIRST || requestCode >= ACTIVITY_REQUEST_CODE_LAST) {
			// Codes outside 2222 to 3332, the range generateRequestId yields, belong to other
			// activity results.
			return;
		}

		RequestImpl request;
		// request is not tracked yet, create one for it
		if (!m_Requests.containsKey(requestCode)) {
			// try and work out product ID
			String productID = null;
			try {
				productID = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
			} catch (Throwable x) {
				// ignore, product ID stays unknown
			}

			// Needed when the map no longer holds the request, for example in a new instance after
			// a restart.
			m_Requests.put(requestCode, new RequestImpl(productID));
		}

		request = m_Requests.get(requestCode);
		try {
			// With null data this throws and the request is reported as failed.
			int responseCode = getResponseCodeFromBundle(data.getExtras());
			if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				verifyPurchase(m_PublicKey, purchaseData, dataSignature);
				// Stored as unfinished before the caller sees state 0, so the startup task replays
				// it until FinishPurchase runs.
				m_UnfinishedPurchases.edit().putBoolean(purchaseData, false).commit();
				request.SetState(0, purchaseData);
			} else if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
				// State 3 marks a user cancel, kept apart from state 1 failures.
				request.SetState(3, getResponseDesc(responseCode));
			} else {
				request.SetState(1, getResponseDesc(responseCode));
			}
		} catch (Throwable x) {
			x.printStackTrace();
			request.SetState(1, x.getLocalizedMessage());
		}

		context.onRequestStateChanged(request);
	}

	/**
	 * From the initial 3333, the first id is 3334, which wraps to 2222; ids then count up to 3332,
	 * after which 3333 wraps back to 2222.
	 */
	private static int generateRequestId() {
		int newValue = m_RequestSerialNo + 1;
		if (newValue >= ACTIVITY_REQUEST_CODE_LAST) {
			newValue = ACTIVITY_REQUEST_CODE_FIRST;
		}

		m_RequestSerialNo = newValue;
		return newValue;
	}

	private int getResponseCodeFromBundle(Bundle bundle) {
		// A missing code counts as success, Long values are narrowed to int, and any other type
		// throws.
		Object responseCode = bundle.get("RESPONSE_CODE");

		if (responseCode == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (responseCode instanceof Integer) {
			return ((Integer)responseCode).intValue();
		} else if (responseCode instanceof Long) {
			return ((Long)responseCode).intValue();
		} else {
			throw new RuntimeException("Unexpected type for bundle response code: " + responseCode.getClass().getName());
		}
	}

	private String getResponseDesc(int responseCode) {
		// Codes 1 to 4 use localized strings from the context, codes 5 to 8 fixed English text,
		// and OK gives null.
		switch (responseCode) {
			case BILLING_RESPONSE_RESULT_OK:
				return null;
			case BILLING_RESPONSE_RESULT_USER_CANCELED:
				return context.getString("purchase_canceled");
			case BILLING_RESPONSE_RESULT_SERVICE_OFFLINE:
				return context.getString("service_offline");
			case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
				return context.getString("purchase_denied");
			case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
				return context.getString("service_unavailable");
			case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
				return "Invalid arguments provided to the API";
			case BILLING_RESPONSE_RESULT_ERROR:
				return "Fatal error during the API action";
			case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
				return "Failure to purchase since item is already owned";
			case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
				return "Failure to consume since item is not owned";
			default:
				return "Unknown error " + responseCode;
		}
	}

	private static void verifyPurchase(String base64PublicKey, String signedData, String signature) throws GeneralSecurityException, Base64DecoderException {
		// Any empty input fails verification rather than passing.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
			throw new SignatureException("Purchase verification failed: missing data.");
		}
		PublicKey key = generatePublicKey(base64PublicKey);
		verify(key, signedData, signature);
	}

	private static PublicKey generatePublicKey(String encodedPublicKey) throws GeneralSecurityException, Base64DecoderException {
		// The key text is base64 of an X.509-encoded RSA public key.
		byte[] decodedKey = Base64.decode(encodedPublicKey);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
		return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
	}

	private static void verify(PublicKey publicKey, String signedData, String signature) throws GeneralSecurityException, Base64DecoderException {
		Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
		sig.initVerify(publicKey);
		sig.update(signedData.getBytes());
		// The signature is base64 text and must match a SHA-1 RSA signature over the data bytes.
		if (!sig.verify(Base64.decode(signature))) {
			throw new SignatureException("Signature verification failed.");
		}
	}

	/**
	 * The worker thread writes the state while other threads read it, hence the synchronized
	 * accessors; this class sets -1 unknown, 0 purchased, 1 failed, 2 restored and 3 canceled.
	 */
	static class RequestImpl extends KDNativeStore.Request implements Runnable {
		private int m_state = -1; // state is unknown
		/**
		 * Holds the error text in failure states and the purchase JSON in states 0 and 2.
		 */
		private String m_error = null;
		final String m_productId;

		RequestImpl(String productId) {
			m_productId = productId;
		}

		/**
		 * Plain requests do nothing when run; BeginPurchase and RestorePurchases override this
		 * with their worker task.
		 */
		public void run() {
		}

		final synchronized void SetState(int newState, String error) {
			m_state = newState;
			m_error = error;
		}

		public synchronized String GetProductID() {
			return m_productId;
		}

		public synchronized String GetReceipt() {
			return m_state == 0 ||
				m_state == 2
				? m_error : null;
		}

		public synchronized int GetState() {
			return m_state;
		}

		public synchronized String GetLocalizedError() {
			return m_error;
		}
	}

	/**
	 * Wraps one entry of DETAILS_LIST; optString gives an empty string for missing fields.
	 */
	static class ProductImpl extends KDNativeStore.Product {
		final JSONObject m_json;

		ProductImpl(JSONObject json) {
			m_json = json;
		}

		public String GetID() {
			return m_json.optString("productId");
		}

		public String GetLocalizedTitle() {
			return m_json.optString("title");
		}

		public String GetLocalizedDescription() {
			return m_json.optString("description");
		}

		public String GetLocalizedPrice() {
			return m_json.optString("price");
		}
	}

}
