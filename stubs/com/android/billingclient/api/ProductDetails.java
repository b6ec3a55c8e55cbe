/*
 * Stand-in for Google Play Billing (a service that is not rebuilt here): billing connects but
 * holds no purchase and no product, so the app stays unpaid.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
