/*
 * Exercises one SMS conversation screen against an in-memory sms provider and Robolectric's
 * SmsManager shadow. setUp gives the platform an SMS service, stores one unread inbox message from
 * 5551234 and a contact Anna with that number, then opens the conversation the way the messenger
 * list would. The tests send short and long texts and feed sent and delivery results back through
 * the recorded PendingIntents. They reopen or recreate the screen to check what was persisted, and
 * they use the long-press menu and the toolbar items. Rows are read by child index, so every
 * assertion assumes all rows are laid out. settle, shared from MessangerActivityTest, lets the
 * loaders' threads finish between steps.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.Collections;

import static com.zalvitia.isyblock.ui.activities.MessangerActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    /**
     * The application context, used for the content resolver, the clipboard and building intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Queried without a box, so inbox and sent rows are counted alike.
     */
    private final Uri sms = Uri.parse("content://sms");
    /**
     * Kept so a test can recreate the activity; open replaces it.
     */
    private ActivityController<MessageListActivity> controller;
    private MessageListActivity activity;
    private RecyclerView list;

    /** The radio's SMS service, which SmsManager.divideMessage asks for the subscription. */
    static void giveSmsService() {
        // Every int method answers 1, every boolean method false, asBinder a fresh Binder, and any
        // other method null.
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : method.getName().equals("asBinder") ? new Binder() : null);
        // Registered under the "isms" name that SmsManager looks up through the service manager.
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }

    @Before
    public void setUp() {
        giveSmsService();
        // seen and read are 0, so opening the conversation has something to mark.
        HostProvider.register("sms").add(Uri.parse("content://sms/inbox"), "address", "5551234", "body", "hello", "date", 1000, "seen", 0, "read", 0);
        ContentValues anna = new ContentValues();
        anna.put("name", "Anna");
        anna.put("id_load", 7);
        anna.put("mobile_phone", "5551234");
        app.getContentResolver().insert(Const.URI_CONTACTS, anna);
        open();
    }

    /** Opens the conversation as a tap on its row in the messenger list does. */
    private void open() {
        // Reads the contact just inserted back by its number and marks that number as the one to
        // send to.
        Contact contact = Contact.fromDBByPhone(app, "5551234");
        contact.setPreferredPhone("5551234");
        // sms_name holds the address whose messages are shown; the Contact travels as a Parcelable
        // extra.
        Intent intent = new Intent(app, MessageListActivity.class).putExtra("sms_name", "5551234").putExtra("contact", contact);
        controller = Robolectric.buildActivity(MessageListActivity.class, intent).setup();
        activity = controller.get();
        // Waits for the message loader so the list is filled before the helpers read it.
        settle();
        list = activity.findViewById(R.id.rvContentMessageList);
    }

    private String text(int row, int id) {
        // getChildAt counts laid-out children, so row equals adapter position only while the list
        // is not scrolled.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.etTextMessageListActivity)).setText(text);
        activity.findViewById(R.id.btnSendMessageListActivity).performClick();
        // Waits for the send to be recorded and the list to reload.
        settle();
    }

    private static ShadowSmsManager radio() {
        // The shadow records the parameters of the last single and multipart sends, including
        // their PendingIntents.
        return shadowOf(SmsManager.getDefault());
    }

    private int count(String selection) {
        // selection is passed as raw SQL, for example seen=1, with no arguments.
        Cursor cursor = app.getContentResolver().query(sms, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void readsRepliesShortAndLongAndShowsSentOrFailed() throws Exception {
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("hello", text(0, R.id.tvBodyItemListMessagesDetail));
        // Opening the screen marked the single inbox row as seen.
        assertEquals(1, count("seen=1"));

        ((EditText) activity.findViewById(R.id.etTextMessageListActivity)).setText("hi");
        // Two typed characters leave 158 of a single 160-character part, shown as remaining/parts.
        assertEquals("158/1", ((TextView) activity.findViewById(R.id.tvCounterListActivity)).getText().toString());
        send("hi");
        assertEquals("5551234", radio().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("hi", radio().getLastSentTextMessageParams().getText());
        // The new row at index 1 stays Queued until its sent result arrives.
        assertEquals("Queued", text(1, R.id.tvStatusItemListMessagesDetail));
        // Firing the recorded sent intent with RESULT_OK reports success for the "hi" row, which
        // later shows as Sent.
        radio().getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        settle();

        StringBuilder longText = new StringBuilder();
        // Forty copies of "word " make 200 characters, past one 160-character part, so the text
        // goes out multipart in two parts.
        for (int i = 0; i < 40; i++) longText.append("word ");
        send(longText.toString());
        assertEquals("5551234", radio().getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(2, radio().getLastSentMultipartTextMessageParams().getParts().size());
        assertEquals("Sent", text(1, R.id.tvStatusItemListMessagesDetail));
        assertEquals("Queued", text(2, R.id.tvStatusItemListMessagesDetail));
        // Only the first part's result is fired, with no-service, and that alone marks the long
        // message failed.
        radio().getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(SmsManager.RESULT_ERROR_NO_SERVICE);
        settle();

        // Reopening rebuilds the list from the store, so the three rows and their states must have
        // been written there and not only shown.
        open();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Error", text(2, R.id.tvStatusItemListMessagesDetail));
        // A failed message shows its repeat button.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.btnRepeatItemListMessagesDetail).getVisibility());
    }

    @Test
    public void sendReturnsAtOnceAndATurnedScreenKeepsTheMessages() {
        ((EditText) activity.findViewById(R.id.etTextMessageListActivity)).setText("hi");
        long start = System.nanoTime();
        activity.findViewById(R.id.btnSendMessageListActivity).performClick();
        // The click must return within 1.5 seconds, so the send cannot hold the main thread for
        // long.
        assertTrue((System.nanoTime() - start) / 1000000 < 1500);
        settle();

        // recreate runs the destroy-and-create cycle that a rotation causes; the rebuilt list must
        // again show both hello and hi.
        controller.recreate();
        activity = controller.get();
        settle();
        list = activity.findViewById(R.id.rvContentMessageList);
        assertNotNull(list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private void choose(int row, int item) {
        list.getChildAt(row).performLongClick();
        // The long press opens a list dialog; item is the action's index in that list.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is passed; the position and id carry the item index.
        menu.getListView().performItemClick(null, item, item);
        settle();
    }

    @Test
    public void copiesResendsRemovesAndOffersBlockAndCall() {
        send("hi");
        // Item 1 copies the row's body to the clipboard.
        choose(1, 1);
        assertEquals("hi", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        radio().clearLastSentTextMessageParams();
        // Item 2 sends the same text to the same number again.
        choose(1, 2);
        assertEquals("hi", radio().getLastSentTextMessageParams().getText());
        assertEquals("5551234", radio().getLastSentTextMessageParams().getDestinationAddress());
        // Item 0 on row 0 deletes the received hello from the store.
        choose(0, 0);
        assertEquals(0, count("body='hello'"));
        // the list follows the store, so the copy sent again shows as well
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is now an own message, whose layout uses a different body id from a received one.
        assertEquals("hi", text(0, R.id.tvBodyMyItemListMessagesDetail));

        ShadowActivity screen = shadowOf(activity);
        // The call item starts ACTION_CALL with a tel: URI of the conversation's number.
        screen.clickMenuItem(R.id.call_messanger);
        Intent call = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());
        screen.clickMenuItem(R.id.block_messanger);
        // Blocking opens the contact's detail screen for a result, passing the stored Anna.
        ShadowActivity.IntentForResult block = screen.getNextStartedActivityForResult();
        assertEquals(ContactDetailActivity.class.getName(), block.intent.getComponent().getClassName());
        assertEquals("Anna", ((Contact) block.intent.getParcelableExtra("contact")).getName());
        // An OK result from that screen finishes the conversation.
        screen.receiveResult(block.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sentResultsEndTheirSessionWithoutHoldingTheScreen() throws Exception {
        send("hi");
        long start = System.nanoTime();
        radio().getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        // Only the main looper is idled here, unlike in settle, so the elapsed time measures the
        // handling of the sent result itself.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the screen waited for the sent result", System.nanoTime() - start < 1_500_000_000L);

        // The delivery result ends the short message's session.
        radio().getLastSentTextMessageParams().getDeliveryIntent().send(Activity.RESULT_OK);
        send(String.join("", Collections.nCopies(40, "word ")));
        // The long message gets only a sent result for its first part.
        radio().getLastSentMultipartTextMessageParams().getSentIntents().get(0).send(Activity.RESULT_OK);
        settle();
        // After these results, no receiver for SMS_DELIVERED is still registered on the
        // application.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent("SMS_DELIVERED")));
    }
}
