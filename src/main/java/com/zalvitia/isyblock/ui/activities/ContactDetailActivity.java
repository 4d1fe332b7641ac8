/*
 * Shows one contact passed in the launching intent and lets the user switch blocking on or off per
 * number or for all numbers, put the contact on the white list, and see its groups and call log.
 * initViews reads the Contact parcel, then fills vgWhiteGroup with one white-list row and vgPhone
 * with a block-all row followed by one row per stored number, each switch tagged and wired to
 * onClick. onClick sends tag 34 to addToWhiteList, tags 40 and up to blockAsSMS, and other tags to
 * blockAsPhone, whose dialog writes the chosen block mode into mContact and commits it. The order
 * in initViews matters: the block-all row must be child 0 of vgPhone before initPhones appends,
 * and setAllSwitchBlocked runs last because it walks those rows and the white-list row.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.background_services.LoadFullImageAsyncTask;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.SmsUtils;
import com.zalvitia.isyblock.background.utils.ThemeUtils;
import com.zalvitia.isyblock.background.utils.WrongBlockHelper;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.ContactsHelper;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.data.pojo_and_managers.GroupHelper;
import com.zalvitia.isyblock.ui.adapters.LogDetailRecyclerAdapter;
import com.zalvitia.isyblock.ui.dialogs.BlockDialogInterface;
import com.zalvitia.isyblock.ui.dialogs.BlockingDialog;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

public class ContactDetailActivity extends ISYActivity implements View.OnClickListener, RefreshActivity {
    public static final String CONTACT_EXTRA = "contact";
    public static final String CONTACT_POSITION = "position";
    private static final int ATTACH_VCARD_REQUEST_CODE = 12;
    public TextView tvHistory;
    private SwitchCompat blockSwitcher;

    /**
     * Starts empty and is set by onResume; nothing shown here reads it.
     */
    private String defaultSms = "";
    private ContactsHelper contactsHelper;
    private Contact mContact;
    private ViewGroup vgPhone;
    private ViewGroup vgWhiteGroup;
    private ProgressDialog progressDialog;
    private GroupHelper groupHelper;

    int counterPartInGroup = 0;
    int counterBlockPartInGroup = 0;

    /**
     * The locale is applied before setContentView so the inflated layout uses the chosen language;
     * an empty "locale" preference is passed through to setLocale unchanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.initScreenSize(this);
        setLocale(PreferenceManager.getDefaultSharedPreferences(this).getString("locale", ""));
        setContentView(R.layout.activity_contact_detail);

        // Kept for initBlockDialog and the click handlers, which read the global "block_type"
        // preference.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        contactsHelper = new ContactsHelper(this);
        initViews();

    }

    /**
     * Records the default-SMS package in defaultSms only when the current default equals the
     * compared package, defaultSms differs from it, and the "from_block" extra is true, which is
     * its value when the extra is absent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SmsUtils.getDefaultSmsMessanger(this).equals("com.zalvitia.isyblock") && !defaultSms.equals("com.zalvitia.isyblock") && getIntent().getBooleanExtra("from_block", true)) {
            defaultSms = "com.zalvitia.isyblock";
        }
    }

    /**
     * A contact id of 0 gets only the delete menu; any other id gets the edit menu, whose edit
     * item opens that id in contactsHelper.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (mContact.getContactId() != 0)
            inflater.inflate(R.menu.contact_detail_menu, menu);
        else inflater.inflate(R.menu.delete_menu, menu);

        return true;
    }

    /**
     * Edit uses the phone contact id while delete uses the local database id from getId; Home
     * returns RESULT_OK with an empty intent, unlike Back, which returns the contact.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_contact:
                contactsHelper.startEditContact(mContact.getContactId());
                return true;

            case android.R.id.home:
                setResult(RESULT_OK, new Intent());
                finish();
                return true;

            case R.id.mDelete:
                contactsHelper.deleteFromDB(mContact.getId());
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs for this request code whatever the result code: the contact is refreshed, the thread
     * waits one second, and the screen is replaced by a new detail activity built from the row
     * reloaded by its database id.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ATTACH_VCARD_REQUEST_CODE) {

            contactsHelper.refreshOneContact(mContact.getContactId());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            finish();
            contactsHelper.startContactDetailActivity(Contact.fromDBByID(this, "" + mContact.getId()));
        }
    }

    @Override
    public void stopRefresh() {
        progressDialog.dismiss();
    }

    /**
     * super is not called; setResultOfActivity calls finish itself, so the caller always receives
     * the possibly changed contact under CONTACT_EXTRA.
     */
    @Override
    public void onBackPressed() {
        setResultOfActivity(mContact);
    }

    private void setResultOfActivity(Contact contact) {
        L.print(this, "set result contact - " + contact.toString());
        Intent intent = new Intent();
        intent.putExtra(CONTACT_EXTRA, contact);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The scroll to the top is posted 200 ms later so it runs after the layout has been measured
     * and filled.
     */
    @Override
    public void initViews() {
        findViewById(R.id.nsvDetail).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((NestedScrollView) findViewById(R.id.nsvDetail)).fullScroll(NestedScrollView.FOCUS_UP);
            }
        }, 200);
        // Every later step reads mContact, so this must come before any other init call.
        mContact = getIntent().getParcelableExtra(CONTACT_EXTRA);

        L.print(this, "Contact - " + mContact.toString());
        L.print(this, "ContactDetailActivity: Contact - " + mContact.toString());

        setToolbar(this, mContact.getName(), true);
        vgWhiteGroup = (ViewGroup) findViewById(R.id.llWhiteListContactDetail);
        vgPhone = (ViewGroup) findViewById(R.id.llContactDetail);
        tvHistory = (TextView) findViewById(R.id.tvHistoryActivityContactDetail);

        // Uses the same log-type argument 1 as initLogHistory, so the title count matches whether
        // the log list is built.
        tvHistory.setText(getResources().getString(R.string.calls_title) + " - " + BlockUtils.getLogCount(this, mContact.getId() + "", 1));

        loadBackdrop(mContact);
        initPartInGroup();
        initAddInWhiteList();
        initAllBlock();
        initPhones();
        initLogHistory();
        setAllSwitchBlocked(mContact.isBlockAllNumbers());
    }

    /**
     * Builds the single white-list row in vgWhiteGroup; other methods reach it as
     * vgWhiteGroup.getChildAt(0) and uncheck its switch whenever blocking is turned on.
     */
    private void initAddInWhiteList() {

        View inflate = LayoutInflater.from(this).inflate(R.layout.contact_universe_list_item, null, true);
        ContactUniverseViewHolder holder = new ContactUniverseViewHolder(inflate);

        holder.ivIcon.setVisibility(View.VISIBLE);
        holder.cvContactImage.setVisibility(View.GONE);
        holder.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.ivIcon.setBackground(getResources().getDrawable(R.drawable.ic_view_profile_white_list));

        holder.flHeader.setVisibility(View.GONE);
        holder.tvName.setText(R.string.add_in_white_list);
        holder.tvPhone.setVisibility(View.VISIBLE);
        holder.tvPhone.setText("");

        holder.ivIndicatorBlack.setVisibility(View.GONE);

        vgWhiteGroup.addView(inflate);

        holder.flDateImage.setVisibility(View.GONE);
        // This row uses the plain switch, so its clicks reach the
        // swSwitcherContactUniverseListItem case in onClick, while block rows use the red switch.
        holder.switchCompat.setVisibility(View.VISIBLE);
        holder.switchCompat.setChecked(mContact.isInWhiteList());
        holder.switchCompat.setOnClickListener(this);
        // 34 marks the white list switch
        holder.switchCompat.setTag(34);
    }

    /**
     * The switch starts checked if the contact blocks all numbers or counterBlockPartInGroup is
     * above zero.
     */
    private void initAllBlock() {
        // 33 marks the "block all numbers" switch
        getViewItem(R.drawable.ic_view_profile_block_all, vgPhone, getResources().getString(R.string.block_all), "", mContact.isBlockAllNumbers() || counterBlockPartInGroup > 0, 33);
    }

    /**
     * The number is cut to 14 characters plus "...", so a 17-character number such as
     * "+1234567890123456" shows as "+1234567890123...". While block-all is on, the per-number
     * switch is shown unchecked, and setAllSwitchBlocked later disables it.
     */
    private View createPhoneItem(int type, String phone) {

        boolean checked = mContact.isContactBlockedByType(type);
        String title = mContact.getTextOfType(this, type);
        String phoneNumber = phone;
        if (phone.length() > 14)
            phoneNumber = phone.substring(0, 14) + "...";


        if (mContact.isBlockAllNumbers()) {
            checked = false;
        } else L.print(this, "blocked " + title + " set to " + checked);

        return getViewItem(R.drawable.ic_view_profile_phone_left, null, phoneNumber, title, checked, type);
    }

    /**
     * Same as createPhoneItem but for SMS, with the type moved into the 40-and-up range. For
     * example, Phone.TYPE_MOBILE (2) becomes tag 42, which onClick sends to blockAsSMS.
     */
    private View createMessageItem(int type, String phone) {
        String phoneNumber = phone;

        if (phone.length() > 14)
            phoneNumber = phone.substring(0, 14) + "...";
        String numberText = mContact.getTextOfType(this, type);


        // SMS types are the phone types shifted by 40
        boolean checked = mContact.isContactBlockedByType(type + 40);

        if (mContact.isBlockAllNumbers()) {
            checked = false;
        } else L.print(this, "blocked " + numberText + " set to " + checked);

        return getViewItem(R.drawable.ic_view_profile_sms_left, null, phoneNumber, numberText, checked, type + 40);
    }

    /**
     * With a non-null group the inflater attaches the row at once and returns the group itself,
     * not the row. With null, the caller must add the returned row, as createPhoneItem's callers
     * do.
     */
    private View getViewItem(int drawableRes, ViewGroup viewGroup, String name, String number, boolean isChecked, int tag) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.contact_universe_list_item, viewGroup, true);
        ContactUniverseViewHolder holder = new ContactUniverseViewHolder(inflate);

        holder.ivIcon.setVisibility(View.VISIBLE);
        holder.cvContactImage.setVisibility(View.GONE);
        holder.ivIcon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.ivIcon.setBackground(getResources().getDrawable(drawableRes));

        holder.flHeader.setVisibility(View.GONE);
        holder.tvName.setText(name);
        holder.tvPhone.setVisibility(View.VISIBLE);
        holder.tvPhone.setText(number);


        holder.ivIndicatorBlack.setVisibility(View.GONE);

        holder.flDateImage.setVisibility(View.GONE);
        // Rows built here use the red switch, handled by the swSwitcherRedContactUniverseListItem
        // case in onClick, and carry the tag that selects the action.
        holder.switchCompatRed.setVisibility(View.VISIBLE);
        holder.switchCompatRed.setChecked(isChecked);
        holder.switchCompatRed.setOnClickListener(this);
        holder.switchCompatRed.setTag(tag);
        return inflate;
    }

    /**
     * groupHelper is created here and reused by onClick and addToWhiteList, so this must run
     * before any switch can be clicked. Blocked groups are shown in preference to white-list
     * groups; with neither, the second line is hidden, and with no groups the whole card is
     * hidden.
     */
    private void initPartInGroup() {

        findViewById(R.id.cvGroupsContentContactDetail).setOnClickListener(this);
        groupHelper = new GroupHelper(this);
        groupHelper.initInfoAboutContact(mContact.getId());

        if (groupHelper.getArrayGroups().size() != 0) {
            ((TextView) findViewById(R.id.tvGroupPartActivityContactDetail)).setText("Contact is in groups: " + groupHelper.getGroupNames());

            if (groupHelper.getArrayBlock().size() > 0)
                ((TextView) findViewById(R.id.tvBlockInGroupPartActivityContactDetail)).setText("Contact blocked in groups: " + groupHelper.getGroupBlockedNames());
            else if (groupHelper.getArrayWhiteList().size() > 0)
                ((TextView) findViewById(R.id.tvBlockInGroupPartActivityContactDetail)).setText("Contact in white list groups: " + groupHelper.getGroupWhiteNames());
            else
                ((TextView) findViewById(R.id.tvBlockInGroupPartActivityContactDetail)).setVisibility(View.GONE);
        } else
            findViewById(R.id.cvGroupsContentContactDetail).setVisibility(View.GONE);

    }

    /**
     * The first cursor is only used to log its count and is closed; a second query, newest first,
     * is handed to the adapter, which keeps it for the list.
     */
    private void initLogHistory() {
        Cursor cursor;

        if (BlockUtils.getLogCount(this, mContact.getId() + "", 1) > 0) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvLogContentContactDetail);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            cursor = getContentResolver().query(Const.URI_LOG, null, "contact_id=" + mContact.getId(), null, null);
            Log.d("NewIsyBlock", "ContactDetailActivity: cursor log count " + cursor.getCount());
            cursor.close();
            LogDetailRecyclerAdapter adapter = new LogDetailRecyclerAdapter(this, getContentResolver().query(Const.URI_LOG, null, "contact_id=" + mContact.getId(), null, "date_in_millisecond DESC"), 1);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * An empty string marks an absent number. Rows are appended in this fixed order after the
     * block-all row, and every type used here is below 40, so their switches go to blockAsPhone.
     */
    private void initPhones() {
        L.print(this, "contact before init: " + mContact.toString());
        if (!mContact.getMobilePhone().equals("")) {
            vgPhone.addView(createPhoneItem(Phone.TYPE_MOBILE, mContact.getMobilePhone()));
        }

        if (!mContact.getHomePhone().equals("")) {
            vgPhone.addView(createPhoneItem(Phone.TYPE_HOME, mContact.getHomePhone()));
        }

        if (!mContact.getWorkPhone().equals("")) {
            vgPhone.addView(createPhoneItem(Phone.TYPE_WORK, mContact.getWorkPhone()));
        }

        if (!mContact.getOtherPhone().equals("")) {
            vgPhone.addView(createPhoneItem(Phone.TYPE_OTHER, mContact.getOtherPhone()));

        }

        if (!mContact.getPhone5().equals("")) {
            vgPhone.addView(createPhoneItem(25, mContact.getPhone5()));
        }

        if (!mContact.getPhone6().equals("")) {
            vgPhone.addView(createPhoneItem(26, mContact.getPhone6()));
        }

        if (!mContact.getPhone7().equals("")) {
            vgPhone.addView(createPhoneItem(27, mContact.getPhone7()));
        }

        if (!mContact.getPhone8().equals("")) {
            vgPhone.addView(createPhoneItem(28, mContact.getPhone8()));
        }

        if (!mContact.getPhone9().equals("")) {
            vgPhone.addView(createPhoneItem(29, mContact.getPhone9()));
        }

        if (!mContact.getPhone10().equals("")) {
            vgPhone.addView(createPhoneItem(30, mContact.getPhone10()));
        }

        if (!mContact.getPhone11().equals("")) {
            vgPhone.addView(createPhoneItem(31, mContact.getPhone11()));
        }

        if (!mContact.getPhone12().equals("")) {
            vgPhone.addView(createPhoneItem(32, mContact.getPhone12()));
        }
    }

    /**
     * The photo loads asynchronously at the screen height recorded by ThemeUtils.initScreenSize in
     * onCreate; with no photo the backdrop is left as laid out.
     */
    private void loadBackdrop(Contact contact) {
        final ImageView image = (ImageView) findViewById(R.id.backdrop);

        if (!TextUtils.isEmpty(contact.getPhoto())) {
            new LoadFullImageAsyncTask(this, image).execute(contact, ThemeUtils.height);
        }
    }

    @Override
    public void onClick(View v) {
        // Switch tags: 33 = block all, 34 = white list, below 40 = phone type, 40 and above = SMS type
        switch (v.getId()) {
            case R.id.cvGroupsContentContactDetail:
                startActivity(new Intent(this, GroupListActivity.class));
                break;

            // The white-list row's plain switch lands here, and so would any row with this switch
            // id; both switch cases route the same tags the same way.
            case R.id.swSwitcherContactUniverseListItem:
                int position = (int) v.getTag();
                // For block-all, if the contact is in a blocking group, the remove or unblock
                // dialog is shown, and the blocking dialog from blockAsPhone opens as well.
                if (position == 33) {
                    if (groupHelper.getArrayBlock().size() > 0)
                        startDialogRemoveFromGroup();

                    // Turning block-all on while the contact sits in white-list groups calls
                    // removeFromAllGroups(1) before the blocking dialog opens.
                    if (((SwitchCompat) v).isChecked()) {
                        if (groupHelper.getArrayWhiteList().size() > 0)
                            groupHelper.removeFromAllGroups(1);
                    }


                    blockAsPhone(v, 33);
                } else {
                    L.print(this, "try to block - " + position);
                    if (position == 34) {
                        addToWhiteList(((SwitchCompat) v).isChecked());
                    } else if (position < 40) {
                        L.print(this, "block on item with type - " + position);
                        blockAsPhone(v, position);
                    } else {
                        blockAsSMS(v, position);
                    }
                }


                break;

            // Block-all and per-number rows built by getViewItem use the red switch, so their
            // clicks land in this case.
            case R.id.swSwitcherRedContactUniverseListItem:
                int pos = (int) v.getTag();
                if (pos == 33) {
                    if (groupHelper.getArrayBlock().size() > 0)
                        startDialogRemoveFromGroup();

                    if (((SwitchCompat) v).isChecked()) {
                        if (groupHelper.getArrayWhiteList().size() > 0)
                            groupHelper.removeFromAllGroups(1);
                    }


                    blockAsPhone(v, 33);
                } else {
                    L.print(this, "try to block - " + pos);
                    if (pos == 34) {
                        addToWhiteList(((SwitchCompat) v).isChecked());
                    } else if (pos < 40) {
                        L.print(this, "block on item with type - " + pos);
                        blockAsPhone(v, pos);
                    } else {
                        blockAsSMS(v, pos);
                    }
                }
                break;

        }
    }

    /**
     * Checking the box removes the contact from blocking groups through removeFromAllGroups(0),
     * clears both block-all flags and unchecks every red switch in vgPhone, starting at index 0 so
     * the block-all row is included. Unchecking only clears the white-list flag; both paths
     * commit.
     */
    private void addToWhiteList(boolean isChecked) {
        mContact.setIsInWhiteList(isChecked);
        if (isChecked) {
            if (groupHelper.getArrayBlock().size() > 0)
                groupHelper.removeFromAllGroups(0);

            mContact.setAllBlockedWithSMS(false);
            mContact.setBlockAllNumbers(false);
            setAllSwitchBlocked(false);
            for (int i = 0; i < vgPhone.getChildCount(); i++) {
                View childAt = vgPhone.getChildAt(i);
                SwitchCompat swSwitcher = (SwitchCompat) childAt.findViewById(R.id.swSwitcherRedContactUniverseListItem);
                swSwitcher.setChecked(false);
            }
        }
        mContact.commit(this);
    }

    /**
     * Delete removes the contact from every group containing it, Unblock unblocks those groups,
     * and Cancel does nothing.
     */
    private void startDialogRemoveFromGroup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(mContact.getName() + getResources().getString(R.string.was_added_in_group));
        builder.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeFromGroup();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.unblock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unblockGroup();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Walks every group row, so moveToFirst must precede the do-while; a null or empty cursor
     * returns before any row is read.
     */
    private void removeFromGroup() {
        Cursor cursor = getContentResolver().query(Const.URI_GROUP, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0)
            return;
        cursor.moveToFirst();
        do {
            Group group = new Group();
            group.initFromCursor(cursor);
            if (group.isContactInGroup(mContact.getId()))
                group.removeParticipant(this, mContact.getId());
        } while (cursor.moveToNext());
        cursor.close();
    }

    /**
     * Same walk as removeFromGroup, but unblocks each group that contains the contact instead of
     * removing it.
     */
    private void unblockGroup() {
        Cursor cursor = getContentResolver().query(Const.URI_GROUP, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0)
            return;
        cursor.moveToFirst();
        do {
            Group group = new Group();
            group.initFromCursor(cursor);
            if (group.isContactInGroup(mContact.getId()))
                group.unblockGroupWhereIdContains(this, mContact.getId());
        } while (cursor.moveToNext());
        cursor.close();
    }

    /**
     * Switching an SMS row on only unchecks the white-list switch on screen; this method changes
     * no contact field and does not commit.
     */
    private void blockAsSMS(View v, int type) {
        boolean isChecked = ((SwitchCompat) v).isChecked();
        if (isChecked) {
            View inflate = vgWhiteGroup.getChildAt(0);
            SwitchCompat swSwitcher = (SwitchCompat) inflate.findViewById(R.id.swSwitcherContactUniverseListItem);
            swSwitcher.setChecked(false);
        }
    }

    /**
     * On close, the tapped switch is reset from mContact, so it shows what the dialog saved rather
     * than the tap itself. For block-all (33) the per-number switches are also enabled or disabled
     * to match.
     */
    private void blockAsPhone(final View v, final int type) {
        BlockingDialog dialog = new BlockingDialog();
        dialog.setView(v);
        dialog.setListener(new BlockDialogInterface() {
            @Override
            public View buildView() {
                return initBlockDialog(type);
            }

            @Override
            public void closeDialog() {
                ((SwitchCompat) v).setChecked(mContact.isContactBlockedByType(type));
                if (type == 33)
                    setAllSwitchBlocked(mContact.isBlockAllNumbers());
            }

            @Override
            public void cancelDialog() {

            }
        });
        Bundle bundle = new Bundle();
        bundle.putInt("block_dialog_type", 1);
        dialog.show(getSupportFragmentManager(), "block");
        L.print(this, "showed");
    }

    /**
     * If the contact is already blocked for this type, the dialog preselects the switch that
     * matches the global "block_type" preference ("e" for end call, "w" for wrong number, with "e"
     * as default). Otherwise both start unchecked.
     */
    private View initBlockDialog(final int type) {
        final View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_content_contact_detail, null, false);

        final String typeBlock = sharedPreferences.getString("block_type", "e");
        Log.d("NewIsyBlock", "ContactDetailActivity: tag - " + type);

        if (mContact.isContactBlockedByType(type)) {
            ((SwitchCompat) inflate.findViewById(R.id.swBlockNumberEndCallDialogContentContact)).setChecked(typeBlock.equals("e"));
            ((SwitchCompat) inflate.findViewById(R.id.swBlockNumberWrongDialogContentContact)).setChecked(typeBlock.equals("w"));
        }


        inflate.findViewById(R.id.swBlockNumberEndCallDialogContentContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnBlockEndCall(inflate, v, type);
            }
        });

        inflate.findViewById(R.id.swBlockNumberWrongDialogContentContact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnBlockWrongNumber(inflate, v, type);
            }
        });

        return inflate;
    }

    /**
     * The two dialog switches exclude each other: turning one on unchecks the other through
     * setChecked, which does not fire its OnClickListener, so the handlers do not call each other.
     */
    private void clickOnBlockWrongNumber(View inflate, View v, int type) {
        boolean isWrongChecked = ((SwitchCompat) inflate.findViewById(R.id.swBlockNumberWrongDialogContentContact)).isChecked();

        WrongBlockHelper blockHelper = new WrongBlockHelper(this);

        L.print(this, "count - " + blockHelper.getBlockedContactCount());

        if (isWrongChecked) {
            blockHelper.changeStatusToWrong();
            mContact.setIsInWhiteList(false);
            View inflateWhiteList = vgWhiteGroup.getChildAt(0);
            SwitchCompat swSwitcher = (SwitchCompat) inflateWhiteList.findViewById(R.id.swSwitcherContactUniverseListItem);
            swSwitcher.setChecked(false);
        } else {
            // The global mode is reset to end-call only when this contact is the sole blocked one
            // and no group is blocked, e.g. counts 1 and 0.
            if (blockHelper.getBlockedContactCount() == 1 && blockHelper.getBlockedGroupCount() == 0)
                blockHelper.changeStatusToEnd();
        }

        // The chosen type's block flag follows the wrong-number switch and is committed before the
        // other switch is cleared.
        mContact.setBlockWithType(type, isWrongChecked);
        mContact.commit(this);


        View switchCompat = inflate.findViewById(R.id.swBlockNumberEndCallDialogContentContact);
        if (((SwitchCompat) switchCompat).isChecked())
            ((SwitchCompat) switchCompat).setChecked(false);

        Log.d("NewIsyBlock", "ContactDetailActivity: Switch wrong answer to " + isWrongChecked + " ; number of blocked - " + BlockUtils.getBlockedContactCount(this) + " ; previous type - " + sharedPreferences.getString("block_type", "e"));
        // Block-all also sets the all-blocked flag; a single number that is switched on only sends
        // a tracking event through FirebaseHelperManager.
        if (type == 33) {
            mContact.setAllBlocked(isWrongChecked);
        } else {
            if (isWrongChecked)
                FirebaseHelperManager.getInstance(this).send("3", "block_one_number_call_s", "contact_block");
        }

        Log.d("NewIsyBlock", "ContactDetailActivity: Contact before commit: " + mContact.toString());
    }

    /**
     * Mirrors clickOnBlockWrongNumber, but turning it on forces the global mode to end-call, and
     * turning it off leaves the global mode as it was.
     */
    private void clickOnBlockEndCall(View inflate, View v, int type) {
        boolean isChecked = ((SwitchCompat) inflate.findViewById(R.id.swBlockNumberEndCallDialogContentContact)).isChecked();

        Log.d("NewIsyBlock", "ContactDetailActivity: Switch end call to " + isChecked + " ; number of blocked - " + BlockUtils.getBlockedContactCount(this) + " ; previous type - " + sharedPreferences.getString("block_type", "e"));
        WrongBlockHelper blockHelper = new WrongBlockHelper(this);

        if (isChecked) {
            blockHelper.changeStatusToEnd();

            mContact.setIsInWhiteList(false);
            View inflateWhiteList = vgWhiteGroup.getChildAt(0);
            SwitchCompat swSwitcher = (SwitchCompat) inflateWhiteList.findViewById(R.id.swSwitcherContactUniverseListItem);
            swSwitcher.setChecked(false);
        }


        mContact.setBlockWithType(type, isChecked);
        L.print(this, "Set type - " + type + " - " + isChecked + " contact is - " + mContact.toString());
        mContact.commit(this);

        View switchCompat = inflate.findViewById(R.id.swBlockNumberWrongDialogContentContact);
        if (((SwitchCompat) switchCompat).isChecked())
            ((SwitchCompat) switchCompat).setChecked(false);

        Log.d("NewIsyBlock", "ContactDetailActivity: " + type);
        Log.d("NewIsyBlock", "ContactDetailActivity: Switch end call to " + isChecked);
        Log.d("NewIsyBlock", "ContactDetailActivity: Contact before commit: " + mContact.toString());
    }

    /**
     * The event is sent only for types strictly above 40, so type 40 itself is stored without it;
     * the flag is committed either way.
     */
    private void setAndSaveBlock(int type, boolean isChecked) {


        if (isChecked && type > 40) {
            FirebaseHelperManager.getInstance(this).send("5", "block_one_number_sms", "contact_block");
        }
        mContact.setBlockWithType(type, isChecked);
        mContact.commit(this);
    }

    /**
     * Runs from initViews and after each block-all dialog closes, so an analytics event, 6 for on
     * and 7 for off, is sent each time, including when the screen opens.
     */
    private void setAllSwitchBlocked(boolean isChecked) {
        Log.d("NewIsyBlock", "ContactDetailActivity: all blocked - " + isChecked + " count - " + vgPhone.getChildCount());

        // Child 0 is the "block all" item itself, so the loop starts at 1
        for (int i = 1; i < vgPhone.getChildCount(); i++) {
            View item = vgPhone.getChildAt(i);
            SwitchCompat redBtn = (SwitchCompat) item.findViewById(R.id.swSwitcherRedContactUniverseListItem);
            redBtn.setEnabled(!isChecked);
        }

        // Block-all on also unchecks the white-list switch on screen, since a contact is not shown
        // as both blocked and white-listed.
        if (isChecked) {
            View inflateWhiteList = vgWhiteGroup.getChildAt(0);
            SwitchCompat swSwitcher = (SwitchCompat) inflateWhiteList.findViewById(R.id.swSwitcherContactUniverseListItem);
            swSwitcher.setChecked(false);
        }
        if (isChecked)
            FirebaseHelperManager.getInstance(this).send("6", "block_all_for_contact", "contact_block");
        else {
            FirebaseHelperManager.getInstance(this).send("7", "unblock_all_for_contact", "contact_block");

        }
    }


}
