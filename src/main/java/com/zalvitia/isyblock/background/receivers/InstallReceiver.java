/*
 * Writes one debug log line for each broadcast it receives, reading nothing from the intent and
 * changing no state.
 */
package com.zalvitia.isyblock.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {

    public InstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NewIsyBlock", "MainActivity: install");
    }
}
