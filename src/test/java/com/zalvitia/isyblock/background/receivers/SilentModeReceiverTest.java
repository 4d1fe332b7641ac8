/*
 * Robolectric tests that send SilentModeReceiver alarms for stored schedules and then read back
 * the ringer mode. Each test stores rows in the timing table through insert. alarm then sends an
 * intent that carries a mode and the schedule's descriptor string. It drains the main looper so
 * the receiver runs, runs any services it started through Jobs, and returns the ringer mode the
 * AudioManager now reports.
 */
package com.zalvitia.isyblock.background.receivers;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.zalvitia.isyblock.background.background_services.Jobs;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zalvitia.isyblock.background.background_services.Jobs.days;
import static com.zalvitia.isyblock.background.background_services.Jobs.insert;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SilentModeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);

    /** The alarm that a saved schedule sets: mode 0 at its start, 1 at its end. */
    private int alarm(int mode, String descriptor) throws InterruptedException {
        Intent intent = new Intent(app, SilentModeReceiver.class);
        intent.putExtra("mode", mode);
        intent.putExtra("descriptor", descriptor);
        app.sendBroadcast(intent);
        // sendBroadcast only queues the intent. Idling the main looper delivers it to the receiver
        // before the started services are run.
        shadowOf(Looper.getMainLooper()).idle();
        Jobs.runStartedServices();
        return audio.getRingerMode();
    }

    @Test
    public void runningSilentScheduleSilencesThenRestoresTheRinger() throws Exception {
        String today = days(0) + ";0:0:0:0;000001";
        insert(Const.URI_TIMING, "name", "Today", "days", today, "is_run", 1);

        // Mode 0 is expected to silence a running schedule, and mode 1 with the same descriptor to
        // restore normal. The second assertion therefore starts from the state the first call
        // left.
        assertEquals(AudioManager.RINGER_MODE_SILENT, alarm(0, today));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, alarm(1, today));
    }

    @Test
    public void scheduleOfAnotherDayOrSwitchedOffLeavesTheRinger() throws Exception {
        String tomorrow = days(1) + ";0:0:0:0;000001";
        String off = days(0) + ";0:0:0:0;000001";
        insert(Const.URI_TIMING, "name", "Tomorrow", "days", tomorrow, "is_run", 1);
        insert(Const.URI_TIMING, "name", "Off", "days", off, "is_run", 0);

        // The expected result is that neither a row stored with the days(1) day field nor a row
        // with is_run 0 moves the ringer away from normal.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, alarm(0, tomorrow));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, alarm(0, off));
    }
}
