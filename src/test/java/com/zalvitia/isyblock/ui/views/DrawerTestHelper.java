package com.zalvitia.isyblock.ui.views;

import android.Manifest;
import android.support.design.widget.NavigationView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.ui.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens MainActivity as after the first run (its permissions granted) and taps a drawer item.
 */
public class DrawerTestHelper {

    public static MainActivity openMainAndSelect(int itemId) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = main.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
        return main;
    }
}
