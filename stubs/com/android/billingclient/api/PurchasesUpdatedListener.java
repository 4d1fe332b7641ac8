package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing Library listener, because the library is not served here.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
