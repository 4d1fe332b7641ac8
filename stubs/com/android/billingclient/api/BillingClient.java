/*
 * Imitates Play Billing without Google Play: the built client connects at once, owns nothing and
 * never shows a purchase screen, answering each purchase with ITEM_UNAVAILABLE on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the Play Billing Library's BillingClient, because the library is not served here.
 * The client built by newBuilder answers unpaid: it connects, owns no purchases, and has no
 * products to sell, so every purchase flow ends with ITEM_UNAVAILABLE. Only test code can make
 * another client (a subclass).
 */
public abstract class BillingClient {

    public @interface SkuType {
        String SUBS = "subs";
    }

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    /**
     * The context is ignored in this stub, while the library binds to the Play service with it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public abstract int launchBillingFlow(Activity activity, BillingFlowParams params);

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new UnpaidBillingClient(listener);
        }
    }

    private static class UnpaidBillingClient extends BillingClient {

        private final PurchasesUpdatedListener purchasesListener;
        private boolean ready;

        UnpaidBillingClient(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        @Override
        public void startConnection(final BillingClientStateListener listener) {
            ready = true;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingSetupFinished(BillingResponse.OK);
                }
            });
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(ready ? new ArrayList<Purchase>() : null);
        }

        @Override
        public int launchBillingFlow(Activity activity, BillingFlowParams params) {
            final int responseCode = ready ? BillingResponse.ITEM_UNAVAILABLE : BillingResponse.SERVICE_DISCONNECTED;
            Log.i("BillingClient", "no purchase of " + params.getSku() + " (" + params.getSkuType() + "): " + responseCode);
            post(new Runnable() {
                @Override
                public void run() {
                    purchasesListener.onPurchasesUpdated(responseCode, null);
                }
            });
            return responseCode;
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
