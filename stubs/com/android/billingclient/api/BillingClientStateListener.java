package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing Library listener, because the library is not served here.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
