package com.zalvitia.isyblock.ui.activities;

import android.os.Bundle;

import com.zalvitia.isyblock.R;

/**
 * Tells what the app is: a call and SMS blocker.
 */
public class AboutActivity extends ISYActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setToolbar(this, R.string.about_title, true);
    }
}
