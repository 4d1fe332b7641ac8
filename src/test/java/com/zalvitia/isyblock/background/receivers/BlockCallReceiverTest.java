/*
 * Drives the app's call blocking through PHONE_STATE broadcasts and the started MyIntentService,
 * and counts ended calls with a TelecomManager shadow. Each test seeds rows in the app's provider
 * (for the call log, a HostProvider too) and sends a ring or a direct block request. It then runs
 * the started services with Jobs.runStartedServices and checks the ended-call count, the app's log
 * or the ringer mode. The counter is static and shared by every test, so setUp zeroes it first.
 */
package com.zalvitia.isyblock.background.receivers;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.background.background_services.Jobs;
import com.zalvitia.isyblock.background.background_services.MyIntentService;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

import static com.zalvitia.isyblock.background.background_services.Jobs.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockCallReceiverTest.CountingTelecomManager.class)
public class BlockCallReceiverTest {

    /** Counts ended calls; Robolectric's own TelecomManager shadow ignores endCall. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so the tests can read it without reaching the shadow instance Robolectric
         * creates.
         */
        static int ended;

        @Implementation
        @Override
        public boolean endCall() {
            ended++;
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);

    @Before
    public void setUp() {
        CountingTelecomManager.ended = 0;
    }

    /**
     * Sends the broadcast the system sends on a call state change, then idles the main looper so
     * the receiver has run before the test goes on.
     */
    private void phoneState(String state, String number) {
        Intent intent = new Intent("android.intent.action.PHONE_STATE");
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callFromBlockedContactIsEndedAndLoggedAndIdleRestoresTheRinger() throws Exception {
        long anna = insert(Const.URI_CONTACTS, "name", "Anna", "mobile_phone", "5551234", "is_block_mobile_phone", 1);
        // The mode in force when the call rings, which the idle broadcast at the end is expected
        // to bring back.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
        // The ring starts exactly one service, and running that service is what ends the call and
        // writes the log row.
        assertEquals(1, Jobs.runStartedServices());

        assertEquals(1, CountingTelecomManager.ended);
        Cursor log = app.getContentResolver().query(Const.URI_LOG, null, null, null, null);
        assertTrue(log.moveToFirst());
        // Type 1 marks a call entry; the SMS test expects 2 for a message.
        assertEquals("1", log.getString(log.getColumnIndex("message_type")));
        assertEquals("Anna", log.getString(log.getColumnIndex("name")));
        assertEquals("5551234", log.getString(log.getColumnIndex("phone")));
        assertEquals(anna, log.getLong(log.getColumnIndex("contact_id")));

        // Changing the mode here shows that idle writes back the earlier mode rather than keeping
        // the current one.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void whiteListedContactAndWhiteGroupMemberAreNeverBlocked() throws Exception {
        // Blocking every caller is on, so only the white-list flag and the group keep the first
        // two callers from being ended.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("block_all", true).commit();
        insert(Const.URI_CONTACTS, "name", "Bob", "mobile_phone", "5559876", "is_block_all", 2);
        long carl = insert(Const.URI_CONTACTS, "name", "Carl", "mobile_phone", "5550000", "is_block_mobile_phone", 1);
        // participants lists contact ids, each followed by ';'. The group's block_phone of 2 keeps
        // Carl from being ended despite his own block flag.
        insert(Const.URI_GROUP, "name", "Friends", "participants", carl + ";", "block_phone", 2);

        // Three rings: a white-listed contact, a group member, and a number no app row knows.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5559876");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551111");

        // Only the unknown caller is ended.
        assertEquals(1, Jobs.runStartedServices());
        assertEquals(1, CountingTelecomManager.ended);
    }

    @Test
    public void blockingWithTheRemoveFlagTakesTheCallOutOfTheCallLog() throws Exception {
        // The call log is a HostProvider registered under the system authority; add stores the
        // dates as numbers.
        HostProvider calls = HostProvider.register(CallLog.AUTHORITY);
        calls.add(CallLog.Calls.CONTENT_URI, "number", "5551234", "date", 1700000000000L);
        calls.add(CallLog.Calls.CONTENT_URI, "number", "5559999", "date", 1700000100000L);

        // A direct block request whose last argument is true, the flag the test name says takes
        // the call out of the log.
        MyIntentService.startActionBlockContact(app, "5551234", null, true);
        assertEquals(1, Jobs.runStartedServices());

        assertEquals(1, CountingTelecomManager.ended);
        assertEquals(0, Rows.count(CallLog.Calls.CONTENT_URI, "number=?", "5551234"));
        // Only the blocked number's row is removed; the other call stays in the log.
        assertEquals(1, Rows.count(CallLog.Calls.CONTENT_URI, null));
    }
}
