package com.zalvitia.isyblock.background.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.zalvitia.isyblock.R;

/**
 * Screen size and colors of the theme chosen in the settings (pref "theme" holds an R.style id).
 */
public class ThemeUtils {

    /**
     * Screen height in px; 0 until initScreenSize has run.
     */
    public static int height;

    public static void initScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        height = metrics.heightPixels;
    }

    /**
     * colorPrimary of the stored theme, Teal when none is stored, so any Context gives the same color.
     */
    public static int getColorOfCircularView(Context context) {
        int theme = PreferenceManager.getDefaultSharedPreferences(context).getInt(Const.SHARED_THEME, R.style.Teal_NoActionBar);
        TypedArray typedArray = context.obtainStyledAttributes(theme, new int[]{R.attr.colorPrimary});
        int color = typedArray.getColor(0, Color.GRAY);
        typedArray.recycle();
        return color;
    }
}
