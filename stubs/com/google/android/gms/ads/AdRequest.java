package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest, because the ads SDK is not served here: a request without
 * targeting options.
 */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
