/*
 * Runs the contacts screen: onCreate applies the saved locale before inflating the layout, and
 * initViews sets up the list, places NewContactsFragment into its frame and wires the floating
 * action menu. The public FAB handlers open the system insert-contact screen, the history screen,
 * this screen again or the group editor. refreshContacts asks for confirmation, then shows a
 * progress dialog and starts an AsyncTask that launches ContactTransferThread with updateHandler,
 * and the dialog is closed when that handler receives a message. setRecyclerView turns a typed
 * query into a LIKE-filtered contacts cursor for a ContactsRecyclerAdapter, whose item clicks go
 * to listener and open ContactDetailActivity.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.background_services.ContactTransferThread;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.ui.adapters.ContactsRecyclerAdapter;
import com.zalvitia.isyblock.ui.fragments.NewContactsFragment;
import com.github.clans.fab.FloatingActionMenu;

/**
 * Activity, where contacts are shown in RecyclerView with a floating action menu
 */
public class ContactsActivity extends ISYActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Sort order shared by the loader and the search query, so both list contacts alphabetically
     * by the name column.
     */
    private String orderBy = "name ASC";
    private RecyclerView rvMain;
    /**
     * Listener for clicked
     */
    private ContactsRecyclerAdapter.OnItemClickListener listener = new ContactsRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, Contact contact) {
            Intent i = new Intent(ContactsActivity.this, ContactDetailActivity.class);
            i.putExtra("contact", contact);
            // The cast requires the adapter to have stored an Integer tag on each item view; a
            // missing tag gives a NullPointerException when unboxed.
            int itemPosition = (Integer) v.getTag();
            i.putExtra("position", itemPosition);
            L.print(ContactsActivity.this, "click in contact - " + contact.toString());
            L.print(ContactsActivity.this, " position - " + itemPosition);
            // Request code 0 identifies results coming back from the detail screen.
            startActivityForResult(i, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The locale has to be set before setContentView so the inflated layout uses the localized
        // strings.
        setLocale(pref.getString("locale", ""));
        setContentView(R.layout.activity_contacts);
        initViews();
    }

    @Override
    public void initViews() {
        rvMain = (RecyclerView) findViewById(R.id.rvMainActivityContacts);
        rvMain.setLayoutManager(new LinearLayoutManager(this));
        // A fixed size lets RecyclerView skip a full relayout when only adapter contents change;
        // up to 20 off-screen item views are kept ready for reuse.
        rvMain.setHasFixedSize(true);
        rvMain.setItemViewCacheSize(20);
        rvMain.setDrawingCacheEnabled(true);

        // The fragment is added under the tag "Contacts" into the frame layout.
        getSupportFragmentManager().beginTransaction().add(R.id.flMainActivityContacts, new NewContactsFragment(), "Contacts").commit();
        setToolbar(this, R.string.contacts_activity_title, true);
        initFAM();
    }

    private void initFAM() {
        FloatingActionMenu famFloating = (FloatingActionMenu) findViewById(R.id.famFloatinActionMainActivityContacts);
        // The toggle listener is attached only when the layout contains the menu view.
        if(famFloating != null){
            famFloating.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
                @Override
                public void onMenuToggle(boolean opened) {
                    // The blur overlay is shown while the menu is open and set to GONE, taking no
                    // space or touches, once it closes.
                    if (opened) {
                        findViewById(R.id.ivBlurEffect).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ivBlurEffect).setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    public void onClickNewContactFAB(View view) {
        Intent intent = new Intent(Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        FirebaseHelperManager.getInstance(this).send("21", "add_new_contact", "app_use_cases");
        // This extra asks the system contacts app to return here as soon as the new contact is
        // saved instead of staying on it; 1212 tags that result.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(intent, 1212);
    }

    public void onClickContactFromListFAB(View view) {
        startActivity(new Intent(this, ContactsActivity.class));
    }

    public void onClickFromHistoryFAB(View view) {
        FirebaseHelperManager.getInstance(this).send("22", "add_from_history", "app_use_cases");
        Intent i = new Intent(this, HistoryActivity.class);
        startActivityForResult(i, Const.NEW_FROM_HISTORY_ACTIVITY_REQUEST);
    }

    public void onClickNewGroupFAB(View view) {
        startActivity(new Intent(this, EditGroupActivity.class));
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(
                this,
                Const.URI_CONTACTS,
                null,
                null,
                null,
                orderBy);

    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, android.database.Cursor data) {

    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

    }

    /**
     * Dialog for update result contact list
     */
    AlertDialog dialogLoad;

    /**
     * Method for refresh contacts
     */
    public void refreshContacts() {
        // Only the positive button starts a reload; cancelling the confirmation does nothing.
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle(getResources().getString(R.string.update_title));
        alert.setMessage(getResources().getString(R.string.message_update));
        alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Kept in a field because updateHandler, not this click handler, dismisses it
                // later.
                dialogLoad = new AlertDialog.Builder(ContactsActivity.this).
                        setMessage(R.string.reload_contact_title)
                        .create();
                // Touches outside cannot close it, so it stays until the transfer thread reports
                // back.
                dialogLoad.setCanceledOnTouchOutside(false);
                dialogLoad.show();
                new AsyncTaskLoad().execute();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        android.app.AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * AsyncTask for update contact list
     */
    private class AsyncTaskLoad extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // The thread is started from the task's worker thread, but it reports through
            // updateHandler, which delivers on the main thread.
            new ContactTransferThread(ContactsActivity.this, updateHandler, 1).start();
            try {
                // The 2 second pause only delays the log line in onPostExecute; it does not wait
                // for the transfer thread, whose completion arrives through updateHandler instead.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Log.d("NewIsyBlock", getResources().getString(R.string.finish_load_text));
        }
    }

    /**
     * A Handler built without a Looper binds to the thread creating the activity, the main thread,
     * so dismiss runs on the UI thread; any message closes the dialog, and dialogLoad is always
     * assigned before the task that triggers it starts.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialogLoad.dismiss();
        }
    };

    private void setRecyclerView(String query) {
        // The lowercased query is wrapped in % and passed as a bound argument, so it matches
        // anywhere in name_lower; for example "Ann" becomes "%ann%" and matches "joanna".
        String queryParam = query.toLowerCase();
        Cursor c = getContentResolver().query(
                Const.URI_CONTACTS,
                null,
                " LOWER(name_lower) LIKE ?",
                new String[]{"%" + queryParam + "%"},
                orderBy);

        Log.d("NewIsyBlock", "ContactsFragment: " + query);
        if (c.getCount() != 0) {
            Log.d("NewIsyBlock", "ContactsFragment: cursor count - " + c.getCount());
        }

        // A new adapter is built for every query around the fresh cursor.
        ContactsRecyclerAdapter adapter = new ContactsRecyclerAdapter(this, c, listener, 0);
        rvMain.setAdapter(adapter);
    }
}
