// Stand-in for the Play billing helper's SkuDetails (billing service, not rebuilt here):
// the stand-in store knows no prices, so the inventory never hands one out.
package com.fenritec.vwl2.IaUtil;

public class SkuDetails {

	public String getPrice() {
		return null;
	}
}
