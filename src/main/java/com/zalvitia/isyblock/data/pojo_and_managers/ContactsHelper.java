package com.zalvitia.isyblock.data.pojo_and_managers;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract;

import com.zalvitia.isyblock.background.background_services.LoadTask;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.ui.activities.ContactDetailActivity;

/**
 * Contact actions of the detail screen: edit in the system editor, delete, reload and reopen.
 */
public class ContactsHelper {
    /**
     * The request code ContactDetailActivity.onActivityResult waits for.
     */
    private static final int EDIT_CONTACT_REQUEST_CODE = 12;

    private Activity activity;

    public ContactsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the system editor for the system contact id (id_load).
     */
    public void startEditContact(int contactId) {
        Intent intent = new Intent(Intent.ACTION_EDIT,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        intent.putExtra("finishActivityOnSaveCompleted", true);
        activity.startActivityForResult(intent, EDIT_CONTACT_REQUEST_CODE);
    }

    /**
     * Deletes the row with this database _id.
     */
    public void deleteFromDB(int id) {
        activity.getContentResolver().delete(Const.URI_CONTACTS, Const.CONTACTS_ID + "=?", new String[]{"" + id});
    }

    /**
     * Re-reads the system contact and updates its row by id_load, keeping the block flags.
     */
    public void refreshOneContact(int contactId) {
        L.print(this, "refresh contact - " + contactId);
        new LoadTask(activity, contactId, LoadTask.TYPE_LOAD_OR_UPDATE).call();
    }

    public void startContactDetailActivity(Contact contact) {
        if (contact == null) return;
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra(Const.CONTACT_EXTRA, contact);
        activity.startActivity(intent);
    }
}
