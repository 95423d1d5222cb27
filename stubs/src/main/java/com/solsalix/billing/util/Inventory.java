// Stand-in for the in-app billing helper library: the purchases owned, by product id.
package com.solsalix.billing.util;

import java.util.HashMap;
import java.util.Map;

public final class Inventory {
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
