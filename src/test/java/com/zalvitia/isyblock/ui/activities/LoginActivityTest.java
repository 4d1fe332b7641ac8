/*
 * Drives the login screen end to end under Robolectric. It reaches the screen through the main
 * drawer's exit item, checks the Facebook button, then registers, signs in before and after
 * verification, and tries a wrong password, all with one email. Every step shares the auth and
 * database state of the run, so the order matters: registration must come before any sign-in, and
 * verification must be marked before the successful one. The private helpers fill the form and
 * read the stored user record, each idling the main looper so posted callbacks run before the
 * assertions.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.UserFBase;
import com.facebook.FacebookActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * nanoTime makes the address unique per run, so registering does not collide with an account
     * left in the same auth state by an earlier run.
     */
    private static final String EMAIL = "login-test-" + System.nanoTime() + "@example.com";

    /**
     * J33: drawer "exit" → login screen (its Facebook button opens the Facebook login); register,
     * verify, sign in → MainActivity with the user stored; a wrong password is refused.
     */
    @Test
    public void registeredUserSignsInAndWrongPasswordIsRefused() throws Exception {
        // Launcher.openDrawerItem hands back the main screen after the exit item is tapped;
        // exiting finishes that screen and starts the login screen.
        MainActivity main = Launcher.openDrawerItem(R.id.menu_btn_exit);
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is built from the very intent the main screen started, so any extras it
        // carried reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.btnFacebookLogin).performClick();
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        submit(login, R.id.btnRegisterLogin, "secret1");
        assertEquals("Successfully created!", ShadowToast.getTextOfLatestToast());
        String uid = FirebaseAuth.getInstance().getUid();
        // The record stored under users/<uid> carries the new account's uid as its id.
        assertEquals(uid, storedUser(uid).id);

        submit(login, R.id.btnSignInLogin, "secret1");
        // Signing in before verification opens the fragment tagged "Verify" instead of leaving the
        // screen.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("Verify"));
        FirebaseAuth.getInstance().markEmailVerified(EMAIL);

        submit(login, R.id.btnSignInLogin, "wrong-pw");
        // A refused password keeps the screen open and starts nothing.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        submit(login, R.id.btnSignInLogin, "secret1");
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(login);
        // On success the login flag, the uid as token and the email as user name are all saved in
        // the default preferences.
        assertTrue(preferences.getBoolean(Const.PREFERENCE_LOGGED, false));
        assertEquals(uid, preferences.getString(Const.PREFERENCE_USER_TOKEN, null));
        assertEquals(EMAIL, preferences.getString(Const.PREFERENCE_USER_NAME, null));
    }

    /**
     * Fills both fields with the shared email and the given password, clicks the button, then
     * idles the main looper so the click's posted results are handled before the caller asserts.
     */
    private static void submit(LoginActivity login, int buttonId, String password) {
        ((EditText) login.findViewById(R.id.etEmailLogin)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.etPasswordLogin)).setText(password);
        login.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static UserFBase storedUser(String uid) {
        // A one-element array lets the anonymous listener hand back its value; it stays null if
        // the read is cancelled or has not answered by the time the looper is idle.
        final UserFBase[] user = new UserFBase[1];
        FirebaseDatabase.getInstance().getReference().child("users/" + uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user[0] = dataSnapshot.getValue(UserFBase.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The single-value listener fires on the main looper, so idling it delivers the answer
        // before the return.
        ShadowLooper.idleMainLooper();
        return user[0];
    }
}
