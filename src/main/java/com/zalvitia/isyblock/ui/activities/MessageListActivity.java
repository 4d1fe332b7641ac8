/*
 * Shows the SMS thread for one saved contact or one raw sender address, and lets the user reply,
 * call, or open the block screen. initViews first reads the "contact" or "sms_name" extra into
 * name and phone, because the toolbar, the compose check and the loader query all depend on them,
 * and then starts loader 3. That loader reads the SMS provider for rows whose address matches any
 * of the contact's numbers, oldest first, and onLoadFinished turns them into Sms objects for
 * MessageDetailAdapter. Sending a reply restarts loader 3 so the new message shows, and coming
 * back from the block screen closes this activity.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.background_services.LoadTask;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.SMSBox;
import com.zalvitia.isyblock.background.utils.SmsSender;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Sms;
import com.zalvitia.isyblock.ui.adapters.MessageDetailAdapter;
import com.zalvitia.isyblock.ui.views.CircularContactView;
import com.zalvitia.isyblock.ui.views.Counter;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageListActivity extends ISYActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    private static final String LIST_STATE_KEY = "state";
    private static Bundle mBundleRecyclerViewState;


    private EditText etText;
    private RecyclerView rvMain;
    private String name;
    private String phone;
    private Contact contact;
    private RecyclerView rvTest;
    /**
     * When nonzero, onRestart runs a LoadTask starting from the id one past this value.
     */
    private int newId = 0;
    private Parcelable listState;
    private LinearLayoutManager llm;
    /**
     * Highest contact _ID at creation time, or 0 when the contacts table is empty or cannot be
     * read.
     */
    private int idLast;

    public final static String NEED_TO_UPDATE_EXTRA = "update";
    /**
     * Request code for ContactDetailActivity; any return with it finishes this activity.
     */
    private final static int MESSAGE_LIST_REQUEST = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        initViews();
        idLast = getLastId();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each restart builds a fresh pool for the single LoadTask; shutdown() stops new
        // submissions but lets that task run to the end in the background.
        if (newId != 0) {
            ExecutorService executor = Executors.newFixedThreadPool(20);
            try {
                executor.submit(new LoadTask(MessageListActivity.this, newId + 1, 0));
            } catch (Exception e) {
            }
            executor.shutdown();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the scroll position only when a saved state is held; otherwise the
        // stack-from-end layout shows the newest messages.
        if (listState != null)
            llm.onRestoreInstanceState(listState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Finishes whatever resultCode came back, so after the block screen the user lands on the
        // screen below this one rather than on a thread that may now be blocked.
        if (requestCode == MESSAGE_LIST_REQUEST) {
            finish();
        }
    }

    private int getLastId() {
        // Sorting by _ID descending puts the largest id in the first row, so reading only that row
        // gives the maximum.
        Cursor managedCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                null, null, ContactsContract.Contacts._ID + " DESC ");
        if ((managedCursor == null) || (managedCursor.getCount() == 0)) {
            if (managedCursor != null) managedCursor.close();
            return 0;
        }
        int contactId = 0;
        managedCursor.moveToFirst();
        contactId = managedCursor.getInt(managedCursor.getColumnIndex(ContactsContract.Contacts._ID));
        managedCursor.close();
        return contactId;
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each number becomes one "address like ?" term joined with OR, each wrapped in %...% so
        // stored addresses with a country prefix or extra characters still match. For the numbers
        // "123" and "456" this gives "address like ?  OR address like ? " with the arguments
        // "%123%" and "%456%".
        if (contact != null) {
            ArrayList<String> numbers = contact.getAllNumbers();
            if (numbers.size() > 0) {

                String selection = "address like ? ";
                String[] selectionArgs = new String[numbers.size()];
                selectionArgs[0] = "%" + numbers.get(0) + "%";
                for (int i = 1; i < numbers.size(); i++) {
                    selection = selection + " OR address like ? ";
                    selectionArgs[i] = "%" + numbers.get(i) + "%";
                }

                return new CursorLoader(this, Uri.parse("content://sms"), null, selection, selectionArgs, "date ASC");
            } else {
                return new CursorLoader(this, Uri.parse("content://sms"), null, "address like ?", new String[]{"%" + phone + "%"}, "date ASC");
            }
        } else {
            return new CursorLoader(this, Uri.parse("content://sms"), null, "address like ?", new String[]{"%" + phone + "%"}, "date ASC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            L.print(this, " count data - " + data.getCount());
            if (contact != null) {
                rvMain.setAdapter(new MessageDetailAdapter(MessageListActivity.this, contact, convertToArrayList(data)));
            } else {
                // A sender that is not a contact gets a Contact holding only its name (the raw
                // address), so the adapter always receives a non-null contact.
                Contact c = new Contact();
                c.setName(name);
                rvMain.setAdapter(new MessageDetailAdapter(MessageListActivity.this, c, convertToArrayList(data)));
            }
        } catch (Exception e) {
            Toast.makeText(MessageListActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Marking as seen uses the loader's own selection, so every shown message is marked. Only
        // unseen rows are updated, so the change the loader reloads on happens once.
        try {
            //Mark the messages as seen
            final ContentValues values = new ContentValues();
            values.put("seen", 1);
            CursorLoader shown = (CursorLoader) loader;
            // The parentheses keep "seen=0" applied to every OR'ed address term; without them only
            // the first term would require seen=0.
            MessageListActivity.this.getContentResolver().update(Uri.parse("content://sms"), values, "seen=0 AND (" + shown.getSelection() + ")", shown.getSelectionArgs());
        } catch (Exception e) {
            Toast.makeText(MessageListActivity.this, "Exception - " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Copies every row into an Sms, in cursor order. The cursor stays open, since the loader owns
     * it and may hand it over again. A cursor with no rows gives an empty list.
     */
    private ArrayList<Sms> convertToArrayList(Cursor cursor) {

        ArrayList<Sms> list = new ArrayList<>();

        // The count check is needed because the do-while reads the current row before it moves; on
        // an empty cursor it would read a row that does not exist.
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                Sms sms = new Sms();
                sms.initFromCursor(cursor);
                list.add(sms);
            } while (cursor.moveToNext());
        }
        return list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.messanger_menu, menu);

        MenuItem item = menu.findItem(R.id.block_messanger);
        // Hides blocking for senders that are not saved contacts (no contact, or contact id 0),
        // since the block screen takes a Contact.
        if (contact == null || contact.getContactId() == 0) {
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.block_messanger: {
                L.print(this, "name - " + name);
                clickOnBlockMenuItem();
                break;
            }
            case R.id.call_messanger: {
                clickOnCallMenuItem();
                break;
            }
        }

        // Returns false even for the two handled items, so the selection is reported as not
        // consumed.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSendMessageListActivity:
            case R.id.cvSendMessageListActivity: {
                L.print(this, "send sms to " + name + " with text - " + etText.getText().toString());

                // Text under 100 characters goes out as one message; longer text takes the
                // multipart path, which splits it across several SMS. Spaces are removed from the
                // number before sending.
                if (!etText.getText().toString().equals("")) {
                    if (etText.getText().toString().length() < 100) {
                        SmsSender sms = new SmsSender(MessageListActivity.this, phone.replace(" ", ""), etText.getText().toString());
                        sms.initSession();
                        sms.send(null);
                        etText.setText("");
                        etText.clearFocus();
                    } else {
                        SmsSender sms = new SmsSender(MessageListActivity.this, phone.replace(" ", ""), etText.getText().toString());
                        sms.initSessionMultipart();
                        sms.sendMultipart(null);
                        etText.setText("");
                        etText.clearFocus();
                    }
                }
                // Runs even when the text was empty: it flags the shared SMSBox for an update and
                // reloads this thread through the same loader id that initViews started.
                SMSBox.getInstance().setUpdate();
                getSupportLoaderManager().restartLoader(3, null, this);
                break;
            }
        }
    }

    @Override
    public void initViews() {
        // Must run first, since the toolbar title, checkEnableSendSms and the loader query all
        // read name, phone and contact.
        initContact();
        setMessangerToolbar(name);

        rvMain = (RecyclerView) findViewById(R.id.rvContentMessageList);
        llm = new LinearLayoutManager(this);
        // Stacks from the end so the list opens at the newest message, which the loader's "date
        // ASC" order puts last.
        llm.setStackFromEnd(true);

        rvMain.setLayoutManager(llm);

        rvTest = (RecyclerView) findViewById(R.id.rvTestContentMessageList);
        rvTest.setLayoutManager(new LinearLayoutManager(this));
        rvTest.setAdapter(new SimpleTestAdapter());

        etText = (EditText) findViewById(R.id.etTextMessageListActivity);
        etText.addTextChangedListener(new Counter((TextView) findViewById(R.id.tvCounterListActivity)));

        findViewById(R.id.btnSendMessageListActivity).setOnClickListener(this);

        CircularContactView cvSend = ((CircularContactView) findViewById(R.id.cvSendMessageListActivity));
        cvSend.setImageResource(R.drawable.ic_send_message, ContactImageUtil.getAccentColor(this));
        cvSend.setOnClickListener(this);

        checkEnableSendSms();

        // Id 3 must match the restartLoader call in onClick, or sending would start a second,
        // unused loader.
        getSupportLoaderManager().initLoader(3, null, this);
    }

    private void checkEnableSendSms() {
        // Only digits and "+" count as a number that can be replied to, so "+15551234" passes
        // while an alphanumeric sender name fails and the compose area is hidden. A number stored
        // with spaces also fails here, even though onClick strips spaces before sending.
        if (!phone.matches("[0-9+]+")) {
            etText.setEnabled(false);
            findViewById(R.id.cvSendMessageListActivity).setEnabled(false);
            etText.setHint(getResources().getString(R.string.blocked_message));
            findViewById(R.id.llSendMessageListActivity).setVisibility(View.GONE);
            L.print(this, "not matches");
        }
    }

    /**
     * The subtitle joins every number as " n," and then drops the last comma; for "111" and "222"
     * it becomes "  111, 222". It is left unset when the contact has no numbers.
     */
    private void setMessangerToolbar(String name) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(name);
        if (contact != null) {
            String s = " ";
            if (contact.getAllNumbers().size() > 0) {
                for (String n : contact.getAllNumbers()) {
                    s = s + " " + n + ",";
                }
                s = s.substring(0, s.length() - 1);
                toolbar.setSubtitle(s);
            }
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initContact() {
        contact = getIntent().getParcelableExtra("contact");
        L.print(this, "contact - " + contact);
        if (contact != null) {
            name = contact.getName();
            phone = contact.getPreferredPhone();
        } else {
            name = getIntent().getStringExtra("sms_name");
            // Without a contact, the "sms_name" extra is the raw address, so it serves as both the
            // title and the number to match and reply to.
            phone = name;
        }
        L.print(this, "name - " + name);
    }


    /**
     * Fills the second list with 20 fixed rows labeled "item - 0" to "item - 19".
     */
    private class SimpleTestAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(MessageListActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
            return new SimpleTestViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SimpleTestViewHolder) holder).tvText.setText("item - " + position);
        }

        @Override
        public int getItemCount() {
            return 20;
        }

        private class SimpleTestViewHolder extends RecyclerView.ViewHolder {
            public TextView tvText;

            public SimpleTestViewHolder(View itemView) {
                super(itemView);
                tvText = (TextView) itemView.findViewById(android.R.id.text1);
            }
        }
    }

    private void clickOnCallMenuItem() {
        // ACTION_CALL places the call at once without showing a dialer, which Android allows only
        // when the app holds the CALL_PHONE permission.
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + phone));
        startActivity(call);
    }

    private void clickOnBlockMenuItem() {
        // A null contact never gets here, because onCreateOptionsMenu hides this item in that
        // case; this check covers contacts whose id is 0.
        if (contact.getContactId() == 0) {
            return;
        }
        Intent in = new Intent(MessageListActivity.this, ContactDetailActivity.class);
        in.putExtra("contact", contact);
        L.print(this, "menu click contact - " + contact.toString());
        L.print(this, "We want to block " + contact.toString());
        startActivityForResult(in, MESSAGE_LIST_REQUEST);

    }
}
