/*
 * Holds one entry of the log of blocked calls and SMS, read from and written to the content
 * provider at Const.URI_LOG. getLogFromCursor and getLogById build an item from a cursor row and
 * turn the stored date string into display text through getFormattedDate. toContentValues and
 * commit turn the item back into column values, and commit updates the row keyed by id.
 * getFormattedDateWithTime is a variant that also shows the time of day for older dates, and
 * getMessageById turns the type code held in message into localized text.
 */
package com.zalvitia.isyblock.data.pojo_and_managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.CalendarUtils;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogItem {
    private String title;
    /**
     * Holds the type code read from message_type rather than readable text; getMessageById maps it
     * to a sentence.
     */
    private String message;
    private String phone;
    /**
     * After getLogFromCursor this is display text such as a time of day or a short date, not the
     * stored timestamp string, unless parsing failed.
     */
    private String dateAndTime;
    private String logTitleLower;

    private int id;
    private int contactId;
    private boolean isReaded;

    /**
     * Raw epoch milliseconds from date_in_millisecond, written back unchanged by toContentValues.
     */
    private long dateInMillisecond;


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean readed) {
        isReaded = readed;
    }

    public long getDateInMillisecond() {
        return dateInMillisecond;
    }

    public void setDateInMillisecond(long dateInMillisecond) {
        this.dateInMillisecond = dateInMillisecond;
    }

    public String getLogTitleLower() {
        return logTitleLower;
    }

    public void setLogTitleLower(String logTitleLower) {
        this.logTitleLower = logTitleLower;
    }

    @Override
    public String toString() {
        return "LogItem{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", phone='" + phone + '\'' +
                ", dateAndTime='" + dateAndTime + '\'' +
                ", logTitleLower='" + logTitleLower + '\'' +
                ", id=" + id +
                ", contactId=" + contactId +
                ", isReaded=" + isReaded +
                ", dateInMillisecond=" + dateInMillisecond +
                '}';
    }

    /**
     * Reads the cursor's current row by column name, so the cursor must already sit on a row; it
     * is not moved or closed here, which leaves that to the caller.
     */
    public static LogItem getLogFromCursor(Context context, Cursor cursor) {
        LogItem result = new LogItem();

        result.setTitle(cursor.getString(cursor.getColumnIndex("name")));
        result.setMessage(cursor.getString(cursor.getColumnIndex("message_type")));
        result.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        String dateAndTime = cursor.getString(cursor.getColumnIndex("date"));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Log.d("NewIsyBlock", "LogItem: dateAndTime -" + dateAndTime);
        // When the value is null or does not match the pattern, the raw string is stored as is,
        // because the ParseException is caught and ignored.
        if (dateAndTime != null) {
            try {
                Date d = simpleDateFormat.parse(dateAndTime);
                dateAndTime = getFormattedDate(context, d.getTime());
            } catch (ParseException e) {
            }
        }
        result.setDateAndTime(dateAndTime);
        result.setLogTitleLower(cursor.getString(cursor.getColumnIndex("title_lower")));
        result.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        result.setContactId(cursor.getInt(cursor.getColumnIndex("contact_id")));
        // Only a stored 1 counts as read; 0 or any other value gives false.
        result.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
        result.setDateInMillisecond(cursor.getLong(cursor.getColumnIndex("date_in_millisecond")));

        return result;
    }

    /**
     * Picks a format by testing date against CalendarUtils bounds in order, and the first match
     * wins. After getBeginOfDay gives only the time, and between getBeginOfYesterday and
     * getBeginOfDay adds the localized yesterday prefix. Between getBeginThisYear and
     * getEndThisMonth gives day and short month, and anything else falls through to
     * day.month.year.
     */
    public static String getFormattedDate(Context context, long date) {
        // currentDate only feeds the log line and does not affect the returned text.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
        L.print(LogItem.class, "date - " + currentDate);
        if (date > CalendarUtils.getBeginOfDay()) {
            return DateFormat.format("kk:mm", date).toString();
        } else if (date > CalendarUtils.getBeginOfYesterday()
                && date < CalendarUtils.getBeginOfDay()) {
            return context.getResources().getString(R.string.yesterday) + " " +
                    DateFormat.format("kk:mm", date).toString();
        } else if (date > CalendarUtils.getEndThisWeek() && date < CalendarUtils.getEndThisWeek()) {
            return DateFormat.format("d EEE", date).toString();
        } else if (date > CalendarUtils.getBeginThisYear() && date < CalendarUtils.getEndThisMonth()) {
            return DateFormat.format("d MMM", date).toString();
        } else if (date < CalendarUtils.getEndThisYear()) {
            return DateFormat.format("dd.MM.yyyy", date).toString();
        } else {
            return DateFormat.format("dd.MM.yyyy", date).toString();
        }
    }

    /**
     * Uses the same ladder as getFormattedDate, but appends the time of day to every format. Its
     * day-and-month case spans getBeginThisMonth to getEndThisMonth instead of starting at the
     * beginning of the year.
     */
    public static String getFormattedDateWithTime(Context context, long date) {
        String currentDate = new SimpleDateFormat("yyyy-MM-dd kk:mm").format(date);
        L.print(LogItem.class, "date - " + currentDate);
        if (date > CalendarUtils.getBeginOfDay()) {
            return DateFormat.format("kk:mm", date).toString();
        } else if (date > CalendarUtils.getBeginOfYesterday()
                && date < CalendarUtils.getBeginOfDay()) {
            return context.getResources().getString(R.string.yesterday) + " " +
                    DateFormat.format("kk:mm", date).toString();
        } else if (date > CalendarUtils.getEndThisWeek() && date < CalendarUtils.getEndThisWeek()) {
            return DateFormat.format("d EEE kk:mm", date).toString();
        } else if (date > CalendarUtils.getBeginThisMonth() && date < CalendarUtils.getEndThisMonth()) {
            return DateFormat.format("d MMM kk:mm", date).toString();
        } else if (date < CalendarUtils.getEndThisMonth()) {
            return DateFormat.format("dd.MM.yyyy kk:mm", date).toString();
        } else {
            return DateFormat.format("dd.MM.yyyy kk:mm", date).toString();
        }
    }

    /**
     * Looks up one row by _id, builds the item through getLogFromCursor and closes the cursor it
     * opened; a matching row is expected.
     */
    public static LogItem getLogById(Context context, String id) {
        Cursor cursor = context.getContentResolver().query(Const.URI_LOG, null,
                "_id=" + id,null,null);

        // getLogFromCursor reads from the current position, so the cursor has to be moved onto the
        // first row before it is called.
        cursor.moveToFirst();
        LogItem result = LogItem.getLogFromCursor(context, cursor);
        cursor.close();
        return result;
    }

    /**
     * Writes every field back to the row whose _id equals this item's id. title_lower is
     * recomputed from title on the way. The stored date stays, as dateAndTime holds display text.
     */
    public void commit(Context context) {
        ContentValues values = toContentValues();
        values.remove("date");
        Log.d("NewIsyBlock", "LogItem: before commit: " + toString());
        context.getContentResolver().update(Const.URI_LOG, values, "_id=" + id, null);
    }

    /**
     * Maps fields to the provider's column names. title must be non-null, since title_lower is
     * derived from it here rather than taken from logTitleLower.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // _id is left out when id is 0 or less, so an item without an id carries no key column.
        if (id > 0) {
            cv.put("_id", id);
        }
        cv.put("name", title);
        cv.put("phone", phone);
        cv.put("message_type", message);
        // Receives dateAndTime as held, which after loading is display text rather than the stored
        // format.
        cv.put("date", dateAndTime);
        cv.put("is_readed", isReaded);
        cv.put("contact_id", contactId);
        cv.put("title_lower", title.toLowerCase());
        cv.put("date_in_millisecond", dateInMillisecond);

        return cv;
    }

    /**
     * Code "1" gives the blocked-call text, "2" the blocked-SMS text, and any other code an empty
     * string. message must be non-null, because a switch on a null String throws.
     */
    public String getMessageById(Context context) {
        String result = "";
        switch (message) {
            case "1":
                result = context.getResources().getString(R.string.blocked_call_log_message);
                break;
            case "2":
                result = context.getResources().getString(R.string.blocked_sms_log_message);
        }
        return result;
    }
}
