/*
 * Circle view for a group member: it inflates circular_group_contact_view into a vertical
 * LinearLayout holding a photo circle, a small cancel circle and a name label. The constructor
 * gives both circles white text on one color from ContactImageUtil, with "A" on the photo circle
 * and "x" on the cancel circle. Tapping the cancel circle reports this view's Integer tag to the
 * Callback set through setDeleteListener. The setters store text, bitmap, resource id and
 * background color in fields, and they size the content from mContentSize.
 */
package com.zalvitia.isyblock.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;

public class CircularGroupContactView extends LinearLayout {

    private TextView textView;
    private CircularContactView circularContactView;
    private Bitmap mBitmap;
    /**
     * Used as both width and height of the drawn content; it stays 0 until setContentSize is
     * called, so setters run before that use a 0 by 0 size.
     */
    private int mContentSize;
    /**
     * 0 means no background color; drawContent builds an oval only when this is nonzero.
     */
    private int mBackgroundColor = 0;
    private int mImageResId = 0;

    private ImageView mImageView;
    private ImageView mCancelImageView;

    private CharSequence mText;
    private CharSequence mTextName;
    private TextView mTextView;
    private CircularContactView viewImage;
    private CircularContactView viewCancel;
    private TextView tvName;

    public CircularContactView getCircularContactView() {
        return circularContactView;
    }

    private void resetValuesState(boolean resetBg) {
    }

    public CircularContactView getViewCancel() {
        return viewCancel;
    }

    public TextView getTvName() {
        return tvName;
    }

    public CircularContactView getViewImage() {
        return viewImage;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public CircularGroupContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can reach them.
        layoutInflater.inflate(R.layout.circular_group_contact_view, this, true);

        viewImage = (CircularContactView) findViewById(R.id.cvPhotoCircularGroupContactView);
        viewCancel = (CircularContactView) findViewById(R.id.cvCancelCircularGroupContactView);
        tvName = (TextView) findViewById(R.id.tvNameCircularGroupContactView);
        // The image of this view is the photo circle's.
        mImageView = viewImage.getImageView();
        tvName.setText("Hello");
        tvName.setTextSize(10);


        viewImage.getTextView().setTextColor(Color.WHITE);
        int color = ContactImageUtil.getColor(context);
        viewImage.setTextAndBackgroundColor("A", color);

        viewCancel.getTextView().setTextColor(Color.WHITE);
        viewCancel.setTextAndBackgroundColor("x", color);
        viewCancel.getTextView().setTextSize(8);

        viewCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTag() resolves to this group view's tag, not the cancel circle's, because
                // OnClickListener has no such method. The caller must set an Integer tag and a
                // listener before the circle can be tapped.
                deleteListener.click((Integer) getTag());
            }
        });
    }

    /**
     * Receives the position stored in the view's tag when the cancel circle is tapped.
     */
    public interface Callback {
        void click(int position);
    }

    private Callback deleteListener;

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setDeleteListener(Callback deleteListener) {
        this.deleteListener = deleteListener;
    }

    public CircularGroupContactView(Context context) {
        this(context, null);
    }

    /**
     * The oval is sized width by height from the caller, which is mContentSize in every setter
     * below.
     */
    private void drawContent(int width, int height) {
        if (mBackgroundColor != 0) {
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(mBackgroundColor);
            oval.setIntrinsicHeight(height);
            oval.setIntrinsicWidth(width);
            oval.setBounds(new Rect(0, 0, width, height));
        }
        resetValuesState(false);
    }

    public void setContentSize(int mContentSize) {
        this.mContentSize = mContentSize;
    }

    public void initView(CharSequence text, int columnBackgroundColorId, CharSequence name) {
        resetValuesState(true);
    }

    public void setTextAndBackgroundColor(CharSequence text, int backgroundColor) {
        resetValuesState(true);
        mBackgroundColor = backgroundColor;

        mText = text;

        int width = mContentSize;
        int height = mContentSize;
        drawContent(width, height);
    }

    public void setImageResource(int resId, int backgroundColor) {
        resetValuesState(true);
        mImageResId = resId;
        // A padding of 20 on each side keeps the resource image inside the photo circle's edge.
        mImageView.setPadding(20, 20, 20, 20);
        mBackgroundColor = backgroundColor;

        int width = mContentSize;
        int height = mContentSize;

        drawContent(width, height);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Passes background 0, so drawContent builds no oval for a plain bitmap.
        setImageBitmapAndBackgroundColor(bitmap, 0);
    }

    public void setImageBitmapAndBackgroundColor(Bitmap bitmap, int backgroundColor) {
        resetValuesState(true);
        mBackgroundColor = backgroundColor;
        mBitmap = bitmap;

        int width = mContentSize;
        int height = mContentSize;


        drawContent(width, height);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

}
