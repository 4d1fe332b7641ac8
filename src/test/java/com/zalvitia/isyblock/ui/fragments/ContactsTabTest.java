/*
 * Tests the Contacts tab of the main screen, whose blocked and white lists each show a groups card
 * and a contacts card built from provider rows. Rows, buttons and the menu open the contact
 * detail, group list and group editor screens. The floating add menu's create entry imports a
 * contact that was added to the phone book. Rows seeds the provider and the phone book. The cards
 * fill from loaders, so shown() polls until both titles are set before any check reads them.
 */
package com.zalvitia.isyblock.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.ui.activities.EditGroupActivity;
import com.zalvitia.isyblock.ui.activities.GroupListActivity;
import com.zalvitia.isyblock.ui.activities.Launcher;
import com.zalvitia.isyblock.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J10 / J11 the Contacts tab's blocked and white lists, J12 its floating add-menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

    /**
     * Set by openContactsTab, which each test calls first; the other helpers read it.
     */
    private MainActivity activity;

    /**
     * Page 1 of the pager is the Contacts tab.
     */
    private void openContactsTab() {
        activity = Launcher.launch(true);
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(1);
        shown();
    }

    /** Card 0 holds the groups, card 1 the contacts of the shown list. */
    private View card(int position) {
        // Returns the list child at that position, or null while that child is not laid out yet,
        // since ViewGroup.getChildAt gives null for an index it does not hold.
        View list = activity.findViewById(R.id.flListFragmentContactList);
        return ((RecyclerView) list.findViewById(R.id.rvMainNewFragmentContacts)).getChildAt(position);
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(R.id.tvTitleItemNewFragmentContact)).getText().toString();
    }

    private static View item(View card, int position) {
        // Returns the row at that position of the card's inner list.
        return Rows.row(card.findViewById(R.id.rvItemNewFragmentContact), position);
    }

    /** Waits until both cards got their loader's rows. */
    private void shown() {
        // card(1) is tested for null first, because title() on a missing card would throw before
        // the titles could be compared.
        Rows.idleUntil(() -> card(1) != null && !title(card(0)).isEmpty() && !title(card(1)).isEmpty());
    }

    /**
     * Idles first so work posted by a click has started its activity, then returns the started
     * class name.
     */
    private String nextStarted() {
        idleMainLooper();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Finds menu buttons by their label text, not by position, and clicks each one whose label
     * equals the given string.
     */
    private void clickAddMenuItem(int label) {
        ViewGroup menu = activity.findViewById(R.id.famFloatinActionMain);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton
                    && activity.getString(label).equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
            }
        }
    }

    @Test
    public void blockedListShowsBlockedContactsAndGroups() {
        // Only the contact with is_block_mobile_phone 1 is blocked, so the contacts card counts
        // one. The group's member list is that contact's id followed by ";".
        Contact anna = Rows.contact("Anna", "5551234", "is_block_mobile_phone", 1);
        Rows.contact("Zed", "5550000");
        Rows.group("Work", anna.getId() + ";", 1);
        openContactsTab();

        // Each card's title reports one item.
        assertEquals(activity.getString(R.string.count_of_group_messege, 1), title(card(0)));
        assertEquals(activity.getString(R.string.count_of_contact_messege, 1), title(card(1)));
        View annaRow = item(card(1), 0);
        // The first contact row shows the blocked indicator.
        assertEquals(View.VISIBLE, annaRow.findViewById(R.id.ivIndicatorSimpleContactItem).getVisibility());
        annaRow.performClick();
        // Clicking the row starts the detail screen for a result, with the contact passed as a
        // Parcelable extra.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Anna", ((Contact) detail.getParcelableExtra("contact")).getName());

        // The open-groups menu item leads to the group list.
        shadowOf(activity).clickMenuItem(R.id.menu_open_groups);
        assertEquals(GroupListActivity.class.getName(), nextStarted());
    }

    @Test
    public void whiteListShowsWhiteContactsAndOffersANewGroup() {
        // is_block_all 2 puts this contact on the white list, while the contact with 1 stays on
        // the blocked list, so the white contacts card counts one.
        Rows.contact("Wendy", "5553333", "is_block_all", 2);
        Rows.contact("Anna", "5551234", "is_block_mobile_phone", 1);
        openContactsTab();

        // Switching to the white list refills the cards, so the test waits for them again.
        activity.findViewById(R.id.btnWhiteListFragmentContactList).performClick();
        shown();

        assertEquals(activity.getString(R.string.count_of_contact_messege_white, 1), title(card(1)));
        View wendy = item(card(1), 0);
        assertEquals(View.VISIBLE, wendy.findViewById(R.id.ivIndicatorWhiteSimpleContactItem).getVisibility());
        // The groups card's action button opens the group editor.
        card(0).findViewById(R.id.btnActionItemNewFragmentContact).performClick();
        assertEquals(EditGroupActivity.class.getName(), nextStarted());
    }

    @Test
    public void newContactFromTheAddMenuIsImported() {
        // Keeps the phone book provider so that a second contact can be added to it later.
        HostProvider phoneBook = Rows.phoneContacts("Anna", "5551234");
        openContactsTab();

        clickAddMenuItem(R.string.button_action_create_contact_s);
        idleMainLooper();
        // The create entry starts an editor with ACTION_INSERT for a result.
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSERT, editor.intent.getAction());
        // The new contact goes into the phone book before the OK result is delivered, so the
        // import can find it.
        Rows.phoneContact(phoneBook, "Nick", "5558888");
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        // The import runs after the result, so the test waits until the contact appears in the
        // provider.
        Rows.awaitContact("Nick");

        assertEquals("5558888", Rows.value(Const.URI_CONTACTS, "mobile_phone", "name=?", "Nick"));
        // After the import, the main activity is finishing.
        assertTrue(activity.isFinishing());
    }
}
