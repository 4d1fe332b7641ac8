/*
 * Works out when the user's current subscription ends, using the Play Billing subscription
 * purchases the client reports. Each purchase's start time is moved forward by the period its SKU
 * names, and the latest result wins.
 */
package com.zalvitia.isyblock.background.utils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubscriptionHelper {

    public static final String SUBS_MONTH = "subs_monthly";
    public static final String SUBS_SEASON = "subs_season";
    public static final String SUBS_YEAR = "subs_year";


    /**
     * Returns 0 when the purchase list is null or empty; otherwise the largest end time, in
     * milliseconds, among all purchases.
     */
    public long checkCurrentSubs(BillingClient mBillingClient)
    {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> list = result.getPurchasesList();
        if (list != null) {
            L.print(this, "now is - "+new Date().getTime());
            long time = 0;
            for (Purchase purchase : result.getPurchasesList()) {
                long date = checkSubsDetails(purchase);
                if (date > time)
                    time = date;
            }
            return time;
        }
        return 0;
    }

    /**
     * An SKU other than the three constants leaves the calendar untouched, so the purchase time
     * itself comes back.
     */
    private long checkSubsDetails(Purchase purchase)
    {
        String sku = purchase.getSku();
        long time = purchase.getPurchaseTime();
        L.print(this, "time - "+time);
        L.print(this, "Sku - " + sku + " period is - " + purchase.getOriginalJson());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        switch (sku) {
            case SUBS_MONTH: {
                // Month rollover by hand: a December purchase gives m = 12, so the month becomes 0
                // (January) and the year goes up by one.
                int m = calendar.get(Calendar.MONTH) + 1; //0 - 11
                int daysInMonth = m % 12;
                int year = calendar.get(Calendar.YEAR) + (m / 12);
                calendar.set(Calendar.MONTH, daysInMonth);
                calendar.set(Calendar.YEAR, year);
            }
            break;
            case SUBS_SEASON: {
                // Same rollover for three months: a November purchase gives m = 13, so month 1
                // (February) of the next year.
                int m = calendar.get(Calendar.MONTH) + 3; //0 - 11
                int daysInMonth = m % 12;
                int year = calendar.get(Calendar.YEAR) + (m / 12);
                calendar.set(Calendar.MONTH, daysInMonth);
                calendar.set(Calendar.YEAR, year);
            }
            break;
            case SUBS_YEAR: {
                int year = calendar.get(Calendar.YEAR) + 1;
                calendar.set(Calendar.YEAR, year);
            }
            break;
        }
        L.print(this, "new time is - "+calendar.getTimeInMillis());
        return calendar.getTimeInMillis();
    }
}
