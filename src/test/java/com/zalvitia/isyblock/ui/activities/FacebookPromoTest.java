/*
 * Checks that the promo dialog fragment tagged "Facebook" stays hidden on the first nine launches,
 * appears on the tenth, and is gone again on the eleventh. Its positive button must start an
 * ACTION_VIEW intent for the page. newProcess nulls the static instance of UserPreferencesStatus,
 * so the launch count must survive from storage rather than from memory.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.zalvitia.isyblock.background.utils.UserPreferencesStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookPromoTest {

    /** The app process ends: the in-memory status goes, what it stored stays. */
    private static void newProcess() throws Exception {
        // The field is static, so the reflective set takes a null target and clears it for the
        // whole class.
        Field instance = UserPreferencesStatus.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static DialogFragment promoOf(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Facebook");
    }

    @Test
    public void everyTenthStartShowsThePageDialog() throws Exception {
        newProcess();
        for (int start = 1; start < 10; start++) {
            // Dropping the in-memory status at the sixth start proves the count of starts already
            // made is read back from storage.
            if (start == 6) {
                newProcess();
            }
            assertNull(promoOf(Launcher.launch(true)));
        }
        MainActivity tenth = Launcher.launch(true);
        ((AlertDialog) promoOf(tenth).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        Intent page = shadowOf(tenth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://social.example/blocker-page", page.getDataString());
        // The eleventh launch shows no dialog.
        assertNull(promoOf(Launcher.launch(true)));
    }
}
