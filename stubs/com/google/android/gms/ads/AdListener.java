package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener, because the ads SDK is not served here: ad events, each a
 * no-op unless overridden.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
