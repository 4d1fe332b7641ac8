package com.zalvitia.isyblock.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BillingManager;

/**
 * Starts billing as soon as the market layout is shown, and offers the subscriptions.
 */
public class ISYMarketActivity extends AppCompatActivity {
    private ListView lvMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isymarket);
        BillingManager billingManager=new BillingManager(this);
        billingManager.initBilling();
        billingManager.startPurchases();
    }
}
