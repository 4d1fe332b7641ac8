package com.zalvitia.isyblock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvitia.isyblock.background.background_services.Jobs;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Rows of the app's tables, of the host's contacts and of the screens' lists for the screen tests.
 */
public class Rows {

    public static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A stored contact with one mobile number, read back as the screens get it. */
    public static Contact contact(String name, String mobile, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mobile_phone", mobile);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        Uri uri = resolver().insert(Const.URI_CONTACTS, values);
        return Contact.fromDBByID(RuntimeEnvironment.getApplication(), uri.getLastPathSegment());
    }

    public static long group(String name, String participants, int blockPhone) {
        return Jobs.insert(Const.URI_GROUP, "name", name, "participants", participants, "block_phone", blockPhone);
    }

    /** First value of column in the rows of uri matching selection, null when none. */
    public static String value(Uri uri, String column, String selection, String... args) {
        Cursor cursor = resolver().query(uri, null, selection, args, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        } finally {
            cursor.close();
        }
    }

    public static int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver().query(uri, null, selection, args, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** Idles the main looper until done holds, at most 10 s: the screens' loaders query off it. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The row at position of a RecyclerView, once the list shows it. */
    public static View row(View list, int position) {
        idleUntil(() -> ((RecyclerView) list).getChildCount() > position);
        return ((RecyclerView) list).getChildAt(position);
    }

    /** Waits for a background import to store a contact of this name. */
    public static void awaitContact(String name) {
        idleUntil(() -> count(Const.URI_CONTACTS, "name=?", name) > 0);
    }

    /** The host's contacts provider with one contact per name, number pair; ids from 1. */
    public static HostProvider phoneContacts(String... namesAndNumbers) {
        HostProvider host = HostProvider.register(ContactsContract.AUTHORITY);
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            phoneContact(host, namesAndNumbers[i], namesAndNumbers[i + 1]);
        }
        return host;
    }

    public static long phoneContact(HostProvider host, String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        contact.putNull(ContactsContract.Contacts.PHOTO_URI);
        contact.putNull(ContactsContract.Contacts.PHOTO_ID);
        long id = Long.parseLong(host.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        host.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);
        return id;
    }

    /** Another app is the default SMS app, as on a phone. */
    public static void otherDefaultSmsApp() {
        Settings.Secure.putString(resolver(), "sms_default_application", "com.android.messaging");
    }
}
