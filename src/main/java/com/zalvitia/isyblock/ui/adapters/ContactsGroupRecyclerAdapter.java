/*
 * Draws a given list of contacts as group members, each with a badge and a cancel control.
 * Clicking a row reports its position through LongClicked.onLongClick, and clicking the cancel
 * control reports it through deleteClick. The adapter never changes the list itself, so the caller
 * is expected to update it and notify the adapter. RECENT hides the cancel control, and EDIT
 * leaves its visibility as the layout or an earlier bind set it.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.ui.views.CircularContactView;
import com.zalvitia.isyblock.ui.views.CircularGroupContactView;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

import java.util.ArrayList;

public class ContactsGroupRecyclerAdapter extends RecyclerView.Adapter {

    public static final int RECENT = 1;
    public static final int EDIT = 2;

    private Context context;
    private ArrayList<Contact> contactArrayList;
    private LongClicked listener;
    private int type;

    /**
     * The row click goes to onLongClick even though it is a plain click, and deleteClick receives
     * the position of the row whose cancel control was tapped.
     */
    public interface LongClicked {
        void onLongClick(int position);

        void deleteClick(int position);
    }

    public ContactsGroupRecyclerAdapter(Context context, ArrayList<Contact> list, LongClicked l, int type) {
        this.context = context;
        this.contactArrayList = list;
        this.listener = l;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_universe_list_item, parent, false);
        return new ContactUniverseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Contact contact = contactArrayList.get(position);

        ContactUniverseViewHolder viewHolder = (ContactUniverseViewHolder) holder;
        viewHolder.tvName.setText(contact.getName());
        // One colour is taken per bind and used both for the "+" placeholder and for the initial
        // or photo fallback below.
        int color = ContactImageUtil.getColor(context);

        viewHolder.flHeader.setVisibility(View.GONE);
        viewHolder.ivIndicatorBlack.setVisibility(View.GONE);

        // The badge first gets a white "+", and later in this bind it gets the photo or the first
        // letter of the name.
        viewHolder.cvGroupImage.getViewImage().setTextAndBackgroundColor("+", color);
        viewHolder.cvGroupImage.getViewImage().getTextView().setTextColor(Color.WHITE);

        // Only RECENT changes the cancel control here, and in EDIT mode nothing in this method
        // sets it to visible.
        if (type == RECENT)
            viewHolder.cvGroupImage.getViewCancel().setVisibility(View.GONE);

        // The row click reads its position from this tag, while the cancel listener uses the
        // position captured at bind time.
        viewHolder.itemView.setTag(position);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes row clicks do nothing, but the cancel listener below calls
                // the listener without checking it.
                if (listener != null) listener.onLongClick((Integer) view.getTag());
            }
        });

        viewHolder.cvGroupImage.getViewCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.deleteClick(position);
            }
        });

        viewHolder.cvGroupImage.setVisibility(View.VISIBLE);
        viewHolder.cvContactImage.setVisibility(View.GONE);

        CircularContactView circularContactView = viewHolder.cvGroupImage.getViewImage();
        circularContactView.getTextView().setTextColor(Color.WHITE);
        // A null photo gives the first character of the name on the chosen colour, and any other
        // value is handed to ContactImageUtil.loadPhoto along with that colour.
        if (contact.getPhoto() != null)
            ContactImageUtil.loadPhoto(contact, context, circularContactView, color);
        else
            circularContactView.setTextAndBackgroundColor(contact.getName().substring(0, 1), color);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list.
        if (contactArrayList == null) return 0;
        else return contactArrayList.size();
    }

    private class ContactsGroupViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private TextView tvName;
        private ImageView ivIndicator;
        private CircularGroupContactView cvGroupContactView;
        private CircularContactView cvContactImage;
        private TextView tvHeaderTextLetter;

        public ContactsGroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvName = (TextView) itemView.findViewById(R.id.tvNameContactUniverseListItem);
            cvGroupContactView = (CircularGroupContactView) itemView.findViewById(R.id.cvCircularGroupContactUniverseListItem);
            cvContactImage = cvGroupContactView.getViewImage();
            ivIndicator = (ImageView) itemView.findViewById(R.id.ivIndicatorContactUniverseListItem);
            tvHeaderTextLetter = (TextView) itemView.findViewById(R.id.tvHeaderContactUniverseListItem);
        }
    }
}
