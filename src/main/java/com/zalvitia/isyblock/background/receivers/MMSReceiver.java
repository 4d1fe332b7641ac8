/*
 * Any broadcast it receives makes onReceive throw UnsupportedOperationException, without reading
 * the intent.
 */
package com.zalvitia.isyblock.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MMSReceiver extends BroadcastReceiver {
    public MMSReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
