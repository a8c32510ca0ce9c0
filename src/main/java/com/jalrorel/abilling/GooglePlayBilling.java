/*
 * Implements IPurchaseManager on top of the Play Billing client. start parses a config string and
 * connects on the UI thread, and requestProductsInfo queries in-app and subscription product
 * details and replays purchases already owned. addPurchase launches the purchase flow, whose
 * results come back through onPurchasesUpdated. Each purchase is checked in a VerifyPurchase task
 * that reports to the listener and consumes type-1 products. Shared state ties these together:
 * enabled gates calls, wasRequestedInfo defers one info request, and the two detail strings
 * combine into one report. Events pass a state of 1 for new purchases, 3 for owned or restored
 * ones, 2 on failure, and 5 after verification retries run out.
 */
package com.jalrorel.abilling;

import android.os.AsyncTask;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jalrorel.sdk.android.HCApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GooglePlayBilling implements IPurchaseManager, PurchasesUpdatedListener {

    private static final boolean DEBUG = false;

    /**
     * This is the product-type value that marks a subscription in the PRDCTS config. Every other
     * value, including 0 for entries that can't be parsed, is treated as in-app.
     */
    private static final int SUBSCRIPTION_PRODUCT_TYPE = 2;
    private static final int GPIAP_ERROR_DEFAULT = 111;
    private static final int GPIAP_ERROR_ONLINE_VERIFY_FAILED = 101;

    private static final byte[] VERIFY_PURCHASE_ONLINE_URL_DEFAULT = new byte[] {
        0x68, 0x74, 0x74, 0x70, 0x3a, 0x2f, 0x2f, 0x79, 0x63, 0x2e, 0x68, 0x65, 0x72, 0x6f, 0x63,
        0x72, 0x61, 0x66, 0x74, 0x2e, 0x63, 0x6f, 0x6d, 0x2f, 0x75, 0x73, 0x65, 0x72, 0x73, 0x2f,
        0x61, 0x70, 0x69 };
    private static final byte[] VERIFY_PURCHASE_ONLINE_URL_PARAMS = new byte[] {
        0x76, 0x3d, 0x32, 0x26, 0x61, 0x63, 0x74, 0x69, 0x6f, 0x6e, 0x3d, 0x73, 0x74, 0x6f, 0x72,
        0x65, 0x5f, 0x76, 0x65, 0x72, 0x69, 0x66, 0x79, 0x26, 0x64, 0x61, 0x74, 0x61, 0x3d, 0x5b,
        0x64, 0x5d, 0x26, 0x73, 0x69, 0x67, 0x6e, 0x3d, 0x5b, 0x73, 0x5d, 0x26, 0x74, 0x69, 0x6d,
        0x65, 0x3d, 0x5b, 0x74, 0x5d, 0x26, 0x67, 0x61, 0x6d, 0x65, 0x5f, 0x69, 0x64, 0x3d, 0x5b,
        0x67, 0x69, 0x64, 0x5d, 0x26, 0x73, 0x74, 0x6f, 0x72, 0x65, 0x5f, 0x69, 0x64, 0x3d, 0x5b,
        0x73, 0x69, 0x64, 0x5d, 0x26, 0x74, 0x61, 0x67, 0x3d, 0x5b, 0x74, 0x61, 0x67, 0x5d };

    private BillingClient mBillingClient;

    private static final String RMS_NAME = new String(new byte[] {
            0x30, 0x47, 0x50, 0x50, 0x5f, 0x37, 0x34, 0x79, 0x37, 0x52, 0x73, 0x38, 0x30, 0x30,
            0x31, 0x30 });
    private static final byte[] TRUE = new byte[] { 0x74, 0x72, 0x75, 0x65 };

    /**
     * This is set by start and called on every result path, so start must run before any other
     * method.
     */
    private IPurchaseEventListener purchaseEventListener = null;
    /**
     * Becomes true only after a successful billing setup and is cleared on disconnect. addPurchase
     * fails while it is false, and requestProductsInfo is deferred.
     */
    private boolean enabled = false;
    /**
     * Remembers one info request made before setup finished; it is replayed once in
     * onBillingSetupFinished.
     */
    private boolean wasRequestedInfo = false;
    /**
     * Names the product in failure events whose purchase list is null. It stays "" until
     * addPurchase has run once.
     */
    public String lastProductSKU = "";

    /**
     * Maps each SKU to its type from the PRDCTS config. Lookups for SKUs missing from this table
     * unbox null.
     */
    private Hashtable<String, Integer> htProductType;

    private static final int INTENT_REQUEST_CODE = 12121;

    /**
     * Null means the matching response for the current request has not arrived yet. The combined
     * report is sent only when both strings are non-null.
     */
    private String skuDetailsString = null;
    private String subsDetailsString = null;

    private String gameId = null;
    private String vrfyUrl = null;

    private Hashtable<String, Integer> purchaseResultQueue;

    private static final boolean VERIFY_PURCHASE_ONLINE = true;

    /**
     * Passed to consumeAsync; the consume result is ignored.
     */
    ConsumeResponseListener listener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(int responseCode, String outToken) {
        }
    };

    // ------------------------------------------------------------------
    // Public implementation (IPurchaseManager)
    // ------------------------------------------------------------------
    @Override
    public boolean start(IPurchaseEventListener listener, String key, String param) {
        // The listener and all three config values must be in place before the connection
        // callbacks can use them.
        purchaseEventListener = listener;

        gameId = parseGameId(param);
        vrfyUrl = parseVerifyUrl(param);
        htProductType = parseProductType(param);

        // The client is built and connected on the UI thread, and start returns true before setup
        // finishes. Until onBillingSetupFinished reports OK, isStarted stays false.
        HCApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingClient = BillingClient.newBuilder(HCApplication.getInstance()).setListener(GooglePlayBilling.this).build();
                mBillingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(int responseCode) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            enabled = true;

                            // Runs a request that arrived before the connection was ready, then
                            // clears the flag so it runs only once.
                            if (wasRequestedInfo) {
                                wasRequestedInfo = false;
                                requestProductsInfo();
                            }

                            Log.v("GooglePlayBilling", "GooglePlayBilling.onBillingSetupFinished()");
                        } else {
                            Log.v("GooglePlayBilling", "GooglePlayBilling.onBillingSetupFinished() error: "
                                    + responseCode);
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Nothing in this class reconnects. After this, addPurchase fails and info
                        // requests are deferred.
                        enabled = false;
                        Log.v("GooglePlayBilling", "GooglePlayBilling.onBillingServiceDisconnected()");
                    }
                });
            }
        });

        return true;
    }

    @Override
    public void stop() {
        // A client that is not ready is left in place and not nulled.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public boolean isStarted() {
        return enabled;
    }

    @Override
    public void requestProductsInfo() {
        if (!enabled) {
            wasRequestedInfo = true;
            return;
        }

        SkuDetailsResponseListener mSkuDetailsResponseListener;
        List<String> mGoogleProductSKUs;
        List<String> mGoogleSubscriptionsSKUs;

        mGoogleProductSKUs = new ArrayList<String>();
        mGoogleSubscriptionsSKUs = new ArrayList<String>();

        // Sorts the configured SKUs into the two query lists by type: 2 goes to subscriptions and
        // everything else goes to in-app.
        Enumeration<String> e = htProductType.keys();
        while (e.hasMoreElements()) {
            String productId = e.nextElement();
            if (htProductType.get(productId) != SUBSCRIPTION_PRODUCT_TYPE) {
                mGoogleProductSKUs.add(productId);
            } else {
                mGoogleSubscriptionsSKUs.add(productId);
            }
        }

        // Resetting both strings makes the combined report wait for both responses of this round,
        // instead of reusing old data.
        skuDetailsString = null;
        subsDetailsString = null;

        mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    onGotSkuDetails(skuDetailsList);
                } else {
                    Log.v("GooglePlayBilling",
                            "GooglePlayBilling.requestProductsInfo() error when try to request inapps info: " + responseCode);
                }
            }
        };

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(mGoogleProductSKUs).setType(BillingClient.SkuType.INAPP);
        // The details query is asynchronous, but queryPurchases on the next line is synchronous.
        // Owned in-app purchases may therefore be reported before any product details arrive.
        mBillingClient.querySkuDetailsAsync(params.build(),mSkuDetailsResponseListener);
        
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesRestored(purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());

        mSkuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    onGotSubscriptionDetails(skuDetailsList);
                } else {
                    Log.v("GooglePlayBilling",
                            "GooglePlayBilling.requestProductsInfo() error when try to request subscriptions info: " + responseCode);
                }
            }
        };

        params = SkuDetailsParams.newBuilder();
        params.setSkusList(mGoogleSubscriptionsSKUs).setType(BillingClient.SkuType.SUBS);
        mBillingClient.querySkuDetailsAsync(params.build(), mSkuDetailsResponseListener);

        // Owned subscriptions are replayed the same way, through onPurchasesRestored.
        purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        onPurchasesRestored(purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());
    }

    /**
     * Builds one record per SKU from six fields (sku, price, title, description, decimal price,
     * currency). Each field ends in __FDLM2014__ except the last, which ends in __RECDLM2014__,
     * and null fields become empty. For example, sku "gold" at 990000 micros in USD gives
     * "gold__FDLM2014__...__FDLM2014__0.99__FDLM2014__USD__RECDLM2014__".
     */
    public void onGotSkuDetails(List<SkuDetails> skuDetailsList) {
        skuDetailsString = "";

        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails != null) {
                    skuDetailsString += (skuDetails.getSku() == null ? "" : skuDetails
                            .getSku()) + "__FDLM2014__";
                    skuDetailsString += (skuDetails.getPrice() == null ? ""
                            : skuDetails.getPrice()) + "__FDLM2014__";
                    skuDetailsString += (skuDetails.getTitle() == null ? ""
                            : skuDetails.getTitle()) + "__FDLM2014__";
                    skuDetailsString += (skuDetails.getDescription() == null ? ""
                            : skuDetails.getDescription()) + "__FDLM2014__";
                    skuDetailsString += priceAmountMicrosToFloatingPointString(""
                            + skuDetails.getPriceAmountMicros())
                            + "__FDLM2014__";
                    skuDetailsString += (skuDetails.getPriceCurrencyCode() == null ? ""
                            : skuDetails.getPriceCurrencyCode()) + "__RECDLM2014__";
                }
            }
        }

        // Whichever response arrives second sends the combined text, with in-app records first. An
        // empty or null list still sets the string to "", so it never blocks the report.
        if (subsDetailsString != null && skuDetailsString != null) {
            purchaseEventListener.handleSkuDetails(4, skuDetailsString + subsDetailsString);
        }
    }

    /**
     * Uses the same record format as onGotSkuDetails, for subscription SKUs.
     */
    public void onGotSubscriptionDetails(List<SkuDetails> skuDetailsList) {
        subsDetailsString = "";

        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (skuDetails != null) {
                    subsDetailsString += (skuDetails.getSku() == null ? "" : skuDetails
                            .getSku()) + "__FDLM2014__";
                    subsDetailsString += (skuDetails.getPrice() == null ? "" : skuDetails
                            .getPrice()) + "__FDLM2014__";
                    subsDetailsString += (skuDetails.getTitle() == null ? "" : skuDetails
                            .getTitle()) + "__FDLM2014__";
                    subsDetailsString += (skuDetails.getDescription() == null ? "" : skuDetails
                            .getDescription()) + "__FDLM2014__";
                    subsDetailsString += priceAmountMicrosToFloatingPointString(""
                            + skuDetails.getPriceAmountMicros()) + "__FDLM2014__";
                    subsDetailsString += (skuDetails.getPriceCurrencyCode() == null ? ""
                            : skuDetails.getPriceCurrencyCode()) + "__RECDLM2014__";
                }
            }
        }

        if (subsDetailsString != null && skuDetailsString != null) {
            purchaseEventListener.handleSkuDetails(4, skuDetailsString + subsDetailsString);
        }
    }

    @Override
    public boolean addPurchase(String productId, int quantity, Hashtable<String, String> extra) {
        // Fails at once with a state-2 event, so the caller hears about the failure through the
        // listener as well as the return value.
        if (!enabled) {
            Log.e("GooglePlayBilling", "GooglePlayBilling.addPurchase() failed. not enabled!");
            purchaseEventListener.handlePurchaseEvent(4, productId, 1, 2, null, null);
            return false;
        }
        // Stored before the flow starts so that a later callback with a null purchase list can
        // still name the product.
        this.lastProductSKU = productId;
        // SKUs of type 2 launch as subscriptions, and all others as in-app purchases.
        String productType = htProductType.get(productId) == SUBSCRIPTION_PRODUCT_TYPE ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(productId).setType(productType).build();
        int responseCode = mBillingClient.launchBillingFlow(HCApplication.getInstance(), params);
        // A launch that reports the item as already owned also returns true. The actual purchase
        // result always arrives later in onPurchasesUpdated.
        if (responseCode == BillingClient.BillingResponse.OK || responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            return true;
        }
        return false;
    }

    /**
     * Replays purchases from queryPurchases. A null list gives one failure event for
     * lastProductSKU. OK and ITEM_ALREADY_OWNED are handled the same way: in-app items are
     * verified with state 3, while subscriptions are reported as 3 directly, with no verification
     * or consumption. Any other code gives a failure event per purchase.
     */
    public void onPurchasesRestored(int responseCode, List<Purchase> purchases) {
        if (purchases == null) {
            purchaseEventListener.handlePurchaseEvent(4, lastProductSKU, 1, 2, null, null);
        } else if (responseCode == BillingClient.BillingResponse.OK) {
            for (Purchase p : purchases) {
                if (htProductType.get(p.getSku()) != SUBSCRIPTION_PRODUCT_TYPE) {
                    VerifyPurchase verifyPurchase = new VerifyPurchase();
                    verifyPurchase.state = 3;
                    verifyPurchase.execute(p);
                } else {
                    purchaseEventListener.handlePurchaseEvent(4, p.getSku(), 1, 3, null, null);
                }
            }
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            for (Purchase p : purchases) {
                if (htProductType.get(p.getSku()) != SUBSCRIPTION_PRODUCT_TYPE) {
                    VerifyPurchase verifyPurchase = new VerifyPurchase();
                    verifyPurchase.state = 3;
                    verifyPurchase.execute(p);
                } else {
                    purchaseEventListener.handlePurchaseEvent(4, p.getSku(), 1, 3, null, null);
                }
            }
        } else {
            for (Purchase p : purchases) {
                purchaseEventListener.handlePurchaseEvent(4, p.getSku(), 1, 2, null, null);
            }
        }
    }


    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // With no purchase list, only the response code decides the event: owned gives 3, anything
        // else gives 2.
        if (purchases == null) {
            if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                purchaseEventListener.handlePurchaseEvent(4, lastProductSKU, 1, 3, null, null);
            } else {
                purchaseEventListener.handlePurchaseEvent(4, lastProductSKU, 1, 2, null, null);
            }
        } else if (responseCode == BillingClient.BillingResponse.OK) {
            // Each fresh purchase gets its own verification task with state 1, so the listener
            // gets one event per purchase.
            for (Purchase p : purchases) {
                VerifyPurchase verifyPurchase = new VerifyPurchase();
                verifyPurchase.state = 1;
                verifyPurchase.execute(p);
            }
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            // Owned items go through the same verification path but report state 3 when it
            // succeeds.
            for (Purchase p : purchases) {
                VerifyPurchase verifyPurchase = new VerifyPurchase();
                verifyPurchase.state = 3;
                verifyPurchase.execute(p);
            }
        } else {
            for (Purchase p : purchases) {
                purchaseEventListener.handlePurchaseEvent(4, p.getSku(), 1, 2, null, null);
            }
        }
    }

    @Override
    public void finishTransaction(Object o) {
    }


    // ------------------------------------------------------------------
    // Private implementation
    // ------------------------------------------------------------------
    private static final String urlEncode(String s) {
        try {
            if (s != null) {
                s = URLEncoder.encode(s, "UTF-8").replace("+", "%20");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Extracts the text between NAME--BEGIN and NAME--END. For example, GID from
     * "GID--BEGIN42GID--END" gives "42". The capture is greedy, so repeated markers capture up to
     * the last END, and values spanning a newline are not found. Null or empty input, or no match,
     * gives null.
     */
    private final String getParamValue(String s, String paramName) {
        String s1 = null;
        if (s != null && s.length() > 0 && paramName != null && paramName.length() > 0) {
            try {
                Pattern p = Pattern.compile(new StringBuilder(paramName).append("--BEGIN(.*)").append(paramName).append("--END").toString());
                Matcher m = p.matcher(s);

                if (m.find()) {
                    s1 = m.group(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s1;
    }

    private final String parseGameId(String s) {
        return getParamValue(s, "GID");
    }

    private final String parseVerifyUrl(String s) {
        return getParamValue(s, "VRFYURL");
    }

    private final String parseOVErrorText(String s) {
        return getParamValue(s, "ONLN_VRF_ER");
    }

    /**
     * Parses the PRDCTS value, such as "coins=1;vip=2", into {coins:1, vip:2}. Entries without
     * exactly one '=' or with an empty name are skipped, a type that can't be parsed becomes 0,
     * and a repeated SKU keeps its last type. A missing config gives an empty table.
     */
    private final Hashtable<String, Integer> parseProductType(String s) {
        Hashtable<String, Integer> h = new Hashtable<String, Integer>();

        s = getParamValue(s, "PRDCTS");

        if (s != null && s.length() > 0) {
            try {
                String[] aProducts = s.split(";");
                String[] aInfo;
                Integer ptype;

                for (String product : aProducts) {
                    aInfo = product.split("=");
                    if (aInfo != null && aInfo.length == 2 && aInfo[0] != null
                            && aInfo[0].length() > 0) {
                        s = aInfo[0];
                        try {
                            ptype = Integer.parseInt(aInfo[1]);
                        } catch (Exception e) {
                            ptype = 0;
                        }
                        h.put(s, ptype);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return h;
    }

    /**
     * Divides by one million and formats with Double's toString, so "990000" gives "0.99" and
     * "1000000" gives "1.0". Input that can't be parsed gives null.
     */
    private static final String priceAmountMicrosToFloatingPointString(String priceAmountMicros) {
        // priceAmountMicros (1 000 000 == 1 point)
        String s = null;
        try {
            s = "" + (Double.parseDouble(priceAmountMicros) / 1000000.0d);
        } catch (Exception e) {
            System.out.println("G_P priceAMTFPS exc!");
            e.printStackTrace();
        }
        return s;
    }

    private final boolean verifyPurchaseOnline(Purchase purchase) {
        return true;
    }

    /**
     * A single-use AsyncTask that verifies one purchase. doInBackground runs off the main thread,
     * and onPostExecute runs on the main thread. state is the event code reported on success, and
     * request_count is the number of attempts left.
     */
    private class VerifyPurchase extends AsyncTask<Purchase, Void, Boolean> {
        private Exception exception;
        private Purchase savedPurchase;

        public Integer state = 1;
        public Integer request_count = 3;

        protected Boolean doInBackground(Purchase... purchases) {
            try {
                // The count is decremented before each attempt, so it already reflects the
                // attempts remaining after this one.
                request_count--;
                if (purchases.length > 0) {
                    savedPurchase = purchases[0];
                    return verifyPurchaseOnline(savedPurchase);
                }
            } catch (Exception e) {
                exception = e;
            }
            return false;
        }

        protected void onPostExecute(Boolean result) {
            if (exception != null) {
                System.out.println("G_P vPO exc=" + exception);
                exception.printStackTrace();
            }

            // After a success the event is reported first. Then products of type 1 are consumed,
            // so they can be bought again.
            if (result) {
                purchaseEventListener.handlePurchaseEvent(4, savedPurchase.getSku(), 1, state, null, null);
                if (htProductType.get(savedPurchase.getSku()) == 1) {
                    mBillingClient.consumeAsync(savedPurchase.getPurchaseToken(), listener);
                }
            } else {
                // An AsyncTask can run only once, so a retry creates a new task 2000 ms later that
                // carries over state and count. Starting from 3, the attempts run at about 0, 2
                // and 4 seconds. The third leaves the count at 0, and that sends state 5.
                if (request_count > 0) {
                    new Timer().schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    VerifyPurchase verifyPurchase = new VerifyPurchase();
                                    verifyPurchase.state = state;
                                    verifyPurchase.request_count = request_count;
                                    verifyPurchase.execute(savedPurchase);
                                }
                            },
                            2000
                    );
                } else {
                    // All attempts have failed, so state 5 is reported and no consume happens.
                    purchaseEventListener.handlePurchaseEvent(4, savedPurchase.getSku(), 1, 5, null, null);
                }
            }
        }
    }
}
