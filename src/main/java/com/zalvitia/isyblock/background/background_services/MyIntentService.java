/*
 * Runs three kinds of background work from intents on the IntentService worker thread: ending a
 * blocked call and recording it, switching the ringer to silent or back when a schedule starts or
 * ends, and sending a tracking request. The static start methods pack arguments into extras under
 * the keys declared at the top, and onHandleIntent reads them back and dispatches on the action
 * string. Intents are handled one at a time, so the two-second pause in killCall holds up any
 * intent queued behind it. Schedules and the block log are read and written through content
 * providers at the URIs in Const.
 */
package com.zalvitia.isyblock.background.background_services;

import android.app.IntentService;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Timing;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyIntentService extends IntentService {

    /**
     * The action strings choose the branch in onHandleIntent, and each extra key is shared by the
     * start method that writes it and the handler that reads it, so a renamed key must change in
     * both places.
     */
    private final static String ACTION_BLOCK_CALL = "com.zalvitia.black_list.services.action.BLOCK_CALL";
    private final static String ACTION_SEND_TRACK = "com.zalvitia.black_list.services.action.SEND_TRACK";
    private final static String ACTION_SILENT_MODE = "com.zalvitia.black_list.services.action.SET_SILENT_MODE";
    private final static String EXTRA_PARAM1 = "com.zalvitia.black_list.services.extra.PARAM1";
    private final static String EXTRA_PARAM2 = "com.zalvitia.black_list.services.extra.PARAM2";
    private final static String EXTRA_PARAM3 = "com.zalvitia.black_list.services.extra.PARAM3";
    private final static String EXTRA_DESCRIPTOR = "com.zalvitia.black_list.services.extra.DESCRIPTOR";
    private final static String EXTRA_TYPE_NAME = "com.zalvitia.black_list.services.extra.NAME";
    /**
     * Public, unlike the other keys, so code outside the class can refer to the silent-mode type
     * extra.
     */
    public static final String EXTRA_TYPE_SILENT = "com.zalvitia.black_list.services.extra.SILENT_TYPE";

    public MyIntentService() {
        super("MyIntentService");
    }

    /**
     * Queues a call-block request with startService; the Contact goes in as a Parcelable and is
     * read back with getParcelableExtra, and killCall copes with it being null.
     */
    public static void startActionBlockContact(Context context, String phoneNumber, Contact concreteContact, boolean removeCall) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_BLOCK_CALL);
        intent.putExtra(EXTRA_PARAM1, phoneNumber);
        intent.putExtra(EXTRA_PARAM2, concreteContact);
        intent.putExtra(EXTRA_PARAM3, removeCall);
        context.startService(intent);
    }

    public static void startActionSilentMode(Context context, int type, String name) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_SILENT_MODE);
        intent.putExtra(EXTRA_TYPE_SILENT, type);
        intent.putExtra(EXTRA_DESCRIPTOR, name);
        context.startService(intent);
    }

    /**
     * Only this action uses startForegroundService on Android O and later, and the startForeground
     * call in onCreate is what that API requires of the started service.
     */
    public static void startActionSendTrack(Context context, String name) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_SEND_TRACK);
        intent.putExtra(EXTRA_TYPE_NAME, name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground runs on every creation, not just for the tracking action, so the service
        // sits in the foreground for all three actions.
        Notification notification = new Notification();
        startForeground(1, notification);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unknown actions are ignored; a missing removeCall extra falls back to
        // false and a missing type to 1.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_BLOCK_CALL.equals(action)) {
                final String phoneNumber = intent.getStringExtra(EXTRA_PARAM1);
                final Contact concreteContact = intent.getParcelableExtra(EXTRA_PARAM2);
                final boolean removeCall = intent.getBooleanExtra(EXTRA_PARAM3, false);
                handleActionBlockCall(phoneNumber, concreteContact, removeCall);
            } else if (ACTION_SILENT_MODE.equals(action)) {
                // 1 - change to silent mode, 2 - change back to normal mode
                final int type = intent.getIntExtra(EXTRA_TYPE_SILENT, 1);
                final String name = intent.getStringExtra(EXTRA_DESCRIPTOR);
                handleActionSilentMode(type, name);
            } else if (ACTION_SEND_TRACK.equals(action)) {
                final String name = intent.getStringExtra(EXTRA_TYPE_NAME);
                handleActionSendTrack(name);
            }
        }
    }

    /**
     * Volley sends the GET on its own threads, so this returns as soon as the request is queued;
     * the response or an error only stops the queue.
     */
    private void handleActionSendTrack(String name) {
        final RequestQueue queue = Volley.newRequestQueue(this);
        // The base URL comes from shared preferences, falling back to Const.TRACKER_URL_INSTALL,
        // and the name is appended directly with no separator or encoding.
        String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(Const.SHARED_TRACKER_URL, Const.TRACKER_URL_INSTALL) + name;
        StringRequest stringRequest =  new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        queue.stop();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        });
        queue.add(stringRequest);
    }

    /**
     * Decides whether to change the ringer for the timing whose days value equals name. Nothing
     * happens unless that timing is running and today counts as one of its days; then type 1 sets
     * silent mode and type 2 restores the earlier mode, but both are held back when another
     * running timing with silent mode is blocking right now.
     */
    private void handleActionSilentMode(int type, String name) {
        L.print(this, "-----------------------------------------------start handle silent mode----------------------------------------------------------------------------");
        // The descriptor must equal the stored days value exactly, and only the first matching row
        // is used; no match stops the handler.
        Cursor cursorCurrent = getContentResolver().query(Const.URI_TIMING, null, "days = ?", new String[]{name}, null);
        if (cursorCurrent == null || cursorCurrent.getCount() == 0) return;
        cursorCurrent.moveToFirst();
        final int currentId = cursorCurrent.getInt(cursorCurrent.getColumnIndex("_id"));
        int currentIsRun = cursorCurrent.getInt(cursorCurrent.getColumnIndex("is_run"));
        L.print(this, "id of timing - " + currentId + " is run - " + currentIsRun + " descriptor - " + name);
        // A stored timing with is_run 0 stops here, so a switched-off schedule never changes the
        // ringer.
        if (currentIsRun == 0) {
            L.print(this, "Stop silent mode, not active");
            return;
        }
        L.print(this, "Silent mode with id - " + currentId + " is active");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // All running timings, the current one included, are loaded for the overlap check below;
        // an empty result stops the handler.
        Cursor cursor = getContentResolver().query(Const.URI_TIMING, null, "is_run = 1", null, null);
        L.print(this, "cursor count - " + cursor.getCount());
        if (cursor.getCount() == 0) {
            L.print(this, "Stop silent mode, not active cursor count is 0");
            return;
        }
        L.print(this, "We have also " + cursor.getCount() + " active timing");
        cursor.moveToFirst();
        Timing currentTiming = new Timing(name);
        currentTiming.createTimingArrays();
        // Calendar numbers Sunday 1 through Saturday 7, so Wednesday (4) becomes 2, Saturday (7)
        // becomes 5, and Sunday takes the special case.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        int dayIndex;
        // Monday is position 0, Sunday is position 6
        if (day != Calendar.SUNDAY) dayIndex = day - 2;
        else dayIndex = 6;
        L.print(this, "Do we have cross day - " + currentTiming.isCrossDay);
        // For a cross-day timing the restore step checks the previous day's flag instead of
        // today's, wrapping from Monday (0) to Sunday (6); a Wednesday restore (2) checks Tuesday
        // (1).
        if (currentTiming.isCrossDay && type == 2) {  //if is cross day and change type to normal
            if (dayIndex != 0) dayIndex = dayIndex - 1;
            else dayIndex = 6;
            L.print(this, "We have cross day and now position is - " + dayIndex);
        }
        int currentPosition = dayIndex;
        L.print(this, "Today day of week from Calendar is - " + day + " in our array it's " + currentPosition + " position with value - " + currentTiming.timingFlags[currentPosition] + " timing is - " + currentTiming.save());
        // The handler goes on only when the chosen day's flag is 1, or, whatever the flags, when
        // isEmptyDays returns true.
        if (currentTiming.timingFlags[currentPosition] != 1 && !currentTiming.isEmptyDays()) {   //if not need to block today
            L.print(this, "Stop silent mode, We don't need to block today");
            return;
        }
        L.print(this, "Today we have to block!");
        // Becomes true when some other running timing with silent mode is blocking right now; the
        // current timing is told apart by comparing save() strings.
        boolean flNotChangeMode = false;
        L.print(this, "We need change before - " + flNotChangeMode);
        do {
            Timing newTiming = new Timing(cursor.getString(cursor.getColumnIndex("days")));
            boolean needBlockInCurrentTime = newTiming.isBlockNow();
            boolean isCurrentTiming = newTiming.save().equals(currentTiming.save());
            if (newTiming.timingBlockType[5] == 1) { //if has silent mode
                L.print(this, "Timing " + newTiming.save() + " has silent mode we need block now - " + needBlockInCurrentTime + " is it current - " + isCurrentTiming);
                //check if not current timing and need block then flNotChange is true, (we not need change silent mode on normal mode)
                if (needBlockInCurrentTime && !isCurrentTiming) {
                    L.print(this, "flNotChangeMode became true in timing " + newTiming.save());
                    flNotChangeMode = true;
                }
            }
        } while (cursor.moveToNext());
        L.print(this, "We need change after - " + flNotChangeMode);
        // Type 1 skips setSilentRingerMode only when an overlapping timing is active and the
        // ringer is already silent; in every other type-1 case it runs, even on a phone that is
        // silent already.
        if (flNotChangeMode && audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT && type == 1) {
            //phone is already silent because of another overlapping timing, nothing to change
        } else {
            if (type == 1) {   //set silent mode on phone
                L.print(this, "Start Silent ringer mode");
                BlockUtils.setSilentRingerMode(this);
            }

        }
        // Restoring is skipped while another silent timing is still blocking, so ending one of two
        // overlapping timings leaves the phone silent.
        if (!flNotChangeMode && type == 2) {   //restore previous ringer mode
            L.print(this, "Restore previous mode");
            BlockUtils.restoreRingingMode(this);
        }
        L.print(this, "=============================================================================================================================");
    }

    private void handleActionBlockCall(String phoneNumber, Contact concreteContact, boolean removeLog) {
        killCall(phoneNumber, concreteContact, removeLog);
    }

    /**
     * The call is ended through TelecomManager. Any failure is only printed, and the log row
     * below is still written. With removeCall set, the call's call-log entry is removed after
     * the wait.
     */
    public void killCall(final String phoneNumber, Contact concreteContact, boolean removeCall) {
        try {
            // endCall is tried only for a non-null number, but the log row below is written either
            // way, then with a null phone.
            if (phoneNumber != null) {
                ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("NewIsyBlock", "MyIntentService: blocked -" + phoneNumber);
        // The row stores the time twice, as local text from getDateTime and as epoch milliseconds;
        // the name falls back to the number when no Contact is given, and contact_id is set only
        // for a known contact.
        ContentValues cv = new ContentValues();
        cv.put("message_type", "1");
        if (concreteContact != null) {
            cv.put("name", concreteContact.getName());
        } else cv.put("name", phoneNumber);
        cv.put("date", getDateTime());
        cv.put("phone", phoneNumber);
        Date d = new Date();
        cv.put("date_in_millisecond", d.getTime());
        Log.d("NewIsyBlock", "MyIntentService: " + d.getTime());
        if (concreteContact != null) {
            cv.put("contact_id", concreteContact.getId());
        }
        getContentResolver().insert(Const.URI_LOG, cv);
        Log.d("NewIsyBlock", "____________________________________________________________");
        // Every row of the log table, not just the new one, is written to logcat with its id, name
        // and text date.
        Cursor cursor = getContentResolver().query(Const.URI_LOG, null, null, null, null);
        cursor.moveToFirst();
        do {
            // определяем номера столбцов по имени в выборке
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int name = cursor.getColumnIndex("name");
            int time = cursor.getColumnIndex("date");
            Log.d("NewIsyBlock", "row - " + id + " name- " + cursor.getString(name) + " time - " + cursor.getString(time));
        } while (cursor.moveToNext());
        cursor.close();
        try {
            // The pause holds this worker thread, and any queued intent, for two seconds, so the
            // lookup in deleteRecentCall runs that long after the call was ended.
            TimeUnit.SECONDS.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (removeCall) {
            deleteRecentCall(phoneNumber);
        }
    }

    /**
     * Removes only the newest call-log entry whose number equals phone exactly. Appending limit 1
     * to the default sort order, newest first, makes the query return a single id, which is then
     * deleted by _id; a null cursor or no match leaves the call log unchanged.
     */
    public void deleteRecentCall(String phone) {
        Uri callLogUri = CallLog.Calls.CONTENT_URI;
        Log.d("NewIsyBlock", "MyIntentService: phone " + phone);
        String proj[] = {CallLog.Calls._ID};
        Cursor query = getContentResolver().query(callLogUri, proj,
                CallLog.Calls.NUMBER + "=?", new String[]{phone},
                CallLog.Calls.DEFAULT_SORT_ORDER + " limit 1");
        if (query != null) {
            if (!query.moveToFirst()) {
                query.close();
                return;
            }
            String id = query.getString(query.getColumnIndexOrThrow(CallLog.Calls._ID));
            query.close();
            int deletedRows = getContentResolver().delete(callLogUri, CallLog.Calls._ID + "=?",
                    new String[]{id});
            Log.d("NewIsyBlock", "MyIntentService: delete " + deletedRows);
        }
    }

    /**
     * Formats the current moment in the device's default time zone on a 24-hour clock; the
     * fixed-width, year-first pattern makes these strings sort in time order as plain text.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
