/*
 * Delivers hand-built SMS_RECEIVED broadcasts to the app and checks where each message ends up.
 * With blocking of every sender on, it goes only to the app's log; otherwise it goes to a
 * notification and the inbox. Before each test, setUp registers HostProvider as the sms store and
 * names this app as the default SMS app. pdu builds the single message each broadcast carries.
 */
package com.zalvitia.isyblock.background.receivers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlockSMSReceiverTest {

    private static final Uri INBOX = Uri.parse("content://sms/inbox");
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Without it the inbox queries would reach no provider; the inbox is HostProvider's one
        // sms table filtered by type.
        HostProvider.register("sms");
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.zalvitia.isyblock");
    }

    /** A GSM SMS-DELIVER PDU from a national number with a 7-bit text (ASCII letters/digits). */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); // no service centre
        out.write(4); // SMS-DELIVER
        // The address length counts digits, not bytes: 7 for the test number, though it packs into
        // 4 bytes.
        out.write(from.length());
        out.write(0x81);
        // Semi-octets are written low digit first, so an odd count is padded with F: 5551234
        // becomes 5551234F and is written as 0x55 0x15 0x32 0xF4.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0); // protocol
        out.write(0); // 7-bit alphabet
        for (int b : new int[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00}) out.write(b); // 2025-01-01 12:34
        // The length is in septets, that is characters, not in packed bytes.
        out.write(text.length());
        int bits = 0, acc = 0;
        for (char c : text.toCharArray()) {
            // Each character adds 7 bits above those still pending, and every full byte is
            // flushed: the 11 characters of hello there make 77 bits, which is nine full bytes and
            // a final byte holding 5 bits.
            acc |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) out.write(acc & 0xFF);
        }
        if (bits > 0) out.write(acc);
        return out.toByteArray();
    }

    private void receive(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(from, text)});
        intent.putExtra("format", "3gpp");
        // Sent ordered, as the system sends SMS_RECEIVED; idling then lets the receiver finish
        // before the assertions.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    @Test
    public void blockedSmsGoesOnlyToTheLog() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("block_all", true).commit();

        receive("5551234", "hello there");

        Cursor log = app.getContentResolver().query(Const.URI_LOG, null, null, null, null);
        assertTrue(log.moveToFirst());
        assertEquals("2", log.getString(log.getColumnIndex("message_type")));
        // For a message, the log's name column holds the body rather than a contact name.
        assertEquals("hello there", log.getString(log.getColumnIndex("name")));
        assertEquals("5551234", log.getString(log.getColumnIndex("phone")));
        assertEquals(0, shadowOf(notifications()).size());
        // The inbox stays empty, so a blocked message is stored nowhere but the log.
        assertFalse(app.getContentResolver().query(INBOX, null, null, null, null).moveToFirst());
    }

    @Test
    public void allowedSmsIsNotifiedAndStoredInTheInbox() {
        // Without the block_all preference, the unknown sender is let through.
        receive("5551234", "hello there");

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("5551234", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello there", notification.extras.getString(Notification.EXTRA_TEXT));
        Cursor inbox = app.getContentResolver().query(INBOX, null, null, null, null);
        assertTrue(inbox.moveToFirst());
        assertEquals("5551234", inbox.getString(inbox.getColumnIndex("address")));
        assertEquals("hello there", inbox.getString(inbox.getColumnIndex("body")));
        assertEquals(0, app.getContentResolver().query(Const.URI_LOG, null, null, null, null).getCount());
    }
}
