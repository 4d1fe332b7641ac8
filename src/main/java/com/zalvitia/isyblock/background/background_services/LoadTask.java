/*
 * Callable that reads one device contact by id and builds a Contact from its name, its photo URI
 * and its phone numbers of five types. The Contact is then written to the app's contact provider.
 * For TYPE_LOAD_OR_UPDATE the existing row with the same id_load is updated. For any other type a
 * row is inserted, but only when at least one phone number was found. call returns 0 when the
 * contact query yields null and 1 otherwise.
 */
package com.zalvitia.isyblock.background.background_services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class LoadTask implements Callable<Integer> {

    public static final int TYPE_ONLY_LOAD = 1;
    public static final int TYPE_LOAD_OR_UPDATE = 2;
    public static final int TYPE_LOAD = 3;
    public static final int TYPE_UPDATE = 4;
    private int type;
    /**
     * Order matters: the first four types fill the contact's typed phone fields, while TYPE_MAIN
     * at index 4 only goes into the extra numbers list.
     */
    private int[] types = {Phone.TYPE_MOBILE,
            Phone.TYPE_HOME,
            Phone.TYPE_WORK,
            Phone.TYPE_OTHER,
            Phone.TYPE_MAIN};


    private Context context;
    private int contactID;

    public LoadTask(Context context, int contactID, int type) {
        this.contactID = contactID;
        this.context = context;
        this.type = type;
    }

    @Override
    public Integer call() {
        L.print(this, "--------------------------------------------------------------");
        L.print(this, "id is - " + contactID);
        Cursor c = getContactForLoading(contactID);
        if (c == null) {
            L.print(this, "id - " + contactID + " is null");
            // 0 marks a contact whose query returned null, and nothing is written for it.
            return 0;
        }
        L.print(this, "count - " + c.getCount());
        c.moveToFirst();
        int api = android.os.Build.VERSION.SDK_INT;

        String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
        String photo_uri = c.getString(c.getColumnIndex(android.os.Build.VERSION.SDK_INT
                >= Build.VERSION_CODES.HONEYCOMB ?
                ContactsContract.Contacts.PHOTO_URI : "photo_uri"));

        c.close();
        L.print(this, "name - " + name);
        boolean have_phones = false;
        Contact contact = new Contact();
        contact.setName(name);
        contact.setContactId(contactID);
        // A type value of 6 marks the contact as fully blocked.
        if (type == 6) contact.setAllBlocked(true);
        if (photo_uri != null) {
            L.print(this, "Have photo!!!  - " + photo_uri);
            contact.setPhoto(photo_uri);
        }

        for (int i = 0; i < types.length; i++) {
            ArrayList<String> phones = loadPhone(types[i], contactID);
            L.print(this, contactID + " - id; phones - " + phones);
            // A type counts only when its first number is non-empty. For indices 0-3 the first
            // number fills the typed field, and any further numbers go through addNumbers. For
            // example, two mobile numbers set the mobile field and also add both numbers with
            // index 0.
            if (phones != null && phones.size() > 0 && !phones.get(0).equals("")) {

                if (i < 4) contact.setPhoneByType(phones.get(0), types[i]);
                if (phones.size() > 1 || (i > 3 && phones.size() > 0))
                    contact.addNumbers(phones, i);
                if (!have_phones) have_phones = true;
            }
        }

        // The update runs whether or not phones were found, while an insert requires have_phones.
        if (type == TYPE_LOAD_OR_UPDATE) {
            updateIntoDB(contact);
        } else if (have_phones) {
            insertIntoDB(contact);
        }
        return 1;
    }

    private synchronized void insertIntoDB(Contact contact) {
        Uri itemUri = context.getContentResolver().insert(Const.URI_CONTACTS, contact.toContentValues());
        L.print(this, "inserted - " + itemUri);
    }

    private synchronized void updateIntoDB(Contact contact) {
        // Rows are matched by id_load equal to the device contact id.
        int countUpdated =context.getContentResolver()
                .update(Const.URI_CONTACTS, contact.toContentValuesWithoutBlocks(),
                        "id_load=" + contactID, null);
        L.print(this, "updated - " + countUpdated);
    }

    private ArrayList<String> loadPhone(int type, int id) {
        L.print(this, "load phone function");
        ArrayList<String> result = new ArrayList<String>();
        String phone;
                // The selection matches this contact's phones of one type only.
                Cursor cPhones = context.getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                Phone.CONTACT_ID + " = " + id + " AND " +
                        Phone.TYPE + " = " + type,
                null, null);
        if (cPhones != null && cPhones.moveToFirst()) {
            if (cPhones.getCount() != 0) {
                L.print(this, contactID + " - id; load phone cursor length - " + cPhones.getCount() + " type - " + type);
                do {
                    phone = cPhones.getString(cPhones.getColumnIndex(Phone.NUMBER));
                    if (phone != null)
                        result.add(phone.replaceAll("\\s+", "").replaceAll("-", "").replaceAll("\\)", "").replaceAll("\\(", ""));
                } while (cPhones.moveToNext());
                L.print(this, "number - " + result.get(0));
            }
        }
        cPhones.close();
        return result;
    }

    /**
     * Looks up a single device contact by _id, with name, photo URI and photo id. Before Honeycomb
     * the literal column names are used instead of the constants.
     */
    private Cursor getContactForLoading(int id) {
        ContentResolver cr = context.getContentResolver();
        Uri allContacts = ContactsContract.Contacts.CONTENT_URI;
        String[] projection = {Contacts._ID,
                Contacts.DISPLAY_NAME,
                android.os.Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.HONEYCOMB ?
                        ContactsContract.Contacts.PHOTO_URI : "photo_uri",
                android.os.Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.HONEYCOMB ?
                        ContactsContract.Contacts.PHOTO_ID : "photo_id"};
        return cr.query(allContacts, projection,
                Contacts._ID + " = " + id, null, null);
    }

}
