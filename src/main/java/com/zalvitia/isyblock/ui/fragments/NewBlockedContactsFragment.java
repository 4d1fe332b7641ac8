package com.zalvitia.isyblock.ui.fragments;

import android.content.Context;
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
import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.ui.activities.ContactsActivity;
import com.zalvitia.isyblock.ui.activities.EditGroupActivity;
import com.zalvitia.isyblock.ui.activities.GroupListActivity;
import com.zalvitia.isyblock.ui.activities.HistoryActivity;
import com.zalvitia.isyblock.ui.activities.MainActivity;
import com.zalvitia.isyblock.ui.adapters.NewContactFragmentAdapter;

/**
 * Lists the contacts and groups that have any block flag set. Two cursor loaders read the app's
 * content provider, and each result goes to one adapter: loader 7 feeds setContacts and loader 8
 * feeds setGroups. Row taps in the adapter open the contacts screen or the group editor. The
 * options menu opens the contact or group list only after the host MainActivity's ad presenter
 * fires the given handler. The public onClick methods start the screens for adding a contact,
 * picking one from history or creating a group.
 */
public class NewBlockedContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener {

    /**
     * The contacts cursor is sorted by name, while groups are loaded with no sort order.
     */
    private static final String ORDER_BY = "name ASC";
    private NewContactFragmentAdapter adapter;
    private String orderBy = ORDER_BY;

    /**
     * Given to the adapter in onCreateView, and each contact row tap opens ContactsActivity.
     */
    private View.OnClickListener contactClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            startActivity(new Intent(getActivity(), ContactsActivity.class));
        }
    };

    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            startActivity(new Intent(getActivity(), EditGroupActivity.class));
        }
    };

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.new_fragment_contacts, container, false);

        RecyclerView mRecyclerView = view.findViewById(R.id.rvMainNewFragmentContacts);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter has to exist before the loaders start, because onLoadFinished writes their
        // cursors straight into it and may run as soon as initLoader is called.
        adapter = new NewContactFragmentAdapter(getActivity(), 2);
        adapter.setContactAction(contactClickListener);
        adapter.setGroupAction(groupClickListener);
        mRecyclerView.setAdapter(adapter);
        View loading = view.findViewById(R.id.card_view_load);
        loading.setVisibility(View.GONE);

        initFAM(view);

        // These loaders live in this fragment's loader manager, so they end with the fragment when
        // the other list replaces it. Calling initLoader on an existing id reuses that loader.
        getLoaderManager().initLoader(7, null, this);
        getLoaderManager().initLoader(8, null, this);
        return view;
    }

    private void initFAM(View view) {
    }

    /**
     * Returns null for any id but 7 and 8, and only those two ids are ever started here.
     */
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            //For contacts
            case 7:
                // Matches a row where any one of 25 columns (is_block_all, twelve call flags and
                // twelve SMS flags) equals its argument. BlockManager.WHERE_ARGS must give one
                // value for each placeholder, in this order.
                loader = new CursorLoader(getActivity(), Const.URI_CONTACTS, null,
                        "is_block_all=? OR is_block_home_phone=? OR is_block_work_phone=? OR is_block_mobile_phone=? OR is_block_other_phone=? OR is_block_phone_5=? OR is_block_phone_6=? OR is_block_phone_7=? OR is_block_phone_8=? OR is_block_phone_9=? OR is_block_phone_10=? OR is_block_phone_11=? OR is_block_phone_12=? OR is_block_home_sms=? OR is_block_work_sms=? OR is_block_mobile_sms=? OR is_block_other_sms=? OR is_block_phone_5_sms=? OR is_block_phone_6_sms=? OR is_block_phone_7_sms=? OR is_block_phone_8_sms=? OR is_block_phone_9_sms=? OR is_block_phone_10_sms=? OR is_block_phone_11_sms=? OR is_block_phone_12_sms=?",
                        BlockManager.WHERE_ARGS, orderBy);
                break;
            //For groups
            case 8:
                // Matches groups with phone or SMS blocking. WHERE_GROUP_ARGS must hold two
                // values, and a null order leaves row order to the provider.
                loader = new CursorLoader(getActivity(), Const.URI_GROUP, null, "block_phone=? OR block_sms=?",
                        BlockManager.WHERE_GROUP_ARGS, null);
                break;
        }
        return loader;
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // CursorLoader sends a new cursor after provider changes and closes the one it replaced,
        // so these setters run again with each new result.
        switch (loader.getId()) {
            case 7:
                adapter.setContacts(data);
                break;
            case 8:
                adapter.setGroups(data);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        getLoaderManager().initLoader(7, null, this);
        getLoaderManager().initLoader(8, null, this);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.activity_main_menu, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_open_contacts:
                // The next screen opens only when the ad presenter sends a message to this
                // handler. It runs on the main thread's looper, so startActivity happens on the UI
                // thread.
                Handler contactHandler = new Handler() {
                    @Override public void handleMessage(Message msg) {
                        startActivity(new Intent(getActivity(), ContactsActivity.class));
                    }
                };
                ((MainActivity) getActivity()).getAdvPresenter().startAdvertise(contactHandler);
                return true;
            case R.id.menu_open_groups:
                Handler groupHandler = new Handler() {
                    @Override public void handleMessage(Message msg) {
                        startActivity(new Intent(getActivity(), GroupListActivity.class));
                    }
                };
                ((MainActivity) getActivity()).getAdvPresenter().startAdvertise(groupHandler);
                return true;
        }
        // Other items fall through to the default handling so the activity can deal with them.
        return super.onOptionsItemSelected(item);
    }

    public void onClickNewContactFAB() {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(Contacts.CONTENT_TYPE);
        // An analytics event is logged before the system contact editor opens.
        FirebaseHelperManager.getInstance(getActivity()).send("21", "add_new_contact", "app_use_cases");

        // This extra asks the contacts editor to finish after saving, so the user comes straight
        // back here.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(intent, 1212);
    }

    public void onClickContactFromListFAB() {
        startActivity(new Intent(getActivity(), ContactsActivity.class));
    }

    public void onClickFromHistoryFAB() {
        FirebaseHelperManager.getInstance(getActivity()).send("22", "add_from_history", "app_use_cases");
        // It starts for a result under its own request code, so the result can be told apart from
        // the 1212 contact insert.
        startActivityForResult(new Intent(getActivity(), HistoryActivity.class), Const.NEW_FROM_HISTORY_ACTIVITY_REQUEST);
    }

    public void onClickNewGroupFAB() {
        startActivity(new Intent(getActivity(), EditGroupActivity.class));
    }

    /**
     * Sends three button ids to their handlers and ignores any other id. The history handler is
     * not reached from here.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNewContactFragmentContacts:
                onClickNewContactFAB();
                break;
            case R.id.btnNewGroupFragmentContacts:
                onClickNewGroupFAB();
                break;
            case R.id.btnFromContactNewFragmentContact:
                onClickContactFromListFAB();
                break;
        }
    }
}
