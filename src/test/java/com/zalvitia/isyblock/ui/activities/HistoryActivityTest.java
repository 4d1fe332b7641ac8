/*
 * Tests the call log screen. setUp puts Anna in the phone book and two calls in the call log host:
 * Anna's incoming call and a newer missed call from the unknown 5559999. tapCall opens the screen,
 * taps a row, and returns the dialog that appears. press clicks a button and flushes the looper.
 * dialled reads the number of the next ACTION_CALL intent from the controller shared with tapCall.
 * The tests cover blocking or saving an unknown caller, and the forwarding codes dialled for the
 * wrong-number and end-call choices, along with the block_type preference.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J17: blocking from the call log; J34: the wrong-number forwarding it dials.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * Kept so a test can add a phone contact after the contact editor opens.
     */
    private HostProvider phoneBook;
    private ActivityController<HistoryActivity> controller;

    @Before
    public void setUp() {
        phoneBook = Rows.phoneContacts("Anna", "5551234");
        HostProvider calls = HostProvider.register(CallLog.AUTHORITY);
        calls.add(CallLog.Calls.CONTENT_URI, "number", "5551234", "type", CallLog.Calls.INCOMING_TYPE, "date", "1700000000000");
        // This call is 100 s newer, so newest first puts the unknown caller at row 0 and Anna at
        // row 1.
        calls.add(CallLog.Calls.CONTENT_URI, "number", "5559999", "type", CallLog.Calls.MISSED_TYPE, "date", "1700000100000");
    }

    /** Opens the call log and taps the call at this position, newest first. */
    private AlertDialog tapCall(int position) {
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        Rows.row(controller.get().findViewById(R.id.rvMainActivityRecyclerView), position).performClick();
        idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idleMainLooper();
    }

    private String dialled() {
        Intent call = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the tel: data is the dialled string, codes included.
        return call.getData().getSchemeSpecificPart();
    }

    @Test
    public void callsStayListedWhenTheScreenComesBack() {
        controller = Robolectric.buildActivity(HistoryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rvMainActivityRecyclerView);
        // Waits for the second row, so the list is loaded before the lifecycle runs.
        Rows.row(list, 1);

        // A full stop and restart must leave exactly the two calls listed.
        controller.pause().stop().restart().start().resume();
        idleMainLooper();

        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void blockingAnUnknownCallerStoresItBlocked() {
        // The neutral button on an unknown caller stores the number with is_block_all set and
        // finishes the screen.
        press(tapCall(0), BUTTON_NEUTRAL);

        assertEquals("1", Rows.value(Const.URI_CONTACTS, "is_block_all", "mobile_phone=?", "5559999"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void savingAnUnknownCallerImportsTheNewPhoneContactBlocked() {
        // The positive button opens the contact editor with the number. The test then adds Sam to
        // the phone book as if the user had saved him, returns to the screen, and waits for Sam to
        // be imported already blocked.
        press(tapCall(0), BUTTON_POSITIVE);
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("5559999", editor.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        Rows.phoneContact(phoneBook, "Sam", "5559999");
        controller.pause().stop().restart().start().resume();
        Rows.awaitContact("Sam");

        assertEquals("1", Rows.value(Const.URI_CONTACTS, "is_block_all", "mobile_phone=?", "5559999"));
    }

    @Test
    public void knownCallerWrongNumberForwardsToTheOwnNumberAndEndCallBlocks() {
        // Storing Anna makes row 1 a known caller.
        Rows.contact("Anna", "5551234", "id_load", 1);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        AlertDialog dialog = tapCall(1);
        dialog.findViewById(R.id.swBlockNumberWrongDialogContentContact).performClick();
        AlertDialog ownNumber = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ownNumber.findViewById(R.id.etPhoneLayout)).setText("+38 (050) 111-22-33");
        press(ownNumber, BUTTON_POSITIVE);

        assertEquals("+380501112233", preferences.getString("phone_profile", ""));
        assertEquals("w", preferences.getString("block_type", ""));
        assertEquals("**67*+38050111223#  ", dialled());

        // Switching to end call dials #67# and sets block_type to "e".
        dialog.findViewById(R.id.swBlockNumberEndCallDialogContentContact).performClick();

        assertEquals("#67#", dialled());
        assertEquals("e", preferences.getString("block_type", ""));
        BlockManager manager = BlockManager.getInstance();
        manager.setContext(controller.get());
        assertTrue(manager.isBlockInContactBlocked(Contact.fromDBByPhone(controller.get(), "5551234"), "5551234", 2));
    }

    @Test
    public void wrongNumberSavedWithoutAnOwnNumberStillDialsTheForwarding() {
        Rows.contact("Anna", "5551234", "id_load", 1);

        tapCall(1).findViewById(R.id.swBlockNumberWrongDialogContentContact).performClick();
        press((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);

        // With no own number saved, the forwarding code has nothing between the * and the #.
        assertEquals("**67*#  ", dialled());
    }
}
