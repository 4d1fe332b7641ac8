/*
 * Rebuilds the app's contact table from the device address book on its own thread. It first
 * captures the rows that carry a block flag and then deletes the whole table. Next it loads every
 * device contact through LoadTask, in pages of 200 run on five-thread pools. Afterwards the
 * captured blocked rows are turned back into Contacts and committed again. Finally message 1 goes
 * to the caller's Handler to signal completion.
 */
package com.zalvitia.isyblock.background.background_services;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.widget.Toast;

import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactTransferThread extends Thread {

    private Context context;
    private Handler handler;


    public ContactTransferThread(Context context, Handler handler, int type) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public void run() {
        super.run();
        // The selection has 25 placeholders, so BlockManager.WHERE_ARGS must supply one argument
        // for each. A contact matching any of the block flags is captured.
        Cursor cBlocked = context.getContentResolver().query(Const.URI_CONTACTS, null,
                "is_block_all=? OR is_block_home_phone=? OR is_block_work_phone=? OR is_block_mobile_phone=? OR is_block_other_phone=? OR is_block_phone_5=? OR is_block_phone_6=? OR is_block_phone_7=? OR is_block_phone_8=? OR is_block_phone_9=? OR is_block_phone_10=? OR is_block_phone_11=? OR is_block_phone_12=? OR is_block_home_sms=? OR is_block_work_sms=? OR is_block_mobile_sms=? OR is_block_other_sms=? OR is_block_phone_5_sms=? OR is_block_phone_6_sms=? OR is_block_phone_7_sms=? OR is_block_phone_8_sms=? OR is_block_phone_9_sms=? OR is_block_phone_10_sms=? OR is_block_phone_11_sms=? OR is_block_phone_12_sms=?",
                BlockManager.WHERE_ARGS, null);

        // Separately captures rows whose is_block_all equals 2. Both queries run before the delete
        // so the block settings can be re-applied after the reload.
        Cursor cBlockedAll = context.getContentResolver().query(Const.URI_CONTACTS, null, "is_block_all==?",
                new String[]{"2"}, null);
        // Empties the app's contact table, and every row is rebuilt from the device contacts
        // below.
        context.getContentResolver().delete(Const.URI_CONTACTS, null, null);

        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null cursor ends the run without sending the completion message. This thread has no
        // looper, so the toast is shown from the main one.
        final Cursor c = getCursorForLoading();
        if (c == null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Something goes wrong!", Toast.LENGTH_SHORT).show();
                }
            });
            if (cBlocked != null) cBlocked.close();
            if (cBlockedAll != null) cBlockedAll.close();
            return;
        }
        L.print(this, "count is - " + c.getCount());
        int api = android.os.Build.VERSION.SDK_INT;
        List<Callable<Integer>> mCallables = new ArrayList<Callable<Integer>>();

        // Paging example: 450 contacts give pages = 2 and mod = 50, so the loop runs for i = 0, 1,
        // 2 with loads of 200, 200 and 50. With 400 contacts the last pass has a load of 0.
        int count = c.getCount();

        // Contacts are loaded in pages, each page on its own thread pool
        int page_size = 200;
        int fcount = 0, pages = 0, mod = 0, pos = 0;

        fcount = count;
        pages = fcount / page_size;
        mod = fcount % page_size;
        ExecutorService es;
        for (int i = 0; i <= pages; i++) {
            es = Executors.newFixedThreadPool(5);
            int trueLoad;
            trueLoad = ((i == pages) ? mod : page_size);
            mCallables.clear();
            for (int j = 0; j < trueLoad; j++) {
                // pos is the absolute cursor position and keeps counting across pages, so each
                // contact is visited once.
                c.moveToPosition(pos);
                int contactId = c.getInt(c.getColumnIndex(Contacts._ID));
                L.print(this, "name is - " + c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME)) + " id is - " + c.getInt(c.getColumnIndex(Contacts._ID)));

                mCallables.add(new LoadTask(context, contactId, LoadTask.TYPE_LOAD));
                pos++;
            }

            try {
                // invokeAll blocks until every task of this page has finished, so pages never
                // overlap. Each page gets a new pool that is shut down afterwards, followed by a 3
                // second pause.
                es.invokeAll(mCallables);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            es.shutdown();
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        c.close();
        // Each captured blocked row is rebuilt as a Contact and committed through commitContactId.
        // The count check keeps an empty cursor from being read.
        if (cBlocked != null && cBlocked.getCount() > 0) {
            cBlocked.moveToFirst();
            do {
                Contact contact = Contact.fromCursor(cBlocked);
                contact.commitContactId(context);
            } while (cBlocked.moveToNext());
        }
        if (cBlockedAll != null && cBlockedAll.getCount() > 0) {
            cBlockedAll.moveToFirst();
            do {
                Contact contact = Contact.fromCursor(cBlockedAll);
                contact.commitContactId(context);
            } while (cBlockedAll.moveToNext());
        }
        if (cBlocked != null) cBlocked.close();
        if (cBlockedAll != null) cBlockedAll.close();
        // Message code 1 tells the caller's Handler that the transfer finished.
        handler.sendEmptyMessage(1);
    }

    /**
     * Queries every device contact with id, display name and photo id, using the literal column
     * name photo_id before Honeycomb. A null result makes run() stop with an error toast.
     */
    public Cursor getCursorForLoading() {
        ContentResolver cr = context.getContentResolver();
        Uri allContacts = ContactsContract.Contacts.CONTENT_URI;


        String[] projection = {Contacts._ID,
                Contacts.DISPLAY_NAME,
                android.os.Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.HONEYCOMB ?
                        ContactsContract.Contacts.PHOTO_ID : "photo_id"};
        return cr.query(allContacts, projection, null, null, null);
    }

}
