/*
 * Supplies the three main tabs. The fragments are created once in the constructor, and the same
 * instances are returned for positions 0 to 2. Titles come from the page_titles array, and that
 * array's length sets the page count. Asking for position 2 also sends a "log_open" analytics
 * event through FirebaseHelperManager.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.ui.fragments.ContactListFragment;
import com.zalvitia.isyblock.ui.fragments.DashboardFragment;
import com.zalvitia.isyblock.ui.fragments.NewLogFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragmentsArray;

    private String[] pageTitleArray;

    protected Context mContext;


    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The fragments are built before anything else, so getItem always returns the same
        // instance for a given position.
        initFragments();
        pageTitleArray = context.getResources().getStringArray(R.array.page_titles);
        mContext = context;
    }

    private void initFragments() {
        fragmentsArray = new Fragment[]{
                new DashboardFragment(),
                new ContactListFragment(),
                new NewLogFragment()
        };
    }

    @Override
    public int getCount() {
        // The count follows the title array rather than fragmentsArray, which holds entries for
        // positions 0 to 2.
        return pageTitleArray.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return fragmentsArray[0];
            case 1:
                return fragmentsArray[1];
            case 2:
                // FragmentPagerAdapter calls getItem only when it has no fragment for a position
                // yet, so this event is sent when the log page is first created, not on every
                // swipe.
                FirebaseHelperManager.getInstance(mContext).send("9", "log_open", "app_use_cases");
                return fragmentsArray[2];
            default:
                // Positions outside 0 to 2 get null.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitleArray[position];
    }
}
