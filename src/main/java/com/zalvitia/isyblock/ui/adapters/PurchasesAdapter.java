/*
 * Shows a fixed list of three subscription rows, each with a name and a price taken from two
 * parallel string arrays at the row's index. Tapping a row passes that row's name string to
 * MyBillingManager.buySubscription. Billing is set up in the constructor, which casts the context
 * to Activity, so any other context throws.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.donate.IabHelper;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.MyBillingManager;

public class PurchasesAdapter extends BaseAdapter implements View.OnClickListener{

    private MyBillingManager myBillingManager;

    private Context context;
    private IabHelper mHelper;

    public PurchasesAdapter(Context c, IabHelper helper) {
        context = c;
        mHelper = helper;
        myBillingManager = new MyBillingManager((Activity)c);
        myBillingManager.initBilling();
    }

    @Override
    public int getCount() {
        // Fixed at three, so both subscription arrays need at least three entries.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no backing objects; getItem and getItemId return placeholders.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        view.setOnClickListener(this);
        String[] array = context.getResources().getStringArray(R.array.subs_array);
        String[] array1 = context.getResources().getStringArray(R.array.subs_array_prices);
        // The row's index is kept in the tag so onClick can find the same array entries.
        view.setTag(position);

        view.setOnClickListener(this);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);

        tv.setText(array[position]);
        tv = (TextView) view.findViewById(android.R.id.text2);
        tv.setText(array1[position]);

        return view;
    }

    @Override
    public void onClick(View v) {
        int position = (int)v.getTag();
        L.print(this, "clicked on - " + position);
        Log.d("NewIsyBlock", "donate one euro");
        // The displayed name itself is passed as the subscription item, so the subs_array strings
        // must match what the billing manager expects.
        String item = context.getResources().getStringArray(R.array.subs_array)[position];
        myBillingManager.buySubscription(item);
    }
}
