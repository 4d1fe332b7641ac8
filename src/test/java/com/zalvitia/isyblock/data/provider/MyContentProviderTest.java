/*
 * Exercises the app's content provider through a ContentResolver on the contacts, log, timing and
 * group URIs. Each test inserts with ContentValues, then reads single columns back with Rows.value
 * or counts rows with Rows.count. The tests also check the columns the provider derives by itself,
 * such as lowercase copies of names. The last test reads a log row through LogItem, changes it and
 * writes it back.
 */
package com.zalvitia.isyblock.data.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import com.zalvitia.isyblock.Rows;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Only name and mobile_phone are set. Every other column keeps the table's default.
     */
    private ContentValues contact(String name, String phone) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mobile_phone", phone);
        return values;
    }

    @Test
    public void contactsInsertQueryUpdateDeleteThroughTheAppUri() {
        long anna = ContentUris.parseId(resolver.insert(Const.URI_CONTACTS, contact("Anna", "5551234")));
        long bob = ContentUris.parseId(resolver.insert(Const.URI_CONTACTS, contact("Bob", "5559876")));
        // name_lower is never passed in; the provider fills it from name, so Anna gives anna.
        assertEquals("anna", Rows.value(Const.URI_CONTACTS, "name_lower", "_id=" + anna));

        ContentValues block = new ContentValues();
        block.put("name", "Anna Smith");
        block.put("is_block_all", 1);
        // update returns the count of changed rows, one for a single id. Changing name also
        // refreshes name_lower, to anna smith.
        assertEquals(1, resolver.update(Const.URI_CONTACTS, block, "_id=" + anna, null));
        assertEquals("anna smith", Rows.value(Const.URI_CONTACTS, "name_lower", "is_block_all=1"));

        assertEquals(1, resolver.delete(Const.URI_CONTACTS, "_id=" + bob, null));
        assertEquals(1, Rows.count(Const.URI_CONTACTS, null));

        // No selection: every row goes and the table is rebuilt, so ids start again at 1.
        resolver.delete(Const.URI_CONTACTS, null, null);
        assertEquals(0, Rows.count(Const.URI_CONTACTS, null));
        // parseId reads the new row's id from the returned URI, and the rebuilt table gives 1 even
        // though two ids were used earlier.
        assertEquals(1, ContentUris.parseId(resolver.insert(Const.URI_CONTACTS, contact("Carl", "5550000"))));
    }

    @Test
    public void logTimingAndGroupTablesKeepTheirRows() {
        ContentValues log = new ContentValues();
        log.put("name", "Hello There");
        log.put("phone", "5551234");
        log.put("message_type", Const.LOG_TEXT_MESSAGE_BLOCK_SMS);
        resolver.insert(Const.URI_LOG, log);
        // In the log table, the lowercase copy of name goes to title_lower.
        assertEquals("hello there", Rows.value(Const.URI_LOG, "title_lower", "phone='5551234'"));

        ContentValues timing = new ContentValues();
        timing.put("name", "Night");
        timing.put("days", "1111100;9:0:18:0;100000");
        timing.put("is_run", 1);
        long timingId = ContentUris.parseId(resolver.insert(Const.URI_TIMING, timing));
        ContentValues stop = new ContentValues();
        stop.put("is_run", 0);
        assertEquals(1, resolver.update(Const.URI_TIMING, stop, "_id=" + timingId, null));
        // Rows.value returns the stored integer as text, so is_run reads back as the string 0.
        assertEquals("0", Rows.value(Const.URI_TIMING, "is_run", "_id=" + timingId));

        ContentValues group = new ContentValues();
        group.put("name", "Work");
        group.put("participants", "1;2;");
        group.put("block_phone", 1);
        long groupId = ContentUris.parseId(resolver.insert(Const.URI_GROUP, group));
        // participants is stored exactly as given: an id list in which each id ends with a
        // semicolon.
        assertEquals("1;2;", Rows.value(Const.URI_GROUP, "participants", "block_phone=1"));
        assertEquals(1, resolver.delete(Const.URI_GROUP, "_id=" + groupId, null));
        assertEquals(0, Rows.count(Const.URI_GROUP, null));
    }

    @Test
    public void logItemReadByIdNamesItsMessageAndIsMarkedReadKeepingItsStoredDate() {
        ContentValues log = new ContentValues();
        log.put("name", "5551234");
        log.put("phone", "5551234");
        log.put("message_type", "1");
        log.put("date", "2020-01-01 10:00:00");
        long id = ContentUris.parseId(resolver.insert(Const.URI_LOG, log));

        LogItem item = LogItem.getLogById(RuntimeEnvironment.getApplication(), "" + id);
        // message_type 1 is expected to give the text Blocked call.
        assertEquals("Blocked call", item.getMessageById(RuntimeEnvironment.getApplication()));
        item.setReaded(true);
        // commit writes the read flag back. The date column must keep its inserted value through
        // that write.
        item.commit(RuntimeEnvironment.getApplication());
        assertEquals("1", Rows.value(Const.URI_LOG, "is_readed", "_id=" + id));
        assertEquals("2020-01-01 10:00:00", Rows.value(Const.URI_LOG, "date", "_id=" + id));
    }
}
