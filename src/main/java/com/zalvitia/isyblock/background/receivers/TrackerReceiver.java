/*
 * Handles an install-referrer broadcast. The "referrer" extra is URL-decoded as UTF-8, shown in a
 * toast and logged. When it is present, the raw and decoded forms are stored under
 * "user_referrer", and the value of the first pair is passed to the tracking action in
 * MyIntentService.
 */
package com.zalvitia.isyblock.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zalvitia.isyblock.background.background_services.MyIntentService;
import com.zalvitia.isyblock.background.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TrackerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String referrer = intent.getStringExtra("referrer");
        // Stays "" when the referrer is null or decoding throws, so the toast then reads
        // "Installed with - ".
        String decodedReferrer = "";

        L.print(this, "received broadcast");

        if (referrer != null) {

            L.print(this,"raw: " + referrer);

            try {
                decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            L.print(this,"decoded: " + decodedReferrer);

        } else {
            L.print(this,"referrer is null");
        }

        // Shown even when no referrer came with the broadcast.
        Toast.makeText(context, "Installed with - " + decodedReferrer, Toast.LENGTH_SHORT).show();
        L.print(this, "Installed with - " + decodedReferrer);
        // Nothing is stored or sent without a referrer.
        if (referrer == null) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The first value is the raw referrer, the second comes from the decoded one. For example,
        // "utm_source%3Dabc%26utm_medium%3Dx" gives "abc". A first pair with no "=" throws
        // ArrayIndexOutOfBoundsException.
        sharedPreferences.edit().putString("user_referrer", "referrer1 - " + referrer + ", referrer2 - " +
                decodedReferrer.split("&")[0].split("=")[1]).apply();
        // Splits again to get the same value stored as the second part of the preference.
        MyIntentService.startActionSendTrack(context, decodedReferrer.split("&")[0].split("=")[1]);

    }
}
