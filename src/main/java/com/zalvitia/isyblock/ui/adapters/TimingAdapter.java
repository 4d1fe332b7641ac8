/*
 * Lists timing schedules from a Cursor supplied by the caller, one row per record, each showing
 * its name, a summary of its times and a switch for whether it runs. The switch writes the is_run
 * column back through the content resolver at Const.URI_TIMING for the row's _id. Tapping a row
 * opens TimingEditActivity with that _id. The cursor is only read by position and is not closed or
 * replaced here.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.ThemeUtils;
import com.zalvitia.isyblock.data.pojo_and_managers.Timing;
import com.zalvitia.isyblock.ui.activities.TimingEditActivity;
import com.zalvitia.isyblock.ui.views.ContactUniverseViewHolder;

public class TimingAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Must expose "_id", "name", "is_run" and "days" columns, since onBindViewHolder looks each of
     * them up with getColumnIndex.
     */
    private Cursor cursor;
    private Context context;

    public TimingAdapter(Context context, Cursor cursor) {
        this.cursor = cursor;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.contact_universe_list_item, parent, false);

        return new ContactUniverseViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null or empty cursor yields zero rows.
        if (cursor != null && cursor.getCount() > 0) {
            return cursor.getCount();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactUniverseViewHolder vh = (ContactUniverseViewHolder) holder;
        if (cursor != null && cursor.getCount() > 0) {
            L.print(this, "cursor count - " + cursor.getCount());
            ThemeUtils.getColorOfCircularView(context);

            // Moves the shared cursor to this row first, because every get call below reads its
            // current position.
            cursor.moveToPosition(position);

            // The tag is the record's _id rather than the position, so onClick can pass it
            // straight to the edit screen.
            vh.itemView.setTag(cursor.getInt(cursor.getColumnIndex("_id")));

            vh.ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_blocking_schedule));
            vh.ivIcon.setVisibility(View.VISIBLE);
            vh.cvContactImage.setVisibility(View.GONE);

            vh.tvName.setText(cursor.getString(cursor.getColumnIndex("name")));

            vh.tvPhone.setVisibility(View.VISIBLE);
            vh.flDateImage.setVisibility(View.GONE);
            vh.flHeader.setVisibility(View.GONE);
            vh.switchCompatGreen.setVisibility(View.VISIBLE);
            // drop the listener of a recycled holder so it doesn't write to the previous row
            vh.switchCompatGreen.setOnCheckedChangeListener(null);
            // Set while the listener is null, so showing the stored state does not issue an
            // update.
            vh.switchCompatGreen.setChecked(cursor.getInt(cursor.getColumnIndex("is_run")) == Const.TIMING_RUN);
            vh.switchCompatGreen.setTag(cursor.getInt(cursor.getColumnIndex("_id")));

            // The summary text comes from the days column: createTimingArrays runs before
            // getTimeForList formats it.
            Timing timing = new Timing(cursor.getString(cursor.getColumnIndex("days")));
            timing.createTimingArrays();
            vh.tvPhone.setText(timing.getTimeForList(context));
            vh.switchCompatGreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ContentValues cv = new ContentValues();
                    cv.put("is_run", isChecked ? Const.TIMING_RUN : Const.TIMING_NOT_RUN);
                    // The update targets the record by the _id saved in the switch's tag, not by
                    // the bound position.
                    context.getContentResolver().update(Const.URI_TIMING, cv, "_id = " + buttonView.getTag() , null);

                    L.print(TimingAdapter.this, "Switch in id - " + buttonView.getTag() + " to - " + isChecked);

                }
            });
        }

        // Set on every bound row; onClick reads the _id tag set above.
        vh.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        L.print(this, "click on - " + v.getTag());
        // Unboxes the _id tag and passes it to TimingEditActivity as the "_id" extra.
        int id = (int) v.getTag();
        Intent intent = new Intent(context, TimingEditActivity.class);
        intent.putExtra("_id", id);
        context.startActivity(intent);
    }
}
