/*
 * Tests the conversation list screen over an in-memory sms provider holding three messages in two
 * conversations, plus a contact named Anna for one of the numbers. One test makes the app the
 * default SMS app and checks grouping, names, previews, unread styling on a reused row, opening,
 * deleting and the new-message button. The other leaves the default unset and checks the prompt to
 * change it. settle is static and package-visible so the other message screen tests wait for
 * loaders the same way.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessangerActivityTest {

    @Before
    public void setUp() {
        HostProvider sms = HostProvider.register("sms");
        // Anna's oldest message, already seen and read.
        sms.add(Uri.parse("content://sms/inbox"), "address", "5551234", "body", "first", "date", 1000, "seen", 1, "read", 1);
        // The only unread message, from a number that has no contact.
        sms.add(Uri.parse("content://sms/inbox"), "address", "5559876", "body", "from Bob", "date", 2000, "seen", 0, "read", 0);
        // A sent message to Anna dated 3000, newer than either inbox row, so it becomes her
        // conversation's preview and puts her row first.
        sms.add(Uri.parse("content://sms/sent"), "address", "5551234", "body", "latest to Anna", "date", 3000, "seen", 1, "read", 1);
        ContentValues anna = new ContentValues();
        anna.put("name", "Anna");
        anna.put("mobile_phone", "5551234");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Const.URI_CONTACTS, anna);
    }

    /** Lets the loaders' background threads finish and delivers their results. */
    static void settle() {
        // Twenty rounds of idling followed by a 50 ms sleep give background threads about a second
        // of real time, because idling the looper does not wait for them.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new RuntimeException(e);
            }
        }
        // A last idle delivers anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvNameContactUniverseListItem)).getText().toString();
    }

    private static boolean bold(RecyclerView.ViewHolder row) {
        Typeface name = ((TextView) row.itemView.findViewById(R.id.tvNameContactUniverseListItem)).getTypeface();
        // A null typeface counts as not bold.
        return name != null && name.getStyle() == Typeface.BOLD;
    }

    @Test
    public void listsConversationsOpensAndDeletesOne() {
        // Naming the app as the default SMS app keeps the change-default dialog from covering the
        // list.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "sms_default_application", "com.zalvitia.isyblock");
        MessangerActivity activity = Robolectric.buildActivity(MessangerActivity.class).setup().get();
        settle();
        RecyclerView list = activity.findViewById(R.id.rvMainActivityRecyclerView);
        // Three messages from two addresses give two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Anna", name(list, 0));
        assertEquals("latest to Anna", ((TextView) list.getChildAt(0).findViewById(R.id.tvPhoneContactUniverseListItem)).getText().toString());
        // The second row has no contact, so its name shows the bare number.
        assertEquals("5559876", name(list, 1));
        // One holder bound first to the unread row and then to the read one checks that rebinding
        // clears the bold style rather than keeping it.
        RecyclerView.ViewHolder reused = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(reused, 1);
        assertTrue(bold(reused));
        list.getAdapter().bindViewHolder(reused, 0);
        assertFalse(bold(reused));

        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
        // The conversation is opened by its address, not by the contact name.
        assertEquals("5551234", open.getStringExtra("sms_name"));

        list.getChildAt(0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the whole conversation, both of Anna's messages, leaving
        // only the other number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("5559876", name(list, 0));

        activity.findViewById(R.id.fabActivityRecyclerView).performClick();
        assertEquals(NewMessageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notTheDefaultSmsAppAsksToChangeIt() {
        // Here the default SMS app setting is left unset.
        ActivityController<MessangerActivity> controller = Robolectric.buildActivity(MessangerActivity.class).setup();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handling run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent change = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, change.getAction());
        assertEquals("com.zalvitia.isyblock", change.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // While the app is not the default, the view cdvActivityRecyclerView stays visible.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.cdvActivityRecyclerView).getVisibility());
    }
}
