/*
 * Turns a broadcast into a silent-mode action in MyIntentService, forwarding the "descriptor"
 * extra as a name together with a numeric mode. The code logs mode 1 as silent and mode 2 as
 * ringer.
 */
package com.zalvitia.isyblock.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvitia.isyblock.background.background_services.MyIntentService;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;

public class SilentModeReceiver extends BroadcastReceiver {
    public SilentModeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        L.print(this, "------------------------------------Start receiver silent mode");
        String name = intent.getStringExtra("descriptor");
        // A missing "mode" extra counts as SILENT_MODE.
        int mode = intent.getIntExtra("mode", Const.SILENT_MODE);
        if(mode == Const.SILENT_MODE) {
            L.print(this, "Start receiver silent mode mode - silent");
            MyIntentService.startActionSilentMode(context, 1, name);
        } else {
            L.print(this, "Start receiver silent mode mode - ringer");
            MyIntentService.startActionSilentMode(context, 2, name);
        }
    }
}
