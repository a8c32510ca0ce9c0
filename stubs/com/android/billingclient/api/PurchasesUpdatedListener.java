/*
 * Stand-in for Google Play's billing client library (1.x API), which no registry reached here
 * serves. A billing service is not rebuilt: see BillingClient for what the stand-in answers.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
