/*
 * Checks the dashboard page of the main screen. Its quick switches keep one blocking mode on at a
 * time in BlockUtils, and its sections list the modes that are on. Its buttons start
 * AllBlockActivity and TimingEditActivity. Views are found by their shown English text through a
 * depth-first search, so the checks depend on those strings.
 */
package com.zalvitia.isyblock.ui.fragments;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.ui.activities.AllBlockActivity;
import com.zalvitia.isyblock.ui.activities.Launcher;
import com.zalvitia.isyblock.ui.activities.MainActivity;
import com.zalvitia.isyblock.ui.activities.TimingEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void quickSwitchesStoreExclusiveModesAndButtonsOpenTheirScreens() {
        // The mode flag and the profile phone are written before launch, so the dashboard reads
        // them when it builds; the one mode already on gives the count of 1 below.
        BlockUtils.setBlockStatus(app, "block_short", true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phone_profile", "+380501112233").commit();
        MainActivity activity = Launcher.launch(true);
        shadowOf(Looper.getMainLooper()).idle();
        View dashboard = null;
        // Takes the view of the dashboard fragment among those the manager holds. If none is
        // found, the view stays null, find returns null, and the next assertion fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DashboardFragment) dashboard = f.getView();
        }
        assertNotNull(find(dashboard, "Other blocking modes on: 1"));
        assertNotNull(find(dashboard, "Block short numbers"));
        RecyclerView sections = dashboard.findViewById(R.id.rvMainNewFragmentContacts);
        RecyclerView.ViewHolder general = sections.findViewHolderForAdapterPosition(0);
        // Binding position 0 again fills the general section from the current state; afterwards
        // its list holds two child rows.
        sections.getAdapter().bindViewHolder(general, 0);
        assertEquals(2, ((ViewGroup) general.itemView.findViewById(R.id.llDashboardItemList)).getChildCount());

        // Each switch turns its own mode on and the previous one off: block_short, then block_all,
        // then block_undefined are each cleared by the next switch.
        find(dashboard, "Block all").performClick();
        assertTrue(status("block_all"));
        assertFalse(status("block_short"));
        find(dashboard, "Block hidden and unknown numbers").performClick();
        assertTrue(status("block_undefined"));
        assertFalse(status("block_all"));
        find(dashboard, "Block all as wrong number").performClick();
        assertTrue(status("block_forward_undefined"));
        assertFalse(status("block_undefined"));
        // The wrong-number mode also starts an activity whose data has a scheme-specific part with
        // a fixed prefix.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart().startsWith("**67*"));

        find(dashboard, "All blocking modes").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AllBlockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((RecyclerView) dashboard.findViewById(R.id.rvMainNewFragmentContacts)).scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        find(dashboard, "Add schedule").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TimingEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private boolean status(String key) {
        // Reads the mode flag that BlockUtils stores under this key.
        return BlockUtils.getBlockStatus(app, key);
    }

    /**
     * Depth-first search of v and its children for the first TextView whose text equals text
     * exactly, including subclasses such as buttons. A null v, or no match at all, gives null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
