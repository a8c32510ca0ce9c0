package com.jalrorel.abilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.jalrorel.game.icerage.Main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Play billing as the game's billing bridge drives it; the test plays the native side's listener. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {
    private static final String PARAM = "GID--BEGIN7GID--END VRFYURL--BEGINhttp://localhost/vVRFYURL--END "
            + "PRDCTS--BEGINgold=0;coins=1;vip=2;gone=0PRDCTS--END";
    private static boolean storeFilled;

    private final List<String> events = new ArrayList<String>();
    private final IPurchaseEventListener listener = new IPurchaseEventListener() {
        @Override
        public void handleSkuDetails(int store, String details) {
            events.add(store + " details " + details);
        }

        @Override
        public void handlePurchaseEvent(int store, String productId, int quantity, int state, String receipt, String signature) {
            events.add(store + " " + productId + " " + quantity + " " + state + " " + receipt + " " + signature);
        }
    };
    private final GooglePlayBilling billing = new GooglePlayBilling();

    @Before
    public void startTheApp() {
        Robolectric.buildActivity(Main.class).setup();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        if (!storeFilled) {
            BillingClient.addSkuDetails(BillingClient.SkuType.INAPP, new SkuDetails("gold", "$1.99", "Gold", "A bar", 1990000, "USD"));
            BillingClient.addSkuDetails(BillingClient.SkuType.INAPP, new SkuDetails("coins", "$0.99", "Coins", "A bag", 990000, "USD"));
            BillingClient.addSkuDetails(BillingClient.SkuType.SUBS, new SkuDetails("vip", "$5.00", "VIP", "Monthly", 5000000, "USD"));
            storeFilled = true;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productInfoWaitsForTheConnection() {
        billing.start(listener, "", PARAM);
        billing.requestProductsInfo();
        assertTrue(events.isEmpty());
        idle();

        events.removeIf(event -> !event.startsWith("4 details "));
        assertEquals(1, events.size());
        String details = events.get(0);
        assertTrue(details, details.contains("gold__FDLM2014__$1.99__FDLM2014__Gold__FDLM2014__A bar__FDLM2014__1.99__FDLM2014__USD__RECDLM2014__"));
        assertTrue(details, details.contains("coins__FDLM2014__$0.99__FDLM2014__Coins__FDLM2014__A bag__FDLM2014__0.99__FDLM2014__USD__RECDLM2014__"));
        assertTrue(details, details.endsWith("vip__FDLM2014__$5.00__FDLM2014__VIP__FDLM2014__Monthly__FDLM2014__5.0__FDLM2014__USD__RECDLM2014__"));
        assertFalse(details, details.contains("gone"));
    }

    @Test
    public void purchaseIsAnsweredUnpaidAndRefusedBeforeTheConnection() {
        billing.start(listener, "", PARAM);
        assertFalse(billing.addPurchase("gold", 1, null));
        assertEquals(List.of("4 gold 1 2 null null"), events);
        idle();

        assertTrue(billing.isStarted());
        assertTrue(billing.addPurchase("gold", 1, null));
        idle();
        assertEquals(List.of("4 gold 1 2 null null", "4 gold 1 2 null null"), events);
    }

    @Test
    public void updatesAndRestoresAreVerifiedAndConsumablesConsumed() {
        billing.start(listener, "", PARAM);
        idle();
        BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP, new Purchase("coins", "token-1"));
        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK, List.of(new Purchase("coins", "token-1")));
        idle();
        assertEquals(List.of("4 coins 1 1 null null"), events);
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());

        events.clear();
        BillingClient.addOwnedPurchase(BillingClient.SkuType.INAPP, new Purchase("gold", "token-2"));
        BillingClient.addOwnedPurchase(BillingClient.SkuType.SUBS, new Purchase("vip", "token-3"));
        billing.requestProductsInfo();
        idle();
        assertTrue(events.toString(), events.containsAll(List.of("4 gold 1 3 null null", "4 vip 1 3 null null")));
        assertEquals(1, owned(BillingClient.SkuType.INAPP).size());

        events.clear();
        billing.addPurchase("vip", 1, null);
        idle();
        events.clear();
        billing.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, null);
        assertEquals(List.of("4 vip 1 3 null null"), events);
    }

    private List<Purchase> owned(String type) {
        return BillingClient.newBuilder(null).build().queryPurchases(type).getPurchasesList();
    }

    @Test
    public void stopEndsTheConnection() throws Exception {
        billing.start(listener, "", PARAM);
        assertFalse(billing.isStarted());
        idle();
        assertTrue(billing.isStarted());

        Field field = GooglePlayBilling.class.getDeclaredField("mBillingClient");
        field.setAccessible(true);
        BillingClient client = (BillingClient) field.get(billing);
        assertTrue(client.isReady());
        billing.stop();
        assertFalse(client.isReady());
    }
}
