package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Debug log of the app under Const.LOG_TAG, on while Const.ENABLE_LOGGING is set.
 */
public class L {

    public static void print(Object tag, String message) {
        if (Const.ENABLE_LOGGING) {
            Log.d(Const.LOG_TAG, String.valueOf(message));
        }
    }

    /**
     * Logs the key hash of the signing certificate, which the Facebook login setup asks for.
     */
    public static void printHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                print(L.class, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            print(L.class, "KeyHash: " + e);
        }
    }
}
