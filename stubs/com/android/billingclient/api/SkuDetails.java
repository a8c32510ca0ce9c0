/*
 * Stand-in for Google Play's billing client library (1.x API), which no registry reached here
 * serves. A billing service is not rebuilt: see BillingClient for what the stand-in answers.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String title;
    private final String description;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Takes each field directly; the library builds SkuDetails by parsing the store's JSON for the
     * product.
     */
    public SkuDetails(String sku, String price, String title, String description,
            long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
