package com.bradetro.chat.util;

/** Stand-in for the Bazaar in-app billing helper's purchase (see IabHelper): the SKU bought. */
public class Purchase {
    /**
     * Only the SKU; the sample's Purchase parses purchase JSON and a signature.
     */
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
