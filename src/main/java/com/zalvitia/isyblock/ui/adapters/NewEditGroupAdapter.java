/*
 * Lays out a one- or two-card list where each card has a title and its own inner RecyclerView.
 * setRecent and setContacts store the data and listeners, set the card count and rebind. With a
 * recent list present there are two cards, recent then contacts; with none there is only the
 * contacts card. Each bind gives the inner list a new LinearLayoutManager and a newly built inner
 * adapter from whatever data is stored at that moment.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.ui.activities.ContactDetailActivity;
import com.zalvitia.isyblock.ui.activities.EditGroupActivity;
import com.zalvitia.isyblock.ui.activities.GroupDetailActivity;

import java.util.ArrayList;

public class NewEditGroupAdapter extends RecyclerView.Adapter {
    private Context context;

    public static final int CONTACT = 1;
    /**
     * Compared against type in initContacts: only in BLOCKED mode does an empty contacts cursor
     * show the empty-state adapter.
     */
    public static final int BLOCKED = 2;
    private Cursor contactsData;

    private Cursor groupsData;

    private ArrayList<Contact> recentContacts;

    private GroupRecyclerAdapter.OnItemClickListener listenerGroup;

    /**
     * Starts at 2, so before either setter runs both cards bind with no data and show only their
     * titles.
     */
    private int count = 2;

    private int type;

    private ContactsForGroupRecyclerAdapter.OnItemClickListener listenerContacts;

    /**
     * Opens ContactDetailActivity for a result with request code 0, passing the contact and the
     * Integer tag of the clicked view as "position"; the cast throws if the tag is not an Integer.
     */
    private ContactsRecyclerAdapter.OnItemClickListener listener = new ContactsRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Contact contact) {
            Intent intent = new Intent(context, ContactDetailActivity.class);
            intent.putExtra("contact", contact);
            int index = (Integer) view.getTag();
            intent.putExtra("position", index);
            L.print(NewEditGroupAdapter.this, " position - " + index);
            ((Activity) context).startActivityForResult(intent, 0);
        }

    };

    private ContactsGroupRecyclerAdapter.LongClicked listenerRecent;

    public NewEditGroupAdapter(Context c, int type) {
        context = c;
        this.type = type;
        initData();

    }

    private void initData() {
        contactsData = null;
        groupsData = null;
        // A null group opens EditGroupActivity with no extras; a non-null group opens
        // GroupDetailActivity with the group under "group_extra".
        listenerGroup = new GroupRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Group group) {
                if (group != null) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    intent.putExtra("group_extra", group);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, EditGroupActivity.class);
                    context.startActivity(intent);
                }

            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_fragment_contacts, parent, false);
        return new NewContactFragmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewContactFragmentViewHolder vh = (NewContactFragmentViewHolder) holder;
        // A fresh layout manager is set on every bind, so a recycled card never keeps the previous
        // one.
        vh.rvList.setLayoutManager(new LinearLayoutManager(context));
        // Position meaning depends on count: with count 1, position 0 is contacts; with count 2,
        // position 0 is recent and 1 is contacts.
        switch (position) {
            case 0:
                if (count == 1) {
                    initContacts(holder);
                } else {
                    initRecent(holder);
                }
                break;
            case 1:
                initContacts(holder);
                break;
            default:
                break;
        }


    }

    private void initRecent(RecyclerView.ViewHolder holder) {
        NewContactFragmentViewHolder vh = (NewContactFragmentViewHolder) holder;
        vh.tvTitle.setText(R.string.recent_title);

        // A null list returns after setting the title without calling setAdapter, so a recycled
        // card keeps whatever inner adapter it had.
        if (recentContacts == null) {
            return;
        } else if (recentContacts.size() == 0) {
            vh.rvList.setAdapter(new EmptyAdaper(context, context.getResources().getString(R.string.no_recent_contacts_text)));
            return;
        } else {
            // A non-empty list is shown in RECENT mode, with long clicks going to the listener
            // passed to setRecent.
            vh.rvList.setAdapter(new ContactsGroupRecyclerAdapter(context, recentContacts, listenerRecent, ContactsGroupRecyclerAdapter.RECENT));
        }
    }

    private void initContacts(RecyclerView.ViewHolder holder) {
        NewContactFragmentViewHolder vh = (NewContactFragmentViewHolder) holder;
        vh.tvTitle.setText(context.getResources().getString(R.string.contacts_title));
        if (contactsData == null) {
            return;
        } else if (contactsData.getCount() == 0 && type == BLOCKED) {
            vh.rvList.setAdapter(new EmptyAdaper(context, context.getResources().getString(R.string.no_contacts_text)));
            return;
        } else {
            vh.rvList.setAdapter(new ContactsForGroupRecyclerAdapter(context, contactsData, listenerContacts, 0, null));
        }
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public void setContacts(Cursor contactsData, ContactsForGroupRecyclerAdapter.OnItemClickListener listener) {
        this.contactsData = contactsData;
        this.listenerContacts = listener;
        // Count is worked out from the recent list already stored, so the order of setContacts and
        // setRecent calls does not change the result.
        if (recentContacts == null) {
            count = 1;
        } else {
            count = 2;
        }
        notifyDataSetChanged();
    }

    public void setGroups(Cursor groupsData) {
        this.groupsData = groupsData;
        notifyDataSetChanged();
    }


    public void setRecent(ArrayList<Contact> recentList, ContactsGroupRecyclerAdapter.LongClicked listener) {
        this.recentContacts = recentList;
        // An empty but non-null list still counts as present and gives two cards; its card shows
        // the no-recent text.
        if (recentContacts == null) {
            count = 1;
        } else {
            count = 2;
        }
        this.listenerRecent = listener;
        notifyDataSetChanged();
    }

    private class NewContactFragmentViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public RecyclerView rvList;
        public CardView cardView;

        public NewContactFragmentViewHolder(View v) {
            super(v);
            tvTitle = (TextView) v.findViewById(R.id.tvTitleItemNewFragmentContact);
            rvList = (RecyclerView) v.findViewById(R.id.rvItemNewFragmentContact);
            cardView = (CardView) v.findViewById(R.id.cvwItenNewFragmentContact);
        }
    }
}
