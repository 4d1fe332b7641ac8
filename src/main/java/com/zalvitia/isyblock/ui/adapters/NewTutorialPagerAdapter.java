/*
 * Builds the tutorial pager's pages. For most positions it creates a TutorialFragment whose
 * arguments carry text, image, position and button text taken from parallel arrays at that same
 * index. Position 6 gets an empty Fragment instead, and the page count comes from
 * Const.TUTORIAL_PAGES_COUNT.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.ui.fragments.TutorialFragment;

public class NewTutorialPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    public NewTutorialPagerAdapter(FragmentManager fm, Context c) {
        super(fm);
        this.context = c;
    }

    @Override
    public Fragment getItem(int position) {
        // No arrays are read for position 6, so that position needs no entries.
        if (position == 6) {
            return new Fragment();
        } else {
            TutorialFragment f = new TutorialFragment();
            Bundle b = new Bundle();
            // The same index is used for both string arrays and for the icon array, so each needs
            // an entry for every other position below the page count.
            b.putString("text", context.getResources().getStringArray(R.array.tutorial_new_text)[position]);
            b.putInt("image", Const.TUTORIAL_ICON_ARRAY[position]);
            b.putInt("position", position);
            b.putString("tutorial_button_text", context.getResources().getStringArray(R.array.tutorial_new_button_text)[position]);
            f.setArguments(b);
            return f;
        }
    }

    @Override
    public int getCount() {
        return Const.TUTORIAL_PAGES_COUNT;
    }
}
