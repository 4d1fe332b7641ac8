/*
 * Checks how SubscriptionHelper.checkCurrentSubs turns owned purchases into one expiry time. Each
 * purchase is built from JSON holding a product id and a purchase time at noon on the 15th of a
 * month. The purchases reach the helper through a BillingClient stub whose queryPurchases returns
 * them. The expected results are mid-month instants built the same way.
 */
package com.zalvitia.isyblock.background.utils;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionHelperTest {

    /** The latest expiry wins; a month bought in December and a season in November end next year. */
    @Test
    public void latestExpiryAcrossPurchases() throws Exception {
        // A month bought in December 2020 ends in January 2021. The year bought in December 2019
        // must end earlier, so January is the result.
        assertEquals(at(2021, Calendar.JANUARY), expiry(purchase("subs_monthly", 2020, Calendar.DECEMBER),
                purchase("subs_year", 2019, Calendar.DECEMBER)));
        // subs_season bought in November 2020 gives February 2021, three months later, which beats
        // the January end of the December month.
        assertEquals(at(2021, Calendar.FEBRUARY), expiry(purchase("subs_season", 2020, Calendar.NOVEMBER),
                purchase("subs_monthly", 2020, Calendar.DECEMBER)));
        // With no purchases the result is 0.
        assertEquals(0, expiry());
    }

    private static long at(int year, int month) {
        // clear resets every field, so seconds and milliseconds from the current time do not leak
        // into the instant. The default time zone applies.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 15, 12, 0);
        return calendar.getTimeInMillis();
    }

    private static Purchase purchase(String sku, int year, int month) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseTime\":" + at(year, month) + "}", "");
    }

    /** A paid client, as only test code may make one. */
    private static long expiry(Purchase... purchases) {
        final List<Purchase> owned = Arrays.asList(purchases);
        // Only queryPurchases returns data. startConnection does nothing, and launchBillingFlow
        // reports OK.
        return new SubscriptionHelper().checkCurrentSubs(new BillingClient() {
            @Override
            public void startConnection(BillingClientStateListener listener) {
            }

            @Override
            public Purchase.PurchasesResult queryPurchases(String skuType) {
                return new Purchase.PurchasesResult(owned);
            }

            @Override
            public int launchBillingFlow(Activity activity, BillingFlowParams params) {
                return BillingResponse.OK;
            }
        });
    }
}
