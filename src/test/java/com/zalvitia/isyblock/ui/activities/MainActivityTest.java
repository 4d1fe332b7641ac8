/*
 * Checks the main screen as the launcher opens it: the toolbar title, three tabs, the Dashboard
 * content, the navigation drawer, the floating add menu that only the Contacts tab shows, the
 * drawer's share and store links, and the ad gate in front of the add menu's targets. Before every
 * test, launch builds a fresh activity with the needed permissions granted first. The helpers idle
 * the main looper by simulated time, draw frames so drawer animations advance, and find views by
 * visible text or content description, failing when the match is not unique.
 */
package com.zalvitia.isyblock.ui.activities;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.zalvitia.isyblock.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen as the launcher opens it, with the permissions already granted (so no first-run
 * explainer): J01 shell, J07 drawer items, J06 ad gate before the add menu's targets.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rebuilt before every test by launch.
     */
    private MainActivity activity;

    @Before
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting these before the activity starts keeps the first-run explainer from appearing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserts that the manifest's launcher entry is MainActivity, so the test opens the same
        // screen a user would.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // One simulated second lets delayed work posted during creation run.
        idle();
    }

    private void idle() {
        // Advances the looper clock by one second, running every task due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Draws the screen frame by frame, as the host does, so that a sliding drawer settles. */
    private void drawFrames() {
        // A 480 by 800 bitmap gives the decor view a surface to draw on; its pixels are never
        // read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms each advance about 960 ms, which the assertions after each call
        // rely on for the drawer's slide to finish.
        for (int frame = 0; frame < 60; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private View find(View root, CharSequence text, int flags) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, flags);
        // Exactly one match is required, so text shown twice or not at all fails here, with the
        // text in the message.
        assertEquals("views showing " + text, 1, views.size());
        return views.get(0);
    }

    /** Opens the drawer with the toolbar's hamburger and taps the item with the given title. */
    private void tapDrawerItem(int title) {
        // The hamburger is found by its content description, the navigation_drawer_open string.
        find(activity.findViewById(R.id.toolbar), activity.getString(R.string.navigation_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        idle();
        // The match is the title's text view inside the drawer; the click goes to its parent row.
        View item = find(activity.findViewById(R.id.nav_view), activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        ((View) item.getParent()).performClick();
    }

    @Test
    public void launcherOpensToolbarTabsDashboardAndDrawer() {
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Dashboard", "Contacts", "Log"};
        // Titles are compared by index, so a reordered tab fails.
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // The Dashboard tab shows the general-block switches.
        assertTrue(tabs.getTabAt(0).isSelected());
        // The block_undefined_numbers switch must appear exactly once inside the container.
        find(activity.findViewById(R.id.container), activity.getString(R.string.block_undefined_numbers), View.FIND_VIEWS_WITH_TEXT);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        find(activity.findViewById(R.id.toolbar), activity.getString(R.string.navigation_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();
        // isDrawerOpen only turns true once the slide has run, so frames are drawn first.
        drawFrames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The navigation menu holds seven items.
        assertEquals(7, ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        // Back closes the drawer before it leaves the screen.
        activity.onBackPressed();
        drawFrames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void addMenuShowsOnlyOnContactsTab() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        FloatingActionMenu menu = activity.findViewById(R.id.famFloatinActionMain);
        // Dashboard is selected at launch, so the menu starts hidden; it shows for tab 1 and hides
        // again for tab 2.
        assertTrue(menu.isMenuHidden());
        tabs.getTabAt(1).select();
        idle();
        assertFalse(menu.isMenuHidden());
        tabs.getTabAt(2).select();
        idle();
        assertTrue(menu.isMenuHidden());
    }

    @Test
    public void inviteFriendsSharesTextWithPackage() {
        tapDrawerItem(R.string.nav_invite_friends);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text ends with the app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("com.zalvitia.isyblock"));
    }

    @Test
    public void rateUsOpensStorePage() {
        tapDrawerItem(R.string.nav_rate_us);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.zalvitia.isyblock", view.getDataString());
    }

    @Test
    public void addMenuItemOpensItsScreenOnceTheAdGateReports() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        ViewGroup menu = activity.findViewById(R.id.famFloatinActionMain);
        // The button is picked by its label text rather than by position; if no label matches, it
        // stays null and the click below throws.
        FloatingActionButton chooseContacts = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && activity.getString(R.string.button_action_create_contact)
                    .equals(((FloatingActionButton) child).getLabelText())) {
                chooseContacts = (FloatingActionButton) child;
            }
        }
        ((FloatingActionMenu) menu).open(false);
        chooseContacts.performClick();
        // No ad can load, so the target opens only when the interstitial reports its failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Idling lets the interstitial report that it failed to load, and that report releases the
        // start of ContactsActivity.
        idle();
        assertEquals(ContactsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
