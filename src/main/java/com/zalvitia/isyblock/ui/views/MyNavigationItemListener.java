/*
 * Handles taps in a navigation drawer menu by mapping each item id to an action on the host
 * Activity. The actions open the settings, market or about screens, start a billing transaction,
 * show a share chooser, open the store page, or log out. The constructor creates and initialises a
 * BillingManager at once, so billing is set up before any tap, and the donate item reuses that
 * instance. Unknown ids return false so the framework does not treat them as handled.
 */
package com.zalvitia.isyblock.ui.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.MenuItem;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BillingManager;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.LoginPresenter;
import com.zalvitia.isyblock.ui.activities.AboutActivity;
import com.zalvitia.isyblock.ui.activities.ISYMarketActivity;
import com.zalvitia.isyblock.ui.activities.SettingsActivity;

public class MyNavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Host Activity that launches every intent and serves as the Context for the billing, login
     * and analytics helpers.
     */
    private Activity context;
    private NavigationView navigationView;
    private BillingManager billingManager;


    public MyNavigationItemListener(Activity context, NavigationView navigationView) {
        this.context = context;
        billingManager = new BillingManager(context);
        billingManager.initBilling();
        this.navigationView = navigationView;

    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handle item selection
            case R.id.nav_manage:
                startSettingsActivity();
                return true;
            case R.id.menu_btn_buy_subs:
                context.startActivity(new Intent(context, ISYMarketActivity.class));
                return true;
            case R.id.menu_btn_invite_friends:
                inviteAction();
                return true;
            case R.id.menu_btn_about:
                startInfoActivity();
                return true;
            case R.id.menu_btn_donate:
                startBillingTransaction();
                return true;
            case R.id.menu_btn_rate_us:
                goToGooglePlay(context, "com.zalvitia.isyblock");
                return true;
            case R.id.menu_btn_exit:
                // A new LoginPresenter is built on each logout tap rather than kept as a field.
                LoginPresenter loginPresenter = new LoginPresenter(context);
                loginPresenter.logOut();
                return true;
            default:
                return false;
        }
    }

    private void startSettingsActivity() {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    private void startInfoActivity() {
        context.startActivity(new Intent(context, AboutActivity.class));
    }


    private void startBillingTransaction() {
        billingManager.startBillingTransaction();
    }

    private void startSubsTransaction() {
        billingManager.startPurchases();
    }

    private void inviteAction() {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // The share text is the localised invite string with the package name appended directly;
        // no separator is added here.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.invite_friends_text) + "com.zalvitia.isyblock");
        sharingIntent.setType("text/plain");
        Log.d("NewIsyBlock", context.getResources().getString(R.string.invite_friends_text) + "com.zalvitia.isyblock");
        // Reports the invite through the Firebase helper before the chooser opens, passing the
        // three strings as they are.
        FirebaseHelperManager.getInstance(context).send("23", "invite_friends", "settings");
        // Wrapping the intent in a chooser makes the system show an app picker each time instead
        // of using a default share target.
        context.startActivity(Intent.createChooser(sharingIntent, context.getResources().getString(R.string.choose_app)));
    }

    protected void goToGooglePlay(Activity activity, String appPackage) {

        // A null package falls back to this app's own package. The value is used only in the last
        // fallback URL and the log line, because both earlier URLs are fixed.
        if (appPackage == null)
            appPackage = "com.zalvitia.isyblock";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.zalvitia.isyblock")));
        } catch (ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.zalvitia.isyblock")));
            } catch (ActivityNotFoundException anfe2) {
                // Reached only when both store-page launches throw ActivityNotFoundException; this
                // URL is built from appPackage.
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/apps/" + "testing" + "/" + appPackage)));

            }
        }
        Log.d("NewIsyBlock", appPackage);
    }
}
