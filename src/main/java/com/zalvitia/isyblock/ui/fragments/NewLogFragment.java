/*
 * Lists the log rows from the app's content provider, newest first, through loader 12 on the host
 * activity's loader manager, and lets the user delete either the checked rows or the whole log.
 * Every load or search builds a new adapter and sets it on the list, so checked state lasts only
 * as long as the adapter in place. The search view filters rows with a direct provider query. The
 * delete menu item reads the current adapter's checked ids to choose between deleting those ids
 * and clearing everything.
 */
package com.zalvitia.isyblock.ui.fragments;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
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
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.ui.adapters.NewLogRecyclerAdapter;

import java.util.ArrayList;

public class NewLogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private SearchView searchView;
    private RecyclerView rvMain;
    private NewLogRecyclerAdapter adapter;

    /**
     * Newest rows first; shared by the loader and the search query.
     */
    private String orderBy = "date_in_millisecond DESC";

    SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        // Previous query text, used to tell clearing apart from editing.
        String oldText = "";

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Submit runs the same filter again with the final text.
            setRecyclerView(query);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText.equals("")) {
                if (!oldText.equals("")) {
                    // Going from text to empty: initLoader reuses loader 12, which delivers its
                    // last full cursor again through onLoadFinished.
                    getActivity().getSupportLoaderManager().initLoader(12, null, NewLogFragment.this);
                    L.print(NewLogFragment.this, "First - " + newText);

                }
            } else {
                if (!oldText.equals("")) {
                    // Editing non-empty text first lets the loader deliver the full list again,
                    // then filters; the filtered adapter is set last, so it is the one that stays
                    // shown.
                    getActivity().getSupportLoaderManager().initLoader(12, null, NewLogFragment.this);
                    setRecyclerView(newText);
                    L.print(NewLogFragment.this, "Second - " + newText);
                } else {
                    L.print(NewLogFragment.this, "Third - " + newText);
                    setRecyclerView(newText);
                }
            }
            oldText = newText;
            return true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No adapter is set here; the list stays empty until onLoadFinished or a search supplies
        // one.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_log, container, false);
        rvMain = (RecyclerView) layout.findViewById(R.id.rvMainLog);
        rvMain.setLayoutManager(new LinearLayoutManager(getContext()));
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().getSupportLoaderManager().initLoader(12, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.delete_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.mDelete:
                startDialogDeleteItems();
                break;
        }
        // Every item counts as handled, including ids other than mDelete, so none reach the
        // superclass.
        return true;
    }

    private void startDialogDeleteItems() {
        // Before the first load the adapter is null, which is treated like an empty selection, so
        // the dialog then offers to clear the whole log.
        final ArrayList<Integer> checkedItems = adapter == null ? null : adapter.getCheckedItems();
        Log.d("NewIsyBlock", "LogFragment: checked count " + (checkedItems == null ? 0 : checkedItems.size()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.clear_history)
                .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        // Without a selection the whole history is cleared
        if (checkedItems == null || checkedItems.size() == 0) {
            builder.setMessage(R.string.answer_clear_history);
            builder.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes no selection, which by content provider convention means every row at
                    // URI_LOG.
                    getActivity().getContentResolver().delete(Const.URI_LOG, null, null);
                }
            });
        } else {
            builder.setMessage(R.string.answer_clear_selected_history);
            builder.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // One delete per checked id, each with the selection _id=<id>; for example, id
                    // 7 becomes _id=7.
                    for (Integer i : checkedItems) {
                        Log.d("NewIsyBlock", "LogFragment: delete log item " + i.toString());
                        getActivity().getContentResolver().delete(Const.URI_LOG, "_id=" + i.intValue(), null);
                    }
                    // The checked list is replaced with an empty one so the adapter no longer
                    // holds the deleted ids.
                    adapter.setCheckedItems(new ArrayList<Integer>());
                }
            });
        }
        builder.create().show();
    }

    /**
     * Queries the log rows whose title contains the text, ignoring case, on the calling
     * thread, logs each row, and shows the cursor through a new adapter, which the delete dialog
     * then reads.
     */
    private void setRecyclerView(String newText) {
        String lowerText = newText.toLowerCase();
        Cursor cursor = getActivity().getContentResolver().query(Const.URI_LOG, null, "title_lower LIKE ?",
                new String[]{"%" + lowerText + "%"}, orderBy);
        // moveToFirst is false for an empty result, so the loop is skipped and a count of 0 is
        // logged.
        if (cursor.moveToFirst()) {
            do {
                L.print(this, LogItem.getLogFromCursor(getActivity(), cursor).toString());
            } while (cursor.moveToNext());
        }
        L.print(this, "cursor count - " + cursor.getCount());
        adapter = new NewLogRecyclerAdapter(getActivity(), cursor);
        rvMain.setAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The loader id is not checked: any id gets the full log query.
        return new CursorLoader(getActivity(), Const.URI_LOG, null, null, null, orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A new adapter is built for each delivery, so rows checked in the previous adapter are no
        // longer checked.
        adapter = new NewLogRecyclerAdapter(getActivity(), cursor);
        rvMain.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
