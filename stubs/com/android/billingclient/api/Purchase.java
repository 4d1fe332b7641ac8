package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Play Billing Library's Purchase, because the library is not served here: one
 * purchase read from its JSON record (productId, purchaseTime). The stand-in BillingClient never
 * makes one; only test code can.
 */
public class Purchase {

    private final String originalJson;
    private final JSONObject json;

    /**
     * The signature is not checked here.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        json = new JSONObject(jsonPurchaseInfo);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * The purchases of one query; the list is null when the query failed.
     */
    public static class PurchasesResult {

        private final List<Purchase> purchasesList;

        public PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
