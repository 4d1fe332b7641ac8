/*
 * Broadcast receiver whose only action, for any received intent, is writing one debug line to the
 * log.
 */
package com.zalvitia.isyblock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RemoveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NewIsyBlock", "MainActivity: install");
    }
}
