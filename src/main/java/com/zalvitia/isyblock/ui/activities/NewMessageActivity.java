/*
 * Composes one SMS and sends it to a list of recipients kept in toList, which AddressesGridAdapter
 * shows in a horizontal strip. Recipients are added in three ways: by tapping a contact search
 * result, by typing a number and pressing the add button, or from a RESULT_OK activity result.
 * Typing in the address field runs a LIKE query over the contacts provider.
 * convertToExtendedCursor then narrows the rows to name and number pairs for rvMain, and the
 * message area is hidden while rvMain shows. The send button passes the text to SmsSender once per
 * recipient, then opens MessageListActivity for the first recipient and closes this screen.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.SMSBox;
import com.zalvitia.isyblock.background.utils.SmsSender;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.NumberForList;
import com.zalvitia.isyblock.ui.adapters.AddressesGridAdapter;
import com.zalvitia.isyblock.ui.adapters.ContactsWithPhoneRecyclerAdapter;
import com.zalvitia.isyblock.ui.views.CircularContactView;
import com.zalvitia.isyblock.ui.views.Counter;

import java.util.ArrayList;
import java.util.Arrays;

public class NewMessageActivity extends ISYActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    private ArrayList<Contact> toList;
    private AddressesGridAdapter adapter;
    private EditText etText;
    private EditText etNumber;
    private RecyclerView rvMain;
    private ProgressDialog progressDialog;
    private String orderBy="name ASC";
    ContactsWithPhoneRecyclerAdapter.OnItemClickListener listener=new ContactsWithPhoneRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, Contact contact) {
            // A tapped search result becomes a recipient. Clearing the field makes
            // afterTextChanged hide the results list and bring the message area back.
            toList.add(contact);
            adapter.notifyDataSetChanged();
            etNumber.setText("");

        }
    };
    TextWatcher searchTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!s.equals("") && s!=null){
                rvMain.setVisibility(View.VISIBLE);
                findViewById(R.id.llMessageContentActivityNewMessage).setVisibility(View.GONE);
                String text=s.toString().toLowerCase();
                // the typed text is bound as an argument for every LIKE placeholder
                String[] selectionArgs=new String[13];
                Arrays.fill(selectionArgs,"%"+text+"%");

                // The query runs synchronously on each text change. The SQL only preselects rows;
                // convertToExtendedCursor decides which numbers of those rows are shown.
                Cursor cursor = getContentResolver()
                        .query(Const.URI_CONTACTS,
                                null,
                                "LOWER(name_lower) LIKE ? OR "
                                        + "mobile_phone" + " LIKE ? OR "
                                        + "home_phone" + " LIKE ? OR "
                                        + "other_phone" + " LIKE ? OR "
                                        + "work_phone" + " LIKE ? OR "
                                        + "phone_5" + " LIKE ? OR "
                                        + "phone_6" + " LIKE ? OR "
                                        + "phone_7" + " LIKE ? OR "
                                        + "phone_8" + " LIKE ? OR "
                                        + "phone_9" + " LIKE ? OR "
                                        + "phone_10" + " LIKE ? OR "
                                        + "phone_11" + " LIKE ? OR "
                                        + "phone_12" + " LIKE ?",
                                selectionArgs, orderBy);
                Log.d("NewIsyBlock","ContactsFragment: "+s);
                if (cursor.getCount()!=0){
                    Log.d("NewIsyBlock","ContactsFragment: cursor count - "+cursor.getCount());}
                // resList is null when the query returns no rows.
                ArrayList<NumberForList> resList = convertToExtendedCursor(cursor,s);
                // The cursor can be closed here because NumberForList holds only copied name and
                // number strings.
                cursor.close();
                // A fresh adapter is built for every change and gets the shared listener, so
                // tapping a result adds it to toList.
                rvMain.setAdapter(new ContactsWithPhoneRecyclerAdapter(NewMessageActivity.this,resList,listener,0));
            }else {
                rvMain.setVisibility(View.GONE);
                findViewById(R.id.llMessageContentActivityNewMessage).setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            // The string form is compared here, so an emptied field always restores the message
            // area and hides the results.
            if (s.toString().equals("")){
                findViewById(R.id.llMessageContentActivityNewMessage).setVisibility(View.VISIBLE);
                rvMain.setVisibility(View.GONE);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnAddAddressActivityNewMessage:
                addAdressToList();
                break;
            case R.id.cvSendNewMessageActivity:
                // Without recipients nothing happens and the progress dialog is not shown.
                if (toList==null||toList.size()==0){
                    return;
                }
                progressDialog.setMessage("progress");
                progressDialog.show();
                // sendSMSToAdresses returns true on every path, so the conversation screen opens
                // after each send, even when the text was empty.
                if (sendSMSToAdresses()){
                    openDialogActivity();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result, whatever its requestCode, is read as a picked contact carried in
        // the "contact" extra.
        if (resultCode== RESULT_OK){
            L.print(this,"result code - "+requestCode+" res code - "+resultCode);
            Contact contact=data.getParcelableExtra("contact");
            toList.add(contact);
            adapter.notifyDataSetChanged();
            L.print(this," contact is - "+contact);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection or selection, so the loader delivers every contact row, sorted by name.
        return new CursorLoader(this, Const.URI_CONTACTS,null,null,null,orderBy);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty filter matches every name, because each string contains "". So the initial list
        // holds every number of every contact.
        rvMain.setAdapter(new ContactsWithPhoneRecyclerAdapter(NewMessageActivity.this,convertToExtendedCursor(data,""),listener,0));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
    @Override
    public void initViews() {
        setToolbar(this,R.string.new_sms_title,true);
        // toList must exist before the adapter is built, because the adapter gets this same list
        // and each later add is shown through notifyDataSetChanged.
        toList=new ArrayList<>();
        RecyclerView rvAddress= (RecyclerView) findViewById(R.id.rvAddressNewMessageActivity);
        rvAddress.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        adapter=new AddressesGridAdapter(this,toList);
        rvAddress.setAdapter(adapter);
        etText= (EditText) findViewById(R.id.etTextNewMessageActivity);
        // Counter watches the message text and writes into the counter TextView.
        etText.addTextChangedListener(new Counter((TextView) findViewById(R.id.tvCounterNewMessageActivity)));
        etNumber= (EditText) findViewById(R.id.etAddressNewMessageActivity);
        etNumber.addTextChangedListener(searchTextWatcher);
        findViewById(R.id.btnSendActivityNewMessage).setOnClickListener(this);
        findViewById(R.id.btnAddAddressActivityNewMessage).setOnClickListener(this);
        CircularContactView button= (CircularContactView) findViewById(R.id.cvSendNewMessageActivity);
        button.setImageResource(R.drawable.ic_send_message, ContactImageUtil.getAccentColor(this));
        button.setOnClickListener(this);
        rvMain= (RecyclerView) findViewById(R.id.rvMainActivityNewMessage);
        rvMain.setLayoutManager(new LinearLayoutManager(this));
        // The results list stays hidden until something is typed into the address field.
        rvMain.setVisibility(View.GONE);
        progressDialog=new ProgressDialog(this);
        // The loader starts last because onLoadFinished sets the adapter on rvMain, which must
        // already have its layout manager.
        getSupportLoaderManager().initLoader(3,null,this);
    }

    /**
     * Reads rows with moveToNext from the cursor's current position. Returns null for a null or
     * empty cursor, but an empty list when rows exist and none match. The name check ignores case.
     * Each phone check is a case-sensitive contains on the raw typed text, in the order mobile,
     * home, work, other, then 5 to 12. Example: with s = "55", a contact "Bob" with mobile
     * "5551234" and home "7771234" gives only the mobile entry.
     */
    private ArrayList<NumberForList> convertToExtendedCursor(Cursor data, CharSequence s){
        if (data==null||data.getCount()==0){return null;}
        ArrayList<NumberForList> result=new ArrayList<>();
        while (data.moveToNext()) {
            Contact contact = Contact.fromCursor(data);
            L.print(this,"contact is - "+contact.toString());

            // A name match adds all of the contact's numbers, so the checks on single phones below
            // are skipped and no number is added a second time.
            if (contact.getName().toLowerCase().contains(s.toString().toLowerCase())){
                ArrayList<String> numbers=contact.getAllNumbers();
                for (int j = 0; j < numbers.size(); j++) {
                    addToResult(result,contact.getName(),numbers.get(j));
                }
                continue;
            }
            // Null and empty phones are skipped so blank columns never turn into list entries.
            if (contact.getMobilePhone()!=null&&!contact.getMobilePhone().equals("")&&contact.getMobilePhone().contains(s)){
                addToResult(result,contact.getName(),contact.getMobilePhone());
            }
            if (contact.getHomePhone()!=null&&!contact.getHomePhone().equals("")&&contact.getHomePhone().contains(s)){
                addToResult(result,contact.getName(),contact.getHomePhone());

            }
            if (contact.getWorkPhone()!=null&&!contact.getWorkPhone().equals("")&&contact.getWorkPhone().contains(s)){
                addToResult(result,contact.getName(),contact.getWorkPhone());
            }
            if (contact.getOtherPhone()!=null&&!contact.getOtherPhone().equals("")&&contact.getOtherPhone().contains(s)){
                addToResult(result,contact.getName(),contact.getOtherPhone());
            }
            if (contact.getPhone5()!=null&&!contact.getPhone5().equals("")&&contact.getPhone5().contains(s)){
                addToResult(result,contact.getName(),contact.getPhone5());
            }
            if (contact.getPhone6()!=null&&!contact.getPhone6().equals("")&&contact.getPhone6().contains(s)){
                addToResult(result,contact.getName(),contact.getPhone6());
            }
            if (contact.getPhone7()!=null&&!contact.getPhone7().equals("")&&contact.getPhone7().contains(s)){
                addToResult(result,contact.getName(),contact.getPhone7());
            }
            if (contact.getPhone8()!=null&&!contact.getPhone8().equals("")&&contact.getPhone8().contains(s)){
                addToResult(result,contact.getName(),contact.getPhone8());
            }
            if (contact.getPhone9()!=null&&!contact.getPhone9().equals("")&&contact.getPhone9().contains(s)){
                addToResult(result,contact.getName(),contact.getPhone9());
            }
            if (contact.getPhone10()!=null&&!contact.getPhone10().equals("")&&contact.getPhone10().contains(s)){
                addToResult(result,contact.getName(),contact.getPhone10());
            }
            if (contact.getPhone11()!=null&&!contact.getPhone11().equals("")&&contact.getPhone11().contains(s)){
                addToResult(result,contact.getName(),contact.getPhone11());
            }
            if (contact.getPhone12()!=null&&!contact.getPhone12().equals("")&&contact.getPhone12().contains(s)){
                addToResult(result,contact.getName(),contact.getPhone12());
            }
        }
        return result;
    }

    /**
     * The message area is shown again even when the field is empty and nothing is added.
     */
    private void addAdressToList() {
        findViewById(R.id.llMessageContentActivityNewMessage).setVisibility(View.VISIBLE);
        if (etNumber.getText().toString().length()<=0){
            return;
        }
        // A typed number becomes a contact whose name is the number itself. For example, "+123"
        // shows as "+123" in the recipient strip.
        Contact contact=new Contact();
        String phoneNumber=etNumber.getText().toString();
        contact.setPreferredPhone(phoneNumber);
        contact.setName(phoneNumber);
        toList.add(contact);
        adapter.notifyDataSetChanged();
        etNumber.setText("");

    }

    /**
     * Only the first recipient is passed on; onClick has already made sure toList is not empty.
     * The dialog is dismissed before the activity finishes.
     */
    private void openDialogActivity() {
        Intent intent=new Intent(this,MessageListActivity.class);
        intent.putExtra("sms_name",toList.get(0).getPreferredPhone());
        intent.putExtra("contact",toList.get(0));
        progressDialog.dismiss();
        startActivity(intent);
        finish();

    }

    /**
     * An empty text sends nothing but still clears the field and returns true.
     */
    private boolean sendSMSToAdresses() {
        String text=etText.getText().toString();
        if (!text.equals("")){
            // Texts under 100 characters go to every recipient as single SMS, longer texts as
            // multipart.
            if (text.length()<100){
                for (int i=0;i<toList.size();i++){
                    sendSimpleSMS(i);
                }

            }else{
                for (int i=0;i<toList.size();i++){
                    sendMultipartSMS(i);
                }
            }
        }
        // Clearing must come after the loops, since each send method reads etText again. Clearing
        // earlier would send empty messages.
        etText.setText("");
        SMSBox smsBox=SMSBox.getInstance();
        // setUpdate is called only when isNotInit returns false.
        if (!smsBox.isNotInit()){
            smsBox.setUpdate();
        }
        return true;
    }

    /**
     * Each recipient gets its own SmsSender, built with the current text, and initSession is
     * called on it before send.
     */
    private void sendSimpleSMS(int i) {
        SmsSender smsSender=new SmsSender(getApplicationContext(),etText.getText().toString());
        smsSender.initSession();
        smsSender.send(toList.get(i).getPreferredPhone());
        L.print(this,"send Sms to - "+toList.get(i).getPreferredPhone()+" text - "+etText.getText().toString());
    }

    /**
     * Multipart variant of sendSimpleSMS, using initSessionMultipart and sendMultipart; it also
     * drops focus from the text field.
     */
    private void sendMultipartSMS(int i) {
        SmsSender smsSender=new SmsSender(getApplicationContext(),etText.getText().toString());
        smsSender.initSessionMultipart();
        smsSender.sendMultipart(toList.get(i).getPreferredPhone());
        etText.clearFocus();
    }
    private void addToResult(ArrayList<NumberForList> list,String name, String number){
        list.add(new NumberForList(name,number));
    }
}
