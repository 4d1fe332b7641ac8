/*
 * Lists SMS records from a Cursor, one row per record, showing the resolved contact name or raw
 * address, the message body, a date and an avatar in a ContactUniverseViewHolder. Binding moves
 * the cursor to the row's position and copies that record into a new Sms. The click listeners
 * capture that Sms copy, so they do not depend on where the cursor points later. A tap opens
 * MessageListActivity for that address, and a long press asks for confirmation before deleting
 * every SMS with that address from the provider.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.data.pojo_and_managers.Sms;
import com.zalvitia.isyblock.ui.activities.MessageListActivity;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

public class MessageListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept as given and never closed here; it must stay open and non-null for as long as the
     * RecyclerView queries this adapter.
     */
    private Cursor data;

    public MessageListAdapter(Context context, Cursor data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.contact_universe_list_item, parent, false);
        return new ContactUniverseViewHolder(rowView);
    }

    @Override
    public int getItemCount() {
        return data.getCount();
    }

    /**
     * Rows whose address is null or empty are hidden but still take a position, because
     * getItemCount counts every cursor row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContactUniverseViewHolder universeHolder = (ContactUniverseViewHolder) holder;
        // The cursor position is shared by all binds, so the record is copied into currentSms
        // right away, before anything else can move the cursor.
        data.moveToPosition(position);
        final Sms currentSms = new Sms();
        currentSms.initFromCursor(data);
        if (currentSms.getAddress() == null || currentSms.getAddress().equals("")){
            universeHolder.setVisibility(false);
        }
        else {
            universeHolder.setVisibility(true);
        }

        // When the phone lookup finds nothing, a bare Contact named after the address is built
        // instead, so the name and avatar code below always receive a contact; in both cases the
        // preferred phone is the SMS address.
        Contact currentContact = Contact.fromDBLikePhone(context, currentSms.getAddress());
        if (currentContact != null) {
            currentContact.setPreferredPhone(currentSms.getAddress());
            L.print(MessageListAdapter.this, "Contact");
        } else {
            currentContact = new Contact();
            currentContact.setPreferredPhone(currentSms.getAddress());
            currentContact.setName(currentSms.getAddress());
        }
        universeHolder.tvPhone.setVisibility(View.VISIBLE);
        universeHolder.tvPhone.setText(currentSms.getBody());
        universeHolder.tvDate.setVisibility(View.VISIBLE);
        universeHolder.flHeader.setVisibility(View.GONE);
        universeHolder.ivIndicatorBlack.setVisibility(View.GONE);

        if (currentContact == null) {
            universeHolder.tvName.setText(currentSms.getAddress());
        } else {
            universeHolder.tvName.setText(currentContact.getName());
        }

        // Unseen messages are drawn bold only from KitKat on; on older releases the typeface is
        // not touched and keeps whatever the recycled row last had.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (currentSms.getSeen() == 0) {
                universeHolder.tvName.setTypeface(null, Typeface.BOLD);
                universeHolder.tvPhone.setTypeface(null, Typeface.BOLD);
            } else {
                universeHolder.tvName.setTypeface(null, Typeface.NORMAL);
                universeHolder.tvPhone.setTypeface(null, Typeface.NORMAL);
            }
        }
        // Uses getFormattedDate here, whereas the conversation rows use getFormattedDateWithTime.
        universeHolder.tvDate.setText(LogItem.getFormattedDate(context, currentSms.getDate()));

        final Contact clickedContact = currentContact;
        universeHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent smsIntent = new Intent(context, MessageListActivity.class);
                // The address is sent as "sms_name" and the resolved Contact as "contact", so the
                // target activity receives both.
                smsIntent.putExtra("sms_name", currentSms.getAddress());
                if (clickedContact != null)
                    smsIntent.putExtra("contact", clickedContact);
                context.startActivity(smsIntent);
            }
        });

        universeHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startDeleteDialog(currentSms.getAddress());
                return true;
            }
        });

        universeHolder.setContactImage(context, currentContact, 0);
    }

    /**
     * Only a positive button is offered. Confirming deletes all provider rows whose address equals
     * the given one, passed as a selection argument; this adapter's cursor is not requeried or
     * notified here.
     */
    private void startDeleteDialog(final String adress) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("Delete?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int resDel = context.getContentResolver().delete(Const.URI_SMS, "address=?", new String[]{String.valueOf(adress)});
                        L.print(MessageListAdapter.this, "deleted - " + resDel);
                    }
                })
                .create();
        dialog.show();
    }
}
