package com.zalvitia.isyblock.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;

import java.util.Locale;

/**
 * Base of the app's screens: applies the stored theme and locale, sets up the toolbar, fills the
 * drawer header from the profile preferences and finishes on Up.
 */
public class ISYActivity extends AppCompatActivity {

    protected SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before super.onCreate builds the window.
        setTheme(sharedPreferences.getInt(Const.SHARED_THEME, R.style.Teal_NoActionBar));
        setLocale(sharedPreferences.getString(Const.SHARED_LOCALE, ""));
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hook for the views of a screen; subclasses call it after setContentView.
     */
    public void initViews() {
    }

    /**
     * Applies "en", "ru" or "uk" to the resources of this activity; "" keeps the current locale.
     */
    public void setLocale(String language) {
        if (language.equals("")) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.locale = locale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        L.print(this, "ISYActivity: locale " + language);
    }

    public void setToolbar(Activity activity, int titleRes, boolean homeAsUp) {
        setToolbar(activity, activity.getString(titleRes), homeAsUp);
    }

    /**
     * Makes the layout's R.id.toolbar the action bar with the given title.
     */
    public void setToolbar(Activity activity, String title, boolean homeAsUp) {
        AppCompatActivity compatActivity = (AppCompatActivity) activity;
        Toolbar toolbar = (Toolbar) compatActivity.findViewById(R.id.toolbar);
        compatActivity.setSupportActionBar(toolbar);
        compatActivity.getSupportActionBar().setTitle(title);
        compatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Toolbar of the shared activity_recycler_view layout.
     */
    public void setToolbarRecyclerActivity(Activity activity, int titleRes, boolean homeAsUp) {
        setToolbar(activity, titleRes, homeAsUp);
    }

    /**
     * Shows the profile photo, name and phone stored in the preferences in the drawer header.
     */
    public void initHeaderView(NavigationView navigationView) {
        View header = navigationView.getHeaderView(0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String photo = preferences.getString(Const.SHARED_PHOTO_PROFILE, "");
        String name = preferences.getString(Const.SHARED_NAME_PROFILE, "");
        String phone = preferences.getString(Const.SHARED_PHONE_PROFILE, "");
        if (!photo.equals("")) {
            ((ImageView) header.findViewById(R.id.ivPhotoNavHeader)).setImageURI(Uri.parse(photo));
        }
        if (!name.equals("")) {
            ((TextView) header.findViewById(R.id.tvNameNavHeader)).setText(name);
        }
        ((TextView) header.findViewById(R.id.tvPhoneNavHeader)).setText(phone);
    }

    /**
     * The number of this device's line, or null/"" when the SIM does not tell it.
     */
    public String getProfilePhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    /**
     * Photo URI and display name of the device owner's profile contact; "" for each one missing.
     */
    public String[] getProfilePhotoAndName() {
        String[] result = new String[]{"", ""};
        Cursor cursor = getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[]{ContactsContract.Profile.PHOTO_URI, ContactsContract.Profile.DISPLAY_NAME},
                null, null, null);
        if (cursor == null) {
            return result;
        }
        if (cursor.moveToFirst()) {
            if (cursor.getString(0) != null) {
                result[0] = cursor.getString(0);
            }
            if (cursor.getString(1) != null) {
                result[1] = cursor.getString(1);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Starts the activity anew with its extras, so a changed theme, locale or profile shows.
     * MainActivity skips the password screen when isRestart is true.
     */
    public static void restartActivity(Activity activity, boolean isRestart) {
        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtras(activity.getIntent());
        intent.putExtra(MainActivity.EXTRA_RESTART, isRestart);
        activity.finish();
        activity.startActivity(intent);
    }

    /**
     * Opens the system editor for a new contact with the number filled in.
     */
    public static void insertNewContact(Context context, String phone) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        // Returns to this app once the contact is saved.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        context.startActivity(intent);
    }
}
