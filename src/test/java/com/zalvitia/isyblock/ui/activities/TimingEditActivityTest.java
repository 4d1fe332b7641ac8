/*
 * Exercises TimingEditActivity from typing to deleting. A typed schedule is saved to the timing
 * provider as a packed days string, silent mode adds two alarms, and BlockManager blocks during
 * the window. Reopening the editor with the saved _id edits the schedule, and its delete action
 * removes it. Local time is pinned to noon through Jobs.localTimeAt, and the default time zone
 * captured before each test is put back after it.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.background_services.Jobs;
import com.zalvitia.isyblock.background.receivers.SilentModeReceiver;
import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimingEditActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so this holds the zone as it was just
     * before that test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A new schedule's screen with its name and the begin and end hours and minutes typed. */
    private TimingEditActivity typed(String name, String... times) {
        // Starts the editor without an _id, so it opens as a new schedule. Times fill begin hour,
        // begin minute, end hour and end minute in that order, and fewer values leave the later
        // fields untouched.
        TimingEditActivity edit = Robolectric.buildActivity(TimingEditActivity.class,
                new Intent(app, TimingEditActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.etNameDialogTiming)).setText(name);
        int[] fields = {R.id.etHHBeginDialogTiming, R.id.etMMBeginDialogTiming, R.id.etHHEndDialogTiming, R.id.etMMEndDialogTiming};
        for (int i = 0; i < times.length; i++) ((EditText) edit.findViewById(fields[i])).setText(times[i]);
        return edit;
    }

    @Test
    public void newScheduleIsSavedBlocksInItsWindowThenEditedAndDeleted() {
        // local time is noon whenever the test runs, so an 11:00-13:30 window holds "now"
        Jobs.localTimeAt(12);

        // 11:00 to 13:30 contains the pinned noon, so the saved schedule blocks at once.
        TimingEditActivity edit = typed("Work", "11", "00", "13", "30");
        ViewGroup days = edit.findViewById(R.id.llTimingDays);
        // Clicking every child of the days row turns on all seven days, which reads as 1111111 in
        // the stored string.
        for (int i = 0; i < days.getChildCount(); i++) days.getChildAt(i).performClick();
        edit.findViewById(R.id.cbBlockAsWrongDialogTiming).performClick();
        edit.findViewById(R.id.cbBlockSilentDialogTiming).performClick();
        // Saving a valid schedule finishes the editor.
        edit.findViewById(R.id.tvSaveActivityTimingEdit).performClick();

        assertTrue(edit.isFinishing());
        Cursor row = app.getContentResolver().query(Const.URI_TIMING, null, null, null, null);
        assertTrue(row.moveToFirst());
        // Days, then begin and end as hour:minute:hour:minute with unpadded minutes (11:0), then
        // six option flags; both ticked boxes leave the last two flags set.
        assertEquals("1111111;11:0:13:30;000011", row.getString(row.getColumnIndex("days")));
        assertEquals("Work", row.getString(row.getColumnIndex("name")));
        assertEquals(1, row.getInt(row.getColumnIndex("is_run")));
        int id = row.getInt(row.getColumnIndex("_id"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // The silent option schedules two alarms, and the first is aimed at SilentModeReceiver.
        assertEquals(2, scheduled.size());
        assertEquals(SilentModeReceiver.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        BlockManager.getInstance().setContext(app);
        // BlockManager reads the saved schedule, so a number is blocked at the pinned noon.
        assertTrue(BlockManager.getInstance().isBlockWithTiming("5551234"));

        // Reopening with the saved _id loads the stored name into the form.
        edit = Robolectric.buildActivity(TimingEditActivity.class,
                new Intent(app, TimingEditActivity.class).putExtra("_id", id)).setup().get();
        assertEquals("Work", ((EditText) edit.findViewById(R.id.etNameDialogTiming)).getText().toString());
        edit.findViewById(R.id.cbBlockSilentDialogTiming).performClick();
        edit.findViewById(R.id.tvSaveActivityTimingEdit).performClick();
        row = app.getContentResolver().query(Const.URI_TIMING, null, "_id=" + id, null, null);
        assertTrue(row.moveToFirst());
        // Unticking silent clears only the last flag, turning 000011 into 000010, so that digit
        // follows the silent checkbox.
        assertEquals("1111111;11:0:13:30;000010", row.getString(row.getColumnIndex("days")));
        // With silent off, saving also cancels both alarms, so none are left scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        edit = Robolectric.buildActivity(TimingEditActivity.class,
                new Intent(app, TimingEditActivity.class).putExtra("_id", id)).setup().get();
        // Delete removes the row; with no schedule left, the number is no longer blocked.
        edit.findViewById(R.id.tvDeleteActivityTimingEdit).performClick();
        assertEquals(0, app.getContentResolver().query(Const.URI_TIMING, null, null, null, null).getCount());
        assertFalse(BlockManager.getInstance().isBlockWithTiming("5551234"));
    }

    @Test
    public void silentWindowAlreadyOverTodayStartsTomorrow() {
        Jobs.localTimeAt(12);
        // 8:00 to 10:00 has already ended by the pinned noon, yet both alarms must still be set.
        TimingEditActivity edit = typed("Morning", "8", "00", "10", "00");
        edit.findViewById(R.id.cbBlockSilentDialogTiming).performClick();
        edit.findViewById(R.id.tvSaveActivityTimingEdit).performClick();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Each trigger time is after System.currentTimeMillis(), so no alarm is set in the
            // past.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        }
    }

    @Test
    public void rejectedHourKeepsTheScheduleUnsaved() {
        // Hour 25 is out of range; only the begin hour and minute are typed.
        TimingEditActivity edit = typed("Work", "25", "30");
        edit.findViewById(R.id.tvSaveActivityTimingEdit).performClick();

        // The editor stays open and nothing is written to the provider.
        assertFalse(edit.isFinishing());
        assertEquals(0, app.getContentResolver().query(Const.URI_TIMING, null, null, null, null).getCount());
    }
}
