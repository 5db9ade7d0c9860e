// Stand-in for Amazon in-app purchasing v1: the receipt of one purchased SKU.
package com.amazon.inapp.purchasing;

public final class Receipt {
    private final String sku;

    Receipt(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
