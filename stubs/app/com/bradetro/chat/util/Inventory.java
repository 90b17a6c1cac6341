package com.bradetro.chat.util;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Bazaar in-app billing helper's inventory (see IabHelper): the purchases owned. */
public class Inventory {
    /**
     * Holds purchases only; the sample's Inventory also holds SKU details.
     */
    private final Map<String, Purchase> purchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
