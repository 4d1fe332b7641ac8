/*
 * Shows the settings screen: onCreate inflates the recycler layout, sets up the toolbar with the
 * settings title and fills the list with a SettingsRecyclerAdapter built on this activity.
 */
package com.zalvitia.isyblock.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.ui.adapters.SettingsRecyclerAdapter;

/**
 * Settings screen: the theme, password and language rows of SettingsRecyclerAdapter.
 */
public class SettingsActivity extends ISYActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        setToolbarRecyclerActivity(this, R.string.settings_title, true);

        // setContentView must come first, or findViewById finds no list in the window.
        RecyclerView rvSettings = (RecyclerView) findViewById(R.id.rvMainActivityRecyclerView);
        // A RecyclerView lays out no rows until it has a layout manager.
        rvSettings.setLayoutManager(new LinearLayoutManager(this));
        rvSettings.setAdapter(new SettingsRecyclerAdapter(this));
    }
}
