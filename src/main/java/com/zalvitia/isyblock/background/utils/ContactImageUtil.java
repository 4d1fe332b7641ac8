package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.TypedValue;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.ui.views.CircularContactView;

import java.io.InputStream;

/**
 * Avatar colors and contact photo loading for CircularContactView.
 */
public class ContactImageUtil {

    /**
     * The theme color used behind avatar letters.
     */
    public static int getColor(Context context) {
        return ThemeUtils.getColorOfCircularView(context);
    }

    /**
     * colorAccent of the context's theme, followed through references.
     */
    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

    /**
     * Shows the first letter of the name on the color (-1 = getColor) at once, then the contact's
     * photo once it is decoded off the UI thread. An empty or unreadable photo keeps the letter.
     * Each set call on the view draws a new oval, so a view recycled for another row in the
     * meantime no longer has the letter's oval and does not get this photo.
     */
    public static void loadPhoto(Contact contact, final Context context, final CircularContactView view, int color) {
        String name = contact.getName();
        view.setTextAndBackgroundColor(name == null || name.equals("") ? "" : name.substring(0, 1),
                color == -1 ? getColor(context) : color);
        final String photo = contact.getPhoto();
        final Drawable letterOval = view.getBackground();
        if (photo == null || photo.equals("")) {
            return;
        }
        final int size = view.getWidth() > 0 ? view.getWidth()
                : (int) (64 * context.getResources().getDisplayMetrics().density);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return loadContactPhotoThumbnail(context, photo, size);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null && view.getBackground() == letterOval) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    /**
     * Decodes the photo behind a content or file URI, halving it while both sides stay at least
     * size px. Returns null for an empty URI or when it cannot be read.
     */
    public static Bitmap loadContactPhotoThumbnail(Context context, String photoUri, int size) {
        if (photoUri == null || photoUri.equals("")) {
            return null;
        }
        Uri uri = Uri.parse(photoUri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            L.print(ContactImageUtil.class, "photo not loaded " + photoUri + " : " + e);
            return null;
        }
    }
}
