// Stand-in for the Play billing helper's IabResult (billing service, not rebuilt here).
package com.fenritec.vwl2.IaUtil;

public class IabResult {

	private final boolean success;
	private final String message;

	public IabResult(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}

	@Override
	public String toString() {
		return "IabResult: " + message;
	}
}
