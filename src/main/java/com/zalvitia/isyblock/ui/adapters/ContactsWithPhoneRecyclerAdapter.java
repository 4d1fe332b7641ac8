/*
 * Shows one row per phone number in a list of NumberForList entries, with each row built from the
 * contact found in the database for that number. The contact gets that number as its preferred
 * phone, so the row shows it and the click listener receives a contact that carries it. Header
 * letters are worked out against the number list rather than a cursor.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.NumberForList;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

import java.util.ArrayList;

public class ContactsWithPhoneRecyclerAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<NumberForList> numbers;
    private int typeFragment;
    private final OnItemClickListener listener;

    public ContactsWithPhoneRecyclerAdapter(Context context, ArrayList<NumberForList> numbers, OnItemClickListener l, int type) {
        mContext = context;
        this.numbers = numbers;
        typeFragment = type;
        listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_universe_list_item, parent, false);
        return new ContactUniverseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactUniverseViewHolder viewHolder = (ContactUniverseViewHolder) holder;
        // Looks up the contact in the database on every bind, and the number it finds the contact
        // by becomes that contact's preferred phone.
        final Contact contact = Contact.fromDBByPhone(mContext, numbers.get(position).getPhone());
        contact.setPreferredPhone(numbers.get(position).getPhone());

        if (contact.getName().length() > 17)
            viewHolder.tvName.setText(contact.getName().substring(0,17) + "...");
        else viewHolder.tvName.setText(contact.getName());

        // Only list type 0 sets the black marker. In other types the marker keeps whatever state
        // the layout or an earlier bind left it in.
        if (typeFragment == 0 )
            viewHolder.switchOnBlackIndicator(contact.isContactBlocked() ? View.VISIBLE : View.INVISIBLE);

        viewHolder.setContactImage(mContext, contact, 0);
        // Given the numbers list and the context so it can compare this row with its neighbours in
        // that list.
        viewHolder.initHeaderLetter(mContext, contact, position, numbers);

        viewHolder.tvName.setTag(contact.getId());

        // The phone line is set visible on every bind, because this layout is shared with adapters
        // that do not set it.
        viewHolder.tvPhone.setVisibility(View.VISIBLE);
        viewHolder.tvPhone.setText(contact.getPreferredPhone());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       listener.onItemClick(v, contact);
                                                   }
                                               }
        );

        //change bg color
        viewHolder.itemView.setBackgroundColor(Color.WHITE);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
        return (numbers != null) ? numbers.size() : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, Contact contact);
    }
}
