// Stand-in for the in-app billing helper library: a failed billing query.
package com.solsalix.billing.util;

public class BillingProcessingException extends Exception {
	public BillingProcessingException(String message) {
		super(message);
	}
}
