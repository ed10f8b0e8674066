/*
 * Two SKU-keyed maps that IabHelper.queryInventory fills through package access; the public
 * methods only read them.
 */
package com.calbetor.inappbilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What IabHelper.queryInventoryAsync found: the owned purchases and their products' details, by SKU. */
public class Inventory {
	/**
	 * At most one purchase per SKU; a later one of the same SKU replaces the earlier.
	 */
	final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	final Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	/**
	 * A new list each call, so changing it leaves the map untouched.
	 */
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchases.keySet());
	}

	public boolean hasDetails(String sku) {
		return mSkuDetails.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}
}
