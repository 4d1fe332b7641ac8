/*
 * Shows a list of contacts as rounded tiles and lets the user take contacts out of it with a
 * two-step gesture. A long press puts one tile into a delete state: it wobbles, gets a dark
 * background and white name, and its badge shows an "X" in the accent colour. Tapping the badge
 * then removes that contact from the list, while tapping the tile puts its normal look back. The
 * delete state lives only in the row views and never in the data, so binding a row always draws it
 * in its normal state.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.ui.views.CircularContactView;

import java.util.ArrayList;

/**
 * Removes entries from the list it was given, so the caller that passed the list sees the same
 * removals.
 */
public class AddressesGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Contact> listContacts;

    public AddressesGridAdapter(Context context, ArrayList<Contact> listContacts) {
        this.context = context;
        this.listContacts = listContacts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false, because the RecyclerView attaches item views itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_addresses, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return listContacts.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        MyViewHolder holder = (MyViewHolder) h;

        // The design step resets text colors and background on every bind, so a recycled view that
        // was left in delete state comes back looking normal, and its badge no longer removes.
        setDesignOfItem(holder, position);
        setIconForContact(holder, position);
        // Badge clicks are cleared before the row's own listeners are set, so only a long press
        // can turn removal back on.
        holder.cvOut.setOnClickListener(null);

        // Returning true marks the long press as handled, so the plain click listener does not
        // also run and undo the delete state at once.
        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                deleteFromList(view, position);
                return true;
            }
        });

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a tile that is not in the delete state redraws it the same way, so this
                // listener can be set on every row.
                restoreListItem((MyViewHolder) h, view, position);
            }
        });
    }

    /**
     * Draws the normal state: the name in black on the light rounded background, with the badge
     * text in white.
     */
    private void setDesignOfItem(MyViewHolder holder, int position) {
        holder.tvOut.setText(listContacts.get(position).getName());
        holder.tvOut.setTextColor(Color.BLACK);
        holder.cvOut.getTextView().setTextColor(Color.WHITE);
        // Lollipop and later use the themed getDrawable overload, and older versions fall back to
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            holder.view.setBackground(context.getResources().getDrawable(R.drawable.radius_shape, context.getTheme()));
        else
            //noinspection deprecation
            holder.view.setBackground(context.getResources().getDrawable(R.drawable.radius_shape));
    }

    private void setIconForContact(MyViewHolder holder, int position) {

        // An empty photo string means the contact has no photo, so the badge shows the first
        // character of the name on a colour from ContactImageUtil.
        if (!listContacts.get(position).getPhoto().equals("")) {
            L.print(this, "We have photo " + listContacts.get(position).getPhoto());
            ContactImageUtil.loadPhoto(listContacts.get(position), context, holder.cvOut, -1);
        } else {
            L.print(this, "We don't have photo");
            holder.cvOut.setTextAndBackgroundColor(listContacts.get(position).getName().substring(0, 1), ContactImageUtil.getColor(context));
            holder.cvOut.getTextView().setTextColor(Color.WHITE);
        }
    }

    /**
     * Finds the badge and name inside the pressed item view rather than through the holder, and
     * then restyles them for the delete state.
     */
    private void deleteFromList(View view, final int position) {

        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.wobble));
        CircularContactView circularContactView = (CircularContactView) view.findViewById(R.id.cvItemListAddresses);
        TextView tvItem = (TextView) view.findViewById(R.id.tvItemListAddresses);

        tvItem.setTextColor(Color.WHITE);
        circularContactView.setTextAndBackgroundColor("X", ContactImageUtil.getAccentColor(context));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.setBackground(context.getResources().getDrawable(R.drawable.radius_shape_dark, context.getTheme()));
        else
            //noinspection deprecation
            view.setBackground(context.getResources().getDrawable(R.drawable.radius_shape_dark));

        // The position captured here is the one from the last bind, and removeItem uses it.
        circularContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
            }
        });
    }

    /**
     * Undoes deleteFromList step by step: it sets the black text and light background back, and
     * redraws the badge.
     */
    private void restoreListItem(MyViewHolder holder, View view, int position) {
        CircularContactView circularContactView = (CircularContactView) view.findViewById(R.id.cvItemListAddresses);
        TextView tvItem = (TextView) view.findViewById(R.id.tvItemListAddresses);

        tvItem.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.setBackground(context.getResources().getDrawable(R.drawable.radius_shape, context.getTheme()));
        else
            //noinspection deprecation
            view.setBackground(context.getResources().getDrawable(R.drawable.radius_shape));

        // Redrawing the icon replaces the "X" and the accent colour with the photo or the initial.
        setIconForContact(holder, position);

        // Without this, a later tap on the badge would still remove the contact.
        circularContactView.setOnClickListener(null);
    }

    private void removeItem(int position) {
        // remove(int) shifts every later contact down by one. notifyDataSetChanged then rebinds
        // every row, so each row's listeners pick up its new position. For example, after removing
        // index 1 of 4, the old index 3 is bound again as 2.
        listContacts.remove(position);
        notifyDataSetChanged();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvOut;
        public CircularContactView cvOut;
        public EditText etInput;
        public View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvOut = (TextView) itemView.findViewById(R.id.tvItemListAddresses);
            cvOut = (CircularContactView) itemView.findViewById(R.id.cvItemListAddresses);
            etInput = (EditText) itemView.findViewById(R.id.etItemListAddresses);
        }
    }
}
