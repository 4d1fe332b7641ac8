/*
 * Holds the views of one row in the contact list, which shows either a single contact circle or a
 * group circle, and helps the adapter fill them. The constructor finds every child view and sets
 * the defaults: the header letter is invisible, the group circle and white indicator are gone, the
 * black indicator is invisible, and phone and date are gone. initHeaderLetter shows a row's first
 * letter only where a new letter starts, comparing with the previous row taken from a Cursor or
 * from the database by phone. setContactImage fills the chosen circle with a letter or photo, and
 * setVisibility collapses or restores the row.
 */
package com.zalvitia.isyblock.ui.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.NumberForList;

import java.util.ArrayList;

public class ContactUniverseViewHolder extends RecyclerView.ViewHolder {
    public TextView tvHeaderTextLetter;
    public CircularContactView cvContactImage;
    public CircularGroupContactView cvGroupImage;
    public ImageView ivIndicatorBlack;
    public ImageView ivIndicatorWhite;
    public TextView tvName;
    public TextView tvPhone;
    public TextView tvDate;
    public TextView tvPhoneGone;
    public TextView tvId;
    public ImageView ivType;
    public FrameLayout flHeader;
    public ImageView ivIcon;
    public SwitchCompat switchCompat;
    public SwitchCompat switchCompatRed;
    public SwitchCompat switchCompatGreen;
    /**
     * Same view as RecyclerView.ViewHolder's itemView, kept in a field of this class;
     * setVisibility resizes it.
     */
    public View itemView;
    public FrameLayout flDateImage;
    public View vDivider;

    /**
     * Values for setContactImage's circleType: CONTACT fills cvContactImage, and GROUP fills the
     * photo circle inside cvGroupImage.
     */
    public static final int CONTACT = 0;
    public static final int GROUP = 1;

    public ContactUniverseViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        tvHeaderTextLetter = (TextView) itemView.findViewById(R.id.tvHeaderContactUniverseListItem);
        // INVISIBLE rather than GONE keeps the header's space, so names line up whether or not a
        // letter is shown.
        tvHeaderTextLetter.setVisibility(View.INVISIBLE);

        cvContactImage = (CircularContactView) itemView.findViewById(R.id.cvCircularContactContactUniverseListItem);

        cvGroupImage = (CircularGroupContactView) itemView.findViewById(R.id.cvCircularGroupContactUniverseListItem);
        // Rows start as single contacts; the adapter has to show this view for group rows.
        cvGroupImage.setVisibility(View.GONE);

        ivIndicatorBlack = (ImageView) itemView.findViewById(R.id.ivIndicatorContactUniverseListItem);
        ivIndicatorWhite = (ImageView) itemView.findViewById(R.id.ivIndicatorWhiteContactUniverseListItem);
        ivIndicatorWhite.setVisibility(View.GONE);
        ivIndicatorBlack.setVisibility(View.INVISIBLE);

        tvName = (TextView) itemView.findViewById(R.id.tvNameContactUniverseListItem);
        tvPhone = (TextView) itemView.findViewById(R.id.tvPhoneContactUniverseListItem);
        tvPhone.setVisibility(View.GONE);
        tvDate = (TextView) itemView.findViewById(R.id.tvDateContactUniverseListItem);
        tvDate.setVisibility(View.GONE);
        tvPhoneGone = (TextView) itemView.findViewById(R.id.tvPhoneGoneContactUniverseListItem);

        tvId = (TextView) itemView.findViewById(R.id.tvIdContactUniverseListItem);

        flHeader = (FrameLayout) itemView.findViewById(R.id.flHeaderContactUniverseListItem);
        ivType = (ImageView) itemView.findViewById(R.id.ivTypeContactUniverseListItem);

        vDivider = itemView.findViewById(R.id.vDividerContactUniverseListItem);

