/*
 * Drives in-app billing through IabHelper for one activity. initBilling builds the helper and
 * starts asynchronous setup. Once setup succeeds, it registers a receiver for purchase-update
 * broadcasts and queries the inventory, and receivedBroadcast runs another query for each later
 * broadcast. The two start methods open dialogs whose rows come from adapters sharing the same
 * helper, so initBilling has to run first. Failures are logged and shown to the user through
 * complain and alert.
 */
package com.zalvitia.isyblock.background.utils;

import android.app.Activity;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.zalvitia.isyblock.background.donate.IabBroadcastReceiver;
import com.zalvitia.isyblock.background.donate.IabHelper;
import com.zalvitia.isyblock.background.donate.IabResult;
import com.zalvitia.isyblock.background.donate.Inventory;
import com.zalvitia.isyblock.ui.adapters.DonateAdapter;
import com.zalvitia.isyblock.ui.adapters.PurchasesAdapter;

public class BillingManager implements IabBroadcastReceiver.IabBroadcastListener {

    private Activity activity;

    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;

    public BillingManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the helper at once, before setup completes, so callers cannot assume setup has
     * succeeded when this returns.
     */
    public IabHelper initBilling() {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        L.print(this, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        L.print(this, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("NewIsyBlock", "Setup finished.");

                // On a failed setup, no receiver is registered here and no inventory is queried.
                if (!result.isSuccess()) {
                    return;
                }

                if (mHelper == null) return;

                mBroadcastReceiver = new IabBroadcastReceiver(BillingManager.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                L.print(this, "Setup successful. Querying inventory.");
                try {
                    // If another asynchronous operation is already running, this first query is
                    // skipped with no message. receivedBroadcast reports the same case with a
                    // dialog.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                }
            }
        });

        return mHelper;
    }

    /**
     * Shared by both inventory queries. A successful result is only logged; the returned Inventory
     * is not read here.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            L.print(this, "Query inventory finished.");

            // Covers the case where the helper has been cleared by the time the query completes.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            L.print(this, "Query inventory was successful.");
        }
    };

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        L.print(this, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    public void startBillingTransaction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DonateAdapter donateAdapter = new DonateAdapter(activity, mHelper);
        // The dialog has no title or buttons; its rows come only from the adapter, which gets the
        // shared helper.
        builder.setAdapter(donateAdapter, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void startPurchases() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        PurchasesAdapter purchasesAdapter = new PurchasesAdapter(activity, mHelper);
        builder.setAdapter(purchasesAdapter, null);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Logs the message at error level, then shows it prefixed with "Error: " in a dialog with a
     * single OK button.
     */
    void complain(String message) {
        Log.e("NewIsyBlock", "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        L.print(this, "Showing alert dialog: " + message);
        bld.create().show();
    }
}
