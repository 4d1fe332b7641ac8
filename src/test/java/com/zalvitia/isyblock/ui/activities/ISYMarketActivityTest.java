/*
 * Opens the drawer's buy-subscription item, checks that MainActivity starts ISYMarketActivity, and
 * builds that screen from the same intent. It then reads the subscription choice dialog, expecting
 * 3 entries with "subs_year" third. Tapping that entry must store "0" as the subscription date and
 * start no further activity.
 */
package com.zalvitia.isyblock.ui.activities;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ISYMarketActivityTest {

    /** J32: drawer "buy subscription" → the subscriptions; buying one leaves the app unpaid. */
    @Test
    public void subscriptionScreenFindsNoSubscription() throws Exception {
        MainActivity main = Launcher.openDrawerItem(R.id.menu_btn_buy_subs);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ISYMarketActivity.class.getName(), intent.getComponent().getClassName());
        ISYMarketActivity market = Robolectric.buildActivity(ISYMarketActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The subscriptions are offered as the list of an AlertDialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, list.getAdapter().getCount());
        // Builds the third row through the adapter and reads its standard text1 view.
        TextView row = (TextView) list.getAdapter().getView(2, null, list).findViewById(android.R.id.text1);
        assertEquals("subs_year", row.getText().toString());

        ((android.view.View) row.getParent()).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(market).getString(Const.PREFERENCE_SUBS_DATE, null));
        assertNull(shadowOf(market).getNextStartedActivity());
    }
}
