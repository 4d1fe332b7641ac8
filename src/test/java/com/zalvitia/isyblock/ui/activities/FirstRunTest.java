/*
 * Tests the fresh-install path of MainActivity: the explainer dialog, the permission request, the
 * own-number dialog, the tutorial pager, and the restart after the tutorial ends. firstStart
 * registers a contacts provider host, launches without granted permissions, confirms the
 * explainer, and hands onRequestPermissionsResult a result array of the chosen size and answer.
 * Each test then works on the returned activity. Saved values are read from the app's default
 * shared preferences, where the screens store phone_profile and the first-run flags.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private MainActivity firstStart(int answer) {
        // Three results, one for each of the three permissions the request must carry.
        return firstStart(answer, 3);
    }

    /** Fresh install: explainer, OK, then the system's answer, with count results, to the permission request. */
    private MainActivity firstStart(int answer, int count) {
        HostProvider.register("com.android.contacts");
        MainActivity main = Launcher.launch(false);
        AlertDialog explainer = ShadowAlertDialog.getLatestAlertDialog();
        explainer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request must ask for exactly three permissions.
        assertEquals(3, request.requestedPermissions.length);
        int[] results = new int[count];
        Arrays.fill(results, answer);
        // Grants the permissions in the shadow application too, so later permission checks agree
        // with the result passed in.
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // copyOf trims the permission list to count. A count of 0 gives empty arrays, as when the
        // request is interrupted.
        main.onRequestPermissionsResult(request.requestCode, Arrays.copyOf(request.requestedPermissions, count), results);
        Launcher.idle();
        return main;
    }

    private View page(MainActivity main, int page) {
        // Looks up a pager page by the tag that FragmentPagerAdapter gives its fragments:
        // "android:switcher:", then the pager id, then the position.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pgTutorial + ":" + page).getView();
    }

    @Test
    public void firstRunAsksPermissionsThenOwnNumberAndStartsTutorial() throws Exception {
        // The SIM line number that the own-number dialog is expected to prefill.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("+380501112233");
        MainActivity main = firstStart(PackageManager.PERMISSION_GRANTED);
        android.support.v7.app.AlertDialog number = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText phone = (EditText) number.findViewById(R.id.etPhoneLayout);
        View save = number.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("+380501112233", phone.getText().toString());
        assertTrue(save.isEnabled());
        // "050111" is too short, so Save is disabled.
        phone.setText("050111");
        assertFalse(save.isEnabled());
        // The spaces are stripped, so "050 111 2233" is stored as "0501112233".
        phone.setText("050 111 2233");
        save.performClick();
        Launcher.idle();
        assertEquals("0501112233", prefs.getString("phone_profile", ""));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pgTutorial).getVisibility());
        assertTrue(prefs.getBoolean("is_first_time", false));
        // Polls for up to 300 × 100 ms = 30 s for the contacts load to set its flag.
        for (int i = 0; i < 300 && !prefs.getBoolean("is_loaded_contacts", false); i++) {
            Thread.sleep(100);
            Launcher.idle();
        }
        assertTrue(prefs.getBoolean("is_loaded_contacts", false));
    }

    @Test
    public void refusedPermissionsCloseTheApp() {
        // All three permissions denied makes the app finish.
        assertTrue(firstStart(PackageManager.PERMISSION_DENIED).isFinishing());
    }

    @Test
    public void interruptedPermissionRequestClosesTheApp() {
        // Empty arrays, as from an interrupted request, also make the app finish.
        assertTrue(firstStart(PackageManager.PERMISSION_DENIED, 0).isFinishing());
    }

    @Test
    public void swipePastTheLastPageEndsTheTutorialOnce() {
        MainActivity main = firstStart(PackageManager.PERMISSION_GRANTED);
        ShadowDialog.getLatestDialog().dismiss();
        // a swipe reports each of its scroll steps
        main.onPageScrolled(6, 0.5f, 240);
        main.onPageScrolled(6, 0f, 0);
        Launcher.idle();

        int ends = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.contains("finish_tutorial")) ends++;
        }
        assertEquals(1, ends);
    }

    @Test
    public void tutorialPagesOpenTheirScreensAndTheLastOneEndsIt() throws Exception {
        // Sets a default SMS application in the secure settings before the tutorial runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "sms_default_application", "com.android.messaging");
        MainActivity main = firstStart(PackageManager.PERMISSION_GRANTED);
        ShadowDialog.getLatestDialog().dismiss();
        ViewPager pager = (ViewPager) main.findViewById(R.id.pgTutorial);
        // Left on page 0 moves to page 1, and right on page 1 moves back to 0, which the loop's
        // first check confirms.
        page(main, 0).findViewById(R.id.btnLeftFragmentTutorial).performClick();
        page(main, 1).findViewById(R.id.btnRightFragmentTutorial).performClick();
        // The screens that the action buttons on pages 0 to 3 must open, in page order.
        Class<?>[] targets = {SettingsActivity.class, AllBlockActivity.class, TimingActivity.class, MessangerActivity.class};
        for (int page = 0; page < 6; page++) {
            assertEquals(page, pager.getCurrentItem());
            View action = page(main, page).findViewById(R.id.btnActionFragmentTutorial);
            // Page 4 has no action button.
            if (page == 4) {
                assertEquals(View.GONE, action.getVisibility());
            } else {
                action.performClick();
                Intent started = shadowOf(main).getNextStartedActivity();
                // Page 5 shares the invite text through a chooser instead of opening a screen.
                if (page == 5) {
                    assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                    Intent share = started.getParcelableExtra(Intent.EXTRA_INTENT);
                    assertEquals(main.getString(R.string.invite_friends_text), share.getStringExtra(Intent.EXTRA_TEXT));
                } else {
                    assertEquals(targets[page].getName(), started.getComponent().getClassName());
                    // Builds each started screen from its intent so that its setup runs.
                    Robolectric.buildActivity((Class) targets[page], started).setup();
                }
            }
            // Left advances to the next page. On page 5 it ends the tutorial.
            page(main, page).findViewById(R.id.btnLeftFragmentTutorial).performClick();
            Launcher.idle();
        }
        // After the last page the pager is hidden, and within 30 s the activity finishes and
        // starts MainActivity again with EXTRA_RESTART set.
        assertEquals(View.GONE, pager.getVisibility());
        for (int i = 0; i < 300 && !main.isFinishing(); i++) {
            Thread.sleep(100);
            Launcher.idle();
        }
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(MainActivity.EXTRA_RESTART, false));
    }
}
