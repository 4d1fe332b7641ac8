/*
 * Shows three donation rows, each with two tappable options, and starts an in-app purchase for the
 * option tapped. getView tags the two halves of row p with 2p and 2p+1, drawItems reads prices
 * from the same indexes, and onClick uses the tag to pick the product id from sku_array, so both
 * arrays need at least six entries in matching order. Purchases go through the IabHelper passed
 * in, with the context cast to MainActivity.
 */
package com.zalvitia.isyblock.ui.adapters;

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
import com.zalvitia.isyblock.ui.activities.MainActivity;

public class DonateAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;

	private IabHelper mHelper;

	public DonateAdapter(Context context, IabHelper mHelper) {
		this.context = context;
		this.mHelper = mHelper;
	}

	@Override
	public int getCount() {
		// Three rows of two options cover the six indexes 0 to 5.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		convertView = LayoutInflater.from(context).inflate(R.layout.item_list_donate, parent, false);
		convertView.setOnClickListener(this);

		drawItems(convertView, position);
		// Example: row 2 tags its halves 4 and 5, matching prices[4], prices[5] and sku_array[4],
		// sku_array[5].
		convertView.findViewById(R.id.llFirstDonateList).setTag(position * 2);
		convertView.findViewById(R.id.llSecondDonateList).setTag((position * 2) + 1);
		convertView.findViewById(R.id.llFirstDonateList).setOnClickListener(this);
		convertView.findViewById(R.id.llSecondDonateList).setOnClickListener(this);
		return convertView;
	}

	private void drawItems(View convertView, int position) {
		String[] prices = context.getResources().getStringArray(R.array.billing_prices);
		// These defaults equal row 0, so a position outside 0 to 2 would show the first two
		// options.
		String cost_first = prices[0], cost_second = prices[1];
		int icResIdFirst = R.drawable.ic_donate_1, icResIdSecond = R.drawable.ic_donate_2;
		switch (position) {
			case 0:
				cost_first = prices[0];
				cost_second = prices[1];
				icResIdFirst = R.drawable.ic_donate_1;
				icResIdSecond = R.drawable.ic_donate_2;
				break;
			case 1:
				cost_first = prices[2];
				cost_second = prices[3];
				icResIdFirst = R.drawable.ic_donate_5;
				icResIdSecond = R.drawable.ic_donate_10;
				break;
			case 2:
				cost_first = prices[4];
				cost_second = prices[5];
				icResIdFirst = R.drawable.ic_donate_20;
				icResIdSecond = R.drawable.ic_donate_50;
				break;
		}

		((TextView) convertView.findViewById(R.id.text1)).setText(cost_first);
		((TextView) convertView.findViewById(R.id.text2)).setText(cost_second);

		convertView.findViewById(R.id.ivFirstItemDonate).setBackground(context.getResources().getDrawable(icResIdFirst));
		convertView.findViewById(R.id.ivSecondItemDonate).setBackground(context.getResources().getDrawable(icResIdSecond));
	}

	@Override
	public void onClick(View v) {
		// The whole row also uses this listener, but only the two option views pass this check; a
		// tap elsewhere on the row does nothing.
		if (v.getId() == R.id.llFirstDonateList || v.getId() == R.id.llSecondDonateList) {
			int clickedOnId = (int) v.getTag();
			L.print(this, "clicked on - " + clickedOnId);
			Log.d("NewIsyBlock", "donate one euro");
			String[] arr = context.getResources().getStringArray(R.array.sku_array);
			String payload = "";
			try {
				// Request code 10001 and an empty payload are passed as they are; if another
				// IabHelper operation is already running, the exception is caught and the tap has
				// no effect.
				mHelper.launchPurchaseFlow((MainActivity) context, arr[clickedOnId], 10001, null, payload);
			} catch (IabHelper.IabAsyncInProgressException e) {

			}
		}
	}
}
