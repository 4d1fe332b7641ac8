/*
 * Wraps one interstitial ad for an activity and reports its lifecycle to a caller's Handler as
 * message codes. init creates the ad and starts the first load. It must run before any other
 * method, since each of them dereferences the ad that init creates. startAdvertise attaches the
 * listener and shows the ad only if a load has finished. It then starts the next load, so a later
 * call can find one ready.
 */
package com.zalvitia.isyblock.background.utils;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class AdvPresenter {

    public static final String FULL_SIZE_ADD_KEY_1 = "YOUR_AD_UNIT_ID";
    /**
     * Message code posted when the user closes a shown ad; AD_NOT_LOADED is posted when a load
     * fails.
     */
    public static final int AD_CLOSED = 1;

    private InterstitialAd mInterstitialAd;
    private Activity activity;
    public static final int AD_NOT_LOADED = 0x02;

    public AdvPresenter(Activity activity) {
        this.activity = activity;
    }

    public void init(String addKey) {
        MobileAds.initialize(activity, "YOUR_ADMOB_APP_ID");
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(addKey);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void reloadAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Replaces any earlier listener on the ad. Only a load failure and a close post messages; the
     * other callbacks do nothing.
     */
    public void setListener(final Handler handler) {
        mInterstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                handler.sendEmptyMessage(AD_NOT_LOADED);
                            }

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdOpened() {

                            }

                            @Override
                            public void onAdLeftApplication() {

                            }

                            @Override
                            public void onAdClosed() {
                                handler.sendEmptyMessage(AD_CLOSED);
                            }
                        });

    }

    public void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // The ad is not queued to show later, so the user sees nothing from this call.
            L.print(this, "The interstitial wasn't loaded yet.");
        }
    }

    public void startAdvertise(Handler handler) {
        setListener(handler);
        showInterstitialAd();
        // Runs after the show attempt, so a fresh request starts whether or not an ad was
        // displayed.
        reloadAd();
    }

}
