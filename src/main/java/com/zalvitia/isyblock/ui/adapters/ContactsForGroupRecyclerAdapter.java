/*
 * Lists contacts from a Cursor so the user can pick them for a group, marking the picked ones with
 * the cancel overlay of the group badge. Each bind moves the shared cursor to its row and reads a
 * Contact from it, and then the header-letter step reads neighbouring rows from the same cursor.
 * Clicks go to the caller's listener, after which every row is rebound so the overlays match
 * checkedItems.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

import java.util.ArrayList;

public class ContactsForGroupRecyclerAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private Cursor mCursor;
    /**
     * Holds the ids of the picked contacts. It is public so the caller can change it, and a null
     * list passed to the constructor becomes an empty one.
     */
    public ArrayList<Integer> checkedItems;
    private int typeFragment;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v, Contact contact);
    }

    public ContactsForGroupRecyclerAdapter(Context context, Cursor cursor, OnItemClickListener l, int type, ArrayList<Integer> checkedItems) {
        mContext = context;
        mCursor = cursor;
        typeFragment = type;
        listener = l;
        if (checkedItems == null) {
            this.checkedItems = new ArrayList<>();
        } else
            this.checkedItems = checkedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_universe_list_item, viewGroup, false);
        return new ContactUniverseViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ContactUniverseViewHolder viewHolder = (ContactUniverseViewHolder) holder;

        mCursor.moveToPosition(position);
        // The contact is read before initHeaderLetter, which may move the cursor to another row.
        final Contact contact = Contact.fromCursor(mCursor);
        // The cancel overlay shows only for contacts whose id is in checkedItems, and on every
        // other row it is set back to GONE.
        viewHolder.cvGroupImage.getViewCancel().setVisibility(checkedItems.contains(Integer.valueOf(contact.getId())) ? View.VISIBLE : View.GONE);
        viewHolder.cvGroupImage.setVisibility(View.VISIBLE);
        viewHolder.cvContactImage.setVisibility(View.GONE);

        // Names longer than 17 characters are cut to their first 17 and given "...". A
        // 20-character name, for example, shows as 17 characters plus the dots.
        if (contact.getName().length() > 17)
            viewHolder.tvName.setText(contact.getName().substring(0,17) + "...");
        else
            viewHolder.tvName.setText(contact.getName());
        viewHolder.setContactImage(mContext, contact, 1);
        // Receives the cursor so it can compare this row's name with the previous row's, which can
        // leave the cursor on another row.
        viewHolder.initHeaderLetter(contact, position, mCursor);
        viewHolder.itemView.setTag(position);
        viewHolder.tvName.setTag(contact.getId());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v)
                                                   {
                                                       // The listener runs first, then every row is
                                                       // rebound, so any change it makes to checkedItems
                                                       // shows on all visible rows.
                                                       listener.onItemClick(v, contact);
                                                       notifyDataSetChanged();
                                                   }
                                               }
        );

        //change bg color
        viewHolder.itemView.setBackgroundColor(Color.WHITE);
    }
}
