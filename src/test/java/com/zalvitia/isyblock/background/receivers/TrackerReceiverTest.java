/*
 * Checks that an install referrer broadcast is stored in shared preferences and reported exactly
 * once to a local TrackingServer. The test points the receiver at the server by saving the
 * server's install URL under Const.SHARED_TRACKER_URL. It then sends the referrer intent, drains
 * the main looper, runs the one started service through Jobs, and waits for the server to receive
 * the utm_source value. The same intent is then resent with an encoded referrer.
 */
package com.zalvitia.isyblock.background.receivers;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zalvitia.isyblock.background.background_services.Jobs;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tracking_system.TrackingServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackerReceiverTest {

    @Test
    public void plainOrEncodedInstallReferrerIsStoredAndTrackedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        TrackingServer server = new TrackingServer();
        try {
            // commit writes synchronously, unlike apply, so the URL is in place before the
            // broadcast is delivered.
            preferences.edit().putString(Const.SHARED_TRACKER_URL, server.getInstallUrl()).commit();
            Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
            intent.putExtra("referrer", "utm_source=abc&utm_medium=x");
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();

            // The stored string pairs the raw referrer, as referrer1, with the utm_source value
            // taken from it, as referrer2. Here that value is abc.
            assertEquals("referrer1 - utm_source=abc&utm_medium=x, referrer2 - abc",
                    preferences.getString("user_referrer", null));
            assertEquals(1, Jobs.runStartedServices());
            assertEquals("abc", server.takeInstall(10000));
            // A second take with a shorter wait must return null, which shows that one broadcast
            // reported the install only once.
            assertNull(server.takeInstall(1000));

            // The referrer as it is usually delivered, URL-encoded
            intent.putExtra("referrer", "utm_source%3Ddef%26utm_medium%3Dx");
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
            // From the encoded form, referrer1 keeps the raw text and referrer2 comes out decoded
            // as def.
            assertEquals("referrer1 - utm_source%3Ddef%26utm_medium%3Dx, referrer2 - def",
                    preferences.getString("user_referrer", null));
            assertEquals(1, Jobs.runStartedServices());
            assertEquals("def", server.takeInstall(10000));
        } finally {
            // Stopping the server in finally frees it even when an assertion fails.
            server.stop();
        }
    }
}
