package com.jalrorel.abilling;

import java.util.Hashtable;

/**
 * A store that the game's billing bridge drives.
 */
public interface IPurchaseManager {

    boolean start(IPurchaseEventListener listener, String key, String param);

    void stop();

    boolean isStarted();

    void requestProductsInfo();

    boolean addPurchase(String productId, int quantity, Hashtable<String, String> extra);

    void finishTransaction(Object transaction);
}
