package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * <h1>EmptyAdaper</h1>
 * Recycler view adapter for showing empty list if needed
 */
public class EmptyAdaper extends RecyclerView.Adapter {

	private Context context;
	private String text;

	public EmptyAdaper(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		return new EmptyAdaperViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		EmptyAdaperViewHolder myHolder = (EmptyAdaperViewHolder) holder;
		myHolder.text.setText(text);
	}

	@Override
	public int getItemCount() {
		// Always exactly one row, whatever the text.
		return 1;
	}

	private class EmptyAdaperViewHolder extends RecyclerView.ViewHolder {

		public TextView text;

		public EmptyAdaperViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(android.R.id.text1);
			// setTextSize(float) takes scaled pixels, so this sets 16sp.
			text.setTextSize(16);
		}
	}
}
