package com.zalvitia.isyblock.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvitia.isyblock.R;

/**
 * Switches one frame container between the blocked-contacts list and the white-list with two
 * tab-like buttons. Each tap replaces the child fragment with a new instance and swaps which
 * button looks active, so the list state of the other tab is not kept. When the view is created,
 * the blocked list is installed and its button highlighted, which makes it the default tab. The
 * switches are not added to the back stack, so Back does not undo a tab change.
 */
public class ContactListFragment extends Fragment implements View.OnClickListener {

    /**
     * Both are kept so that a click on either one can restyle the pair.
     */
    private Button btnBlockedFragment, btnWhiteListFragment;

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);

        btnBlockedFragment = view.findViewById(R.id.btnBlockedFragmentContactList);
        btnBlockedFragment.setOnClickListener(this);

        btnWhiteListFragment = view.findViewById(R.id.btnWhiteListFragmentContactList);
        btnWhiteListFragment.setOnClickListener(this);

        // Context.getDrawable needs API 21, so on older devices no background is set here and the
        // default button look stays until the first tap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnBlockedFragment.setBackground(getActivity().getDrawable(R.drawable.shape_button_active));
            btnWhiteListFragment.setBackground(getActivity().getDrawable(R.drawable.shape_button_unactive));
        }

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs on each view creation, including after rotation, so the tab always goes back
        // to the blocked list and any restored child is replaced.
        NewBlockedContactsFragment newBlockedContactsFragment = new NewBlockedContactsFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.flListFragmentContactList, newBlockedContactsFragment)
                .commit();
    }

    /**
     * The annotation marks the method as API 21 for lint, yet the body still checks the version
     * and uses plain colors on older devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP) @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBlockedFragmentContactList:
                NewBlockedContactsFragment newBlockedContactsFragment = new NewBlockedContactsFragment();
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.flListFragmentContactList, newBlockedContactsFragment)
                        .commit();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnBlockedFragment.setBackground(getActivity().getDrawable(R.drawable.shape_button_active));
                    btnWhiteListFragment.setBackground(getActivity().getDrawable(R.drawable.shape_button_unactive));
                } else {
                    // The accent color marks the active tab and grey_500 the inactive one,
                    // matching the two drawables above.
                    btnBlockedFragment.setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent));
                    btnWhiteListFragment.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_500));
                }

                break;
            case R.id.btnWhiteListFragmentContactList:
                NewWhiteListContactsFragment newWhiteListContactsFragment = new NewWhiteListContactsFragment();
                // Replace removes the blocked list, so only one list lives in the container at a
                // time.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.flListFragmentContactList, newWhiteListContactsFragment)
                        .commit();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    btnWhiteListFragment.setBackground(getActivity().getDrawable(R.drawable.shape_button_active));
                    btnBlockedFragment.setBackground(getActivity().getDrawable(R.drawable.shape_button_unactive));
                } else {
                    btnWhiteListFragment.setBackgroundColor(getActivity().getResources().getColor(R.color.colorAccent));
                    btnBlockedFragment.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_500));
                }
                break;
        }
    }
}
