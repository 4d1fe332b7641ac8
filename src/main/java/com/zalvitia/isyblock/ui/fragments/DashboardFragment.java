package com.zalvitia.isyblock.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.ui.adapters.DashboardAdapter;

/**
 * Shows one vertical RecyclerView filled by a DashboardAdapter, reusing the contacts list layout
 * with its loading card hidden. The adapter gets only the activity, so all of its rows come from
 * the adapter itself.
 */
public class DashboardFragment extends Fragment {

    private DashboardAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_contacts, container, false);

        View loading = view.findViewById(R.id.card_view_load);
        // The shared layout has a loading card that this screen never shows, so it is hidden at
        // once.
        loading.setVisibility(View.GONE);

        RecyclerView mRecyclerView = view.findViewById(R.id.rvMainNewFragmentContacts);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new DashboardAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }
}
