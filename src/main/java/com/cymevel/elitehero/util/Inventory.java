package com.cymevel.elitehero.util;

import java.util.HashMap;
import java.util.Map;

/** The items the account owns, by SKU. */
public class Inventory {
	final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
