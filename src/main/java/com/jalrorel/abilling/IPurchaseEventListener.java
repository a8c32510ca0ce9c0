package com.jalrorel.abilling;

/**
 * The game's side of a store: product details and purchase events.
 */
public interface IPurchaseEventListener {

    void handleSkuDetails(int store, String details);

    void handlePurchaseEvent(int store, String productId, int quantity, int state, String receipt, String signature);
}
