/*
 * Stand-in for Google Play's billing client library (1.x API), which no registry reached here
 * serves. A billing service is not rebuilt. What it answers: the connection comes up; the store
 * knows no product and owns nothing until a test's own call to addSkuDetails or addOwnedPurchase;
 * a purchase is answered unpaid (USER_CANCELED, no purchases). Answers come on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /**
     * Only three response codes exist here; the library's BillingResponse defines more, among them
     * SERVICE_DISCONNECTED and ERROR.
     */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** The store's products and the user's purchases, by SKU type. */
    private static final Map<String, List<SkuDetails>> knownProducts = new HashMap<String, List<SkuDetails>>();
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<String, List<Purchase>>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** For tests only: the store gets to know a product. */
    public static synchronized void addSkuDetails(String skuType, SkuDetails details) {
        knownProducts.computeIfAbsent(skuType, type -> new ArrayList<SkuDetails>()).add(details);
    }

    /** For tests only: the user owns a purchase. */
    public static synchronized void addOwnedPurchase(String skuType, Purchase purchase) {
        ownedPurchases.computeIfAbsent(skuType, type -> new ArrayList<Purchase>()).add(purchase);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without a listener too, whereas the library's build throws
         * IllegalArgumentException when no purchases listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Nothing in this stub ever calls onBillingServiceDisconnected, which the library calls when
     * the service connection drops.
     */
    public void endConnection() {
        ready = false;
    }

    /**
     * Answers even before startConnection has finished or after endConnection, as do the other
     * calls; the library reports SERVICE_DISCONNECTED when the client is not ready.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : knownProducts.getOrDefault(params.type, Collections.<SkuDetails>emptyList())) {
                if (params.skus.contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found;
        synchronized (BillingClient.class) {
            found = new ArrayList<Purchase>(ownedPurchases.getOrDefault(skuType, Collections.<Purchase>emptyList()));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, found);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            for (List<Purchase> purchases : ownedPurchases.values()) {
                purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(BillingResponse.OK, purchaseToken);
            }
        });
    }
}
