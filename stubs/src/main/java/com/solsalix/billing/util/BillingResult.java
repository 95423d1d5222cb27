// Stand-in for the in-app billing helper library: the result of a billing call (0 is success).
package com.solsalix.billing.util;

public final class BillingResult {
	public final int response;
	public final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingResult: " + message + " (" + response + ")";
	}
}
