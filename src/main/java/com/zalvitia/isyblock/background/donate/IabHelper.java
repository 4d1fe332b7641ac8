package com.zalvitia.isyblock.background.donate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalvitia.isyblock.background.utils.L;

/**
 * In-app billing of one-time items through the device's Play Store billing service. This helper
 * does not speak that service's protocol, so setup reports BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
 * (with or without the service on the device) and nothing can be bought.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private Context mContext;
    private boolean mDebugLog = false;

    /**
     * @param base64PublicKey the app's licence key, for checking purchase signatures; no purchase
     *                        is read here, so it is not used.
     */
    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Looks for the device's billing service and tells the listener at once that billing is
     * unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean found = !mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty();
        listener.onIabSetupFinished(unavailable(found
                ? "Billing service found, but its protocol is not supported."
                : "Billing service unavailable on device."));
    }

    /**
     * Setup never succeeds, so the listener gets the failure and no inventory.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(unavailable("Can't query the inventory."), null);
    }

    /**
     * Buys nothing: the failure goes to listener, if any.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        IabResult result = unavailable("Can't buy " + sku + ".");
        if (listener != null) {
            listener.onIabPurchaseFinished(result);
        }
    }

    private IabResult unavailable(String message) {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable. " + message);
        if (mDebugLog) {
            L.print(this, result.toString());
        }
        return result;
    }
}
