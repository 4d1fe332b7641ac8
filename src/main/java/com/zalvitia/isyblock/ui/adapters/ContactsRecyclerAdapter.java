/*
 * Shows contacts from a Cursor in one list, each with a name, a photo or initial, a first-letter
 * section header and a black-list or white-list marker. In list type 0, a contact gets the black
 * marker if it is blocked itself or belongs to a group that blocks calls or SMS. To decide this,
 * the constructor queries every group once and keeps that cursor until the adapter leaves the
 * RecyclerView. Each bind moves the shared contact cursor to its row and reads the contact before
 * the header step moves it again.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.ui.views.CircularContactView;

public class ContactsRecyclerAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private Cursor mCursor;
    private Cursor cursorGroup;
    private int typeFragment;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View v, Contact contact);
    }

    public ContactsRecyclerAdapter(Context context, Cursor cursor, OnItemClickListener l, int type) {
        mContext = context;
        mCursor = cursor;
        typeFragment = type;
        listener = l;
        // Queries all rows and columns of the group table once, so group membership reflects the
        // data as it was when the adapter was built.
        cursorGroup = mContext.getContentResolver().query(Const.URI_GROUP, null, null, null, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.simple_contact_item, viewGroup, false);
        return new SimpleContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mCursor.getCount();
    }

    private class SimpleContactViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName;
        public ImageView ivBlackIndicator;
        public ImageView ivWhiteIndicator;
        public TextView tvHeaderTextLetter;
        public CircularContactView cvImage;

        public SimpleContactViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvNameSimpleContactItem);
            ivWhiteIndicator = (ImageView) itemView.findViewById(R.id.ivIndicatorWhiteSimpleContactItem);
            ivBlackIndicator = (ImageView) itemView.findViewById(R.id.ivIndicatorSimpleContactItem);
            tvHeaderTextLetter = (TextView) itemView.findViewById(R.id.tvHeaderSimpleContactItem);
            cvImage = (CircularContactView) itemView.findViewById(R.id.cvCircularContactSimpleContactItem);
        }

        /**
         * Shows or hides the black marker with the given visibility and always hides the white
         * one, so a recycled row never shows both.
         */
        public void switchOnBlackIndicator(int visibility) {
            ivBlackIndicator.setVisibility(visibility);
            ivWhiteIndicator.setVisibility(View.GONE);
        }

        public void switchOnWhiteIndicator() {
            ivBlackIndicator.setVisibility(View.GONE);
            ivWhiteIndicator.setVisibility(View.VISIBLE);
        }

        /**
         * The header letter is shown for the first row and for any row whose first character
         * differs from the row before it. Otherwise it is INVISIBLE, so it still takes up space
         * and the rows stay aligned. For example, "Alex" followed by "Anna" hides the header on
         * "Anna", while "Bob" after "Anna" shows "B". The comparison is case-sensitive, and it
         * leaves the cursor on the previous row.
         */
        public void initHeaderLetter(Contact contact, int position, Cursor cursor) {
            tvHeaderTextLetter.setText(contact.getName().substring(0, 1));
            if (position == 0) {
                tvHeaderTextLetter.setVisibility(View.VISIBLE);
                L.print(this, "ContactRecyclerAdapter: Item - " + position + " zero");
            } else if (position > 0) {
                cursor.moveToPosition(position - 1);
                Contact previousContact = Contact.fromCursor(cursor);

                if (previousContact.getName().substring(0, 1).equals(contact.getName().substring(0, 1))) {
                    L.print(this, "ContactRecyclerAdapter: Item - " + position + " invisible");
                    tvHeaderTextLetter.setVisibility(View.INVISIBLE);
                } else {
                    tvHeaderTextLetter.setVisibility(View.VISIBLE);
                    L.print(this, "ContactRecyclerAdapter: Item - " + position + " visible");
                }
            }
        }

        /**
         * Always draws the initial on a fresh colour first, and then passes a non-null photo to
         * ContactImageUtil.loadPhoto with that same colour.
         */
        public void setContactImage(Context context, Contact contact, int type) {
            int color = ContactImageUtil.getColor(context);
            cvImage.getTextView().setTextColor(Color.WHITE);
            cvImage.setTextAndBackgroundColor(contact.getName().substring(0, 1), color);
            if (contact.getPhoto() != null)
                ContactImageUtil.loadPhoto(contact, context, cvImage, color);
            else cvImage.setTextAndBackgroundColor(contact.getName().substring(0, 1), color);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mCursor.moveToPosition(position);
        SimpleContactViewHolder viewHolder = (SimpleContactViewHolder) holder;
        // Read right after moveToPosition, because initHeaderLetter later moves the same cursor.
        final Contact contact = Contact.fromCursor(mCursor);

        // Names longer than 17 characters are cut to their first 17 and given "...".
        if (contact.getName().length() > 17)
            viewHolder.tvName.setText(contact.getName().substring(0, 17) + "...");
        else viewHolder.tvName.setText(contact.getName());

        // Only list type 0 shows blocking. For example, a contact in a group that blocks only SMS
        // counts as blocked there, but never in another list type.
        boolean blocked = (typeFragment == 0 && (contact.isContactBlocked() || isPartInGroup(contact)));

        // The white-list marker takes priority, so a contact that is white-listed never shows the
        // black marker even if it is blocked.
        if (contact.isInWhiteList()) {
            viewHolder.switchOnWhiteIndicator();
        } else {
            // INVISIBLE rather than GONE, so unblocked rows keep the marker's space.
            viewHolder.switchOnBlackIndicator(blocked ? View.VISIBLE : View.INVISIBLE);
        }

        viewHolder.initHeaderLetter(contact, position, mCursor);
        viewHolder.setContactImage(mContext, contact, 0);

        viewHolder.itemView.setTag(position);
        viewHolder.tvName.setTag(contact.getId());

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       listener.onItemClick(v, contact);
                                                   }
                                               }
        );

    }

    /**
     * The group cursor is this adapter's own, so it is closed once the list drops the adapter.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (cursorGroup != null) cursorGroup.close();
    }

    /**
     * Walks every group row from the first and returns true if any group containing the contact
     * blocks calls or SMS. An empty table or a null cursor gives false. Each call moves the group
     * cursor, so it ends past the last row.
     */
    private boolean isPartInGroup(Contact contact) {
        if (cursorGroup == null || cursorGroup.getCount() == 0) {
            return false;
        }
        cursorGroup.moveToFirst();
        boolean result = false;
        do {
            Group group = new Group();
            group.initFromCursor(cursorGroup);

            if (group.isContactInGroup(contact.getId()) && (group.isBlockedCall() || group.isBlockedSMS()))
                result = true;

        } while (cursorGroup.moveToNext());

        L.print(this, "count is - " + cursorGroup.getCount());
        return result;
    }
}
