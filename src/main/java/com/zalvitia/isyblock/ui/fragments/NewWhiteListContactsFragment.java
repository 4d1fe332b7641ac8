/*
 * Shows the flagged contacts and groups in a single list, with one shared adapter fed by two
 * loaders, and offers ways to add entries. Tapping a contact row or a group row opens
 * ContactsActivity or EditGroupActivity. The menu items open ContactsActivity or GroupListActivity
 * only after the main activity's ad presenter posts back to a handler. The add handlers open the
 * system contact editor, ContactsActivity, HistoryActivity or EditGroupActivity, and two of them
 * first make a FirebaseHelperManager send call.
 */
package com.zalvitia.isyblock.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.ui.activities.ContactsActivity;
import com.zalvitia.isyblock.ui.activities.EditGroupActivity;
import com.zalvitia.isyblock.ui.activities.GroupListActivity;
import com.zalvitia.isyblock.ui.activities.HistoryActivity;
import com.zalvitia.isyblock.ui.activities.MainActivity;
import com.zalvitia.isyblock.ui.adapters.NewContactFragmentAdapter;

/**
 * Lists contacts (loader 14) and groups (loader 15) whose flag column equals "2". The loaders are
 * this fragment's, so they end with it when the other list replaces it.
 */
public class NewWhiteListContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {
    private static final String ORDER_BY = "name ASC";

    private NewContactFragmentAdapter adapter;
    private String orderBy = "name ASC";

    /**
     * Every contact row opens ContactsActivity with no extras, so the tapped contact is not passed
     * on.
     */
    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), ContactsActivity.class));
        }
    };

    /**
     * Group rows likewise open EditGroupActivity without saying which group was tapped.
     */
    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), EditGroupActivity.class));
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.new_fragment_contacts, container, false);
        RecyclerView rvMain = (RecyclerView) layout.findViewById(R.id.rvMainNewFragmentContacts);
        rvMain.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewContactFragmentAdapter(getActivity(), 3);
        adapter.setContactAction(contactClickListener);
        adapter.setGroupAction(groupClickListener);
        rvMain.setAdapter(adapter);
        // This fragment never toggles the loading card, so it is hidden once; the list shows
        // straight away and fills as each loader delivers.
        layout.findViewById(R.id.card_view_load).setVisibility(View.GONE);
        initFAM(layout);
        return layout;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 14:
                return new CursorLoader(getActivity(), Const.URI_CONTACTS, null, "is_block_all==?",
                        new String[]{"2"}, orderBy);
            case 15:
                return new CursorLoader(getActivity(), Const.URI_GROUP, null, "block_phone==?",
                        new String[]{"2"}, null);
        }
        // Ids other than 14 and 15 get no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 14:
                // The two loaders can finish in either order; each fills only its own part of the
                // adapter.
                adapter.setContacts(cursor);
                break;
            case 15:
                adapter.setGroups(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Both loaders start here, after the view exists, because onLoadFinished writes into the
        // adapter built in onCreateView.
        getLoaderManager().initLoader(14, null, this);
        getLoaderManager().initLoader(15, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_open_contacts:
                ((MainActivity) getActivity()).getAdvPresenter().startAdvertise(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        startActivity(new Intent(getActivity(), ContactsActivity.class));
                    }
                });
                return true;
            case R.id.menu_open_groups:
                ((MainActivity) getActivity()).getAdvPresenter().startAdvertise(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        startActivity(new Intent(getActivity(), GroupListActivity.class));
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setRecyclerView(String newText) {
        String lowerText = newText.toLowerCase();
        // Matches contacts whose lowercased name contains the text and that have at least one of
        // the four phone flags set to "1"; typing Bo gives %bo%. It sorts by name through its own
        // literal rather than orderBy.
        Cursor cursor = getActivity().getContentResolver().query(Const.URI_CONTACTS, null, " LOWER(name_lower) LIKE ?"
                + " AND (is_block_home_phone=? OR " +
                "is_block_work_phone=? OR " +
                "is_block_mobile_phone=? OR " +
                "is_block_other_phone=?)",
                new String[]{"%" + lowerText + "%", "1", "1", "1", "1"}, "name ASC");

        L.print(this, newText);
        if (cursor.getCount() != 0) {
            L.print(this, "cursor count - " + cursor.getCount());
        }
        adapter.setContacts(cursor);
    }

    public void onClickNewContactFAB() {
        // ACTION_INSERT with the contacts content type opens the system editor for a new contact.
        // finishActivityOnSaveCompleted asks it to close after saving, so the result comes back
        // with request code 1212.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(Contacts.CONTENT_TYPE);
        FirebaseHelperManager.getInstance(getActivity()).send("21", "add_new_contact", "app_use_cases");
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(intent, 1212);
    }

    public void onClickContactFromListFAB() {
        startActivity(new Intent(getActivity(), ContactsActivity.class));
    }

    public void onClickFromHistoryFAB() {
        FirebaseHelperManager.getInstance(getActivity()).send("22", "add_from_history", "app_use_cases");
        // Started for a result with Const.NEW_FROM_HISTORY_ACTIVITY_REQUEST, after its send call.
        startActivityForResult(new Intent(getActivity(), HistoryActivity.class), Const.NEW_FROM_HISTORY_ACTIVITY_REQUEST);
    }

    public void onClickNewGroupFAB() {
        startActivity(new Intent(getActivity(), EditGroupActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Routes three button ids to their handlers; any other id is ignored.
        switch (v.getId()) {
            case R.id.btnNewContactFragmentContacts:
                onClickNewContactFAB();
                break;
            case R.id.btnFromContactNewFragmentContact:
                onClickContactFromListFAB();
                break;
            case R.id.btnNewGroupFragmentContacts:
                onClickNewGroupFAB();
                break;
        }
    }

    private void initFAM(View layout) {
    }
}
