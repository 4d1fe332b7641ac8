/*
 * Background job that ends the current call when a number is given, records the blocked call as a
 * row in the app's log provider, and dumps that table to logcat. Work arrives through enqueueWork
 * and runs on the JobIntentService worker thread in onHandleWork. Toasts are posted back to the
 * main thread through a shared Handler. deleteRecentCall separately removes the newest system call
 * log entry for a number.
 */
package com.zalvitia.isyblock.background.background_services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.support.v4.app.JobIntentService;
import android.telecom.TelecomManager;
import android.util.Log;
import android.widget.Toast;

import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BlockJob extends JobIntentService {
   /**
    * JobIntentService ties this job ID to the class, and every enqueue of this service uses it.
    */
   static final int JOB_ID = 1000;

   public static final int TYPE_MERGE = 1;
   public static final int TYPE_ADD_MUSIC = 2;

   public static final String EXTRA_FILE_NAME = "file_name";
   public static final String EXTRA_TYPE = "type";
   public static final String EXTRA_NUMBER = "number";
   public static final String EXTRA_CONTACT = "contact";
   final String TAG = "MyJobIntenetService";


   /**
    * Entry point for callers: the intent should carry EXTRA_NUMBER and, optionally, a Contact
    * parcel under EXTRA_CONTACT.
    */
   public static void enqueueWork(Context context, Intent work) {
      enqueueWork(context, BlockJob.class, JOB_ID, work);
   }

   @Override
   protected void onHandleWork(Intent intent) {
      toast("Service started!");
      String number = intent.getStringExtra(EXTRA_NUMBER);
      // The contact may be absent, and killCall then uses the raw number as the log row's name.
      Contact contact = intent.getParcelableExtra(EXTRA_CONTACT);
      killCall(number, contact, false);
   }

   public void killCall(String number, Contact contact, boolean callBlocked) {
      // Ends the call through TelecomManager
      try {
         // The end call can fail on a device; the exception is only printed and logging carries
         // on.
         if (number != null) ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).endCall();
      } catch (Exception e) {
         e.printStackTrace();
      }
      Log.d("NewIsyBlock", "MyIntentService: blocked -" + number);
      // Builds one log row. The date is stored both formatted and in epoch milliseconds, and
      // contact_id is added only when a contact is known.
      ContentValues cv = new ContentValues();
      cv.put("message_type", "1");
      if (contact != null)
         cv.put("name", contact.getName());
      else
         cv.put("name", number);
      cv.put("date", getDateTime());
      cv.put("phone", number);
      Date d = new Date();
      cv.put("date_in_millisecond", d.getTime());
      Log.d("NewIsyBlock", "MyIntentService: " + d.getTime());
      if (contact != null) cv.put("contact_id", contact.getId());
      getContentResolver().insert(Const.URI_LOG, cv);
      Log.d("NewIsyBlock", "____________________________________________________________");
      // Reads back every row of the log table only to print it for debugging.
      Cursor c = getContentResolver().query(Const.URI_LOG, null, null, null, null);
      c.moveToFirst();
      do {
         Log.d("NewIsyBlock", "row - " + c.getInt(c.getColumnIndex("_id")) + " name- " + c.getString(c.getColumnIndex("name")) + " time - " + c.getString(c.getColumnIndex("date")));
      } while (c.moveToNext());
      c.close();
      try {
         // Holds the worker thread for two seconds after each blocked call before the job takes
         // the next intent.
         TimeUnit.SECONDS.sleep(2);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }

   public void deleteRecentCall(String number) {
      Uri CALLLOG_URI = CallLog.Calls.CONTENT_URI;
      Log.d("NewIsyBlock", "MyIntentService: phone " + number);
      String[] projection = {BaseColumns._ID};
      // Appending limit 1 to the descending date sort picks only the newest entry for that number,
      // and the delete then targets that single _id.
      Cursor c = getContentResolver().query(CALLLOG_URI, projection, CallLog.Calls.NUMBER + "=?", new String[]{number}, CallLog.Calls.DATE + " DESC limit 1");
      if (c != null) {
         if (c.moveToFirst()) {
            String idCallLog = c.getString(c.getColumnIndexOrThrow(BaseColumns._ID));
            c.close();
            int deletedRows = getContentResolver().delete(CALLLOG_URI, BaseColumns._ID + "=?", new String[]{idCallLog});
            Log.d("NewIsyBlock", "MyIntentService: delete " + deletedRows);
         } else {
            c.close();
         }
      }
   }

   /**
    * Formats the current time as year-month-day and 24-hour time with seconds, in the device's
    * default locale.
    */
   private String getDateTime() {
      SimpleDateFormat dateFormat = new SimpleDateFormat(
              "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      Date date = new Date();
      return dateFormat.format(date);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      Log.wtf(TAG, "All work complete");
      toast("All work complete");
   }

   /**
    * Created when the service is constructed on the main thread, so it is bound to the main looper
    * and toast() can be called from the worker thread.
    */
   final Handler mHandler = new Handler();

   void toast(final CharSequence text) {
      mHandler.post(new Runnable() {
         @Override
         public void run() {
            Toast.makeText(BlockJob.this, text, Toast.LENGTH_SHORT).show();
         }
      });
   }
}
