/*
 * Checks with Robolectric that a stored password makes the main screen and the messenger screen
 * start PasswordActivity. The lock rejects a short entry and back presses and finishes on the
 * right entry. A main screen rebuilt with the restart extra does not start the lock. The password
 * sits in the default shared preferences, so it is written before any activity is built.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import com.zalvitia.isyblock.R;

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
public class PasswordActivityTest {

    /**
     * Takes the next intent the activity started, asserts that it targets PasswordActivity, and
     * returns it so the lock screen can be built from that exact intent.
     */
    private static Intent lockOf(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void storedPasswordLocksMainAndMessengerUntilTheRightEntry() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", "1234").apply();
        // Launcher.launch(true) starts the main screen, which must redirect to the lock; building
        // the lock from the redirect intent keeps whatever extras it carries.
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class,
                lockOf(Launcher.launch(true))).setup().get();
        EditText input = (EditText) lock.findViewById(R.id.edt_input_password);
        // Before anything is typed, the apply button is disabled.
        assertFalse(lock.findViewById(R.id.btn_apply).isEnabled());
        input.setText("12");
        lock.findViewById(R.id.btn_apply).performClick();
        // A wrong entry puts the mismatch message on the field as its error instead of finishing
        // the lock.
        assertEquals(lock.getString(R.string.password_mismatch), input.getError().toString());
        // Back must not dismiss the lock while the password is still unconfirmed.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        input.setText("1234");
        lock.findViewById(R.id.btn_apply).performClick();
        assertTrue(lock.isFinishing());

        // The default SMS application setting is filled in before the messenger screen is built;
        // the screen is then expected to start the lock as well.
        Settings.Secure.putString(lock.getContentResolver(), "sms_default_application", "com.android.messaging");
        lockOf(Robolectric.buildActivity(MessangerActivity.class).setup().get());
        // With EXTRA_RESTART the main screen starts no activity at all, so the lock is not shown a
        // second time.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_RESTART, true)).setup().get();
        assertNull(shadowOf(restarted).getNextStartedActivity());
    }
}
