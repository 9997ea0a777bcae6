/*
 * Stands in for the app store's billing service, which can't be had here. A purchase always
 * answers unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
package com.garrelix.billing;

import android.app.Activity;

public final class Billing {

	public interface PurchaseListener {
		void onPurchaseFinished(boolean paid);
	}

	private static boolean paidForTest;

	private Billing() {
	}

	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static void purchase(Activity activity, String product, PurchaseListener listener) {
		listener.onPurchaseFinished(paidForTest);
	}
}
