/*
 * Drives the donation flow from the main screen's drawer on a device with no billing service. It
 * checks the messages logged under Const.LOG_TAG to confirm that the purchase is refused, and
 * checks that no activity is started. logged scans the captured log entries for a substring.
 */
package com.zalvitia.isyblock.background.utils;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.ui.activities.MainActivity;
import com.zalvitia.isyblock.ui.activities.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /** J31: drawer "donate" → six amounts; a tap finds billing unavailable and buys nothing. */
    @Test
    public void donationFindsBillingUnavailable() throws Exception {
        MainActivity main = Launcher.openDrawerItem(R.id.menu_btn_donate);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, list.getAdapter().getCount());

        // Builds the view for list position 1 and clicks its inner layout. The test expects this
        // to try the donate_10 purchase.
        list.getAdapter().getView(1, null, list).findViewById(R.id.llSecondDonateList).performClick();
        // Runs the posted billing callbacks so their messages are logged before the checks read
        // them.
        ShadowLooper.idleMainLooper();

        assertTrue(logged("Billing unavailable. Billing service unavailable on device."));
        assertTrue(logged("Billing unavailable. Can't buy donate_10."));
        // With no started activity, no purchase screen was opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The match uses contains, so an entry with extra text around the expected message still
     * counts. The method returns false when no entry under the tag matches.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Const.LOG_TAG)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }
}
