// Stand-in for the in-app billing helper library: one owned purchase; none exists unless a test makes one.
package com.solsalix.billing.util;

public final class Purchase {
	public String packageName = "";
	public String productId = "";
	public long purchaseTime;
	public String purchaseToken = "";
	public int purchaseState;
	public boolean autoRenewing;
}
