/*
 * Shows one row per cursor row of a blocking log, building a LogItem for each row and looking up a
 * stored contact by the item's phone to get a name and picture. Row tags hold log ids, and
 * checkedItems holds the ids of selected rows. A long click adds a row to the selection. While the
 * selection is non-empty, a tap toggles the row and rebinds. With no selection, a tap on a
 * blocked-SMS row opens a dialog, and closing that dialog marks the item read and commits it.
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
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.ThemeUtils;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.ui.views.CircularContactView;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class NewLogRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {
    private Context context;
    private Cursor data;
    private String text;
    public ArrayList<Integer> checkedItems = new ArrayList<>();
    public boolean isSelected = false;

    public NewLogRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.data = cursor;
    }

    public NewLogRecyclerAdapter(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public ArrayList<Integer> getCheckedItems() {
        return checkedItems;
    }

    /**
     * Replaces the selection list and rebinds every row so backgrounds match the new ids.
     */
    public void setCheckedItems(ArrayList<Integer> checkedItems) {
        this.checkedItems = checkedItems;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.contact_universe_list_item, parent, false);
        return new ContactUniverseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactUniverseViewHolder vh = (ContactUniverseViewHolder) holder;
        // Adapter positions map one-to-one onto cursor rows, so the cursor is moved before it is
        // read.
        data.moveToPosition(position);
        LogItem item = LogItem.getLogFromCursor(context, data);
        L.print(this,item.toString());
        // contains matches by value through Integer.equals. Both branches set a colour because a
        // recycled row may carry the grey of a previous item.
        if (checkedItems != null && checkedItems.contains(new Integer(item.getId()))){
            vh.itemView.setBackgroundColor(Color.rgb(220, 220, 220));
        } else {
            vh.itemView.setBackgroundColor(Color.WHITE);
        }
        vh.tvPhone.setVisibility(View.VISIBLE);
        vh.tvDate.setVisibility(View.VISIBLE);
        // The tag holds the log id, not the adapter position; onClick and onLongClick read it
        // back.
        vh.itemView.setTag(item.getId());
        vh.itemView.setOnClickListener(this);
        vh.itemView.setOnLongClickListener(this);
        vh.flHeader.setVisibility(View.GONE);
        Contact con = Contact.fromDBByPhone(context, item.getPhone());
        if (con != null){
            // Names of 17 or more characters are cut to their first 16 plus "..", so a
            // 20-character name shows 18 characters.
            String name = con.getName().length() < 17 ? con.getName() : con.getName().substring(0, 16) + "..";
            vh.tvName.setText(name);
            loadPhotoForContact(vh, con);
        } else {
            vh.tvName.setText(item.getPhone().length() < 17 ? item.getPhone() : item.getPhone().substring(0, 16) + "..");
            // The first character of the phone number, uppercased with the default locale, becomes
            // the letter on the round image.
            final String firstLetter = TextUtils.isEmpty(item.getPhone()) ? "" : item.getPhone().substring(0, 1).toUpperCase(Locale.getDefault());
            final int color = ThemeUtils.getColorOfCircularView(context);
            vh.cvContactImage.setTextAndBackgroundColor(firstLetter, color);
        }
        String date = LogItem.getFormattedDate(context, item.getDateInMillisecond());
        vh.tvDate.setText(date);
        vh.cvContactImage.getTextView().setTextColor(Color.WHITE);
        // This puts the type text into tvPhone, and onClick later reads that text back to tell SMS
        // rows from call rows.
        setTypeMessage(vh, item.getMessage());
        // Unread rows are bold; a recycled row that was marked read gets its style from the item.
        int style = item.isReaded() ? Typeface.NORMAL : Typeface.BOLD;
        vh.tvName.setTypeface(null, style);
        vh.tvPhone.setTypeface(null, style);
        vh.tvDate.setTypeface(null, style);
    }

    private void setTypeMessage(ContactUniverseViewHolder holder, String msg){
        String message = "";
        // "1" gives the blocked-call text and icon, and "2" gives the blocked-SMS ones. Any other
        // value sets empty text and leaves the previous icon on a recycled row.
        switch (msg){
            case "1":
                message = context.getResources().getString(R.string.blocked_call_log_message);
                holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_log_missed_call));
                break;
            case "2":
                message = context.getResources().getString(R.string.blocked_sms_log_message);
                holder.ivType.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_log_sms));
                break;
        }
        holder.tvPhone.setText(message);
    }

    private void loadPhotoForContact(ContactUniverseViewHolder holder, Contact contact) {
        final int color = ContactImageUtil.getColor(context);
        final CircularContactView icon = holder.cvContactImage;
        icon.getTextView().setTextColor(Color.WHITE);
        // A stored photo is loaded by ContactImageUtil. Otherwise the first letter of the name is
        // drawn on the colour. If there is neither, the image is left as it was.
        if (contact.getPhoto() != null){
            L.print(this,"We have photo - " + contact.getPhoto());
            ContactImageUtil.loadPhoto(contact, context, icon, color);
        } else if (contact.getName() != null ){
            icon.setTextAndBackgroundColor(contact.getName().substring(0 ,1), color);
            icon.getTextView().setTextColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return data.getCount();
    }

    @Override
    public void onClick(View v) {
        int id = (Integer)v.getTag();
        // The item is fetched again by id so the dialog and read flag use the stored record rather
        // than the bound one.
        LogItem item = LogItem.getLogById(context, id + "");
        if (checkedItems.size() == 0){
            // The row type is taken from the text shown on screen, so only rows whose text equals
            // the blocked-SMS string open the dialog.
            String message = ((TextView)v.findViewById(R.id.tvPhoneContactUniverseListItem)).getText().toString();
            if (message.equals(context.getResources().getString(R.string.blocked_sms_log_message)))
                startDialogWithLogItem(v, item, message);
        }else{
            int position = -1;
            for (int i = 0; i < checkedItems.size(); i++){
                // get(i) is unboxed, so ids are compared as ints, and the last matching index is
                // kept.
                if (checkedItems.get(i) == id){
                    position = i;
                }
            }
            if (position >= 0){
                // remove(int) removes by index. With checked [7, 12], tapping id 12 finds index 1
                // and leaves [7], while tapping id 3 gives [7, 12, 3].
                checkedItems.remove(position);
            } else {
                checkedItems.add(new Integer(id));
            }
            notifyDataSetChanged();
        }
    }

    private void startDialogWithLogItem(final View v, final LogItem item, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both the close button and a cancel mark the item read, so every way of dismissing the
        // dialog clears the bold style.
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setReadedItem(v, item);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                setReadedItem(v, item);
            }
        });
        // The dialog body is the item's title, and its heading is the contact name, or the raw
        // phone number when no contact matches.
        builder.setMessage(item.getTitle());
        Contact contact = Contact.fromDBByPhone(context, item.getPhone());
        if (contact != null)
            builder.setTitle(contact.getName());
        else
            builder.setTitle(item.getPhone());
        builder.create().show();
    }

    /**
     * Works on the row view captured at click time: it un-bolds the three text views now and
     * commits the item, so later binds read isReaded as true.
     */
    private void setReadedItem(View v, LogItem item) {
        item.setReaded(true);
        TextView tvName = (TextView) v.findViewById(R.id.tvNameContactUniverseListItem);
        TextView tvPhone = (TextView) v.findViewById(R.id.tvPhoneContactUniverseListItem);
        TextView tvDate = (TextView) v.findViewById(R.id.tvDateContactUniverseListItem);
        tvName.setTypeface(null, Typeface.NORMAL);
        tvPhone.setTypeface(null, Typeface.NORMAL);
        tvDate.setTypeface(null, Typeface.NORMAL);
        item.commit(context);
    }

    @Override
    public boolean onLongClick(View v) {
        int id = (Integer)v.getTag();
        // A row already selected is not added again, so one tap clears it. The background is set
        // directly with no rebind.
        if (!checkedItems.contains(id)) checkedItems.add(new Integer(id));
        v.setBackgroundColor(Color.rgb(220, 220, 220));
        // Returning true consumes the long press, so onClick is not also delivered for the same
        // gesture.
        return true;
    }
}
