package com.zalvitia.isyblock.ui.views;

import android.Manifest;
import android.support.design.widget.NavigationView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.CurrentUserISY;
import com.zalvitia.isyblock.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens MainActivity as after the first run (its permissions granted) and taps a drawer item. The
 * local user singleton is dropped first, as it holds the preferences of an earlier test.
 */
public class DrawerTestHelper {

    public static MainActivity openMainAndSelect(int itemId) throws Exception {
        Field instance = CurrentUserISY.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
        return main;
    }
}
