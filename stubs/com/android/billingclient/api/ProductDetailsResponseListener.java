/*
 * Stand-in for Google Play Billing (a service that is not rebuilt here): billing connects but
 * holds no purchase and no product, so the app stays unpaid.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
