/*
 * Connects to Play Billing for the given activity and launches subscription purchases. After a
 * successful connection, or after a purchase update with OK and a list, it recomputes the latest
 * subscription expiry and hands it to BackupPresenter. initBilling must run first: it builds the
 * client that buySubscription and saveCurrentSubs use, with this object as the purchase listener.
 * The activity serves as the context for both billing and backup.
 */
package com.zalvitia.isyblock.background.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Subscriptions through the Play Billing Library. Once connected, and after each purchase, the
 * latest subscription expiry (epoch ms, "0" for none) is stored locally and for the signed-in user
 * via BackupPresenter.
 */
public class MyBillingManager implements PurchasesUpdatedListener {

    private Activity activity;
    private BillingClient mBillingClient;

    public MyBillingManager(Activity activity) {
        this.activity = activity;
    }

    public void initBilling() {
        // Registering this object as the listener routes each purchase result from
        // launchBillingFlow to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                L.print(MyBillingManager.this, "billing setup finished - " + responseCode);
                // Only an OK connection refreshes the stored expiry; on any other code nothing is
                // stored.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    saveCurrentSubs();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                L.print(MyBillingManager.this, "billing service disconnected");
            }
        });
    }

    /**
     * Needs initBilling to have run.
     * @param sku subscription id.
     */
    public void buySubscription(String sku) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(BillingClient.SkuType.SUBS)
                .build();
        int responseCode = mBillingClient.launchBillingFlow(activity, flowParams);
        L.print(this, "billing flow " + sku + " - " + responseCode);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        L.print(this, "purchases updated - " + responseCode);
        // Cancelled or failed flows arrive with other codes, and an OK with a null list carries no
        // purchases, so both leave the stored expiry as it is.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            saveCurrentSubs();
        }
    }

    private void saveCurrentSubs() {
        long expiry = new SubscriptionHelper().checkCurrentSubs(mBillingClient);
        new BackupPresenter(activity).updateUserSubs(String.valueOf(expiry));
    }
}