        ivIcon = (ImageView) itemView.findViewById(R.id.ivIconContactUniverseListItem);
        switchCompat = (SwitchCompat) itemView.findViewById(R.id.swSwitcherContactUniverseListItem);
        switchCompatRed = (SwitchCompat) itemView.findViewById(R.id.swSwitcherRedContactUniverseListItem);
        switchCompatGreen = (SwitchCompat) itemView.findViewById(R.id.swSwitcherGreenContactUniverseListItem);
        flDateImage = (FrameLayout) itemView.findViewById(R.id.flDateImageContactUniverseListItem);

    }

    /**
     * The black and white indicators never show together: each switch method makes the white one
     * GONE unless it is the one being shown.
     */
    public void switchOnBlackIndicator() {
        ivIndicatorBlack.setVisibility(View.VISIBLE);
        ivIndicatorWhite.setVisibility(View.GONE);
    }

    /**
     * The argument is a View visibility constant applied to the black indicator.
     */
    public void switchOnBlackIndicator(int visibility) {
        ivIndicatorBlack.setVisibility(visibility);
        ivIndicatorWhite.setVisibility(View.GONE);
    }

    public void switchOnWhiteIndicator() {
        ivIndicatorBlack.setVisibility(View.GONE);
        ivIndicatorWhite.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the black indicator but keeps its space, the same as the constructor's default.
     */
    public void switchNeutralIndicator() {
        ivIndicatorBlack.setVisibility(View.INVISIBLE);
        ivIndicatorWhite.setVisibility(View.GONE);
    }

    /**
     * The header shows only where a new first letter starts. Example: Anna, Alex and Boris at
     * positions 0, 1 and 2 give visible, invisible (A equals A) and visible (B differs). The
     * comparison is case-sensitive, names must be non-empty, and a negative position leaves the
     * visibility unchanged.
     */
    public void initHeaderLetter(Contact contact, int position, Cursor cursor) {
        tvHeaderTextLetter.setText(contact.getName().substring(0, 1));
        if (position == 0) {
            tvHeaderTextLetter.setVisibility(View.VISIBLE);
            L.print(this, "ContactRecyclerAdapter: Item - " + position + " zero");
        } else if (position > 0) {
            // Moves the shared cursor to the previous row and leaves it there, so a caller that
            // reads the cursor afterwards must move it back.
            cursor.moveToPosition(position - 1);
            Contact previousContact = Contact.fromCursor(cursor);
            String previousLetter = previousContact.getName().substring(0, 1);

            if (previousLetter.equals(contact.getName().substring(0, 1))) {
                L.print(this, "ContactRecyclerAdapter: Item - " + position + " invisible");
                tvHeaderTextLetter.setVisibility(View.INVISIBLE);
            } else {
                tvHeaderTextLetter.setVisibility(View.VISIBLE);
                L.print(this, "ContactRecyclerAdapter: Item - " + position + " visible");
            }
        }
    }

    public void initHeaderLetter(Context context, Contact contact, int position, ArrayList<NumberForList> numbers) {
        tvHeaderTextLetter.setText(contact.getName().substring(0, 1));
        if (position == 0) {
            tvHeaderTextLetter.setVisibility(View.VISIBLE);
            L.print(this, "ContactRecyclerAdapter: Item - " + position + " zero");
        } else if (position > 0) {
            // The previous row's name comes from a database lookup by its phone, so that phone
            // must resolve to a Contact with a name.
            Contact previousContact = Contact.fromDBByPhone(context, numbers.get(position - 1).getPhone());
            String previousLetter = previousContact.getName().substring(0, 1);

            if (previousLetter.equals(contact.getName().substring(0, 1))) {
                L.print(this, "ContactRecyclerAdapter: Item - " + position + " invisible");
                tvHeaderTextLetter.setVisibility(View.INVISIBLE);
            } else {
                tvHeaderTextLetter.setVisibility(View.VISIBLE);
                L.print(this, "ContactRecyclerAdapter: Item - " + position + " visible");
            }
        }
    }

    public void setContactImage(Context context, Contact contact, int circleType) {
        // circleType must be CONTACT or GROUP; any other value leaves this null when it is used
        // below.
        CircularContactView circularContactView = null;
        switch (circleType) {
            case CONTACT:
                circularContactView = cvContactImage;
                break;
            case GROUP:
                circularContactView = cvGroupImage.getViewImage();
                break;

        }
        int color = ContactImageUtil.getColor(context);
        circularContactView.getTextView().setTextColor(Color.WHITE);
        // The letter goes in first so the circle shows something before any photo is applied.
        if (contact.getName() != null)
            circularContactView.setTextAndBackgroundColor(contact.getName().substring(0, 1), color);
        // With a photo, ContactImageUtil gets the circle and the same color; without one, the
        // letter is set again.
        if (contact.getPhoto() != null) {
            ContactImageUtil.loadPhoto(contact, context, circularContactView, color);

        } else if (contact.getName() != null) {


            circularContactView.setTextAndBackgroundColor(contact.getName().substring(0, 1), color);
        }
    }

    /**
     * Hiding sets the row to 0 by 0 as well as GONE so it takes no space in the list; showing
     * restores wrap-content height and full width.
     */
    public void setVisibility(boolean visible) {
        RecyclerView.LayoutParams param = (android.support.v7.widget.RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            param.height = 0;
            param.width = 0;
        }
        // Setting the params back makes the view apply the changed size.
        itemView.setLayoutParams(param);
    }

}
