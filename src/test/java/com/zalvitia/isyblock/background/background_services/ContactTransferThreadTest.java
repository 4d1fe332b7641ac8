/*
 * Runs ContactTransferThread against a HostProvider registered as the contacts store and checks
 * what lands in the app's contacts table. The first test seeds host contacts and matching app
 * rows, starts the thread, joins it, then idles the main looper so the handler receives the
 * finishing message. The second test has no host store and no handler and expects a toast instead.
 */
package com.zalvitia.isyblock.background.background_services;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTransferThreadTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A phone contact with one number; LoadTask compares contact id and type as numbers. */
    private void hostContact(HostProvider host, int id, String name, String number, int type) {
        // The explicit _id lets the phone row below name this contact by the same id.
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts._ID, id);
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.putNull(ContactsContract.Contacts.PHOTO_ID);
        contact.putNull(ContactsContract.Contacts.PHOTO_URI);
        host.insert(ContactsContract.Contacts.CONTENT_URI, contact);
        // A contact with no number gets no phone row; Carl is such a contact, and the test expects
        // him not to be copied.
        if (number == null) return;
        ContentValues phone = new ContentValues();
        phone.put(Phone.CONTACT_ID, id);
        phone.put(Phone.NUMBER, number);
        phone.put(Phone.TYPE, type);
        host.insert(Phone.CONTENT_URI, phone);
    }

    /**
     * On a match the cursor is left open on its first row for the caller to read; null when no app
     * row has the name.
     */
    private Cursor row(String name) {
        Cursor cursor = app.getContentResolver().query(Const.URI_CONTACTS, null, "name=?", new String[]{name}, null);
        return cursor.moveToFirst() ? cursor : null;
    }

    @Test
    public void phoneContactsAreCopiedKeepingBlockAndWhiteListFlags() throws Exception {
        HostProvider host = HostProvider.register("com.android.contacts");
        hostContact(host, 1, "Anna", "555-1234", Phone.TYPE_MOBILE);
        hostContact(host, 2, "Bob", "(555) 9876", Phone.TYPE_HOME);
        hostContact(host, 3, "Carl", null, 0);
        // App rows already linked by id_load to host contacts 1 and 2, with a block flag and a
        // white-list flag of 2 and digit-only numbers, which the assertions expect after the copy.
        Jobs.insert(Const.URI_CONTACTS, "id_load", 1, "name", "Anna", "mobile_phone", "5551234", "is_block_mobile_phone", 1);
        Jobs.insert(Const.URI_CONTACTS, "id_load", 2, "name", "Bob", "home_phone", "5559876", "is_block_all", 2);
        // A one-slot array, because the anonymous handler can only write through an effectively
        // final local.
        final int[] done = {0};
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                done[0] = msg.what;
            }
        };

        ContactTransferThread thread = new ContactTransferThread(app, handler, 0);
        thread.start();
        // The 20 s bound keeps a stuck thread from hanging the run, and idling afterwards delivers
        // the message the thread posted to the handler.
        thread.join(20000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, done[0]);
        Cursor anna = row("Anna");
        assertEquals("5551234", anna.getString(anna.getColumnIndex("mobile_phone")));
        assertEquals(1, anna.getInt(anna.getColumnIndex("is_block_mobile_phone")));
        Cursor bob = row("Bob");
        assertEquals("5559876", bob.getString(bob.getColumnIndex("home_phone")));
        assertEquals(2, bob.getInt(bob.getColumnIndex("is_block_all")));
        assertNull(row("Carl"));
        // Exactly two rows: the copy neither duplicated Anna or Bob nor added Carl.
        assertEquals(2, app.getContentResolver().query(Const.URI_CONTACTS, null, null, null, null).getCount());
    }

    @Test
    public void phoneContactsThatCannotBeReadAreReportedByAToast() throws Exception {
        // No HostProvider is registered, so the contacts store cannot be read, and with no handler
        // the test looks for the failure as a toast.
        ContactTransferThread thread = new ContactTransferThread(app, null, 0);
        thread.start();
        thread.join(20000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Something goes wrong!", ShadowToast.getTextOfLatestToast());
    }
}
