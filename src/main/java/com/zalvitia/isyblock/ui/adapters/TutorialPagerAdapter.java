/*
 * Supplies six tutorial pages to a ViewPager. Positions 0 to 4 each get a TutorialFragment whose
 * arguments carry the matching string from the tutorial_text array and the position itself.
 * Position 5 gets a plain blank Fragment.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.ui.fragments.TutorialFragment;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;

    public TutorialPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        // last page is an empty placeholder
        if (position == 5) return new Fragment();

        TutorialFragment fr = new TutorialFragment();

        Bundle bundle = new Bundle();

        // Only positions 0–4 reach this line, so tutorial_text needs at least five entries.
        String text = mContext.getResources().getStringArray(R.array.tutorial_text)[position];
        bundle.putString("text", text);
        bundle.putInt("position", position);
        fr.setArguments(bundle);
        return fr;
    }

    @Override
    public int getCount() {
        return 6;
    }
}
