package com.zalvitia.isyblock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The host's part in tests: Robolectric has no contacts, call-log or SMS provider, so a test
 * registers this one under the system authority ("com.android.contacts", "call_log", "sms") and
 * fills it. Each first path segment is a table whose columns are made on first insert; the SMS
 * folders inbox/sent/outbox are rows of one table told apart by type (an SMS insert without type
 * or date gets its folder's type and the time now, as the system store does), and a phone_lookup filter
 * finds the rows of data/phones whose number equals its last segment.
 */
public class HostProvider extends ContentProvider {

    private SQLiteDatabase db;

    public static HostProvider register(String authority) {
        return Robolectric.buildContentProvider(HostProvider.class).create(authority).get();
    }

    /** Inserts one row given as column, value pairs. */
    public long add(Uri uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            // Numbers stay numbers, so they sort like the system stores' INTEGER columns.
            if (value instanceof Number) values.put((String) columnsAndValues[i], ((Number) value).longValue());
            else values.put((String) columnsAndValues[i], String.valueOf(value));
        }
        return ContentUris.parseId(insert(uri, values));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || smsType(uri) != null) return "root";
        return segments.get(0).equals("phone_lookup") ? "data" : segments.get(0);
    }

    private static String smsType(Uri uri) {
        String folder = uri.getLastPathSegment();
        if (!"sms".equals(uri.getAuthority()) || folder == null) return null;
        return folder.equals("inbox") ? "1" : folder.equals("sent") ? "2" : folder.equals("outbox") ? "4" : null;
    }

    private boolean exists(String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    private void addColumns(String table, ContentValues values) {
        if (!exists(table)) db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        // table_info, not the column names of a "SELECT *", which stay cached from before an ALTER.
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        List<String> columns = new java.util.ArrayList<>();
        while (cursor.moveToNext()) columns.add(cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
        for (String key : values.keySet()) {
            if (!columns.contains(key)) db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (!exists(table)) return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(0).equals("phone_lookup")) {
            selection = "data1=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
            projection = null;
        } else if (smsType(uri) != null) {
            selection = "CAST(type AS TEXT)='" + smsType(uri) + "'" + (selection == null ? "" : " AND (" + selection + ")");
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        values = new ContentValues(values);
        if (smsType(uri) != null && !values.containsKey("type")) values.put("type", smsType(uri));
        if ("sms".equals(uri.getAuthority()) && !values.containsKey("date")) values.put("date", System.currentTimeMillis());
        addColumns(table(uri), values);
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        addColumns(table(uri), values);
        int count = db.update(table(uri), values, selection, selectionArgs);
        // as the system stores do, only a change of some row is announced
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!exists(table(uri))) return 0;
        int count = db.delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
