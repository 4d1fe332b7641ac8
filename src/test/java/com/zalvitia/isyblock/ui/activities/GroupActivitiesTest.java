/*
 * Tests the group list, member picking in EditGroupActivity, and GroupDetailActivity. Each test
 * checks what ends up in the group table and what the BlockManager singleton reports. setUp stores
 * Anna and Bob, points the manager at the application, and registers a call log host. stored reads
 * a group row back into a Group, and detail opens the detail screen with a Group passed as
 * "group_extra". Participants are stored as ids, each followed by ";".
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.ui.views.CircularGroupContactView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J19 group list, J20 choosing members, J21 group detail: what the group screens store.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupActivitiesTest {

    private Contact anna;
    private Contact bob;
    /**
     * A singleton shared by all tests, which is why setUp gives it the context again each time.
     */
    private final BlockManager manager = BlockManager.getInstance();
    /**
     * The call log host gives the recent-calls card a provider to read, and a test can add calls
     * to it.
     */
    private HostProvider calls;

    @Before
    public void setUp() {
        anna = Rows.contact("Anna", "5551234");
        bob = Rows.contact("Bob", "5552222");
        manager.setContext(RuntimeEnvironment.getApplication());
        calls = HostProvider.register(CallLog.AUTHORITY);
    }

    private static Group stored(long id) {
        // moveToFirst is not checked, so the id must belong to a stored group.
        Cursor cursor = Rows.resolver().query(Const.URI_GROUP, null, "_id=?", new String[]{"" + id}, null);
        cursor.moveToFirst();
        Group group = new Group();
        group.initFromCursor(cursor);
        cursor.close();
        return group;
    }

    private static GroupDetailActivity detail(Group group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class).putExtra("group_extra", group);
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

    private static void removeMember(GroupDetailActivity activity, int position) {
        View member = Rows.row(activity.findViewById(R.id.rvMainActivityGroupDetail), position);
        ((CircularGroupContactView) member.findViewById(R.id.cvCircularGroupContactUniverseListItem)).getViewCancel().performClick();
    }

    @Test
    public void groupContactViewTakesAnIconOnItsPhotoCircle() {
        CircularGroupContactView view = new CircularGroupContactView(RuntimeEnvironment.getApplication());
        view.setImageResource(R.drawable.ic_action_block, Color.RED);
        // An icon set on the photo circle is inset by 20 px of top padding.
        assertEquals(20, view.getViewImage().getImageView().getPaddingTop());
    }

    @Test
    public void groupListOpensTheTappedGroup() {
        // Family, stored with 2, is at row 1 and shows the white indicator. The white-list test
        // below shows that 2 puts a group on the white list.
        Rows.group("Work", anna.getId() + ";", 1);
        Rows.group("Family", bob.getId() + ";", 2);
        GroupListActivity activity = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        View list = activity.findViewById(R.id.rvMainActivityRecyclerView);

        assertEquals(View.VISIBLE, Rows.row(list, 1).findViewById(R.id.ivIndicatorWhiteContactUniverseListItem).getVisibility());
        Rows.row(list, 0).performClick();

        // Tapping row 0 opens Work, passed as the group extra.
        Group opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra("group_extra");
        assertEquals("Work", opened.getName());
    }

    @Test
    public void chosenContactsBecomeTheMembersOfTheNewGroup() {
        EditGroupActivity activity = Robolectric.buildActivity(EditGroupActivity.class).setup().get();
        // the recent calls' card comes first, the contacts' card second
        View contacts = Rows.row(activity.findViewById(R.id.rvActivityEditGroup), 1);
        Rows.row(contacts.findViewById(R.id.rvItemNewFragmentContact), 0).performClick();
        ((EditText) activity.findViewById(R.id.etFindContactGroupActivity)).setText("bo");
        Rows.row(activity.findViewById(R.id.rvRecentEditGroupActivity), 0).performClick();

        activity.findViewById(R.id.fabActivityEditGroup).performClick();

        Group group = shadowOf(activity).getNextStartedActivity().getParcelableExtra("group_extra");
        // Members are kept in the order they were picked: Anna, then Bob.
        assertEquals(Arrays.asList(anna.getId(), bob.getId()), group.getParticipants());
    }

    @Test
    public void recentCallerIsOfferedAsMember() {
        // An incoming call from Bob's number, so Bob appears among the recent calls.
        calls.add(CallLog.Calls.CONTENT_URI, "number", "5552222", "type", CallLog.Calls.INCOMING_TYPE, "date", 1700000000000L);
        EditGroupActivity activity = Robolectric.buildActivity(EditGroupActivity.class).setup().get();
        RecyclerView cards = activity.findViewById(R.id.rvActivityEditGroup);
        // Asks for the second card first so that both cards are laid out before the first card,
        // the recent calls, is used.
        Rows.row(cards, 1);
        Rows.row(cards.getChildAt(0).findViewById(R.id.rvItemNewFragmentContact), 0).performClick();

        activity.findViewById(R.id.fabActivityEditGroup).performClick();

        Group group = shadowOf(activity).getNextStartedActivity().getParcelableExtra("group_extra");
        assertEquals(Arrays.asList(bob.getId()), group.getParticipants());
    }

    @Test
    public void newGroupIsSavedWithItsCallAndSmsBlocks() {
        Group chosen = new Group();
        // The name starts empty and is typed on the screen before saving.
        chosen.setName("");
        chosen.setParticipants(new ArrayList<>(Arrays.asList(anna.getId(), bob.getId())));
        GroupDetailActivity activity = detail(chosen);

        ((EditText) activity.findViewById(R.id.etNameGroupDetailActivity)).setText("Work");
        // The call switch opens a dialog. The end-call switch inside it is turned on, and the
        // negative button closes the dialog.
        activity.findViewById(R.id.swBlockCallActivityGroupDetail).performClick();
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.swBlockNumberEndCallDialogContentContact).performClick();
        ((AlertDialog) dialog).getButton(BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        activity.findViewById(R.id.swBlockSmsActivityGroupDetail).performClick();
        shadowOf(activity).clickMenuItem(R.id.mSave);

        // Saving stores Anna's id, then Bob's, each followed by ";".
        assertEquals(anna.getId() + ";" + bob.getId() + ";", Rows.value(Const.URI_GROUP, "participants", "name=?", "Work"));
        assertTrue(manager.isBlockInGroup(anna, 2));
        assertTrue(manager.isBlockInGroup(bob, 1));
    }

    @Test
    public void closingTheCallBlockDialogKeepsTheWhiteList() {
        // The group is stored on the white list, through the 2.
        long id = Rows.group("Family", anna.getId() + ";", 2);
        GroupDetailActivity activity = detail(stored(id));

        // Opening the call block dialog and closing it with the negative button must leave the
        // white list on and the call switch off.
        activity.findViewById(R.id.swBlockCallActivityGroupDetail).performClick();
        idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
        idleMainLooper();

        assertTrue(stored(id).isInWhiteList());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.swWhiteListActivityGroupDetail)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.swBlockCallActivityGroupDetail)).isChecked());
    }

    @Test
    public void storedGroupWhiteListRemoveMemberAndDelete() {
        // Stored with 0, so the group starts off the white list.
        long id = Rows.group("Family", anna.getId() + ";" + bob.getId() + ";", 0);
        GroupDetailActivity activity = detail(stored(id));

        // The white-list switch takes effect in BlockManager at once, without a save.
        activity.findViewById(R.id.swWhiteListActivityGroupDetail).performClick();
        assertTrue(manager.isInWhiteGroup(anna));
        // Removing row 1, Bob, updates the stored participants at once.
        removeMember(activity, 1);
        assertEquals(Arrays.asList(anna.getId()), stored(id).getParticipants());
        // The last member cannot be removed. A toast says the group must not be empty.
        removeMember(activity, 0);
        assertEquals(activity.getString(R.string.not_empty_group), ShadowToast.getTextOfLatestToast());

        // Confirming the delete removes the only group row.
        shadowOf(activity).clickMenuItem(R.id.mDelete);
        idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idleMainLooper();

        assertEquals(0, Rows.count(Const.URI_GROUP, null));
    }
}
