// Stand-in for the Play billing helper IabHelper (billing service, not rebuilt here). It
// answers unpaid: set up succeeds, the inventory holds no purchase, and a purchase flow ends
// unpaid. Only a test's own call to recordPurchase makes a product bought.
package com.fenritec.vwl2.IaUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

	private final Set<String> purchasedSkus = new HashSet<String>();

	public IabHelper(Context context, String base64PublicKey) {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
				new Inventory(new HashSet<String>(purchasedSkus)));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (purchasedSkus.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase());
		} else {
			listener.onIabPurchaseFinished(new IabResult(false, "Not paid: no store here"), null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// the stand-in's purchase flow ends at once, so no result is ever pending
		return false;
	}

	public void dispose() {
	}

	// for tests only: records that the user has paid for sku
	public void recordPurchase(String sku) {
		purchasedSkus.add(sku);
	}
}
