/*
 * Lists blocked-event log rows from a cursor, named by the stored contact or else by the phone.
 * Unread rows are shown in bold, and every bound row is saved as read. Each row's view tag holds
 * its log id. onClick reloads the item by that id and opens a detail dialog only for SMS rows.
 * Closing or cancelling the dialog sets the row back to normal style and commits the read state.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.ThemeUtils;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class LogRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public ArrayList<LogItem> checkedItems = new ArrayList<>();
    public Context mContext;
    protected Cursor mCursor;
    protected int typeFragment;

    public LogRecyclerAdapter(Context context, Cursor cursor, int type) {
        mContext = context;
        mCursor = cursor;
        typeFragment = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.contact_universe_list_item, parent, false);
        return new ContactUniverseViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cursor must point at this row before getLogFromCursor reads it.
        mCursor.moveToPosition(position);
        ContactUniverseViewHolder viewHolder = (ContactUniverseViewHolder) holder;
        LogItem logFromCursor = LogItem.getLogFromCursor(mContext, mCursor);


        // A stored contact is looked up by phone on every bind to choose the displayed name and
        // image.
        Contact contact = Contact.fromDBByPhone(mContext, logFromCursor.getPhone());
        if (contact != null) {
            // Names of 17 or more characters are cut to 16 and followed by ".."; for example, a
            // 20-character name shows its first 16 characters. A 16-character name is shown whole.
            viewHolder.tvName.setText(contact.getName().length() < 17 ? contact.getName() : contact.getName().substring(0, 16) + "..");

            viewHolder.setContactImage(mContext, contact, 0);
        } else {
            viewHolder.tvName.setText(logFromCursor.getPhone().length() < 17 ? logFromCursor.getPhone() : logFromCursor.getPhone().substring(0, 16) + "..");
            // With no contact, the avatar shows the phone's first character, for example "+" for
            // "+123".
            String firstLetter = TextUtils.isEmpty(logFromCursor.getPhone()) ? "" : logFromCursor.getPhone().substring(0, 1).toUpperCase(Locale.getDefault());

            viewHolder.cvContactImage.setTextAndBackgroundColor(firstLetter, ThemeUtils.getColorOfCircularView(mContext));
        }
        // The log id, an Integer, goes in the tag that onClick reads back.
        viewHolder.itemView.setTag(logFromCursor.getId());
        viewHolder.itemView.setOnClickListener(this);

        viewHolder.tvId.setText(logFromCursor.getId() + "");
        // Saved on every bind, so scrolling past a row stores it as read. The row still shows the
        // state it had before.
        boolean readed = logFromCursor.isReaded();
        logFromCursor.setReaded(true);
        logFromCursor.commit(mContext);
        viewHolder.tvDate.setText(LogItem.getFormattedDate(mContext, logFromCursor.getDateInMillisecond()));
        viewHolder.tvDate.setVisibility(View.VISIBLE);
        viewHolder.cvContactImage.getTextView().setTextColor(Color.WHITE);


        viewHolder.flHeader.setVisibility(View.GONE);


        setTypeMessage(viewHolder, logFromCursor.getMessage());
        // Uses the read state captured before setReaded(true), so a newly seen row is bold this
        // time.
        setIsReaded(viewHolder, readed);

        viewHolder.tvPhone.setVisibility(View.VISIBLE);
    }

    private void setTypeMessage(ContactUniverseViewHolder viewHolder, String typeMessage) {
        String typeLable = "";
        // "1" is a blocked call and "2" a blocked SMS. Any other value leaves the label empty and
        // keeps whatever type icon the recycled holder had.
        switch (typeMessage) {
            case "1":
                typeLable = mContext.getResources().getString(R.string.blocked_call_log_message);
                viewHolder.ivType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_log_missed_call));

                break;
            case "2":
                typeLable = mContext.getResources().getString(R.string.blocked_sms_log_message);
                viewHolder.ivType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_log_sms));

                break;
        }

        // The label goes into the phone field, and onClick compares that text to decide whether to
        // open the dialog.
        viewHolder.tvPhone.setText(typeLable);


    }

    /**
     * Unread rows get bold name, label and date. Read rows are reset to normal, which recycled
     * holders need.
     */
    private void setIsReaded(ContactUniverseViewHolder viewHolder, boolean isReaded) {
        if (!isReaded) {
            viewHolder.tvName.setTypeface(null, Typeface.BOLD);
            viewHolder.tvPhone.setTypeface(null, Typeface.BOLD);
            viewHolder.tvDate.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.tvName.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvPhone.setTypeface(null, Typeface.NORMAL);
            viewHolder.tvDate.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Both the close button and a cancel mark the item read, so every way out of the dialog
     * updates the row.
     */
    private void startDialogWithLogItem(final View v, final LogItem finalLogItem, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                setReadedItem(v, finalLogItem);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setReadedItem(v, finalLogItem);
            }
        });
        // The label is added in parentheses unless the title already equals the phone number.
        builder.setTitle(finalLogItem.getTitle().equals(finalLogItem.getPhone()) ?
                finalLogItem.getTitle() :
                finalLogItem.getTitle() + " (" + title + ")");

        // For SMS items the body shows the item's title, and the title becomes the contact name,
        // or the phone if no contact is found.
        if (finalLogItem.getMessage().equals("2")) {
            builder.setMessage(finalLogItem.getTitle());

            Contact contact = Contact.fromDBByPhone(mContext, finalLogItem.getPhone());

            if (contact != null) {
                builder.setTitle(contact.getName());
            } else {
                builder.setTitle(finalLogItem.getPhone());
            }
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Changes the visible row to normal style at once, then saves the read flag.
     */
    private void setReadedItem(View v, LogItem logItem) {
        logItem.setReaded(true);
        ((TextView) v.findViewById(R.id.tvNameContactUniverseListItem)).setTypeface(null, Typeface.NORMAL);
        ((TextView) v.findViewById(R.id.tvPhoneContactUniverseListItem)).setTypeface(null, Typeface.NORMAL);
        ((TextView) v.findViewById(R.id.tvDateContactUniverseListItem)).setTypeface(null, Typeface.NORMAL);

        logItem.commit(mContext);
    }

    @Override
    public void onClick(final View v) {
        // The tag is the Integer id set while binding. It is turned into a string for the lookup.
        int id = (Integer) v.getTag();
        LogItem logById = LogItem.getLogById(mContext, id + "");
        String title = ((TextView) v.findViewById(R.id.tvPhoneContactUniverseListItem)).getText().toString();
        // Only rows whose label equals the blocked-SMS text open the dialog. Taps on call rows do
        // nothing.
        if (title.equals(mContext.getResources().getString(R.string.blocked_sms_log_message))) {
            startDialogWithLogItem(v, logById, title);
        }
    }

}
