/*
 * Shows up to two cards, each holding a title, an action button and a nested RecyclerView: one
 * card for groups and one for contacts. type chooses the string set used on them (blocked, white
 * list or plain contacts). setContacts and setGroups store the cursors, recompute count and
 * rebind. Position 0 shows groups unless type is CONTACT and there are no groups, in which case it
 * shows contacts and count is 1; position 1 always shows contacts. An empty cursor shows the empty
 * message and a button wired to the listener from setContactAction or setGroupAction, so those
 * setters need to run before data arrives.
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
import android.widget.Button;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.ui.activities.ContactDetailActivity;
import com.zalvitia.isyblock.ui.activities.EditGroupActivity;
import com.zalvitia.isyblock.ui.activities.GroupDetailActivity;

public class NewContactFragmentAdapter extends RecyclerView.Adapter {

    /**
     * These values are only compared for equality against type, which the constructor receives.
     */
    public static final int CONTACT = 0x01;
    public static final int BLOCKED = 0x02;
    public static final int WHITE_LIST = 0x03;

    private Context context = null;
    /**
     * Starts at 2 so both cards exist before any data arrives; while a cursor is still null its
     * init method returns early and the card stays unfilled.
     */
    private int count = 2;
    private int type = CONTACT;
    private Cursor contactsData = null;
    private Cursor groupsData = null;
    private View.OnClickListener contactAction = null;
    private View.OnClickListener groupAction = null;
    /**
     * The clicked view must carry an Integer tag holding the position, and context must be an
     * Activity, because the cast is needed for startActivityForResult with request code 0.
     */
    private ContactsRecyclerAdapter.OnItemClickListener listener = new ContactsRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, Contact contact) {
            Intent contactDetailIntent = new Intent(context, ContactDetailActivity.class);
            contactDetailIntent.putExtra("contact", contact);
            int position = (Integer) view.getTag();
            contactDetailIntent.putExtra("position", position);
            L.print(NewContactFragmentAdapter.this, " position - " + position);
            ((Activity) context).startActivityForResult(contactDetailIntent, 0);
        }
    };
    /**
     * A null group stands for the create entry and opens EditGroupActivity with no extras; any
     * real group is passed as "group_extra" to GroupDetailActivity.
     */
    private GroupRecyclerAdapter.OnItemClickListener listenerGroup = new GroupRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Group group) {
            if (group != null) {
                Intent intent = new Intent(context, GroupDetailActivity.class);
                intent.putExtra("group_extra", group);
                context.startActivity(intent);
            } else {
                Intent editGroupIntent = new Intent(context, EditGroupActivity.class);
                context.startActivity(editGroupIntent);
            }
        }
    };

    /**
     * Both cursors start as null, and neither card shows list content until setContacts or
     * setGroups is called.
     */
    public NewContactFragmentAdapter(Context cxt, int type) {
        this.context = cxt;
        this.type = type;
        this.contactsData = null;
        this.groupsData = null;
        count = 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_fragment_contacts, parent, false);
        return new NewContactFragmentViewHolder(view);
    }

    /**
     * Each bind installs a fresh LinearLayoutManager on the nested list before deciding which
     * content the card gets.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((NewContactFragmentViewHolder) holder).rvList.setLayoutManager(new LinearLayoutManager(context));
        switch (position) {
            case 0: {
                // Example: with type CONTACT and an empty groups cursor, setGroups leaves
                // groupsData null and sets count to 1, so this single card shows contacts; with
                // type BLOCKED and no groups, the card instead shows the empty-groups prompt and
                // its create button.
                if ((groupsData == null || groupsData.getCount() == 0 || groupsData.isClosed()) && type == CONTACT)
                    initContacts(holder);
                else initGroups(holder);
                break;
            }
            case 1: {
                initContacts(holder);
                break;
            }
        }
    }

    public void setContactAction(View.OnClickListener action) {
        this.contactAction = action;
    }

    public void setGroupAction(View.OnClickListener action) {
        this.groupAction = action;
    }

    /**
     * The three strings are chosen by type, and the group count is passed as the format argument
     * of the count string.
     */
    private void initGroups(RecyclerView.ViewHolder holder) {
        if (groupsData == null)
            return;
        String emptyMessage = "";
        String groupMessage = "";
        String btnActionText = "";
        if (type == BLOCKED) {
            emptyMessage = context.getResources().getString(R.string.have_not_group_message);
            groupMessage = context.getResources().getString(R.string.count_of_group_messege, groupsData.getCount());
            btnActionText = context.getResources().getString(R.string.button_action_create_group);
        } else if (type == WHITE_LIST) {
            emptyMessage = context.getResources().getString(R.string.have_not_group_message_white);
            groupMessage = context.getResources().getString(R.string.count_of_group_messege_white, groupsData.getCount());
            btnActionText = context.getResources().getString(R.string.button_action_create_group_white);
        } else if (type == CONTACT) {
            emptyMessage = context.getResources().getString(R.string.have_not_group_message_s);
            groupMessage = context.getResources().getString(R.string.count_of_group_messege_s, groupsData.getCount());
            btnActionText = context.getResources().getString(R.string.button_action_create_group_s);
        }
        // An empty cursor hides the nested list and shows the create button wired to groupAction;
        // otherwise the list gets a new GroupRecyclerAdapter over the same cursor.
        if (groupsData.getCount() == 0) {
            ((NewContactFragmentViewHolder) holder).rvList.setVisibility(View.GONE);
            ((NewContactFragmentViewHolder) holder).btnAction.setOnClickListener(groupAction);
            ((NewContactFragmentViewHolder) holder).btnAction.setText(btnActionText);
            ((NewContactFragmentViewHolder) holder).tvTitle.setText(emptyMessage);
            ((NewContactFragmentViewHolder) holder).btnAction.setVisibility(View.VISIBLE);
        } else {
            ((NewContactFragmentViewHolder) holder).rvList.setVisibility(View.VISIBLE);
            ((NewContactFragmentViewHolder) holder).btnAction.setVisibility(View.GONE);
            ((NewContactFragmentViewHolder) holder).tvTitle.setText(groupMessage);
            ((NewContactFragmentViewHolder) holder).rvList.setAdapter(new GroupRecyclerAdapter(context, groupsData, listenerGroup));
        }
    }

    /**
     * Mirrors initGroups, but uses the contact strings, contactAction and a
     * ContactsRecyclerAdapter that reports clicks to listener.
     */
    private void initContacts(RecyclerView.ViewHolder holder) {
        if (contactsData == null)
            return;
        String emptyMessage = "";
        String contactMessage = "";
        String btnActionText = "";
        if (type == BLOCKED) {
            emptyMessage = context.getResources().getString(R.string.have_not_contact_message);
            contactMessage = context.getResources().getString(R.string.count_of_contact_messege, contactsData.getCount());
            btnActionText = context.getResources().getString(R.string.button_action_create_contact);
        } else if (type == WHITE_LIST) {
            emptyMessage = context.getResources().getString(R.string.have_not_contact_message_white);
            contactMessage = context.getResources().getString(R.string.count_of_contact_messege_white, contactsData.getCount());
            btnActionText = context.getResources().getString(R.string.button_action_create_contact_white);
        } else if (type == CONTACT) {
            emptyMessage = context.getResources().getString(R.string.have_not_contact_message_s);
            contactMessage = context.getResources().getString(R.string.count_of_contact_messege_s, contactsData.getCount());
            btnActionText = context.getResources().getString(R.string.button_action_create_contact_s);
        }
        // With zero contacts the nested list is hidden and the button, with the type's create text
        // and contactAction, is shown in its place.
        if (contactsData.getCount() == 0) {
            ((NewContactFragmentViewHolder) holder).rvList.setVisibility(View.GONE);
            ((NewContactFragmentViewHolder) holder).rvList.setItemViewCacheSize(15);
            ((NewContactFragmentViewHolder) holder).rvList.setHasFixedSize(true);
            ((NewContactFragmentViewHolder) holder).rvList.setDrawingCacheEnabled(true);
            ((NewContactFragmentViewHolder) holder).rvList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            ((NewContactFragmentViewHolder) holder).btnAction.setOnClickListener(contactAction);
            ((NewContactFragmentViewHolder) holder).btnAction.setText(btnActionText);
            ((NewContactFragmentViewHolder) holder).tvTitle.setText(emptyMessage);
            ((NewContactFragmentViewHolder) holder).btnAction.setVisibility(View.VISIBLE);
        } else {
            ((NewContactFragmentViewHolder) holder).rvList.setVisibility(View.VISIBLE);
            ((NewContactFragmentViewHolder) holder).btnAction.setVisibility(View.GONE);
            ((NewContactFragmentViewHolder) holder).tvTitle.setText(contactMessage);
            ((NewContactFragmentViewHolder) holder).rvList.setAdapter(new ContactsRecyclerAdapter(context, contactsData, listener, 0));
        }
    }

    /**
     * Either 1 or 2, as last set by setContacts or setGroups.
     */
    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * The card count depends on whether groups have already arrived: for example, type CONTACT
     * with groupsData still null gives 1, while any other type, or a stored groups cursor, gives
     * 2.
     */
    public void setContacts(Cursor contacts) {
        if (groupsData != null || type != CONTACT)
            count = 2;
        else count = 1;
        this.contactsData = contacts;
        notifyDataSetChanged();
    }

    /**
     * For types other than CONTACT, a null or empty cursor is still stored so card 0 can show the
     * empty-groups prompt. For CONTACT it is not stored and count drops to 1, and any earlier
     * groupsData stays in place.
     */
    public void setGroups(Cursor groups) {
        if (groups == null || groups.getCount() == 0) {
            if (type == CONTACT)
                count = 1;
            else {
                count = 2;
                groupsData = groups;
            }
        } else {
            count = 2;
            groupsData = groups;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the title, nested list, action button and card looked up once from each inflated card
     * layout.
     */
    private class NewContactFragmentViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle = null;
        public RecyclerView rvList = null;
        public Button btnAction = null;
        public CardView cardView = null;

        public NewContactFragmentViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitleItemNewFragmentContact);
            rvList = (RecyclerView) itemView.findViewById(R.id.rvItemNewFragmentContact);
            cardView = (CardView) itemView.findViewById(R.id.cvwItenNewFragmentContact);
            btnAction = (Button) itemView.findViewById(R.id.btnActionItemNewFragmentContact);
        }
    }
}
