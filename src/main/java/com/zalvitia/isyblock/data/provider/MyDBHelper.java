/*
 * Defines the schema of the app's SQLite database as four create-table strings (contacts, log,
 * timing, group_tables) and applies them through SQLiteOpenHelper's lifecycle. onCreate builds all
 * four on a fresh database. onUpgrade runs when the version passed to the constructor is higher
 * than the stored one; it rebuilds timing and, for older versions, adds the group table. The
 * contacts string is public because the content provider reuses it to recreate that table after
 * deleting every row. Each string is built with String.format, so the count of %s placeholders
 * must equal the count of names listed after it: 45 for contacts, table name included.
 */
package com.zalvitia.isyblock.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalvitia.isyblock.background.utils.L;

/**
 * This is database class cruds operations in this class.
 */
public class MyDBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper opens a file of this name in the app's database directory. Changing the
     * name opens a new empty database instead of renaming the existing one.
     */
    private static final String DATABASE_NAME = "ISY_DB";

    /**
     * This is query for create table contacts
     */
    public static final String CREATE_TABLE_CONTACTS = String.format("create table %s ( " +
                    "%s integer primary key autoincrement," +
                    "%s integer, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s integer, " +

                    "%s integer, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +

                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +

                    "%s boolean, " + // is_block_all
                    "%s boolean, " + // is_block_mobile_phone
                    "%s boolean, " + // is_block_home_phone
                    "%s boolean, " + // is_block_work_phone
                    "%s boolean, " + // is_block_other_phone

                    "%s boolean, " + // is_block_mobile_sms
                    "%s boolean, " + // is_block_home_sms
                    "%s boolean, " + // is_block_work_sms
                    "%s boolean, " + // is_block_other_sms

                    "%s boolean, " +  //************for phone 5
                    "%s boolean, " +  //************for phone 6
                    "%s boolean, " +  //************for phone 7
                    "%s boolean, " +  // *************for phone 8
                    "%s boolean, " +  // *************for phone 9
                    "%s boolean, " +  // *************for phone 10
                    "%s boolean, " +  // *************for phone 11
                    "%s boolean, " +  // *************for phone 12


                    "%s boolean, " +  //************for phone 5 sms
                    "%s boolean, " +  //************for phone 6 sms
                    "%s boolean, " +  //************for phone 7 sms
                    "%s boolean, " +  // *************for phone 8 sms
                    "%s boolean, " +  // *************for phone 9 sms
                    "%s boolean, " +  // *************for phone 10 sms
                    "%s boolean, " +  // *************for phone 11 sms
                    "%s boolean" + // *************for phone 12 sms
                    ")",
            "contacts",
            "_id",
            "id_load",
            "name",
            "name_lower",
            "photo",
            "missed_number",
            "blocked_number",

            "mobile_phone",
            "home_phone",
            "work_phone",
            "other_phone",

            "phone_5",
            "phone_6",
            "phone_7",
            "phone_8",
            "phone_9",
            "phone_10",
            "phone_11",
            "phone_12",

            "is_block_all",
            "is_block_mobile_phone",
            "is_block_home_phone",
            "is_block_work_phone",
            "is_block_other_phone",

            "is_block_mobile_sms",
            "is_block_home_sms",
            "is_block_work_sms",
            "is_block_other_sms",

            "is_block_phone_5",
            "is_block_phone_6",
            "is_block_phone_7",
            "is_block_phone_8",
            "is_block_phone_9",
            "is_block_phone_10",
            "is_block_phone_11",
            "is_block_phone_12",

            "is_block_phone_5_sms",
            "is_block_phone_6_sms",
            "is_block_phone_7_sms",
            "is_block_phone_8_sms",
            "is_block_phone_9_sms",
            "is_block_phone_10_sms",
            "is_block_phone_11_sms",
            "is_block_phone_12_sms"
    );

    /**
     * This is query for create table log
     */
    private static final String CREATE_TABLE_LOG = String.format("create table %s (" +
                    "%s integer primary key autoincrement, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s text, " +
                    "%s DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "%s int, " +
                    "%s int, " +
                    "%s int)",
            "log",
            "_id",
            "name",
            "phone",
            "title_lower",
            "message_type",
            "date",
            "is_readed",
            "contact_id",
            "date_in_millisecond"
    );

    /**
     * This is query for create table timing
     */
    private static final String CREATE_TABLE_TIMING = String.format("create table %s (" +
                    "%s integer primary key autoincrement, " +
                    "%s text, " + // name
                    "%s text, " + // contact
                    "%s text, "+ // type
                    "%s DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                    "%s int, " +
                    "%s int, " +
                    "%s int, " +
                    "%s int, " +
                    "%s text" +
                    ")",
            "timing",
            "_id",
            "name",
            "contact",
            "type",
            "date_time",
            "date_time_mil",
            "duration",
            "end_time",
            "is_run",
            "days"
    );


    /**
     * Holds one row per group: name and participants as text, block_phone and block_sms as ints.
     * onUpgrade creates this table for a stored version from 1 to 7.
     */
    private static final String CREATE_TABLE_GROUP = String.format("create table %s (" +
                    "%s integer primary key autoincrement," +
                    "%s text, " +
                    "%s text, " +
                    "%s int, " +
                    "%s int" +
                    ")",
            "group_tables",
            "_id",
            "name",
            "participants",
            "block_phone",
            "block_sms"
    );

    /**
     * Class constructor
     * @param context    application context
     * @param version    this is database version
     */
    public MyDBHelper(Context context, int version) {
        // A null cursor factory gives SQLiteDatabase's default cursors. The version must be at
        // least 1 and must not be lower than the stored one, because SQLiteOpenHelper's default
        // onDowngrade, which is not overridden here, throws.
        super(context, DATABASE_NAME, null, version);
        L.print(this, "version - " + version);
    }

    /**
     * Creates all tables of a new database.
     * @param db    database wrapper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Contacts holds _id, id_load, name and name_lower, photo, and the integers missed_number
        // and blocked_number. It also holds twelve phone columns (mobile, home, work, other,
        // phone_5 to phone_12), each paired with a call flag and an SMS flag, plus is_block_all.
        // SQLite gives the "boolean" columns numeric affinity, so the flags read back as integers.
        db.execSQL(CREATE_TABLE_CONTACTS);
        Log.d("NewIsyBlock", "MyDBHelper: table created " + CREATE_TABLE_CONTACTS);
        // When an insert omits the log date, it defaults to CURRENT_TIMESTAMP, a UTC "YYYY-MM-DD
        // HH:MM:SS" string. date_in_millisecond has no default and stays null unless supplied.
        db.execSQL(CREATE_TABLE_LOG);
        // On a brand-new database no timing table exists yet, so this drop has no effect.
        db.execSQL("DROP TABLE IF EXISTS 'timing'");
        // Like log's date, date_time defaults to the UTC insert time when omitted.
        db.execSQL(CREATE_TABLE_TIMING);
        db.execSQL(CREATE_TABLE_GROUP);
    } // end onCreate method

    /**
     * Recreates the timing table and adds tables missing in older versions.
     * @param db            database wrapper.
     * @param oldVersion    old database version
     * @param newVersion    new database version
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.print(this, "Old version - " + oldVersion + " new version - " + newVersion);
        // Timing is dropped and recreated on every upgrade, whatever the two versions are, so all
        // timing rows are lost each time.
        db.execSQL("DROP TABLE IF EXISTS 'timing'");
        db.execSQL(CREATE_TABLE_TIMING);
        Log.d("NewIsyBlock", "MyDBHelper: onUpgrade");
        // The cases fall through. A stored version from 1 to 6 rebuilds timing a second time and
        // then runs case 7 as well, creating group_tables. A stored version of 7 only creates
        // group_tables. Any higher stored version gets nothing beyond the rebuild above. Example:
        // upgrading from 5 drops and creates timing twice, then creates group_tables.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                db.execSQL("DROP TABLE IF EXISTS 'timing'");
                db.execSQL(CREATE_TABLE_TIMING);
                L.print(this, "Upgrate 6");
            case 7:
                db.execSQL(CREATE_TABLE_GROUP);
                break;
        }
    } // end onUpgrade method

} // end class
