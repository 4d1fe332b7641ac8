/*
 * Checks that the main screen's about button starts AboutActivity. It then checks that a screen
 * built from that intent shows the about title in its action bar and the about text in its
 * content.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;

import com.zalvitia.isyblock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutButtonShowsWhatTheAppIs() {
        MainActivity main = Launcher.launch(true);
        main.findViewById(R.id.btnTest).performClick();
        // The started intent is only recorded, so the test builds the activity from it by hand to
        // check what it shows.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.about_title), about.getSupportActionBar().getTitle());
        // innerText joins the text of every view under the content root, so contains finds the
        // about text wherever the layout places it.
        assertTrue(shadowOf((android.view.View) about.findViewById(android.R.id.content)).innerText().contains(about.getString(R.string.about_text)));
    }
}
