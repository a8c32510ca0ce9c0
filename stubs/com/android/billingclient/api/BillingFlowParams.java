/*
 * Stand-in for Google Play's billing client library (1.x API), which no registry reached here
 * serves. A billing service is not rebuilt: see BillingClient for what the stand-in answers.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    String sku;
    String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
