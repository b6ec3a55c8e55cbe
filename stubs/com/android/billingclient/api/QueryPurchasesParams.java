/*
 * Stand-in for Google Play Billing (a service that is not rebuilt here): billing connects but
 * holds no purchase and no product, so the app stays unpaid.
 */
package com.android.billingclient.api;

public final class QueryPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}
