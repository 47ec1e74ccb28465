package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Stand-in for Play's in-app billing interface (version 3) that apps copy in: the four calls
 * KDStore makes, and Stub, the Binder a service extends. Only a service in the same process is
 * reached.
 */
public interface IInAppBillingService {
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		public static IInAppBillingService asInterface(IBinder binder) {
			// Returns only a binder that implements the interface itself; the generated AIDL Stub
			// wraps any other non-null binder in a cross-process proxy.
			return binder instanceof IInAppBillingService ? (IInAppBillingService)binder : null;
		}
	}
}
