/*
 * Shows the contacts of a group being edited as circular views, each with a name and either a
 * photo or an initial. Every item is tagged with its position and given the shared delete
 * callback, so the callback can tell which entry of data was hit. The list passed in is kept by
 * reference, so changes to it appear after the next notify and bind.
 */
package com.zalvitia.isyblock.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.ui.views.CircularContactView;
import com.zalvitia.isyblock.ui.views.CircularGroupContactView;

import java.util.ArrayList;

/**
 * <h1>EditGroupAdapter</h1>
 * Recycler view adapter for editing group
 */
public class EditGroupAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList<Contact> data;
	private CircularGroupContactView.Callback deleteListener;

	public EditGroupAdapter(Context context, ArrayList<Contact> data, CircularGroupContactView.Callback deleteListener) {
		this.context = context;
		this.data = data;
		this.deleteListener = deleteListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.edit_group_adapter_item, parent, false);
		return new EditGroupViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		EditGroupViewHolder myHolder = (EditGroupViewHolder) holder;
		// The position tag lets the shared deleteListener find the matching index in data.
		myHolder.itemCV.setTag(position);
		myHolder.itemCV.setDeleteListener(deleteListener);
		int color = ContactImageUtil.getColor(context);
		myHolder.cvPhoto.getTextView().setTextColor(Color.WHITE);
		Contact curContact = data.get(position);
		// Names of 7 characters or fewer are shown whole; longer ones become the first 6
		// characters plus "...", e.g. "Alexandra" turns into "Alexan...".
		myHolder.itemCV.getTvName().setText(curContact.getName().length() < 8 ? curContact.getName() : curContact.getName().substring(0, 6) + "...");
		if (curContact.getPhoto() != null) {
			ContactImageUtil.loadPhoto(curContact, context, myHolder.cvPhoto, color);
		} else {
			// Without a photo, the circle shows the first letter of the name on the color chosen
			// by ContactImageUtil.getColor.
			myHolder.cvPhoto.setTextAndBackgroundColor(curContact.getName().substring(0, 1), color);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	private class EditGroupViewHolder extends RecyclerView.ViewHolder {

		private CircularGroupContactView itemCV;
		private CircularContactView cvPhoto;

		public EditGroupViewHolder(View itemView) {
			super(itemView);
			itemCV = (CircularGroupContactView) itemView.findViewById(R.id.cvCircularEditGroupListItem);
			// The photo view lives inside the group view and is fetched once per holder.
			cvPhoto = itemCV.getViewImage();
		}
	}
}
