/*
 * Tests the compose screen: choosing recipients by contact name or part of a number, adding typed
 * numbers, removing recipient chips through their badge, and sending one text to every recipient.
 * Recipients appear as chips in their own list, showing the contact name when one matches and the
 * number otherwise. Sent texts are checked through the SmsManager shadow and also by counting the
 * rows written to the registered sms provider. The helpers build a fresh activity on each call, so
 * screens from earlier calls are left behind.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.zalvitia.isyblock.ui.activities.MessangerActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMessageActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private NewMessageActivity activity;

    /**
     * Inserts a contact that has only a name and a mobile number into the app's contacts table.
     */
    private void contact(String name, String phone) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mobile_phone", phone);
        app.getContentResolver().insert(Const.URI_CONTACTS, values);
    }

    /**
     * Typing starts a search whose results arrive after settle; exactly one suggestion must match,
     * and clicking it adds that recipient.
     */
    private void pick(String typed) {
        ((EditText) activity.findViewById(R.id.etAddressNewMessageActivity)).setText(typed);
        settle();
        RecyclerView found = activity.findViewById(R.id.rvMainActivityNewMessage);
        assertEquals(1, found.getAdapter().getItemCount());
        found.getChildAt(0).performClick();
    }

    /** Opens the screen with these numbers typed as recipients and this text. */
    private void write(String text, String... numbers) {
        // Each call builds a new activity and replaces the field.
        activity = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        for (String number : numbers) {
            ((EditText) activity.findViewById(R.id.etAddressNewMessageActivity)).setText(number);
            // The add button turns the typed number into a chip.
            activity.findViewById(R.id.btnAddAddressActivityNewMessage).performClick();
        }
        ((EditText) activity.findViewById(R.id.etTextNewMessageActivity)).setText(text);
    }

    private int sent(String body) {
        // Counts rows across all boxes whose body equals the text, bound as a selection argument.
        Cursor sent = app.getContentResolver().query(Uri.parse("content://sms"), null, "body=?", new String[]{body}, null);
        int count = sent.getCount();
        sent.close();
        return count;
    }

    private String chip(RecyclerView chips, int i) {
        // Reads the label of the chip at child index i.
        return ((TextView) chips.getChildAt(i).findViewById(R.id.tvItemListAddresses)).getText().toString();
    }

    @Test
    public void theBadgeOfARemovedRecipientRemovesNoOther() {
        activity = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        for (String number : new String[]{"5550000", "5551111"}) {
            ((EditText) activity.findViewById(R.id.etAddressNewMessageActivity)).setText(number);
            activity.findViewById(R.id.btnAddAddressActivityNewMessage).performClick();
        }
        settle();
        RecyclerView chips = activity.findViewById(R.id.rvAddressNewMessageActivity);
        // A long press on the first chip shows its badge; the click on cvItemListAddresses then
        // removes that chip.
        chips.getChildAt(0).performLongClick();
        chips.getChildAt(0).findViewById(R.id.cvItemListAddresses).performClick();
        settle();
        // The other chip has now moved to index 0; clicking its card without a long press must not
        // remove it, so no badge state carries over from the removed chip.
        chips.getChildAt(0).findViewById(R.id.cvItemListAddresses).performClick();
        settle();

        assertEquals(1, chips.getAdapter().getItemCount());
        assertEquals("5551111", chip(chips, 0));
    }

    @Test
    public void findsTypesAndRemovesRecipientsThenSendsToEach() throws Exception {
        // Registers an empty sms provider so the sends have somewhere to be stored.
        HostProvider.register("sms");
        contact("Anna", "5551234");
        contact("Bob", "5559876");
        activity = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        settle();

        // "ann" matches Anna by name.
        pick("ann");
        ((EditText) activity.findViewById(R.id.etAddressNewMessageActivity)).setText("5550000");
        activity.findViewById(R.id.btnAddAddressActivityNewMessage).performClick();
        // "9876" matches Bob by part of his number.
        pick("9876");
        settle();
        RecyclerView chips = activity.findViewById(R.id.rvAddressNewMessageActivity);
        assertEquals(3, chips.getAdapter().getItemCount());
        assertEquals("Anna", chip(chips, 0));
        assertEquals("5550000", chip(chips, 1));
        // Chips keep the order in which they were added.
        assertEquals("Bob", chip(chips, 2));

        // Removing the third chip drops Bob, leaving Anna and the typed number.
        chips.getChildAt(2).performLongClick();
        chips.getChildAt(2).findViewById(R.id.cvItemListAddresses).performClick();
        settle();
        assertEquals(2, chips.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.etTextNewMessageActivity)).setText("test");
        activity.findViewById(R.id.cvSendNewMessageActivity).performClick();
        settle();
        // The last send went to 5550000, the second remaining chip, so recipients are sent to in
        // chip order.
        assertEquals("5550000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // Ordering by address makes the two rows come back in a fixed order.
        Cursor sent = app.getContentResolver().query(Uri.parse("content://sms"), null, "body='test'", null, "address");
        assertEquals(2, sent.getCount());
        sent.moveToFirst();
        assertEquals("5550000", sent.getString(sent.getColumnIndex("address")));
        sent.moveToNext();
        assertEquals("5551234", sent.getString(sent.getColumnIndex("address")));
        sent.close();
        // The last message's failure marks its own row only.
        shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_NO_SERVICE);
        settle();
        // Failing only the last send sets that row's type to 5, failed in the platform's SMS type
        // codes, while Anna's row stays at 6, queued.
        assertEquals("5", Rows.value(Uri.parse("content://sms"), "type", "address=?", "5550000"));
        assertEquals("6", Rows.value(Uri.parse("content://sms"), "type", "address=?", "5551234"));

        // After sending, the screen opens the conversation for Anna's number and finishes.
        Intent conversation = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("5551234", conversation.getStringExtra("sms_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortAndLongTextsGoToEveryRecipientAtOnce() {
        HostProvider.register("sms");
        // Gives the platform an SMS service so the long text can be split.
        MessageListActivityTest.giveSmsService();
        write("hi", "5550000", "5551111");
        long start = System.nanoTime();
        activity.findViewById(R.id.cvSendNewMessageActivity).performClick();
        // The click must return within 1.5 seconds, and both rows are already stored without
        // waiting on settle.
        assertTrue((System.nanoTime() - start) / 1000000 < 1500);
        assertEquals(2, sent("hi"));

        StringBuilder longText = new StringBuilder();
        // Thirty copies of "word " make 150 characters.
        for (int i = 0; i < 30; i++) longText.append("word ");
        write(longText.toString(), "5550000", "5551111");
        activity.findViewById(R.id.cvSendNewMessageActivity).performClick();
        // The long text is stored once per recipient.
        assertEquals(2, sent(longText.toString()));
        // The last multipart send went to 5551111, the second recipient.
        assertEquals("5551111", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
