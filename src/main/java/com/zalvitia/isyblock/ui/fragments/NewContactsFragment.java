/*
 * Shows contacts and groups from the app's content provider in one list, fed by two cursor loaders
 * on the host activity's loader manager: id 1 for contacts and id 2 for groups. onActivityCreated
 * starts both loaders. onCreateLoader swaps in the loading card, and onLoadFinished hands each
 * cursor to the shared adapter and shows the list again. The search view filters contacts with a
 * direct provider query, and clearing it brings back the loader's full list. The refresh menu item
 * asks for confirmation, then starts a contact transfer thread behind a modal dialog that
 * updateHandler closes on the first message it receives.
 */
package com.zalvitia.isyblock.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.background_services.ContactTransferThread;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.ui.activities.ContactsActivity;
import com.zalvitia.isyblock.ui.adapters.NewContactFragmentAdapter;

import java.util.Calendar;

public class NewContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private RecyclerView rvMain;
    private View loadView;
    private NewContactFragmentAdapter adapter;
    /**
     * Sort clause shared by the full contact loader and the filtered search query, so both lists
     * come out in the same order.
     */
    private String orderBy = "name ASC";

    /**
     * Timestamps in milliseconds, taken when loading starts and when each loader delivers; they
     * are only passed to L.print.
     */
    private long startLoading = 0;
    private long loadedGroup = 0;
    private long loadedContacts = 0;

    /**
     * Runs a fresh provider query on each keystroke rather than restarting a loader; oldText keeps
     * the previous text so that clearing can be told apart from typing.
     */
    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        private String oldText = "";

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The list already follows each keystroke, so submit does nothing more; returning true
            // marks it as handled.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Clearing the query reloads the full list; any other text filters it
            if (newText.equals("") && !oldText.equals("")) {
                // initLoader reuses the existing loader 1, which hands back its last cursor, so
                // the unfiltered list returns without a new query.
                getActivity().getSupportLoaderManager().initLoader(1, null, NewContactsFragment.this);
            } else if (!oldText.equals("")) {
                setRecyclerView(newText);
            } else {
                // Reached when the previous text was empty; an empty newText here queries with the
                // pattern %%, which matches every row with a non-null name.
                setRecyclerView(newText);
            }
            oldText = newText;
            return true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.new_fragment_contacts, container, false);
        rvMain = (RecyclerView) layout.findViewById(R.id.rvMainNewFragmentContacts);
        rvMain.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadView = layout.findViewById(R.id.card_view_load);
        adapter = new NewContactFragmentAdapter(getActivity(), 1);
        rvMain.setAdapter(adapter);

        return layout;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each loader creation hides the list behind the loading card; whichever loader finishes
        // first shows the list again, even while the other is still running.
        loadView.setVisibility(View.VISIBLE);
        rvMain.setVisibility(View.GONE);
        switch (id) {
            case 1:
                return new CursorLoader(getActivity(), Const.URI_CONTACTS, null, null, null, orderBy);
            case 2:
                return new CursorLoader(getActivity(), Const.URI_GROUP, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                adapter.setContacts(cursor);
                loadedContacts = Calendar.getInstance().getTimeInMillis();
                L.print(this, "loaded contacts - " + loadedContacts);
                break;
            case 2:
                loadedGroup = Calendar.getInstance().getTimeInMillis();
                L.print(this, "loaded groups - " + loadedGroup);
                if (cursor != null) {
                    adapter.setGroups(cursor);
                }
                break;
        }

        rvMain.setVisibility(View.VISIBLE);
        loadView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Taken before the loaders start, so the log shows it ahead of the loadedContacts and
        // loadedGroup stamps.
        startLoading = Calendar.getInstance().getTimeInMillis();
        L.print(this, "start loading - " + startLoading);
        getActivity().getSupportLoaderManager().initLoader(1, null, this);
        getActivity().getSupportLoaderManager().initLoader(2, null, this);
        // Leads to onCreateOptionsMenu, which attaches searchListener to the search action view.
        setHasOptionsMenu(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search_contact_menu, menu);
        SearchView searcView = (SearchView) menu.findItem(R.id.menu_contact_search).getActionView();
        if (searcView != null) {
            searcView.setOnQueryTextListener(searchListener);
        }
    }

    private void setRecyclerView(String newText) {
        String lowerText = newText.toLowerCase();
        // Runs on the calling thread. The text is bound as a value, though % and _ in it still act
        // as LIKE wildcards; typing Ann gives the pattern %ann%.
        Cursor cursor = getActivity().getContentResolver().query(Const.URI_CONTACTS, null, " LOWER(name_lower) LIKE ?",
                new String[]{"%" + lowerText + "%"}, orderBy);

        Log.d("NewIsyBlock", "ContactsFragment: " + newText);
        if (cursor.getCount() != 0) {
            Log.d("NewIsyBlock", "ContactsFragment: cursor count - " + cursor.getCount());
        }
        // The filtered cursor goes to the same adapter the loaders feed, so the next loader
        // delivery replaces it.
        adapter.setContacts(cursor);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh_contacts:
                refreshContacts();
                break;
            case R.id.menu_open_contacts:
                startActivity(new Intent(getActivity(), ContactsActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void refreshContacts() {
        // Only the Yes button starts work; cancelling the confirmation does nothing.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.update_title));
        builder.setMessage(getResources().getString(R.string.message_update));
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dialogLoad is assigned before the task starts, so it is set by the time the
                // transfer thread can reach updateHandler.
                dialogLoad = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.reload_contact_title)
                        .create();
                // Outside taps cannot close it; it stays until updateHandler receives a message.
                dialogLoad.setCanceledOnTouchOutside(false);
                dialogLoad.show();
                new AsyncTaskLoad().execute();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.create().show();
    }

    AlertDialog dialogLoad;
    // Closes the reload dialog once the transfer thread reports back
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message closes the dialog, whatever its contents; the no-argument Handler runs
            // this on the looper of the thread that created the fragment.
            dialogLoad.dismiss();
        }
    };

    /**
     * Starts the transfer thread off the main thread, then waits a fixed two seconds that are not
     * tied to the thread finishing; onPostExecute only logs and leaves the dialog to
     * updateHandler.
     */
    private class AsyncTaskLoad extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            new ContactTransferThread(getActivity(), updateHandler, 1).start();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The user may have left the screen in the meantime, and a detached fragment has no
            // resources.
            if (!isAdded()) return;
            String text = getResources().getString(R.string.finish_load_text);
            Log.d("NewIsyBlock", text);
        }
    }
}
