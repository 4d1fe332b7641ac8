/*
 * Routes each request by its URI path to one of four tables held by MyDBHelper, or forwards it to
 * the system SMS content URI. The framework calls onCreate before any other method, and that
 * builds the helper. Each data method then fetches a database from the helper into the shared
 * sqLiteDatabase field, switches on the matcher's code, and notifies the requested URI so cursors
 * registered by query are told to reload. Inserts and updates into contacts and log also fill a
 * lowercase copy of the "name" value.
 */
package com.zalvitia.isyblock.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;

/**
 * Exposes the app's SQLite tables, plus the system SMS store, under the authority
 * "com.zalvitia.black_list_provider". Every insert, update and delete notifies observers of the
 * requested URI.
 */
public class MyContentProvider extends ContentProvider {

    /**
     * Only the bare paths registered below match. A path with an appended id, such as
     * "contacts/5", returns NO_MATCH, so no switch case runs for it.
     */
    public static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI("com.zalvitia.black_list_provider", "contacts", Const.CONTACTS_CODE);
        matcher.addURI("com.zalvitia.black_list_provider", "log", Const.LOG_CODE);
        matcher.addURI("com.zalvitia.black_list_provider", "timing", Const.TIMING_CODE);
        matcher.addURI("com.zalvitia.black_list_provider", "sms", Const.SMS_CODE);
        matcher.addURI("com.zalvitia.black_list_provider", "group_tables", Const.GROUP_CODE);
    }

    /**
     * Created in onCreate. SQLiteOpenHelper opens the file, and runs its create or upgrade, only
     * on the first getWritableDatabase or getReadableDatabase call.
     */
    private MyDBHelper dbHelper;
    /**
     * Overwritten at the start of every data method, so it carries nothing from one call to the
     * next.
     */
    private SQLiteDatabase sqLiteDatabase;

    public MyContentProvider() {
    }

    /**
     * Returns the deleted-row count from SQLiteDatabase.delete, or from the SMS resolver. An
     * unmatched URI returns 0 but still notifies observers.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        sqLiteDatabase = dbHelper.getWritableDatabase();
        int code = matcher.match(uri);
        int out = 0;
        switch (code) {
            case Const.CONTACTS_CODE:
                out = sqLiteDatabase.delete("contacts", selection, selectionArgs);
                // A null selection means every row was just deleted. Dropping and recreating the
                // table also clears its autoincrement counter in SQLite, so the next contact gets
                // _id 1 again. The count in out was taken before the drop, so the caller still
                // learns how many rows went.
                if (selection == null) {
                    sqLiteDatabase.execSQL("DROP TABLE IF EXISTS contacts");
                    sqLiteDatabase.execSQL(MyDBHelper.CREATE_TABLE_CONTACTS);
                }
                break;
            case Const.LOG_CODE:
                out = sqLiteDatabase.delete("log", selection, selectionArgs);
                break;
            case Const.TIMING_CODE:
                out = sqLiteDatabase.delete("timing", selection, selectionArgs);
                break;
            case Const.SMS_CODE:
                // SMS rows live in the system provider, so the count comes from that resolver
                // rather than from a local table.
                out = getContext().getContentResolver().delete(Uri.parse("content://sms"), selection, selectionArgs);
                break;
            case Const.GROUP_CODE:
                out = sqLiteDatabase.delete("group_tables", selection, selectionArgs);
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return out;
    }

    @Override
    public String getType(Uri uri) {
        // TODO: Implement this to handle requests for the MIME type of the data
        // at the given URI.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        sqLiteDatabase = dbHelper.getWritableDatabase();
        int code = matcher.match(uri);
        long rowId = 0;
        switch (code) {
            case Const.CONTACTS_CODE:
                String name = values.getAsString("name");
                // Keeps name_lower in step with name. Values without "name" leave name_lower
                // unset.
                if (name != null) values.put("name_lower", name.toLowerCase());
                rowId = sqLiteDatabase.insert("contacts", "null", values);
                break;
            case Const.LOG_CODE:
                // For log rows, title_lower is derived from the "name" value.
                String title = values.getAsString("name");
                if (title != null) values.put("title_lower", title.toLowerCase());
                rowId = sqLiteDatabase.insert("log", "null", values);
                break;
            case Const.TIMING_CODE:
                rowId = sqLiteDatabase.insert("timing", "null", values);
                break;
            case Const.SMS_CODE:
                getContext().getContentResolver().insert(Uri.parse("content://sms"), values);
                // The URI returned by the system provider is discarded, so an SMS insert always
                // reports id 0.
                rowId = 0;
                break;
            case Const.GROUP_CODE:
                rowId = sqLiteDatabase.insert("group_tables", "null", values);
                break;
        }
        Log.d("NewIsyBlock", "provider: inserted - " + rowId);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Returning true tells the framework the provider loaded. No database file is opened at this
     * point.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new MyDBHelper(getContext(), Const.DB_VERSION);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        sqLiteDatabase = dbHelper.getReadableDatabase();
        int code = matcher.match(uri);
        Cursor cursorReturn = null;
        switch (code) {
            case Const.CONTACTS_CODE:
                cursorReturn = sqLiteDatabase.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case Const.LOG_CODE:
                cursorReturn = sqLiteDatabase.query("log", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case Const.TIMING_CODE:
                cursorReturn = sqLiteDatabase.query("timing", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case Const.SMS_CODE:
                cursorReturn = getContext().getContentResolver().query(Uri.parse("content://sms"), projection, selection, selectionArgs, sortOrder);
                break;
            case Const.GROUP_CODE:
                cursorReturn = sqLiteDatabase.query("group_tables", projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }
        L.print(this, "query cursor - " + cursorReturn.getCount());
        // Registers the cursor on the requested URI. A notifyChange from insert, update or delete
        // on the same URI then marks the cursor for reload.
        cursorReturn.setNotificationUri(getContext().getContentResolver(), uri);
        return cursorReturn;
    }

    /**
     * Uses the same routing as insert for the four local tables. The SMS path and unmatched URIs
     * have no case here, so they return 0 while still notifying observers.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        sqLiteDatabase = dbHelper.getReadableDatabase();
        Log.d("NewIsyBlock", "Content provider: try to update");
        int code = matcher.match(uri);
        int numberUpdated = 0;
        switch (code) {
            case Const.CONTACTS_CODE:
                String name = values.getAsString("name");
                // Same name_lower rule as insert: it is only set when the update carries a name.
                if(name != null) values.put("name_lower", name.toLowerCase());
                numberUpdated = sqLiteDatabase.update("contacts", values, selection, selectionArgs);
                break;
            case Const.TIMING_CODE:
                numberUpdated  = sqLiteDatabase.update("timing", values, selection, selectionArgs);
                break;
            case Const.LOG_CODE:
                numberUpdated  = sqLiteDatabase.update("log", values, selection, selectionArgs);
                break;
            case Const.GROUP_CODE:
                numberUpdated  = sqLiteDatabase.update("group_tables", values, selection, selectionArgs);
                break;
        }
        Log.d("NewIsyBlock", "provider: updated - "  + numberUpdated);
        getContext().getContentResolver().notifyChange(uri, null);
        return numberUpdated;
    }
}
