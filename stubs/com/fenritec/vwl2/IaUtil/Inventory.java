// Stand-in for the Play billing helper's Inventory (billing service, not rebuilt here):
// the purchases the stand-in helper holds, and no prices.
package com.fenritec.vwl2.IaUtil;

import java.util.Set;

public class Inventory {

	private final Set<String> purchasedSkus;

	Inventory(Set<String> purchasedSkus) {
		this.purchasedSkus = purchasedSkus;
	}

	public boolean hasPurchase(String sku) {
		return purchasedSkus.contains(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
