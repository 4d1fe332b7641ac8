/*
 * Drives the settings screen opened from the navigation drawer, whose list rows open dialogs for
 * theme, password and language. A theme or language choice finishes the screen and starts a new
 * SettingsActivity, which the tests follow and build from the started intent. Launcher.idle()
 * follows each click so that posted work and newly shown dialogs settle before the test reads
 * them. The password checks read the stored value back from the default shared preferences.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.widget.EditText;

import com.zalvitia.isyblock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Clicks the list child at that on-screen index and returns the most recent dialog; the tests
     * use child 0 for theme, 1 for password and 2 for language.
     */
    private AlertDialog clickRow(SettingsActivity settings, int row) {
        ((RecyclerView) settings.findViewById(R.id.rvMainActivityRecyclerView)).getChildAt(row).performClick();
        Launcher.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A theme or language change must finish the old screen and start a new SettingsActivity. The
     * returned instance is built from that intent, so later checks see the restarted screen.
     */
    private SettingsActivity restarted(SettingsActivity old) {
        Launcher.idle();
        assertTrue(old.isFinishing());
        Intent intent = shadowOf(old).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Types the password and its repeat into the dialog and presses OK; idling afterwards lets the
     * dialog's handling run before the caller checks whether it closed.
     */
    private void apply(AlertDialog dialog, String first, String second) {
        ((EditText) dialog.findViewById(R.id.etInputPasswordPasswordDialog)).setText(first);
        ((EditText) dialog.findViewById(R.id.etReInputPasswordPasswordDialog)).setText(second);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle();
    }

    /**
     * Opens settings through the drawer's manage item, as a user would, and builds the activity
     * from the intent the main screen started.
     */
    private SettingsActivity openSettings() {
        MainActivity main = Launcher.launch(true);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void drawerSettingsChangeThemeAndPassword() {
        SettingsActivity settings = openSettings();

        AlertDialog theme = clickRow(settings, 0);
        // The dialog view with id 0 is the theme picked here; after the restart the primary color
        // must resolve to blue_primary.
        theme.findViewById(0).performClick();
        theme.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings = restarted(settings);
        TypedValue primary = new TypedValue();
        // Resolving colorPrimary on the restarted activity's theme shows which theme it runs with;
        // passing true follows references down to the final color value.
        settings.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(settings, R.color.blue_primary), primary.data);

        AlertDialog password = clickRow(settings, 1);
        // Entries 1234 and 1235 differ, so the dialog stays open; equal entries close it and store
        // 1234.
        apply(password, "1234", "1235");
        assertTrue(password.isShowing());
        apply(password, "1234", "1234");
        assertFalse(password.isShowing());
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(settings).getString("password", ""));
        // The negative button of the password dialog clears the password. The default "-" means a
        // missing key would read as "-", so reading "" shows the key is kept as an empty string.
        clickRow(settings, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.idle();
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(settings).getString("password", "-"));
    }

    @Test
    public void russianChosenInTheLanguageDialogShowsTheAppInRussian() {
        SettingsActivity settings = openSettings();
        // Item 1 of the language list is the choice picked here, and the restarted screen's
        // toolbar title must appear in Russian.
        clickRow(settings, 2).getListView().performItemClick(null, 1, 1);
        settings = restarted(settings);
        assertEquals("Настройки", ((Toolbar) settings.findViewById(R.id.toolbar)).getTitle().toString());

        // A freshly launched main screen must use the same language, shown by its three tab
        // titles.
        TabLayout tabs = Launcher.launch(true).findViewById(R.id.tabs);
        assertEquals("Панель", tabs.getTabAt(0).getText().toString());
        assertEquals("Контакты", tabs.getTabAt(1).getText().toString());
        assertEquals("Журнал", tabs.getTabAt(2).getText().toString());
    }
}
