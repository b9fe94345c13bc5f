// Stand-in for the in-app billing helper: no billing service is rebuilt here. It answers unpaid:
// setup succeeds, the inventory owns nothing and a purchase fails. Nothing in the app makes it
// answer paid; only a test's own call to setPaidForTest does. Results arrive on the main looper,
// as the real helper's do.
package com.evberio.dailybibleverse.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private static boolean paid = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Both arguments are ignored here; the real helper keeps the application context to bind the
	 * billing service and the key to check purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the store then answers that the user has paid. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refreshed."),
						new Inventory(paid));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		handler.post(new Runnable() {
			public void run() {
				if (paid) {
					listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
				} else {
					listener.onIabPurchaseFinished(new IabResult(false, "Billing unavailable"), null);
				}
			}
		});
	}

	/**
	 * Here dispose only drops answers not yet delivered; the real helper unbinds from the billing
	 * service.
	 */
	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}
}
