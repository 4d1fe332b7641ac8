/*
 * Checks the schedule list. A schedule row inserted straight into the timing provider shows in
 * TimingActivity, and its switch writes is_run 0 back, which stops BlockManager from blocking by
 * schedule. A row click opens the editor with that row's _id, and the add button opens the editor
 * with no extras. The list is filled by a loader off the main thread, so the test polls until an
 * adapter is set.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimingActivityTest {

    /**
     * Application context shared by the provider calls and by BlockManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listShowsSchedulesAndItsSwitchTurnsOneOff() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("type", "a");
        // Seven set day flags, then time and option fields, in the same packed form the edit
        // screen writes; is_run 1 makes the schedule active.
        values.put("days", "1111111;0:0:0:0;100000");
        values.put("is_run", 1);
        values.put("name", "Always");
        app.getContentResolver().insert(Const.URI_TIMING, values);
        // BlockManager is a shared instance and gets a context before it checks schedules; while
        // this schedule runs, the number must count as blocked.
        BlockManager.getInstance().setContext(app);
        assertTrue(BlockManager.getInstance().isBlockWithTiming("5551234"));

        TimingActivity activity = Robolectric.buildActivity(TimingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvMainActivityRecyclerView);
        // the loader queries off the main thread
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            // At most 500 rounds of 10 ms, about five seconds: sleeping lets the loader thread
            // finish, and idling the main looper delivers its result to the list.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Position 0 is the only schedule in the provider.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Always", ((TextView) row.itemView.findViewById(R.id.tvNameContactUniverseListItem)).getText().toString());
        // The switch must persist its change at once, because the provider is read straight
        // afterwards without idling.
        row.itemView.findViewById(R.id.swSwitcherGreenContactUniverseListItem).performClick();

        Cursor cursor = app.getContentResolver().query(Const.URI_TIMING, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("is_run")));
        assertFalse(BlockManager.getInstance().isBlockWithTiming("5551234"));

        row.itemView.performClick();
        // The row click starts an activity that carries the row's _id; a missing extra would read
        // as -1 and fail.
        assertEquals(cursor.getInt(cursor.getColumnIndex("_id")), shadowOf(activity).getNextStartedActivity().getIntExtra("_id", -1));
        activity.findViewById(R.id.fabActivityRecyclerView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimingEditActivity.class.getName(), next.getComponent().getClassName());
        // The add button starts TimingEditActivity with no extras at all, which makes the editor
        // start a new schedule.
        assertNull(next.getExtras());
    }
}
