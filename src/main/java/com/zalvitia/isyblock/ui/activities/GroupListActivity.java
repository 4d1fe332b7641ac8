/*
 * Lists every group in the group content provider through a CursorLoader. A tapped group opens
 * GroupDetailActivity with that group as "group_extra". When the adapter reports a null group,
 * GroupEditActivity's sibling EditGroupActivity opens with no extra to create a new group. The
 * stored locale is applied before super.onCreate.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.ui.adapters.GroupRecyclerAdapter;

public class GroupListActivity extends ISYActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView rvMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = preferences.getString("locale", "");
        setLocale(locale);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        initViews();

        // Loader 0 with no arguments. CursorLoader watches the provider, so a changed group list
        // calls onLoadFinished again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void initViews() {
        rvMain = (RecyclerView) findViewById(R.id.rvMainActivityRecyclerView);
        rvMain.setLayoutManager(new LinearLayoutManager(this));

        setToolbarRecyclerActivity(this, R.string.group_list_activity_title, true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All columns and all rows, in the provider's default order.
        return new CursorLoader(this, Const.URI_GROUP, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each load result gets a new adapter that holds the delivered cursor.
        GroupRecyclerAdapter adapter = new GroupRecyclerAdapter(this, data, listenerGroupClick);
        rvMain.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private GroupRecyclerAdapter.OnItemClickListener listenerGroupClick = new GroupRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Group group) {
            // A null group means the adapter's create entry, which opens the editor with no group.
            if (group != null) {
                GroupListActivity.this.startActivity(new Intent(GroupListActivity.this, GroupDetailActivity.class)
                        .putExtra("group_extra", group));
            } else {
                GroupListActivity.this.startActivity(new Intent(GroupListActivity.this, EditGroupActivity.class));
            }
        }
    };

}
