/*
 * Shows one row per cursor row with a title chosen from the log message type, plus the phone and
 * the date. Every bind moves the shared cursor to the requested position before building a LogItem
 * from it, and the row count comes straight from the cursor.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

public class LogDetailRecyclerAdapter extends RecyclerView.Adapter {
    private Context context;
    private Cursor cursor;

    public LogDetailRecyclerAdapter(Context context, Cursor cursor, int typeFragment) {
        this.context = context;
        this.cursor = cursor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.contact_universe_list_item, parent, false);

        return new ContactUniverseViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactUniverseViewHolder v = (ContactUniverseViewHolder) holder;
        // The cursor must sit on the requested row before LogItem reads from it.
        cursor.moveToPosition(position);
        LogItem logItem = LogItem.getLogFromCursor(context, cursor);

        String type = logItem.getMessage();

        String title = "";

        // "1" gives the blocked-call text. "2" and any other value leave the title empty.
        switch (type){
            case "1":
                title = context.getResources().getString(R.string.blocked_call_log_message);
                break;
            case "2":
                title = "";
                break;
        }

        v.tvName.setText(title);
        v.tvPhone.setText(logItem.getPhone());
        v.tvDate.setText(logItem.getDateAndTime());

    }

    @Override
    public int getItemCount() {
        // The row count is read from the cursor, so the cursor must stay open while the list is
        // shown.
        return cursor.getCount();
    }

}
