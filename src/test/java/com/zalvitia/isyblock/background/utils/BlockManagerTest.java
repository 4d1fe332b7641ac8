/*
 * Tests the blocking rules of the BlockManager instance from getInstance, using the app's content
 * provider, default preferences and a fake contacts provider. Schedule checks replace the timing
 * table with a single row and ask whether one fixed number is blocked at a set local hour. Group,
 * number-kind and contact checks use rows and preference switches set inside each test. The final
 * test wraps two providers to collect every cursor the checks open and requires that each one ends
 * closed.
 */
package com.zalvitia.isyblock.background.utils;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static com.zalvitia.isyblock.background.background_services.Jobs.insert;
import static com.zalvitia.isyblock.background.background_services.Jobs.days;
import static com.zalvitia.isyblock.background.background_services.Jobs.localTimeAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlockManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final BlockManager manager = BlockManager.getInstance();

    /**
     * The zone is captured when the test object is built, so restoreZone can put back the default
     * zone after a test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        manager.setContext(app);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Whether a call from 5551234 is blocked with only this schedule stored. */
    private boolean blockedBySchedule(String descriptor, int isRun) {
        // Deleting every timing row first leaves the given schedule as the only one. Results from
        // earlier calls in the same test therefore cannot add up.
        app.getContentResolver().delete(Const.URI_TIMING, null, null);
        insert(Const.URI_TIMING, "name", "S", "days", descriptor, "is_run", isRun);
        return manager.isBlockWithTiming("5551234");
    }

    @Test
    public void scheduleBlocksWhileRunningOnItsDaysAndInsideItsHours() {
        // At hour 12, blocking is expected only when the day field is days(0), is_run is 1 and the
        // hours contain 12. The window 11:0 to 13:0 contains 12, while 13:0 to 14:0 does not.
        localTimeAt(12);
        assertTrue(blockedBySchedule(days(0) + ";0:0:0:0;100000", 1));
        assertFalse(blockedBySchedule(days(1) + ";0:0:0:0;100000", 1));
        assertFalse(blockedBySchedule(days(0) + ";0:0:0:0;100000", 0));
        assertTrue(blockedBySchedule("0000000;11:0:13:0;100000", 1));
        assertFalse(blockedBySchedule("0000000;13:0:14:0;100000", 1));
    }

    @Test
    public void nightScheduleBlocksFromItsStartOnItsDayUntilItsEndNextMorning() {
        localTimeAt(23);
        // The window 22:0 to 6:30 crosses midnight. At 23 it belongs to the row stored with
        // days(0); at 3 in the morning it belongs to the row stored with days(-1), the day the
        // window started.
        assertTrue(blockedBySchedule(days(0) + ";22:0:6:30;100000", 1));
        assertFalse(blockedBySchedule(days(1) + ";22:0:6:30;100000", 1));
        localTimeAt(3);
        assertTrue(blockedBySchedule(days(-1) + ";22:0:6:30;100000", 1));
        assertFalse(blockedBySchedule(days(0) + ";22:0:6:30;100000", 1));
    }

    @Test
    public void scheduleEndingAtMidnightBlocksFromItsStartOnItsDayOnly() {
        localTimeAt(12);
        // A window from 22:0 that ends at 0:0 is expected to block at 23 but not at 12. The
        // days(-1) row does not carry the window into the next day.
        assertFalse(blockedBySchedule("0000000;22:0:0:0;100000", 1));
        assertFalse(blockedBySchedule(days(-1) + ";22:0:0:0;100000", 1));
        localTimeAt(23);
        assertTrue(blockedBySchedule("0000000;22:0:0:0;100000", 1));
        assertTrue(blockedBySchedule(days(0) + ";22:0:0:0;100000", 1));
    }

    @Test
    public void groupBlocksCallsOrSmsOfItsMembersOnly() {
        // The contacts are read back by the id that insert returns, which gives Contact objects
        // whose ids can go into the participants strings.
        Contact anna = Contact.fromDBByID(app, "" + insert(Const.URI_CONTACTS, "name", "Anna", "mobile_phone", "5551234"));
        Contact bob = Contact.fromDBByID(app, "" + insert(Const.URI_CONTACTS, "name", "Bob", "mobile_phone", "5559876"));
        // participants holds contact ids, each followed by a semicolon. Each group switches on
        // only one kind of blocking, either calls or sms.
        insert(Const.URI_GROUP, "name", "Calls", "participants", anna.getId() + ";", "block_phone", 1, "block_sms", 0);
        insert(Const.URI_GROUP, "name", "Texts", "participants", bob.getId() + ";", "block_phone", 0, "block_sms", 1);

        // Each contact is expected to be blocked only for the kind its own group switches on, and
        // never through the other contact's group.
        assertTrue(manager.isBlockInGroup(anna, Const.BLOCK_TYPE_PHONE));
        assertFalse(manager.isBlockInGroup(anna, Const.BLOCK_TYPE_SMS));
        assertFalse(manager.isBlockInGroup(bob, Const.BLOCK_TYPE_PHONE));
        assertTrue(manager.isBlockInGroup(bob, Const.BLOCK_TYPE_SMS));
    }

    @Test
    public void shortUndefinedNonContactAndInternationalNumbersFollowTheirSwitches() {
        // The fake contacts provider holds a single phone number, which the non-contacts check at
        // the end relies on.
        HostProvider host = HostProvider.register("com.android.contacts");
        host.add(Phone.CONTENT_URI, Phone.NUMBER, "+380501112233");
        // With the profile number starting +380, the test expects +1 numbers to count as
        // international and +380 numbers not to.
        preferences.edit().putString("phone_profile", "+380671234567").commit();
        // With no switch on, neither number is blocked.
        assertFalse(manager.isBlockingAsShortNumber("12345"));
        assertFalse(manager.isBlockWithOtherTypesOfBlock("+14155550100"));

        preferences.edit().putBoolean("block_short", true).putBoolean("block_undefined", true)
                .putBoolean("block_international", true).commit();
        // With block_short on, 12345 is blocked and 123456 is not, so the expected cut-off falls
        // between five and six digits.
        assertTrue(manager.isBlockingAsShortNumber("12345"));
        assertFalse(manager.isBlockingAsShortNumber("123456"));
        // A non-numeric caller string such as Private is expected to be blocked once
        // block_undefined is on.
        assertTrue(manager.isBlockWithOtherTypesOfBlock("Private"));
        assertTrue(manager.isBlockWithOtherTypesOfBlock("+14155550100"));
        assertFalse(manager.isBlockWithOtherTypesOfBlock("+380509998877"));

        preferences.edit().putBoolean("block_non_contacts", true).commit();
        // block_non_contacts blocks +380509998877, which is absent from the contacts provider.
        // +380501112233, which the provider holds, stays allowed.
        assertTrue(manager.isBlockWithOtherTypesOfBlock("+380509998877"));
        assertFalse(manager.isBlockWithOtherTypesOfBlock("+380501112233"));
    }

    /** From now on the provider of uri's authority answers as before and keeps each cursor it gives. */
    private static List<Cursor> keepCursors(Uri uri, List<Cursor> cursors) {
        // Saves the provider registered for the uri, then registers a wrapper under the same
        // authority. The wrapper's query delegates to the saved provider and records the cursor,
        // while insert, delete and update only delegate. Calls can be nested because each wrapper
        // captures whatever provider was registered before it. The given list is returned so that
        // nested calls share one list.
        ContentProvider provider = ShadowContentResolver.getProvider(uri);
        ShadowContentResolver.registerProviderInternal(uri.getAuthority(), new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                Cursor cursor = provider.query(uri, projection, selection, args, order);
                cursors.add(cursor);
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return provider.insert(uri, values);
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return provider.delete(uri, selection, args);
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return provider.update(uri, values, selection, args);
            }
        });
        return cursors;
    }

    @Test
    public void scheduleGroupAndContactChecksCloseTheirCursors() {
        // The contacts authority must have a provider before keepCursors wraps it, because the
        // wrapper delegates to the provider it finds at that moment.
        HostProvider.register("com.android.contacts").add(Phone.CONTENT_URI, Phone.NUMBER, "5551234");
        Contact anna = Rows.contact("Anna", "5551234");
        Rows.group("Friends", anna.getId() + ";", 2);
        insert(Const.URI_TIMING, "name", "S", "days", "0000000;13:0:14:0;100000", "is_run", 1);
        // The inner call wraps the app's timing authority and the outer call wraps the contacts
        // authority, and both add to the same list.
        List<Cursor> cursors = keepCursors(PhoneLookup.CONTENT_FILTER_URI, keepCursors(Const.URI_TIMING, new ArrayList<>()));

        manager.isBlockWithTiming("5551234");
        manager.isBlockInGroup(anna, Const.BLOCK_TYPE_PHONE);
        assertTrue(manager.isInWhiteGroup(anna));
        assertTrue(manager.isPhoneInContactList(app, "5551234"));

        // The four checks are expected to open four cursors across the two wrapped authorities,
        // and every one must be closed by the time its check returns.
        assertEquals(4, cursors.size());
        for (Cursor cursor : cursors) assertTrue(cursor.isClosed());
    }
}
