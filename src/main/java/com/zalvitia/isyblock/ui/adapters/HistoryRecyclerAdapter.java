/*
 * Lists call-log items. Tapping a row starts a block or save flow for that row's number. Binding
 * writes the id, phone and title into the row's text fields, and the single click listener reads
 * them back from the tapped view. If the phone matches a stored contact, a BlockingDialog opens
 * whose two switches, end call and wrong answer, are kept mutually exclusive, update the contact's
 * block flags and the shared "block_type" preference, and commit at once. If no stored contact
 * matches, a three-button dialog offers saving the number as a new contact or blocking it.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.ThemeUtils;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.ui.activities.ISYActivity;
import com.zalvitia.isyblock.ui.dialogs.BlockDialogInterface;
import com.zalvitia.isyblock.ui.dialogs.BlockingDialog;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class HistoryRecyclerAdapter extends RecyclerView.Adapter {
    /**
     * The constructor replaces this empty list with the caller's list itself, not a copy, so
     * changes the caller makes to it show up here.
     */
    private ArrayList<LogItem> items = new ArrayList<>();
    /**
     * Used for inflating and also cast to Activity and AppCompatActivity, so it must be an
     * activity of that kind.
     */
    private Context mContext;

    public HistoryRecyclerAdapter(Context context, ArrayList<LogItem> list) {
        mContext = context;
        items = list;
    }

    /**
     * Used for numbers with no stored contact. The positive button saves the number as a contact,
     * the neutral one blocks it and closes the screen, and the negative one only dismisses.
     */
    private void showSelectActionDialog(final Context context, final String phone){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("What do you want?");
        builder.setPositiveButton("Save as new contact", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Spaces are removed first; for example, "12 34 56" becomes "123456".
                ISYActivity.insertNewContact(context, phone.replace(" ", ""));
            }
        });
        builder.setNeutralButton(R.string.history_block_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                saveAndCloseActivity(phone);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.create().show();
    }

    /**
     * Builds a contact named after its own phone number, with every number blocked, and inserts it
     * through Const.URI_CONTACTS. The phone is stored as given, with spaces, unlike the save path.
     */
    private void saveAndCloseActivity(String phone){
        Contact contact = new Contact();
        contact.setMobilePhone(phone);
        contact.setName(phone);
        contact.setBlockAllNumbers(true);

        mContext.getContentResolver().insert(Const.URI_CONTACTS, contact.toContentValues());
        ((Activity)mContext).finish();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.contact_universe_list_item, parent, false);
        return new ContactUniverseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogItem item = items.get(position);
        String type = item.getMessage();

        ContactUniverseViewHolder viewHolder = (ContactUniverseViewHolder) holder;

        L.print(this, "HistoryRecyclerAdapter: logItem - " + item.toString());
        // Concatenating with "" turns the id into text. The click handler later reads this text
        // back, and "0" selects the block-by-type path.
        viewHolder.tvId.setText("" + item.getContactId());
        // This field shows the log message rather than the phone, in a smaller font.
        viewHolder.tvPhone.setText(type);
        viewHolder.tvPhone.setTextSize(10);
        viewHolder.tvName.setText(item.getTitle());
        // The hidden phone field is the key the click listener uses to look up the contact.
        viewHolder.tvPhoneGone.setText(item.getPhone());
        viewHolder.tvDate.setText(item.getDateAndTime());
        viewHolder.tvDate.setVisibility(View.VISIBLE);
        viewHolder.cvContactImage.getTextView().setTextColor(Color.WHITE);
        // The title's first character is upper-cased in the default locale. An empty or null title
        // gives an empty string.
        String firstLetter = TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle().substring(0, 1).toUpperCase(Locale.getDefault());
        viewHolder.cvContactImage.setTextAndBackgroundColor(firstLetter, ThemeUtils.getColorOfCircularView(mContext));
        // One listener is shared by all rows. It takes its data from the tapped view's text
        // fields, not from items.
        viewHolder.itemView.setOnClickListener(listenerClick);
    }

    /**
     * Reads the phone from the tapped row. It opens the blocking dialog if a stored contact
     * matches and the action-choice dialog if none does.
     */
    View.OnClickListener listenerClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            String phone = ((TextView)v.findViewById(R.id.tvPhoneGoneContactUniverseListItem)).getText().toString();
            // A one-element array lets the anonymous classes below replace the contact, because
            // captured locals must be effectively final.
            final Contact[] contact = {Contact.fromDBByPhone(v.getContext(), phone)};
            if (contact[0] != null) {
                final BlockDialogInterface dialogListener = new BlockDialogInterface() {
                    // Set inside buildView and used by the switch handlers, closeDialog and
                    // cancelDialog, so buildView must run before either callback.
                    Contact finalContact;
                    @Override
                    public View buildView() {
                        View root = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_content_contact_detail, null, false);

                        final String id = ((TextView)v.findViewById(R.id.tvIdContactUniverseListItem)).getText().toString();
                        L.print(this, "id in start is " + id);
                        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                        // "block_type" defaults to "e". Below, "e" goes with the end-call switch
                        // and "w" with the wrong-answer switch.
                        String blockType = sharedPreferences.getString("block_type", "e");
                        if (contact[0] != null) {
                            L.print(this, "contact - " + contact[0].toString());
                            // Only for a blocked contact is the switch matching the stored type
                            // turned on; an unblocked contact starts with both switches off.
                            if (contact[0].isContactBlocked()) { /* Set checks if contact is blocked */
                                ((SwitchCompat) root.findViewById(R.id.swBlockNumberEndCallDialogContentContact)).setChecked(blockType.equals("e"));
                                ((SwitchCompat) root.findViewById(R.id.swBlockNumberWrongDialogContentContact)).setChecked(blockType.equals("w"));
                            }
                        } else {
                            L.print(this, "contact - is null");
                            contact[0] = new Contact();
                            contact[0].setMobilePhone(phone);
                            contact[0].setName(((TextView)v.findViewById(R.id.tvNameContactUniverseListItem)).getText().toString());
                        }

                        finalContact = contact[0];

                        /* Listener for the end-call switch below */
                        root.findViewById(R.id.swBlockNumberEndCallDialogContentContact).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean isChecked = ((SwitchCompat)root.findViewById(R.id.swBlockNumberEndCallDialogContentContact)).isChecked();
                                boolean wrongAnswer = ((SwitchCompat)root.findViewById(R.id.swBlockNumberWrongDialogContentContact)).isChecked();
                                L.print(this, "Switch end call to " + isChecked + " ; number of blocked - " + BlockUtils.getBlockedContactCount(view.getContext()) + " ; previous type - " + sharedPreferences.getString("block_type", "e"));

                                // This keeps the switches exclusive. If the wrong-answer switch is
                                // on, it is cleared and setDeliver is called with false. The same
                                // call happens when the preference is still "w".
                                if (wrongAnswer) { /* If the wrong-answer switch is on, turn it off and disable the delivery */
                                    ((SwitchCompat) root.findViewById(R.id.swBlockNumberWrongDialogContentContact)).setChecked(false);
                                    BlockUtils.setDeliver(view.getContext(), false, (SwitchCompat) view);
                                } else if (sharedPreferences.getString("block_type", "e").equals("w")){
                                    BlockUtils.setDeliver(view.getContext(), false, (SwitchCompat) view);
                                }
                                L.print(this, "id is " + id);
                                // An id text of "0" blocks the mobile type through setBlockWithType.
                                // Any other id blocks by phone.
                                if (id.equals("0")) {
                                    finalContact.setBlockWithType(Phone.TYPE_MOBILE, isChecked);
                                } else {
                                    finalContact.blockContactByPhone(phone, isChecked);
                                }
                                // Only turning the switch on sets the preference to "e". Turning
                                // it off leaves the preference as it was.
                                if (isChecked) {
                                    sharedPreferences.edit().putString("block_type", "e").apply();
                                }
                                L.print(this, "Switch end call to " + isChecked);
                                L.print(this, "Contact before commit: " + finalContact.toString());
                                // Every toggle is saved at once instead of waiting for the dialog
                                // to close.
                                finalContact.commit(view.getContext());
                            }
                        });
                        /* Listener for the wrong-answer switch below */
                        root.findViewById(R.id.swBlockNumberWrongDialogContentContact).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                boolean isChecked = ((SwitchCompat)root.findViewById(R.id.swBlockNumberWrongDialogContentContact)).isChecked();
                                boolean endCall = ((SwitchCompat)root.findViewById(R.id.swBlockNumberEndCallDialogContentContact)).isChecked();
                                // Mirrors the end-call handler, so turning this switch on clears
                                // the other one.
                                if(endCall) {
                                    ((SwitchCompat)root.findViewById(R.id.swBlockNumberEndCallDialogContentContact)).setChecked(false);
                                }
                                if (id.equals("0")) {
                                    finalContact.setBlockWithType(Phone.TYPE_MOBILE, isChecked);
                                } else {
                                    finalContact.blockContactByPhone(phone, isChecked);
                                }
                                L.print(this, "Switch wrong answer to " + isChecked + " ; number of blocked - " + BlockUtils.getBlockedContactCount(view.getContext()) + " ; previous type - " + sharedPreferences.getString("block_type", "e"));

                                // The type moves to "w" and setDeliver gets true when the switch
                                // is turned on while no contact is blocked or the type was "e".
                                // For example, with 3 blocked contacts and type "w", nothing
                                // changes. With exactly one blocked contact and the switch turned
                                // off, setDeliver gets false.
                                if(isChecked  && (BlockUtils.getBlockedContactCount(view.getContext()) == 0 || sharedPreferences.getString("block_type", "e").equals("e"))) {
                                    sharedPreferences.edit()
                                            .putString("block_type", "w")
                                            .apply();
                                    BlockUtils.setDeliver(view.getContext(), true, (SwitchCompat) view);
                                } else if (BlockUtils.getBlockedContactCount(view.getContext()) == 1 && !isChecked) {
                                    BlockUtils.setDeliver(view.getContext(), false, (SwitchCompat) view);
                                }
                                L.print(this, "Contact before commit: " + finalContact.toString());
                                finalContact.commit(view.getContext());
                            }
                        });
                        return root;
                    }

                    @Override
                    public void closeDialog() {
                        // A non-zero id means the contact is already stored, so it is updated.
                        // Otherwise the number, with spaces removed, goes to the new-contact flow.
                        if (finalContact.getId() != 0) {
                            finalContact.commit(v.getContext());
                            L.print(this, "contact updated - " + finalContact.toString());
                        } else {
                            ISYActivity.insertNewContact(v.getContext(), finalContact.getMobilePhone().replace(" ", ""));
                        }
                    }

                    @Override
                    public void cancelDialog() {
                        // Cancelling with an unsaved contact inserts it directly. It then reads
                        // the contact back by phone to learn its id and writes that id as
                        // contact_id into every log row with the same phone.
                        if (finalContact.getId() != 0) {
                            finalContact.commit(v.getContext());
                            L.print(this, "contact updated - " + finalContact.toString());
                        } else {
                            v.getContext().getContentResolver().insert(Const.URI_CONTACTS, finalContact.toContentValues());
                            L.print(this, "contact for insert - " + finalContact.toString());
                            Contact contactById = Contact.fromDBByPhone(v.getContext(), finalContact.getMobilePhone());
                            ContentValues values = new ContentValues();
                            if (contactById != null) {
                                values.put("contact_id", contactById.getId());
                                v.getContext().getContentResolver().update(Const.URI_LOG, values, "phone=?", new String[]{finalContact.getMobilePhone()});
                            }
                            L.print(this, "contact inserted - " + finalContact.toString());
                        }
                    }
                };

                // The dialog gets the tapped row view and the listener that builds and saves its
                // content.
                BlockingDialog dialog = new BlockingDialog();
                dialog.setView(v);
                dialog.setListener(dialogListener);
                Bundle bundle = new Bundle();
                bundle.putInt("block_dialog_type", Const.BLOCK_DIALOG_TYPE_HISTORY);
                // Shown through the host's support fragment manager under the tag "block", which
                // requires mContext to be an AppCompatActivity.
                dialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), "block");
            } else {
                // No stored contact for this number, so the user chooses between saving and
                // blocking.
                showSelectActionDialog(v.getContext(), phone);
            }

        }
    };

    @Override
    public int getItemCount() {
        // Logs the size on every call, then returns the list size.
        L.print(this, "HistoryRecyclerAdapter: " + items.size());
        return items.size();
    }
}
