/*
 * Declares a service with no work of its own, whose onBind throws UnsupportedOperationException,
 * so any attempt to bind to it fails.
 */
package com.zalvitia.isyblock.background.background_services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SMSService extends Service {
    public SMSService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
