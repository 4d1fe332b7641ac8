/*
 * Creates or edits a group of contacts. startInitWithGroup reads a Group from the "group_extra"
 * extra: if present its participants are loaded and the screen is marked as an update, otherwise
 * an empty Group is made. Participants live in dataOfPart and show as a horizontal row; every add
 * through addContactToPart (from a list click, a search result or a long press on a recent caller)
 * and every removal rebuilds that row and the subtitle count. Loader 1 loads all contacts
 * alphabetically and loader 2 reads the call log newest first and reduces it to at most five
 * recent contacts, both feeding the main adapter. Text in the find field or the toolbar search
 * view runs a LIKE query over the name and twelve phone columns, and the action button stores
 * participant ids in the group and opens GroupDetailActivity.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.ui.adapters.ContactsForGroupRecyclerAdapter;
import com.zalvitia.isyblock.ui.adapters.ContactsGroupRecyclerAdapter;
import com.zalvitia.isyblock.ui.adapters.ContactsRecyclerAdapter;
import com.zalvitia.isyblock.ui.adapters.EditGroupAdapter;
import com.zalvitia.isyblock.ui.adapters.NewEditGroupAdapter;
import com.zalvitia.isyblock.ui.views.CircularGroupContactView;

import java.util.ArrayList;

public class EditGroupActivity extends ISYActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Selected participants in the order they were added; ids stay unique because addContactToPart
     * checks isInPart first.
     */
    private ArrayList<Contact> dataOfPart;
    private Toolbar toolbar;
    private RecyclerView rvContent, rvRecentContacts;
    private RecyclerView rvParticipants, rvContacts;
    private NewEditGroupAdapter adapter;
    /**
     * True only when a group arrived through the intent; it decides whether the action button
     * commits participants.
     */
    private boolean isUpdate = false;
    private EditText etName;
    private Group group;
    private String orderBy = "name ASC";
    /**
     * Contacts found from the call log, replaced on each load of loader 2; long-press positions
     * index into this list.
     */
    private ArrayList<Contact> recentUsers;

    /**
     * Duplicates are ignored by id; the row adapter is rebuilt instead of notified, and the
     * subtitle shows the new count, e.g. the third participant gives "3" followed by the selected
     * text.
     */
    private void addContactToPart(Contact contact) {
        if (!isInPart(contact.getId())) {
            dataOfPart.add(contact);
            rvParticipants.setAdapter(new EditGroupAdapter(this, dataOfPart, deleteListener));
            toolbar.setSubtitle(dataOfPart.size() + getResources().getString(R.string.selected_text_edit_dialog));
        }
    }

    /**
     * Listeners for clicks
     */
    CircularGroupContactView.Callback deleteListener = new CircularGroupContactView.Callback() {
        @Override
        public void click(int position) {
            // The position from the callback indexes dataOfPart directly, so it must match the
            // list the row adapter was built from; rebuilding the adapter after every change keeps
            // the two in step.
            dataOfPart.remove(position);
            rvParticipants.setAdapter(new EditGroupAdapter(EditGroupActivity.this, dataOfPart, deleteListener));
            toolbar.setSubtitle(dataOfPart.size() + getResources().getString(R.string.selected_text_edit_dialog));
        }
    };

    /**
     * Clicks in the full contacts list of the main adapter add that contact.
     */
    private ContactsForGroupRecyclerAdapter.OnItemClickListener listener = new ContactsForGroupRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, Contact contact) {
            addContactToPart(contact);
        }
    };

    /**
     * Clicks in the search results add that contact.
     */
    private ContactsRecyclerAdapter.OnItemClickListener listenerSearchClick = new ContactsRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, Contact contact) {
            addContactToPart(contact);
        }
    };

    private ContactsGroupRecyclerAdapter.LongClicked listenerRecent = new ContactsGroupRecyclerAdapter.LongClicked() {
        @Override
        public void onLongClick(int position) {
            // The position refers to recentUsers, the same list handed to the recent adapters.
            addContactToPart(recentUsers.get(position));
        }

        @Override
        public void deleteClick(int position) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The locale has to be set before setContentView so the inflated layout uses the localized
        // strings.
        setLocale(pref.getString("locale", ""));
        setContentView(R.layout.activity_edit_group);
        initViews();
    }

    @Override
    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        etName = (EditText) findViewById(R.id.etNameGroupActivity);
        EditText etFindContacts = (EditText) findViewById(R.id.etFindContactGroupActivity);
        etFindContacts.addTextChangedListener(searchTextListener);
        // Both lists exist before startInitWithGroup, which may replace dataOfPart with the
        // group's participants; initRecyclerViews runs afterwards so the participant row starts
        // from that list, and toolbar and etName are found first because startInitWithGroup uses
        // them.
        recentUsers = new ArrayList<>();
        dataOfPart = new ArrayList<>();
        startInitWithGroup();
        initRecyclerViews();
        initRecyclerView();
        initFAB();
    }

    private void initRecyclerView() {
        // The main adapter starts empty and hidden; onLoadFinished fills it and makes it visible.
        adapter = new NewEditGroupAdapter(this, NewEditGroupAdapter.BLOCKED);
        rvContent = (RecyclerView) findViewById(R.id.rvActivityEditGroup);
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(adapter);
        rvContent.setVisibility(View.GONE);
    }

    private void initFAB() {
        findViewById(R.id.fabActivityEditGroup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no participants nothing is saved and a toast is shown instead.
                if (dataOfPart.size() != 0) {
                    // Only contact ids are stored in the group, in selection order.
                    group.setParticipants(convertToIntArrayList(dataOfPart));
                    // A missing name is replaced with an empty string before the group is passed
                    // on.
                    if (group.getName() == null)
                        group.setName("");
                    if (isUpdate) {
                        // Only an existing group is committed here; a new group is handed on
                        // through the extra as it is.
                        group.commitPart(EditGroupActivity.this);
                    }
                    //switch to group detail
                    Intent intent = new Intent(EditGroupActivity.this, GroupDetailActivity.class);
                    intent.putExtra("group_extra", group);
                    startActivity(intent);
                    // Finishing means back navigation from the detail screen skips this editor.
                    finish();
                } else {
                    Toast.makeText(EditGroupActivity.this, getResources().getString(R.string.error_no_contact), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startInitWithGroup() {
        // Same extra key the action button uses when passing the group to GroupDetailActivity.
        group = getIntent().getParcelableExtra("group_extra");
        toolbar.setSubtitle(getResources().getString(R.string.add_contacts_subtitle));
        if (group != null) {
            etName.setText(group.getName());
            dataOfPart = group.getContactsParticipants(this);
            toolbar.setTitle(getResources().getString(R.string.title_edit_group));
            // For an existing group the subtitle starts with its participant count, e.g. "4"
            // followed by the edit subtitle text.
            toolbar.setSubtitle(dataOfPart.size() + getResources().getString(R.string.edit_activity_sub_title));
            isUpdate = true;
        } else {
            toolbar.setTitle(R.string.select_contacts_title_edit_group);
            group = new Group();
        }
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is not null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Initialization RecyclerView and set standard settings
     */
    private void initRecyclerViews() {
        rvContacts = (RecyclerView) findViewById(R.id.rvContactListGroupActivity);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));

        rvRecentContacts = (RecyclerView) findViewById(R.id.rvRecentEditGroupActivity);
        rvRecentContacts.setLayoutManager(new LinearLayoutManager(this));
        rvRecentContacts.setVisibility(View.GONE);

        rvParticipants = (RecyclerView) findViewById(R.id.rvParticipantsActivityEditGroup);
        // Participants scroll horizontally as a single row.
        rvParticipants.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvParticipants.setAdapter(new EditGroupAdapter(this, dataOfPart, deleteListener));

        // Ids 1 and 2 are the ones onCreateLoader and onLoadFinished switch on; after a
        // configuration change initLoader reuses an existing loader and hands its last cursor over
        // again.
        getSupportLoaderManager().initLoader(1, null, this);
        getSupportLoaderManager().initLoader(2, null, this);
    }

    /**
     * Convert ArrayList<Contact> to ArrayList<Integer>
     */
    private ArrayList<Integer> convertToIntArrayList(ArrayList<Contact> list) {
        // Ids keep the order of the contact list.
        ArrayList<Integer> res = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            res.add(list.get(i).getId());
        }
        return res;
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id falls back to the contacts query.
        switch (id) {
            case 1:
                return new CursorLoader(this,
                        Const.URI_CONTACTS,
                        null,
                        null,
                        null,
                        orderBy);
            case 2:
                return new CursorLoader(
                        this,
                        CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
            default:
                return new CursorLoader(this,
                        Const.URI_CONTACTS,
                        null,
                        null,
                        null,
                        orderBy);
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, android.database.Cursor data) {
        // Each loader updates only its own part of the adapter; whichever finishes first reveals
        // the list and hides the loading card.
        switch (loader.getId()) {
            case 1:
                adapter.setContacts(data, listener);
                break;
            case 2:
                recentUsers = getFromCursorAllCalls(data);
                adapter.setRecent(recentUsers, listenerRecent);
                break;
        }
        rvContent.setVisibility(View.VISIBLE);
        findViewById(R.id.card_view_load).setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {

    }

    /**
     * Listener for search
     */
    private TextWatcher searchTextListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing hides the contacts card and shows search results in rvRecentContacts;
            // clearing the text restores the recent list with a fresh adapter and title.
            if (s.length() > 0) {
                findViewById(R.id.cvContactsActivityEditGroup).setVisibility(View.GONE);
                setRecyclerView(s.toString());
                TextView tvTitle = (TextView) findViewById(R.id.tvRecentTitleActivityEditGroup);
                tvTitle.setText(getResources().getString(R.string.result_title));

            } else {
                findViewById(R.id.cvContactsActivityEditGroup).setVisibility(View.VISIBLE);
                // recentUsers stays empty until loader 2 has delivered.
                rvRecentContacts.setAdapter(new ContactsGroupRecyclerAdapter(EditGroupActivity.this, recentUsers, listenerRecent, ContactsGroupRecyclerAdapter.RECENT));
                TextView tvTitle = (TextView) findViewById(R.id.tvRecentTitleActivityEditGroup);
                tvTitle.setText(getResources().getString(R.string.recent_title));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void setRecyclerView(String query) {
        String queryParam = query.toLowerCase();
        // Every column is matched with the same substring pattern, so 13 placeholders need 13
        // arguments; adding a column requires extending both. For example "555" becomes "%555%"
        // and matches any phone field containing it.
        String likeParam = "%" + queryParam + "%";
        Cursor c = getContentResolver().query(
                Const.URI_CONTACTS,
                null,
                "LOWER(name_lower) LIKE ? OR mobile_phone LIKE ? OR " +
                        "home_phone LIKE ? OR other_phone LIKE ? OR " +
                        "work_phone LIKE ? OR phone_5 LIKE ? OR " +
                        "phone_6 LIKE ? OR phone_7 LIKE ? OR " +
                        "phone_8 LIKE ? OR phone_9 LIKE ? OR " +
                        "phone_10 LIKE ? OR phone_11 LIKE ? OR " +
                        "phone_12 LIKE ?",
                new String[]{likeParam, likeParam, likeParam, likeParam, likeParam, likeParam, likeParam,
                        likeParam, likeParam, likeParam, likeParam, likeParam, likeParam},
                orderBy);

        Log.d("NewIsyBlock", "ContactsFragment: " + query);
        if (c.getCount() != 0) {
            Log.d("NewIsyBlock", "ContactsFragment: cursor count - " + c.getCount());
        }

        ContactsRecyclerAdapter adapter = new ContactsRecyclerAdapter(this, c, listenerSearchClick, 0);
        // Search results reuse the view that otherwise shows recent contacts.
        rvRecentContacts.setAdapter(adapter);
        rvRecentContacts.setVisibility(View.VISIBLE);
    }

    /**
     * Get up to 5 distinct contacts from the call log that are found in the contacts table
     */
    private ArrayList<Contact> getFromCursorAllCalls(Cursor c) {
        ArrayList<Contact> list = new ArrayList<>();
        L.print(this, "count list is - " + c.getCount());
        // The loader hands the same cursor over again, e.g. after a rotation, so it is read from
        // the start.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            // Each logged number is looked up among contacts; numbers with no match are skipped.
            Contact contact = Contact.fromDBByPhone(this, c.getString(c.getColumnIndex(CallLog.Calls.NUMBER)));
            if (contact != null) {
                boolean hasInList = false;
                for (int i = 0; i < list.size(); i++) {
                    // Deduplication is by contact id, so several calls from one person count once.
                    if (contact.getId() == list.get(i).getId()) {
                        hasInList = true;
                    }
                }
                // For calls from A, B, A, C the list becomes A, B, C; scanning still runs to the
                // end of the cursor after five are found.
                if (!hasInList && list.size() < 5) {
                    list.add(contact);
                }
            }
        }
        return list;
    }

    /**
     * Linear scan of the participants by id.
     */
    private boolean isInPart(int id) {
        boolean res = false;
        for (int i = 0; i < dataOfPart.size(); i++) {
            if (dataOfPart.get(i).getId() == id) {
                res = true;
            }
        }
        return res;
    }


    /**
     * Listener for search
     */
    private SearchView.OnQueryTextListener listenerSearch = new SearchView.OnQueryTextListener() {

        // The previous query; the full adapter is restored only when the text goes from non-empty
        // to empty, not on repeated empty updates.
        String oldText = "";

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText.equals("")) {
                if (!oldText.equals(""))
                    rvContent.setAdapter(adapter);
            } else {
                // Each keystroke builds a new adapter and cursor, while the field adapter is kept
                // untouched for restoring.
                NewEditGroupAdapter mAdapter = new NewEditGroupAdapter(EditGroupActivity.this, NewEditGroupAdapter.BLOCKED);
                String queryParam = newText.toLowerCase();
                String likeParam = "%" + queryParam + "%";
                Cursor c = getContentResolver().query(
                        Const.URI_CONTACTS,
                        null,
                        "LOWER(name_lower) LIKE ? OR mobile_phone LIKE ? OR " +
                                "home_phone LIKE ? OR other_phone LIKE ? OR " +
                                "work_phone LIKE ? OR phone_5 LIKE ? OR " +
                                "phone_6 LIKE ? OR phone_7 LIKE ? OR " +
                                "phone_8 LIKE ? OR phone_9 LIKE ? OR " +
                                "phone_10 LIKE ? OR phone_11 LIKE ? OR " +
                                "phone_12 LIKE ?",
                        new String[]{likeParam, likeParam, likeParam, likeParam, likeParam, likeParam, likeParam,
                                likeParam, likeParam, likeParam, likeParam, likeParam, likeParam},
                        orderBy);

                Log.d("NewIsyBlock", "ContactsFragment: " + newText);
                mAdapter.setContacts(c, listener);
                rvContent.setAdapter(mAdapter);
            }
            oldText = newText;
            // Returning false leaves the SearchView to run its default handling as well.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final MenuItem searchViewItem = menu.findItem(R.id.menu_search);
        final SearchView mySearch = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        if (mySearch != null) {
            mySearch.setOnQueryTextListener(listenerSearch);
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public void onClick(View v) {

    }

}
