/*
 * Static helpers for the app's SMS work: sending a text with toast feedback, writing rows into the
 * inbox and outbox providers, and building a one-row-per-conversation summary cursor. They also
 * post a notification that opens the messenger screen, record blocked messages in the app's log,
 * and check whether the app is the default SMS application. The static methods share no state. The
 * instance field receiverSend is a ready-made receiver that a caller can pass to sendSMS.
 */
package com.zalvitia.isyblock.background.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.LogItem;
import com.zalvitia.isyblock.ui.activities.MessangerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmsUtils
{
    /**
     * Provider Uris for received and outgoing messages; the insert helpers write straight into
     * these tables.
     */
    private static final Uri RECEIVED_MESSAGE_CONTENT_PROVIDER = Uri.parse("content://sms/inbox");
    private static final Uri OUT_MESSAGE_CONTENT_PROVIDER = Uri.parse("content://sms/outbox");
    /**
     * Key of the secure setting that names the package currently chosen as the default SMS
     * application.
     */
    private static final String SMS_DEFAULT_APPLICATION = "sms_default_application";

    /**
     * Only shows a toast for the send result and unregisters itself; no outbox row is touched
     * here.
     */
    BroadcastReceiver receiverSend = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Toast.makeText(context, "Generic failure", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(context, "No service", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(context, "Null PDU", Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Toast.makeText(context, "Radio off", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Unregistering on the first result means the receiver must be registered again, as
            // sendSMS does, before the next send.
            context.unregisterReceiver(this);
        }
    };




    /**
     * On every call this registers receiverSend for SENT and a new delivery receiver, which
     * unregisters itself on the delivery report, then sends.
     */
    public static void sendSMS(Context context, String phone, String message, BroadcastReceiver receiverSend)
    {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // Request code 0 and an intent with no extras mean every call gets the same PendingIntent,
        // and the broadcast carries nothing that names the message it reports on.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);

        //---when the SMS has been sent---
        context.registerReceiver(receiverSend, new IntentFilter(SENT));

        //---when the SMS has been delivered---
        context.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(context, "SMS delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(context, "SMS not delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                // Unregistered on the same context it was registered on, after the first delivery
                // report arrives.
                context.unregisterReceiver(this);
            }
        }, new IntentFilter(DELIVERED));

        SmsManager sms = SmsManager.getDefault();
        // A null service-centre address makes the platform use its default one.
        sms.sendTextMessage(phone, null, message, sentPI, deliveredPI);


    }

    /**
     * Same grouping as the SMSBox version. Rows are read in the cursor's order, and the first row
     * seen for each contact name, or raw phone when no contact matches, is kept while later rows
     * for that key are skipped. A 30-character body becomes its first 25 characters plus "...",
     * while "Hello" stays as is. The _id column is fixed at 0 and the source id goes in sms_id.
     */
    public static Cursor convertSmsToGroup(Context context, Cursor c)
    {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "sms_id", "address", "body", "date", "seen", "type", "read"});
        ArrayList<String> groupKeys = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                Object value[] = new Object[8];
                String phone = c.getString(c.getColumnIndex("address"));
                // One contact lookup runs per raw row, including rows whose conversation is
                // already in the summary.
                Contact contact = Contact.fromDBByPhone(context, phone);
                if ((contact != null && !groupKeys.contains(contact.getName())) || (contact == null && !groupKeys.contains(phone))) {
                    groupKeys.add((contact == null) ? phone : contact.getName());

                    value[0] = 0;
                    value[1] = c.getInt(c.getColumnIndex("_id"));
                    value[2] = phone;
                    String body = c.getString(c.getColumnIndex("body"));
                    if (body.length() >= 25)
                        body = body.substring(0, 25) + "...";
                    value[3] = body;
                    value[4] = c.getString(c.getColumnIndex("date"));
                    value[5] = c.getString(c.getColumnIndex("seen"));
                    value[6] = c.getString(c.getColumnIndex("type"));
                    value[7] = c.getInt(c.getColumnIndex("read"));
                    cursor.addRow(value);
                }
            } while (c.moveToNext());
        }
        L.print(MessangerActivity.class, "list is - "+groupKeys);
        return cursor;
    }



    /*
        Inserts the message into the inbox.
        dateInLong - sent date of the message; type is not used
     */
    public static Uri addMessageToInbox(Context context, String phone, String message, long dateInLong, int type) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("address", phone);
        values.put("body", message);
        values.put("date_sent", dateInLong);

        // Only address, body and date_sent are written; read, seen and type are left to the
        // provider's own defaults.
        return resolver.insert(RECEIVED_MESSAGE_CONTENT_PROVIDER, values);
    }

    /**
     * Stores the row as already read and seen, with date_sent set to the current time and the type
     * number written as a string.
     */
    public static Uri addMessageToOutbox(Context context, String phone, String message, int type) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("address", phone);
        values.put("body", message);
        values.put("date_sent", new Date().getTime());
        values.put("read", true);
        values.put("type", type + "");
        values.put("seen", 1);

        return resolver.insert(OUT_MESSAGE_CONTENT_PROVIDER, values);

    }

    public static void showNotification(Context context, String title, String message, long uid) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MessangerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // uid becomes the request code, and FLAG_UPDATE_CURRENT refreshes the extras of a matching
        // PendingIntent. With FLAG_ACTIVITY_SINGLE_TOP, a MessangerActivity already at the top of
        // its task receives the intent instead of a new instance starting.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) uid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder myNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher_m)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setSound(defaultSound);

        // The fixed id 1 makes each new notification replace the one shown before it, so only the
        // latest is visible.
        notificationManager.notify(1, myNotification.build());
    }
    /**
     * The message text is stored as the log item's title, while its message field always gets the
     * block-SMS constant.
     */
    public static void addMessageToLog(Context context, String phone, String message, long timeInMillisec) {
        LogItem item = new LogItem();
        item.setPhone(phone);
        item.setMessage(Const.LOG_TEXT_MESSAGE_BLOCK_SMS);
        item.setTitle(message);
        item.setDateInMillisecond(timeInMillisec);

        // The formatted day only feeds the debug print; the log row keeps the raw milliseconds.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(timeInMillisec);
        L.print(SmsUtils.class, "saved - "+date);

        context.getContentResolver().insert(Const.URI_LOG, item.toContentValues());
    }

    /**
     * On Android 6.0 and later, reads the current default SMS package; when it is not this app,
     * shows a dialog that cannot be cancelled. Change opens the system prompt for switching the
     * default. Dismiss finishes the calling screen, so context must be an Activity. Below 6.0 no
     * dialog appears and an empty string is returned. The returned value is the one read before
     * the user answers.
     */
    public static String checkDefaultSmsManager(final Context context)
    {
        String defSmsApplication = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defSmsApplication = Settings.Secure.getString(context.getContentResolver(), SMS_DEFAULT_APPLICATION);
            if (!"com.zalvitia.isyblock".equals(defSmsApplication)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Please change default Sms messanger")
                        .setPositiveButton("Change", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                                context.startActivity(intent);
                            }
                        })
                        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).finish();
                            }
                        })
                ;
                builder.setCancelable(false);
                builder.show();
            }
        }
        return defSmsApplication;
    }

    /**
     * Reports the outcome through handler instead of finishing the screen. It sends message 0
     * after Change or when the app is already the default, and message 1 after Dismiss. Below
     * Android 6.0 no message is sent at all, so a caller must not wait for one there.
     */
    public static String checkDefaultSmsManager(final Context context, final Handler handler)
    {
        String defSmsApplication = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            defSmsApplication = Settings.Secure.getString(context.getContentResolver(), SMS_DEFAULT_APPLICATION);
            if (!"com.zalvitia.isyblock".equals(defSmsApplication)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Please change default Sms messanger")
                        .setPositiveButton("Change", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
                                context.startActivity(intent);
                                handler.sendEmptyMessage(0);
                            }
                        })
                        .setNegativeButton("Dismiss", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(1);
                            }
                        })
                ;
                builder.setCancelable(false);
                builder.show();
            }
            else
                handler.sendEmptyMessage(0);
        }
        return defSmsApplication;
    }
    /**
     * Reads the setting without prompting. Below Android 6.0 it returns an empty string; on later
     * versions Settings.Secure.getString gives null when the setting is absent.
     */
    public static String getDefaultSmsMessanger(final Context context)
    {
        String defSmsApplication = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            defSmsApplication = Settings.Secure.getString(context.getContentResolver(), SMS_DEFAULT_APPLICATION);
        return defSmsApplication;
    }


}
