/*
 * Robolectric tests for the contacts screen. Each test seeds the phone book and the stored
 * contacts through Rows, builds ContactsActivity, and then reads two things: the item count of the
 * inner contacts list and the stored rows under Const.URI_CONTACTS. The contacts sit in a
 * RecyclerView inside the first card of the outer list, so contacts() must find that card before
 * listed() can count anything. One test destroys the screen right after a reload. The other covers
 * search and a full reload.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J15: all contacts, search by name and reload from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private ContactsActivity activity;

    /** Rows of the contacts card, once the list shows expected of them. */
    private int listed(int expected) {
        // Waits until the count matches, then reads it again, so the assertion compares whatever
        // count is present once the wait ends.
        Rows.idleUntil(() -> listed() == expected);
        return listed();
    }

    private int listed() {
        RecyclerView list = contacts();
        // Returns -1 while the card or its adapter is missing, so a wait for 0 rows cannot pass
        // before the list exists.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private RecyclerView contacts() {
        // Returns null until the outer list has laid out its first child, which is the contacts
        // card.
        View card = ((RecyclerView) activity.findViewById(R.id.rvMainNewFragmentContacts)).getChildAt(0);
        return card == null ? null : card.findViewById(R.id.rvItemNewFragmentContact);
    }

    @Test
    public void leavingRightAfterAReloadFromThePhoneKeepsTheAppRunning() throws Exception {
        Rows.phoneContacts("Anna", "5551234");
        ActivityController<ContactsActivity> screen = Robolectric.buildActivity(ContactsActivity.class).setup();
        activity = screen.get();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_refresh_contacts, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        Rows.awaitContact("Anna");

        // The screen is torn down while the reload may still be running. The sleep and the looper
        // flush let anything it posted run against a destroyed activity before the stored row is
        // checked.
        screen.pause().stop().destroy();
        Thread.sleep(2500);
        idleMainLooper();
        assertEquals("5551234", Rows.value(Const.URI_CONTACTS, "mobile_phone", "name=?", "Anna"));
    }

    @Test
    public void listsSearchesAndReloadsFromThePhoneKeepingTheBlocks() throws Exception {
        Rows.phoneContacts("Anna", "5551234", "Carl", "5557777");
        // Anna is both in the phone and stored with a mobile block. Bob and Joanna are stored
        // only, so the first count is 3.
        Rows.contact("Anna", "5551234", "id_load", 1, "is_block_mobile_phone", 1);
        Rows.contact("Bob", "5552222", "id_load", 9);
        Rows.contact("Joanna", "5553333", "id_load", 8);
        activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        assertEquals(3, listed(3));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_contact_search).getActionView();
        RecyclerView.Adapter all = contacts().getAdapter();
        // "AN" matches Anna and Joanna regardless of case and leaves out Bob, which gives the
        // count of 2.
        search.setQuery("AN", false);
        assertEquals(2, listed(2));
        // Reads the private cursorGroup field of the adapter captured before the search, and
        // asserts that the cursor it held was closed once the search replaced the list.
        Field groups = all.getClass().getDeclaredField("cursorGroup");
        groups.setAccessible(true);
        assertTrue(((Cursor) groups.get(all)).isClosed());
        search.setQuery("", false);

        toolbar.getMenu().performIdentifierAction(R.id.menu_refresh_contacts, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // The latest dialog after confirming is the reload progress dialog, and the test waits for
        // it to hide.
        Dialog reloading = ShadowDialog.getLatestDialog();
        Rows.idleUntil(() -> !reloading.isShowing());

        // After the reload, Anna keeps her block flag and Carl comes in from the phone. Bob and
        // Joanna, who are absent from the phone, are dropped, which leaves 2 rows.
        assertEquals("1", Rows.value(Const.URI_CONTACTS, "is_block_mobile_phone", "name=?", "Anna"));
        assertEquals("5557777", Rows.value(Const.URI_CONTACTS, "mobile_phone", "name=?", "Carl"));
        assertNull(Rows.value(Const.URI_CONTACTS, "name", "name=?", "Bob"));
        assertEquals(2, listed(2));
    }
}
