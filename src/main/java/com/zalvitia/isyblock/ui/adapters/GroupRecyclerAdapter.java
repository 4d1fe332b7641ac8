/*
 * Shows the groups in a cursor as list rows and reports which one was tapped. When the cursor has
 * no rows, a single "add group" row is shown instead. onBindViewHolder stores each row's position
 * as the view tag, and onClick reads that tag back, moves the cursor to it and builds a Group to
 * pass to the listener. The tag -1 marks the add row and produces a null group. Binding and
 * clicking both move the same cursor, so it must stay open and hold the same rows between a bind
 * and a tap.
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
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

public class GroupRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Cursor of group rows shared by binding and clicking; each of them moves it to a row before
     * reading.
     */
    private Cursor data;
    private Context context;
    private OnItemClickListener listener;

    public GroupRecyclerAdapter(Context context, Cursor newCursor, OnItemClickListener listener) {
        this.context = context;
        data = newCursor;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Group group);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_universe_list_item, parent, false);

        return new ContactUniverseViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactUniverseViewHolder v = (ContactUniverseViewHolder) holder;
        // A closed cursor leaves the holder untouched, so it keeps whatever it showed before.
        if (data.isClosed()) return;

        // A count of zero means this is the single placeholder row that getItemCount reports for
        // an empty cursor.
        if (data.getCount() != 0) {
            data.moveToPosition(position);
            Group tempGroup = new Group();
            tempGroup.initFromCursor(data);
            L.print(this, tempGroup.toString());

            v.tvName.setText(tempGroup.getName());
            // The adapter position goes in the tag so that onClick can move the cursor back to
            // this row.
            v.itemView.setTag(position);
            v.itemView.setOnClickListener(this);
            // White-listed groups get the white indicator. Otherwise the black indicator is
            // visible only if calls or SMS are blocked; for example, SMS blocked and calls not
            // gives VISIBLE.
            if (tempGroup.isInWhiteList()) {
                v.switchOnWhiteIndicator();
            } else {
                v.switchOnBlackIndicator(tempGroup.isBlockedCall() || tempGroup.isBlockedSMS() ? View.VISIBLE : View.INVISIBLE);
            }

            int colorOf = ContactImageUtil.getColor(context);

            v.cvContactImage.setTextAndBackgroundColor(tempGroup.getName().substring(0, 1), colorOf);
            v.cvContactImage.getTextView().setTextColor(Color.WHITE);
        } else {
            v.tvName.setText(R.string.title_add_group);
            // -1 is the marker onClick reads as the add row, and it answers with a null group.
            v.itemView.setTag(-1);
            v.itemView.setOnClickListener(this);
            int colorOf = ContactImageUtil.getColor(context);
            v.cvContactImage.setTextAndBackgroundColor("+", colorOf);
            v.cvContactImage.getTextView().setTextColor(Color.WHITE);
            v.tvHeaderTextLetter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // An empty or null cursor still counts as one row, the add placeholder. For example, 0
        // groups gives 1 and 3 groups gives 3.
        return data == null || data.getCount() == 0 ? 1 : data.getCount();
    }

    @Override
    public void onClick(View v) {
        // The tag is always an Integer set in onBindViewHolder, either a position or -1.
        if ((int) v.getTag() != -1) {
            Group tempGroup = new Group();
            data.moveToPosition((Integer) v.getTag());
            tempGroup.initFromCursor(data);
            L.print(this, "group is - " + tempGroup);
            listener.onItemClick(tempGroup);
        } else {
            listener.onItemClick(null);
        }
    }
}
