/*
 * Shows every row of the timing provider in a recycler view through loader 1. Each finished load
 * wraps the new cursor in a fresh TimingAdapter, and the floating button opens TimingEditActivity
 * to add an entry.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.ui.adapters.TimingAdapter;
import com.github.clans.fab.FloatingActionButton;

public class TimingActivity extends ISYActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private RecyclerView rvTiming;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        initView();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order, so all rows come back in the provider's default
        // order.
        return new CursorLoader(this, Const.URI_TIMING,null,null,null,null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each delivered cursor replaces the adapter; the loader, not this activity, owns and
        // closes the cursor.
        rvTiming.setAdapter(new TimingAdapter(this,data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void initView() {
        setToolbarRecyclerActivity(this,R.string.block_scedules,true);
        rvTiming= (RecyclerView) findViewById(R.id.rvMainActivityRecyclerView);
        rvTiming.setLayoutManager(new LinearLayoutManager(this));
        // The loader starts after rvTiming has its layout manager, because onLoadFinished writes
        // the adapter into it.
        getSupportLoaderManager().initLoader(1,null,this);
        FloatingActionButton addTiming= (FloatingActionButton) findViewById(R.id.fabActivityRecyclerView);
        // The button in the shared recycler layout is made visible explicitly for this screen.
        addTiming.setVisibility(View.VISIBLE);
        addTiming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor with no extras and no result expected.
                Intent intent=new Intent(TimingActivity.this,TimingEditActivity.class);
                startActivity(intent);
            }
        });
    }
}
