/*
 * Clicks the blocking-mode switches of AllBlockActivity in a single sequence. After each click it
 * checks the stored switch states read through BlockUtils.getBlockStatus, the block_type
 * preference, the ringer mode and the number dialled. Each step starts from the states the earlier
 * clicks left, so the order matters.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BlockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllBlockActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void modeSwitchesStoreTheirModeWithExclusionsAndSideEffects() {
        // A profile number is stored before the screen is built. The ringer starts at vibrate so
        // that the final change to normal can be seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("phone_profile", "+380501112233").commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        AllBlockActivity activity = Robolectric.buildActivity(AllBlockActivity.class).setup().get();
        View icon = ((ViewGroup) activity.findViewById(R.id.ccvAllBlockActivityAllBlock)).getChildAt(0);
        // After setup has laid the screen out, a width greater than the horizontal padding means
        // the icon has room to draw.
        assertTrue("icon shows inside its circle", icon.getWidth() > icon.getPaddingLeft() + icon.getPaddingRight());

        activity.findViewById(R.id.swBlockSilentModeActivityAllBlock).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        activity.findViewById(R.id.swBlockShortNumbersActivityAllBlock).performClick();
        activity.findViewById(R.id.swBlockInternationalActivityAllBlock).performClick();
        assertTrue(status("block_short") && status("block_international") && status("block_silent"));

        // Forwarding undefined numbers switches short and international off, stores block_type w
        // and dials a code that starts with **67*.
        activity.findViewById(R.id.swBlockForwardUndefinedNumberActivityAllBlock).performClick();
        assertTrue(status("block_forward_undefined"));
        assertFalse(status("block_short") || status("block_international"));
        assertEquals("w", PreferenceManager.getDefaultSharedPreferences(app).getString("block_type", ""));
        assertTrue(dialled(activity).startsWith("**67*"));

        // Block all switches forwarding off, stores block_type e and dials #67#.
        activity.findViewById(R.id.swBlockAllActivityAllBlock).performClick();
        assertTrue(status("block_all"));
        assertFalse(status("block_forward_undefined"));
        assertEquals("e", PreferenceManager.getDefaultSharedPreferences(app).getString("block_type", ""));
        assertEquals("#67#", dialled(activity));

        activity.findViewById(R.id.swBlockUndefinedActivityAllBlock).performClick();
        assertTrue(status("block_undefined"));
        assertFalse(status("block_all"));
        // The silent switch is expected to stay on through the changes to the other switches.
        assertTrue(status("block_silent"));

        activity.findViewById(R.id.swBlockSilentModeActivityAllBlock).performClick();
        assertFalse(status("block_silent"));
        // Turning silent off is expected to give normal, not the vibrate mode set at the start.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    private static String dialled(AllBlockActivity activity) {
        // Each call consumes the next started intent. getSchemeSpecificPart gives the dialled code
        // without the scheme.
        return shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart();
    }

    private boolean status(String key) {
        return BlockUtils.getBlockStatus(app, key);
    }
}
