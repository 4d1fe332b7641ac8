/*
 * Tests the log tab. Blocked calls and SMS in the log provider show newest first, and opening an
 * unread SMS shows its text and stores it as read. A long press selects a row for the delete
 * action, a second delete empties the log, and search narrows the list. A bound unread row is
 * drawn bold and stored as read. The tab's loader sets a new adapter after each query, so
 * reloaded() polls until the adapter object changes.
 */
package com.zalvitia.isyblock.ui.fragments;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.SmsUtils;
import com.zalvitia.isyblock.ui.activities.Launcher;
import com.zalvitia.isyblock.ui.activities.MainActivity;
import com.zalvitia.isyblock.ui.adapters.LogRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewLogFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logShowsBlockedCallAndSmsReadsSmsDeletesSelectionAndClears() throws Exception {
        long now = System.currentTimeMillis();
        ContentValues call = new ContentValues();
        // Type 1 marks a call; SMS rows written by SmsUtils come back as type 2, as the later
        // queries show.
        call.put("message_type", "1");
        call.put("name", "5551234");
        call.put("phone", "5551234");
        call.put("date", "2026-01-01 10:00:00");
        // One minute older than the SMS, so the call sorts below it.
        call.put("date_in_millisecond", now - 60000);
        app.getContentResolver().insert(Const.URI_LOG, call);
        SmsUtils.addMessageToLog(app, "5550000", "Win a prize", now);

        MainActivity activity = Launcher.launch(true);
        RecyclerView list = openLog(activity).getView().findViewById(R.id.rvMainLog);
        // Passing null as the old adapter waits for the first adapter to arrive.
        reloaded(list, null);
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder sms = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder blockedCall = list.findViewHolderForAdapterPosition(1);
        assertEquals("Blocked SMS", text(sms, R.id.tvPhoneContactUniverseListItem));
        assertEquals("Blocked call", text(blockedCall, R.id.tvPhoneContactUniverseListItem));
        assertEquals("5551234", text(blockedCall, R.id.tvNameContactUniverseListItem));

        // Clicking the SMS row shows its body in a dialog. After the negative button closes it,
        // the reload shows the SMS stored as read.
        sms.itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Win a prize", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        reloaded(list, list.getAdapter());
        // column reads the first matching row, here the only SMS.
        assertEquals(1, column("is_readed", "message_type='2'"));

        // Long-pressing position 1, the call, selects it for the delete action.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        activity.findViewById(R.id.mDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reloaded(list, list.getAdapter());
        assertEquals(1, count());
        assertEquals(1, list.getAdapter().getItemCount());
        // The row left over has message_type 2, so the call was the row removed.
        assertEquals(2, column("message_type", null));

        // A second delete, confirmed the same way, leaves the log empty.
        activity.findViewById(R.id.mDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        reloaded(list, list.getAdapter());
        assertEquals(0, count());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void searchNarrowsTheLogAndDeleteRemovesTheRowSelectedInIt() throws Exception {
        long now = System.currentTimeMillis();
        SmsUtils.addMessageToLog(app, "5550000", "Win a prize", now);
        SmsUtils.addMessageToLog(app, "5551111", "Lunch at noon", now - 60000);
        MainActivity activity = Launcher.launch(true);
        NewLogFragment log = openLog(activity);
        RecyclerView list = log.getView().findViewById(R.id.rvMainLog);
        reloaded(list, null);

        // Search runs through the fragment's listener. PRIZE keeps only "Win a prize", so the
        // match ignores case.
        log.searchListener.onQueryTextChange("PRIZE");
        assertEquals(1, list.getAdapter().getItemCount());
        // The filtered list holds one row; long-pressing it selects it for deletion.
        Rows.row(list, 0).performLongClick();
        activity.findViewById(R.id.mDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the provider is checked here, so plain idling is enough without waiting for a new
        // adapter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count());
        // The remaining row's name column holds the other message's text, which shows where
        // addMessageToLog stores an SMS body.
        assertEquals("Lunch at noon", Rows.value(Const.URI_LOG, "name", null));
    }

    @Test
    public void dashboardLogShowsAnUnreadRowBoldAndStoresItRead() {
        SmsUtils.addMessageToLog(app, "5550000", "Win a prize", System.currentTimeMillis());
        MainActivity activity = Launcher.launch(true);
        // Builds the adapter directly over a cursor of all log rows, outside any fragment.
        LogRecyclerAdapter adapter = new LogRecyclerAdapter(activity, app.getContentResolver().query(Const.URI_LOG, null, null, null, null), 0);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Creating and binding position 0 by hand runs the adapter's bind path once, without any
        // layout pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);

        Typeface name = ((TextView) row.itemView.findViewById(R.id.tvNameContactUniverseListItem)).getTypeface();
        // The unread row's name is drawn bold, and binding also writes is_readed 1 back to the
        // provider.
        assertTrue(name != null && name.getStyle() == Typeface.BOLD);
        assertEquals(1, column("is_readed", null));
    }

    /**
     * Page 2 of the pager is the log. Returns null if no NewLogFragment is attached after idling.
     */
    private static NewLogFragment openLog(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewLogFragment) return (NewLogFragment) f;
        }
        return null;
    }

    /** The log's loader queries off the main thread: waits until it has handed over a new adapter. */
    private static void reloaded(RecyclerView list, RecyclerView.Adapter old) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms and stops once the adapter is a different object from
        // old. On timeout it returns quietly, so the caller's next assertion reports the failure.
        for (int i = 0; i < 500 && list.getAdapter() == old; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(RecyclerView.ViewHolder row, int id) {
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private int count() {
        // Counts all log rows through a fresh query.
        return app.getContentResolver().query(Const.URI_LOG, null, null, null, null).getCount();
    }

    /**
     * Reads an int column from the first row that matches where, or from all rows when where is
     * null. With no match the cursor stays before the first row, and getInt throws.
     */
    private int column(String name, String where) {
        Cursor cursor = app.getContentResolver().query(Const.URI_LOG, null, where, null, null);
        cursor.moveToFirst();
        return cursor.getInt(cursor.getColumnIndex(name));
    }
}
