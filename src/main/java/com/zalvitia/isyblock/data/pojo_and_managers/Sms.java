package com.zalvitia.isyblock.data.pojo_and_managers;

import android.database.Cursor;

/**
 * One SMS row, read from content://sms or from the grouped SMSBox cursor. type is kept as text:
 * "1" inbox, "2" sent, "6" queued, "5" and "10" to "13" failed.
 */
public class Sms {
    private int id;
    private String address;
    private String body;
    private long date;
    private int seen;
    private String type;

    public Sms() {
    }

    /**
     * Reads the row at the cursor's current position by column name.
     */
    public void initFromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("_id"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        body = cursor.getString(cursor.getColumnIndex("body"));
        date = cursor.getLong(cursor.getColumnIndex("date"));
        seen = cursor.getInt(cursor.getColumnIndex("seen"));
        type = cursor.getString(cursor.getColumnIndex("type"));
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public int getSeen() {
        return seen;
    }

    public String getType() {
        return type;
    }
}
