package com.zalvitia.isyblock.background.background_services;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers for the background-job tests: the app's rows, schedule days, and the started service.
 */
public final class Jobs {

    /** Inserts one row of the app's own provider given as column, value pairs. */
    public static long insert(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }

    /** Schedule day flags (index 0 is Monday) with only today (offset 0) or a later day set. */
    public static String days(int offset) {
        char[] flags = "0000000".toCharArray();
        flags[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5 + offset) % 7] = '1';
        return new String(flags);
    }

    /** Sets the default time zone so that local time is now hour:00 (tests restore the zone). */
    public static void localTimeAt(int hour) {
        long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
        long offset = (hour * 60 - utcMinutes + 1440) % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 720 ? offset - 1440 : offset) * 60000, "test"));
    }

    /**
     * Runs MyIntentService for each intent the app started, as the system would (create, then
     * onStartCommand, whose worker thread handles the intent), waits for the worker and returns
     * how many starts were run.
     */
    public static int runStartedServices() throws InterruptedException {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            MyIntentService service = Robolectric.buildService(MyIntentService.class, intent)
                    .create().startCommand(0, ++count).get();
            for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }
}
