/*
 * Starts a purchase of app.SKU_TESTS as soon as it is created, and closes once the purchase
 * listener reports back. After a successful purchase it asks the app to refresh its in-app state;
 * it finishes whether or not the purchase succeeded.
 */
package com.fenritec.vwl2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenritec.vwl2.IaUtil.IabHelper;
import com.fenritec.vwl2.IaUtil.IabResult;
import com.fenritec.vwl2.IaUtil.Purchase;

public class InAppDummy extends Activity {

	private static final String TAG = InAppDummy.class.getSimpleName();
	private static final int PURCHASE_REQUEST = 10001;
	private GlossarApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GlossarApp) getApplication();

		app.mHelper.launchPurchaseFlow(this, app.SKU_TESTS, PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(TAG, "onIabPurchaseFinished: " + result);
				if (result.isSuccess()) {
					app.refreshInApp();
				}
				finish();
			}
		}, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase helper gets the first chance to handle the result sent back for
		// PURCHASE_REQUEST, and only results it does not handle go on to the default handling.
		if (!app.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
