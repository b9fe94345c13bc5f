// Stand-in for the in-app billing helper's inventory (see IabHelper): what the user owns.
package com.evberio.dailybibleverse.util;

public class Inventory {

	private final boolean paid;

	Inventory(boolean paid) {
		this.paid = paid;
	}

	/**
	 * The sku is ignored here; the real inventory looks it up among owned purchases.
	 */
	public boolean hasPurchase(String sku) {
		return paid;
	}
}
