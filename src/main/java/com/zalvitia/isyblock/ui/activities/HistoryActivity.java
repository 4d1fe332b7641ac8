/*
 * Shows the device call log, newest first, with each row matched to a stored contact by the last
 * nine digits of its number and labeled outgoing, incoming or missed. On create it also stores the
 * last "_id" from a ContactTransferThread cursor (mode 3) as a baseline. On each restart it
 * compares that cursor's last id with the baseline and, when the id is higher, runs a LoadTask for
 * it on a background executor. Loader 1 reads CallLog.Calls.CONTENT_URI, which needs the call-log
 * read permission.
 */
package com.zalvitia.isyblock.ui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.background_services.ContactTransferThread;
import com.zalvitia.isyblock.background.background_services.LoadTask;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.ui.adapters.HistoryRecyclerAdapter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HistoryActivity extends ISYActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView rvHistory;
    /**
     * The last "_id" seen when created or last loaded. It stays 0 if it could not be read.
     */
    private int newId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        Log.d("NewIsyBlock", "HistoryActivity: created");
        // The baseline is set before any restart can compare against it.
        initCursorLastId();
        initUI();
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Because loader 1 already exists, initLoader reuses it and delivers its current cursor to
        // onLoadFinished again.
        getSupportLoaderManager().initLoader(1, null, this);
        loadLastContact();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // initUI also runs from onCreate, so on first launch the toolbar and layout manager are
        // set twice; on later starts they are set again.
        initUI();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // All columns and all calls, sorted by DATE descending so the newest call comes first.
        return new CursorLoader(this, CallLog.Calls.CONTENT_URI, null, null , null, CallLog.Calls.DATE + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int count = data.getCount();
        // The row count is kept as the RecyclerView's tag.
        rvHistory.setTag(count);
        rvHistory.setAdapter(new HistoryRecyclerAdapter(this, getFromCursorAllCalls(data)));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void initUI() {
        setToolbarRecyclerActivity(this, R.string.label_blacklist_from_history, true);

        rvHistory = (RecyclerView) findViewById(R.id.rvMainActivityRecyclerView);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Records the last row's "_id" as the baseline for loadLastContact. An empty cursor or any
     * exception leaves newId unchanged.
     */
    private void initCursorLastId() {
        try {
            // Only getCursorForLoading is called on this thread object; it is never started here.
            ContactTransferThread td = new ContactTransferThread(this, null, 3);
            Cursor cursor = td.getCursorForLoading();
            if (cursor.moveToLast())
                newId = cursor.getInt(cursor.getColumnIndex("_id"));
            L.print(this, "id - " + newId);
            cursor.close();
        } catch (Exception e) {

        }
    }


    private void loadLastContact() {
        ContactTransferThread td = new ContactTransferThread(this, null, 3);
        Cursor cursor = td.getCursorForLoading();
        // Acts only when the last row's id is above the baseline. For example, with newId 40 and a
        // last id of 42, newId becomes 42 and LoadTask(this, 42, 6) is submitted. An empty cursor
        // or an id that is equal or lower does nothing.
        if (cursor.moveToLast() && cursor.getInt(cursor.getColumnIndex("_id")) > newId) {
            // The baseline moves up, so the next restart does not load this contact again.
            newId = cursor.getInt(cursor.getColumnIndex("_id"));
            // The single task runs on the pool. shutdown lets it finish and accepts no more tasks.
            ExecutorService executor = Executors.newFixedThreadPool(20);
            executor.submit(new LoadTask(this, newId, 6));
            executor.shutdown();

        }
        cursor.close();
    }

    private ArrayList<LogItem> getFromCursorAllCalls(Cursor cursor) {
        ArrayList<LogItem> logItems = new ArrayList<>();
        L.print(this, "count list is - " + cursor.getCount());
        // The loader hands the same cursor over again when the screen comes back, so it is read
        // from the start.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {

            // NUMBER and TYPE are read as strings, and DATE is parsed from its string form as a
            // long timestamp.
            String phone = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            String type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
            LogItem logItem = new LogItem();
            logItem.setDateAndTime(LogItem.getFormattedDate(this,
                    Long.parseLong(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)))));
            logItem.setPhone(phone);

            // Numbers longer than nine characters keep only their last nine, so "0123456789"
            // becomes "123456789". Shorter numbers are used whole for the contact lookup.
            String digitPhone = phone.length() > 9 ? phone.substring(phone.length() - 9, phone.length()) : phone;

            Contact contact = Contact.fromDBLikePhone(this, digitPhone);

            // A match shows the contact's name and stores its id. Otherwise the raw number is the
            // title and the id is set to 0.
            if (contact != null) {
                logItem.setTitle(contact.getName());
                logItem.setContactId(contact.getId());
            } else {
                logItem.setTitle(phone);
                logItem.setId(0);
            }



            String typeOfCall;
            // TYPE is parsed as an int. Outgoing and incoming get entries 0 and 1 of
            // type_of_calls; missed and every other type get entry 2, so the array needs at least
            // three entries.
            switch (Integer.parseInt(type)) {
                case CallLog.Calls.OUTGOING_TYPE:
                    typeOfCall = getResources().getStringArray(R.array.type_of_calls)[0];
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    typeOfCall = getResources().getStringArray(R.array.type_of_calls)[1];
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    typeOfCall = getResources().getStringArray(R.array.type_of_calls)[2];
                    break;
                default:
                    typeOfCall = getResources().getStringArray(R.array.type_of_calls)[2];
                    break;
            }

            logItem.setMessage(typeOfCall);
            logItems.add(logItem);
            Log.d("NewIsyBlock", "HistoryActivity: " + logItem.toString());
        }
        return logItems;
    }
}
