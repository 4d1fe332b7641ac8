/*
 * Robolectric tests for ContactDetailActivity. Each test stores a contact with Rows, opens the
 * screen with it as the contact extra, and checks the contacts, group and log tables after clicks
 * on switches, dialogs and menu items. Rows of llContactDetail are addressed by position: row 0
 * blocks all numbers and each later row holds one number. Dialogs are found through ShadowDialog
 * and closed by their buttons, and the main looper is idled so posted work runs before the tables
 * are read.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J16: the contact detail screen stores what its switches, dialogs and menu choose.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

    @Before
    public void setUp() {
        Rows.otherDefaultSmsApp();
    }

    /**
     * Returns the controller rather than the activity so a test can recreate the screen. setup
     * brings the activity to the resumed, visible state.
     */
    private static ActivityController<ContactDetailActivity> screen(Contact contact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).putExtra("contact", contact);
        return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup();
    }

    private static ContactDetailActivity open(Contact contact) {
        return screen(contact).get();
    }

    /** The red switch of a row: 0 blocks all numbers, then one row per number. */
    private static View numberSwitch(Activity activity, int row) {
        View item = ((ViewGroup) activity.findViewById(R.id.llContactDetail)).getChildAt(row);
        return item.findViewById(R.id.swSwitcherRedContactUniverseListItem);
    }

    /** Clicks a row's switch, then End call in the blocking dialog and Close. */
    private static void endCall(Activity activity, int row) {
        numberSwitch(activity, row).performClick();
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.swBlockNumberEndCallDialogContentContact).performClick();
        ((AlertDialog) dialog).getButton(BUTTON_NEGATIVE).performClick();
        idleMainLooper();
    }

    private static String stored(Contact contact, String column) {
        // The contact's id is passed as a selection argument for the ? placeholder.
        return Rows.value(Const.URI_CONTACTS, column, "_id=?", "" + contact.getId());
    }

    @Test
    public void endCallOnOneNumberThenBlockAllThenWhiteList() {
        Contact anna = Rows.contact("Anna", "5551234", "home_phone", "5550000");
        ContactDetailActivity activity = open(anna);

        // Row 1 is the mobile number, so only is_block_mobile_phone becomes 1 and the home number
        // stays at 0.
        endCall(activity, 1);
        assertEquals("1", stored(anna, "is_block_mobile_phone"));
        assertEquals("0", stored(anna, "is_block_home_phone"));
        BlockManager manager = BlockManager.getInstance();
        manager.setContext(activity);
        // BlockManager, given this activity as its context, must then find the contact blocked for
        // 5551234.
        assertTrue(manager.isBlockInContactBlocked(Contact.fromDBByPhone(activity, "5551234"), "5551234", 2));

        endCall(activity, 0);
        // Blocking all stores is_block_all 1 and disables the single-number switches.
        assertEquals("1", stored(anna, "is_block_all"));
        assertFalse(numberSwitch(activity, 1).isEnabled());
        ViewGroup white = activity.findViewById(R.id.llWhiteListContactDetail);
        // The first white-list switch is expected to set is_block_all to 2 and to clear the
        // single-number block.
        white.getChildAt(0).findViewById(R.id.swSwitcherContactUniverseListItem).performClick();

        assertEquals("2", stored(anna, "is_block_all"));
        assertEquals("0", stored(anna, "is_block_mobile_phone"));
    }

    @Test
    public void blockingDialogOpenWhenTheScreenTurnsClosesWithoutACrash() {
        ActivityController<ContactDetailActivity> screen = screen(Rows.contact("Anna", "5551234"));
        numberSwitch(screen.get(), 1).performClick();
        idleMainLooper();

        // The screen is recreated while the blocking dialog is still open. The new activity must
        // come up without a crash and must hold no fragment under the block tag.
        screen.recreate();
        idleMainLooper();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("block"));
    }

    @Test
    public void showsGroupsAndBlockedCallsAndTakesTheContactOutOfABlockedGroup() {
        Contact eve = Rows.contact("Eve", "5553333");
        Rows.group("Work", eve.getId() + ";", 1);
        ContentValues log = new ContentValues();
        log.put("contact_id", eve.getId());
        log.put("message_type", "1");
        Rows.resolver().insert(Const.URI_LOG, log);
        Rows.resolver().insert(Const.URI_LOG, log);
        ContactDetailActivity activity = open(eve);

        // The history label ends with the count of Eve's log rows, here 2, and the recycler lists
        // the same two rows.
        assertTrue(((TextView) activity.findViewById(R.id.tvHistoryActivityContactDetail)).getText().toString().endsWith(" - 2"));
        assertTrue(((TextView) activity.findViewById(R.id.tvBlockInGroupPartActivityContactDetail)).getText().toString().contains("Work"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rvLogContentContactDetail)).getAdapter().getItemCount());

        numberSwitch(activity, 0).performClick();
        idleMainLooper();
        // The block-all switch leaves more than one dialog shown. The second-to-last one is the
        // dialog whose positive button takes Eve out of Work.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((AlertDialog) shown.get(shown.size() - 2)).getButton(BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("", Rows.value(Const.URI_GROUP, "participants", "name=?", "Work"));
    }

    @Test
    public void editInThePhoneBookReloadsTheContact() {
        // The phone book fake holds Dan, and the stored contact carries id_load 1 and is_block_all
        // 1.
        HostProvider host = Rows.phoneContacts("Dan", "5554444");
        Contact dan = Rows.contact("Dan", "5554444", "id_load", 1, "is_block_all", 1);
        ContactDetailActivity activity = open(dan);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.edit_contact));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_EDIT, edit.intent.getAction());
        ContentValues renamed = new ContentValues();
        renamed.put(ContactsContract.Contacts.DISPLAY_NAME, "Daniel");
        // The rename happens in the phone book before the edit result arrives. The reload on
        // RESULT_OK then picks up Daniel while the block flag stays at 1.
        host.update(ContactsContract.Contacts.CONTENT_URI, renamed, null, null);
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);

        assertEquals("Daniel", stored(dan, "name"));
        assertEquals("1", stored(dan, "is_block_all"));
        // After the reload, the next started intent carries the reloaded contact.
        Intent reopened = shadowOf(activity).getNextStartedActivity();
        assertEquals("Daniel", ((Contact) reopened.getParcelableExtra("contact")).getName());
    }

    @Test
    public void deleteRemovesAContactSavedFromTheCallLog() {
        Contact saved = Rows.contact("5556666", "5556666", "is_block_all", 1);
        ContactDetailActivity activity = open(saved);

        // clickMenuItem goes through the options menu. A contact named by its own number is
        // expected to be deleted, and the screen finishes.
        shadowOf(activity).clickMenuItem(R.id.mDelete);

        assertEquals(0, Rows.count(Const.URI_CONTACTS, null));
        assertTrue(activity.isFinishing());
    }
}
