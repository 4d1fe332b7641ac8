/*
 * Shows one group passed in the "group_extra" extra: its participants in a list, a name field, and
 * switches for call blocking, SMS blocking and the white list. The SMS and white-list switches
 * write their flags into the group and store them at once through commitBlockStatus. The call
 * switch instead opens a BlockingDialog, whose end-call and wrong-number switches set the call
 * flag and the shared block mode through WrongBlockHelper. initToolbar sets isUpdate from whether
 * the group name is empty, and that flag decides whether Delete is shown, whether delete touches
 * the provider, and whether save inserts a new row or updates an existing one.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.WrongBlockHelper;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.ui.adapters.ContactsGroupRecyclerAdapter;
import com.zalvitia.isyblock.ui.dialogs.BlockDialogInterface;
import com.zalvitia.isyblock.ui.dialogs.BlockingDialog;
import com.zalvitia.isyblock.ui.views.CircularContactView;

import java.util.ArrayList;

public class GroupDetailActivity extends ISYActivity {

    /**
     * Parcelable group from the intent, changed by the switch handlers and by participant
     * deletion, and handed on unchanged to EditGroupActivity by the FAB.
     */
    private Group group;

    /**
     * Loaded once from the group; the adapter shows this same list, and deleteClick removes items
     * from it before rebuilding the adapter.
     */
    private ArrayList<Contact> contactsParticipants;

    private RecyclerView rvContacts;

    /**
     * Stays true unless initToolbar finds an empty group name, which marks a group that has not
     * been stored yet.
     */
    private boolean isUpdate = true;

    /**
     * Kept as fields so each switch handler can reset the others when their states conflict.
     */
    private SwitchCompat swBlockCall;
    private SwitchCompat swBlockSMS;
    private SwitchCompat swWhiteList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The "locale" preference, or an empty string when it is unset, is applied before
        // setContentView so the layout is inflated after the change.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String locale = preferences.getString("locale", "");
        setLocale(locale);

        setContentView(R.layout.activity_group_detail);

        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();

        // Precondition: the intent must carry a Group under "group_extra", otherwise the next line
        // throws; GroupListActivity sends one only for a non-null group.
        group = getIntent().getParcelableExtra("group_extra");

        L.print(this, group.toString());

        contactsParticipants = group.getContactsParticipants(this);

        // initToolbar sets isUpdate here in onCreate, before the framework builds the options menu
        // that reads it.
        initToolbar();

        initPhotoGroupCV();

        initFAB();

        initSwitchers();

        initRecyclerView();
    }

    private void initRecyclerView() {
        rvContacts = (RecyclerView) findViewById(R.id.rvMainActivityGroupDetail);
        rvContacts.setLayoutManager(new LinearLayoutManager(this));

        // EDIT mode with the longClicked callbacks, so rows offer deletion that goes through
        // deleteClick.
        rvContacts.setAdapter(new ContactsGroupRecyclerAdapter(this, contactsParticipants, longClicked, ContactsGroupRecyclerAdapter.EDIT));
    }

    private void initSwitchers() {

        swBlockCall = (SwitchCompat) findViewById(R.id.swBlockCallActivityGroupDetail);
        swBlockSMS = (SwitchCompat) findViewById(R.id.swBlockSmsActivityGroupDetail);
        swWhiteList = (SwitchCompat) findViewById(R.id.swWhiteListActivityGroupDetail);

        // Each switch starts from the stored flags of the group.
        swBlockCall.setChecked(group.isBlockedCall());
        swBlockSMS.setChecked(group.isBlockedSMS());
        swWhiteList.setChecked(group.isInWhiteList());

        // Unlike the SMS switch, this one does not write the call flag itself. The flag is set by
        // the dialog switches opened by blockAsPhone, and so is the white list cleared.
        swBlockCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockAsPhone(swBlockCall);
            }
        });

        // Turning SMS blocking on also clears the white list in the group and on screen; turning
        // it off leaves the white list as it was. The change is stored on every click.
        swBlockSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.setBlockedSMS(swBlockSMS.isChecked());
                if (swBlockSMS.isChecked()) {
                    group.setInWhiteList(false);
                    swWhiteList.setChecked(false);
                }
                group.commitBlockStatus(GroupDetailActivity.this);
            }
        });

        // Turning the white list on clears both block flags and their switches; turning it off
        // leaves them. setChecked does not fire click listeners, so unchecking the call switch
        // here does not open the block dialog.
        swWhiteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                group.setInWhiteList(swWhiteList.isChecked());
                if (swWhiteList.isChecked()) {
                    group.setBlockedCall(false);
                    group.setBlockedSMS(false);
                    swBlockCall.setChecked(false);
                    swBlockSMS.setChecked(false);
                }
                group.commitBlockStatus(GroupDetailActivity.this);
            }
        });
    }

    private void initFAB() {
        View fab = findViewById(R.id.fabActivityGroupDetail);
        // The editor gets the group as it is now, with any deleted participants and changed flags.
        // This screen then finishes, so it does not stay behind the editor showing the group as it
        // was before editing.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(GroupDetailActivity.this, EditGroupActivity.class);

                L.print(GroupDetailActivity.this, "group after editing - " + group.getParticipants());
                intent.putExtra("group_extra", group);
                startActivity(intent);

                finish();
            }
        });

    }

    private void initPhotoGroupCV() {
        CircularContactView photoGroup = (CircularContactView) findViewById(R.id.cvPhotoActivityGroupDetail);
        // The group photo is a "+" on light gray with white text.
        photoGroup.setTextAndBackgroundColor("+", Color.LTGRAY);
        photoGroup.getTextView().setTextColor(Color.WHITE);
    }

    private void initToolbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        tb.setTitle(group.getName());
        // An empty name marks a new group: isUpdate becomes false, Delete is hidden, and save
        // inserts. Otherwise the name is put into the field, and saveGroup later compares it with
        // the stored name. The title set just above is replaced in both branches.
        if (group.getName().equals("")) {
            isUpdate = false;
            tb.setTitle(getResources().getString(R.string.new_group_title));
            tb.setSubtitle(getResources().getString(R.string.add_subject));
        } else {
            EditText etName = (EditText) findViewById(R.id.etNameGroupDetailActivity);
            etName.setText(group.getName());
            tb.setTitle(getResources().getString(R.string.edit_group));
            tb.setSubtitle(group.getName());
        }

        // The title and subtitle are set before the toolbar becomes the action bar, and the up
        // arrow is enabled.
        setSupportActionBar(tb);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Opens the call-block dialog for the call switch v. Closing the dialog resets the switch to
     * the group's stored call flag, so a tap that chose nothing in the dialog is undone.
     * Cancelling does nothing.
     */
    private void blockAsPhone(final View v) {
        BlockingDialog dialog = new BlockingDialog();
        dialog.setView(v);
        dialog.setListener(new BlockDialogInterface() {
            @Override
            public View buildView() {

                return initBlockDialog();
            }

            @Override
            public void closeDialog() {
                ((SwitchCompat) v).setChecked(group.isBlockedCall());
            }

            @Override
            public void cancelDialog() {

            }
        });

        Bundle args = new Bundle();
        args.putInt("block_dialog_type", 1);

        dialog.show(getSupportFragmentManager(), "block");
    }


    private View initBlockDialog() {
        // Inflated without a parent, and with its title hidden, for use as the dialog's content
        // view.
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_content_contact_detail, null, false);
        view.findViewById(R.id.tvTitleDialogContentContact).setVisibility(View.GONE);


        // The shared "block_type" preference defaults to "e". When the group blocks calls, "e"
        // checks the end-call switch and "w" checks the wrong-number switch; any other value
        // leaves both as inflated. When calls are not blocked, both stay as inflated.
        String blockType = PreferenceManager.getDefaultSharedPreferences(this).getString("block_type", "e");
        L.print(this, "Is block - " + group.isBlockedCall() + " type - " + blockType);
        if (group.isBlockedCall()) {
            ((SwitchCompat) view.findViewById(R.id.swBlockNumberEndCallDialogContentContact)).setChecked(blockType.equals("e"));
            ((SwitchCompat) view.findViewById(R.id.swBlockNumberWrongDialogContentContact)).setChecked(blockType.equals("w"));

        }

        // Each handler receives the dialog root so it can uncheck the other switch, keeping the
        // two modes exclusive inside the dialog.
        view.findViewById(R.id.swBlockNumberEndCallDialogContentContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnBlockEndCall(view, ((SwitchCompat) v).isChecked());
            }
        });

        view.findViewById(R.id.swBlockNumberWrongDialogContentContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnBlockWrongNumber(view, ((SwitchCompat) v).isChecked());

            }
        });

        return view;
    }

    /**
     * Checking sets the shared mode to wrong-number. Unchecking switches it back to end-call only
     * when the counts show one blocked group and no blocked contacts, so that with two blocked
     * groups, for example, the mode stays wrong-number. The counts are read before this group's
     * change is committed below. Either way, the call flag follows the switch and the end-call
     * switch is cleared.
     */
    private void clickOnBlockWrongNumber(View view, boolean isCheck) {

        WrongBlockHelper helper = new WrongBlockHelper(this);

        L.print(this, "undefined : blocked contact - " + helper.getBlockedContactCount()
                + " blocked group - " + helper.getBlockedGroupCount());

        if (isCheck) {
            helper.changeStatusToWrong();

        } else {
            if (helper.getBlockedGroupCount() == 1
                    && helper.getBlockedContactCount() == 0) {
                helper.changeStatusToEnd();
            }
        }

        // The switch state becomes the call flag: unchecking means the group no longer blocks
        // calls.
        group.setBlockedCall(isCheck);
        // Call blocking and the white list are mutually exclusive: blocking calls leaves the white
        // list, in the group and on screen.
        swWhiteList.setChecked(group.isInWhiteList());
        group.commitBlockStatus(this);
        ((SwitchCompat) view.findViewById(R.id.swBlockNumberEndCallDialogContentContact)).setChecked(false);

    }

    /**
     * Checking sets the shared mode to end-call; unchecking leaves the mode as it is. Then the
     * call flag follows the switch, the white-list switch is refreshed, the change is stored, and
     * the wrong-number switch is cleared.
     */
    private void clickOnBlockEndCall(View view, boolean isCheck) {
        WrongBlockHelper helper = new WrongBlockHelper(this);

        if (isCheck) {
            helper.changeStatusToEnd();
        }

        group.setBlockedCall(isCheck);
        swWhiteList.setChecked(group.isInWhiteList());
        group.commitBlockStatus(this);
        ((SwitchCompat) view.findViewById(R.id.swBlockNumberWrongDialogContentContact)).setChecked(false);
    }

    //toolbar item
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // timing_menu supplies Delete and Save; Delete is hidden for a group that has not been
        // stored yet.
        getMenuInflater().inflate(R.menu.timing_menu, menu);
        if (!isUpdate) {
            menu.findItem(R.id.mDelete).setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items, including the up arrow, go to the superclass.
        switch (item.getItemId()) {
            case R.id.mDelete:
                startPermitDialog();
                return true;
            case R.id.mSave:
                saveGroup();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation first: OK deletes the group, and Cancel only closes the dialog.
     */
    private void startPermitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_group_message));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteGroup();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();


    }

    /**
     * A new group has no row yet, so in that case delete only closes the screen. A stored group is
     * deleted by its id in the selection string.
     */
    private void deleteGroup() {
        if (isUpdate) {
            getContentResolver().delete(Const.URI_GROUP, "_id=" + group.getId(), null);
        }
        finish();
    }


    /**
     * Needs a non-empty name and at least one participant, or shows an error and stays open. A new
     * group is inserted with its name, ids and blocks. An existing group only gets its name updated,
     * and only when it changed, because block flags are already stored by commitBlockStatus.
     */
    private void saveGroup() {
        EditText etName = (EditText) findViewById(R.id.etNameGroupDetailActivity);
        String name = etName.getText().toString();
        // Participants are read from the group again rather than from contactsParticipants, and
        // joined into an id string that is empty when there are none.
        String stringParticipants = convertContactsToStringArrayList(group.getContactsParticipants(this));
        // 1 - blocked by phone, 2 - white list, 0 - not blocked
        int type = swBlockCall.isChecked() ? 1 :
                swWhiteList.isChecked() ? 2 : 0;


        // Both checks use the raw text: a name of "" or a group with no participants gives the
        // error toast and keeps the screen open.
        if (!stringParticipants.equals("") && !name.equals("")) {
            if (!isUpdate) {
                ContentValues values = new ContentValues();
                values.put("name", name);
                values.put("participants", stringParticipants);
                // For example, with the call switch on, type is 1 whatever the white-list switch
                // shows; with only the white list on, it is 2.
                values.put("block_phone", type);
                values.put("block_sms", swBlockSMS.isChecked() ? 1 : 0);
                getContentResolver().insert(Const.URI_GROUP, values);
            } else {
                // When the name in the field equals the stored name, nothing is written.
                if (!group.getName().equals(name)) {
                    ContentValues values = new ContentValues();
                    values.put("name", name);
                    getContentResolver().update(Const.URI_GROUP, values, "_id=" + group.getId(), null);
                }
            }

            // The screen closes only after a successful insert, an update, or an unchanged name.
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins contact ids, each followed by ";", so ids 4 and 7 give "4;7;". An empty list gives "".
     */
    private String convertContactsToStringArrayList(ArrayList<Contact> contacts) {

        String result = "";
        if (contacts.size() == 0) {
            return result;
        } else {
            for (Contact c : contacts) {
                result += c.getId() + ";";
            }
        }

        return result;
    }

    /**
     * Long clicks are ignored. Delete clicks remove the participant at the given position, except
     * for the last one.
     */
    private ContactsGroupRecyclerAdapter.LongClicked longClicked = new ContactsGroupRecyclerAdapter.LongClicked() {
        @Override
        public void onLongClick(int position) {

        }

        @Override
        public void deleteClick(int position) {
            // The last participant cannot be removed, which keeps the group within the same rule
            // saveGroup enforces.
            if(!(contactsParticipants.size() == 1)) {
                // The contact is read before the list removal because position indexes the list as
                // it was.
                Contact contact = contactsParticipants.get(position);
                // The order is: remove the participant in the group using the context, drop it
                // from the local list, then rebuild the group's participants from that list so
                // both agree.
                group.removeParticipant(GroupDetailActivity.this, contact.getId());
                contactsParticipants.remove(position);
                group.setParticipantsFromContacts(contactsParticipants);
                // A new adapter over the same list replaces the old one, and this listener is
                // passed on to it.
                rvContacts.setAdapter(new ContactsGroupRecyclerAdapter(
                        GroupDetailActivity.this,
                        contactsParticipants,
                        this,
                        ContactsGroupRecyclerAdapter.EDIT));
            } else {
                Toast.makeText(GroupDetailActivity.this, getResources().getString(R.string.not_empty_group), Toast.LENGTH_SHORT).show();
            }
        }
    };
}
