package com.zalvitia.isyblock.background.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalvitia.isyblock.HostProvider;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import static com.zalvitia.isyblock.background.background_services.Jobs.insert;
import static com.zalvitia.isyblock.background.background_services.Jobs.days;
import static com.zalvitia.isyblock.background.background_services.Jobs.localTimeAt;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BlockManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private final BlockManager manager = BlockManager.getInstance();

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
        app.getContentResolver().delete(Const.URI_TIMING, null, null);
        insert(Const.URI_TIMING, "name", "S", "days", descriptor, "is_run", isRun);
        return manager.isBlockWithTiming("5551234");
    }

    @Test
    public void scheduleBlocksWhileRunningOnItsDaysAndInsideItsHours() {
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
        assertTrue(blockedBySchedule(days(0) + ";22:0:6:30;100000", 1));
        assertFalse(blockedBySchedule(days(1) + ";22:0:6:30;100000", 1));
        localTimeAt(3);
        assertTrue(blockedBySchedule(days(-1) + ";22:0:6:30;100000", 1));
        assertFalse(blockedBySchedule(days(0) + ";22:0:6:30;100000", 1));
    }

    @Test
    public void scheduleEndingAtMidnightBlocksFromItsStartOnItsDayOnly() {
        localTimeAt(12);
        assertFalse(blockedBySchedule("0000000;22:0:0:0;100000", 1));
        assertFalse(blockedBySchedule(days(-1) + ";22:0:0:0;100000", 1));
        localTimeAt(23);
        assertTrue(blockedBySchedule("0000000;22:0:0:0;100000", 1));
        assertTrue(blockedBySchedule(days(0) + ";22:0:0:0;100000", 1));
    }

    @Test
    public void groupBlocksCallsOrSmsOfItsMembersOnly() {
        Contact anna = Contact.fromDBByID(app, "" + insert(Const.URI_CONTACTS, "name", "Anna", "mobile_phone", "5551234"));
        Contact bob = Contact.fromDBByID(app, "" + insert(Const.URI_CONTACTS, "name", "Bob", "mobile_phone", "5559876"));
        insert(Const.URI_GROUP, "name", "Calls", "participants", anna.getId() + ";", "block_phone", 1, "block_sms", 0);
        insert(Const.URI_GROUP, "name", "Texts", "participants", bob.getId() + ";", "block_phone", 0, "block_sms", 1);

        assertTrue(manager.isBlockInGroup(anna, Const.BLOCK_TYPE_PHONE));
        assertFalse(manager.isBlockInGroup(anna, Const.BLOCK_TYPE_SMS));
        assertFalse(manager.isBlockInGroup(bob, Const.BLOCK_TYPE_PHONE));
        assertTrue(manager.isBlockInGroup(bob, Const.BLOCK_TYPE_SMS));
    }

    @Test
    public void shortUndefinedNonContactAndInternationalNumbersFollowTheirSwitches() {
        HostProvider host = HostProvider.register("com.android.contacts");
        host.add(Phone.CONTENT_URI, Phone.NUMBER, "+380501112233");
        preferences.edit().putString("phone_profile", "+380671234567").commit();
        assertFalse(manager.isBlockingAsShortNumber("12345"));
        assertFalse(manager.isBlockWithOtherTypesOfBlock("+14155550100"));

        preferences.edit().putBoolean("block_short", true).putBoolean("block_undefined", true)
                .putBoolean("block_international", true).commit();
        assertTrue(manager.isBlockingAsShortNumber("12345"));
        assertFalse(manager.isBlockingAsShortNumber("123456"));
        assertTrue(manager.isBlockWithOtherTypesOfBlock("Private"));
        assertTrue(manager.isBlockWithOtherTypesOfBlock("+14155550100"));
        assertFalse(manager.isBlockWithOtherTypesOfBlock("+380509998877"));

        preferences.edit().putBoolean("block_non_contacts", true).commit();
        assertTrue(manager.isBlockWithOtherTypesOfBlock("+380509998877"));
        assertFalse(manager.isBlockWithOtherTypesOfBlock("+380501112233"));
    }
}
