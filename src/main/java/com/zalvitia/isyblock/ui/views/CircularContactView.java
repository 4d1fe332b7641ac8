package com.zalvitia.isyblock.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Round avatar: a centred letter or an icon on a coloured oval, or a photo cut to a circle.
 * Inflated from layouts only.
 */
public class CircularContactView extends FrameLayout {

    private ImageView mImageView;
    private TextView mTextView;

    public CircularContactView(Context context) {
        this(context, null);
    }

    public CircularContactView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the text on an oval of the given color and hides the image.
     */
    public void setTextAndBackgroundColor(CharSequence text, int backgroundColor) {
        mTextView.setText(text);
        mTextView.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        drawBackground(backgroundColor);
    }

    /**
     * Shows the drawable, inset by 8 dp, on an oval of the given color and hides the text.
     */
    public void setImageResource(int resId, int backgroundColor) {
        mImageView.setImageResource(resId);
        int inset = Math.round(8 * getResources().getDisplayMetrics().density);
        mImageView.setPadding(inset, inset, inset, inset);
        showImage();
        drawBackground(backgroundColor);
    }

    /**
     * Shows the bitmap cut to a circle, with no oval behind it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCircular(true);
        mImageView.setImageDrawable(drawable);
        mImageView.setPadding(0, 0, 0, 0);
        showImage();
        drawBackground(0);
    }

    public TextView getTextView() {
        return mTextView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    private void showImage() {
        mImageView.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
    }

    /**
     * A color of 0 removes the oval. The oval is stretched to the view's bounds.
     */
    private void drawBackground(int backgroundColor) {
        if (backgroundColor == 0) {
            setBackground(null);
            return;
        }
        ShapeDrawable oval = new ShapeDrawable(new OvalShape());
        oval.getPaint().setColor(backgroundColor);
        setBackground(oval);
    }
}
