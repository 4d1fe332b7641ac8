package com.zalvitia.isyblock.background.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

/**
 * Sends one SMS per instance and tracks it as an outbox row. The row is queued as type 6, then
 * updated to 2 on success or 5 on failure.
 */
public class SmsSender
{

    private static final String SENT = "SMS_SENT";
    private static final String DELIVERED = "SMS_DELIVERED";
    public static final Uri RECEIVED_MESSAGE_CONTENT_PROVIDER = Uri.parse("content://sms/inbox");
    public static final Uri OUT_MESSAGE_CONTENT_PROVIDER = Uri.parse("content://sms/outbox");
    private String myNumber;
    private String name;
    private String text;
    private Context context;
    private int id = -1;
    private PendingIntent sentPI;
    private PendingIntent deliveredPI;
    private long timeSend;


    public SmsSender(Context context, String name, String message) {
        this.name = name;
        this.text = message;
        this.context = context;
    }
    public SmsSender(Context context, String message) {
        this.text = message;
        this.context = context;
    }

    /**
     * Call this before send() so both result broadcasts reach this instance. receiverSend
     * unregisters itself after this message's sent result, and receiverDelivered after its
     * delivery report, or with receiverSend when sending failed.
     */
    public void initSession() {
        context.registerReceiver(receiverSend, new IntentFilter(SENT));
        context.registerReceiver(receiverDelivered, new IntentFilter(DELIVERED));
    }
    /**
     * Pairs with sendMultipart(). For SENT it registers the multipart receiver instead of
     * receiverSend; that receiver also unregisters receiverDelivered.
     */
    public void initSessionMultipart() {
        context.registerReceiver(broadcastReceiverMultipart, new IntentFilter(SENT));
        context.registerReceiver(receiverDelivered, new IntentFilter(DELIVERED));
    }

    
    /*
        ------------------------------------------------------
        --------------- Classic TEXT message -----------------
        ------------------------------------------------------
     */

    public void send(String appeal) {
        String address;
        // A non-null appeal replaces name, so the outbox row and its later update both use that
        // address.
        if (appeal == null)
            address = name;
        else {
            this.name = appeal;
            address = appeal;
        }

        /***Send Message***/
        SmsManager sms = SmsManager.getDefault();

        L.print(this, "Sending message - "+address+" text - "+text);


        //Отчет об отправке смс в Firebase
        FirebaseHelperManager.getInstance(context).send("10", "send_sms", "app_use_cases");

        //Сохраняем сообщение в исходящие (тип 6 - в очереди)
        Uri sendedSms = saveToOutbox(6);
        // The outbox row must exist before the PendingIntents are built. Its id becomes their
        // request code and the key for updateTypeToOutbox. parseInt throws if insert does not
        // return a Uri ending in a numeric id.
        id = Integer.parseInt(sendedSms.getLastPathSegment());

        L.print(this, "Uri is: " + sendedSms.toString());

        // A distinct request code per row keeps each message's PendingIntents separate. With the
        // same code and action, the system hands back the existing one. The id extra lets each
        // instance's receivers take only their own message's results.
        sentPI = PendingIntent.getBroadcast(context, id, new Intent(SENT).putExtra("id", id), 0);
        deliveredPI = PendingIntent.getBroadcast(context, id, new Intent(DELIVERED).putExtra("id", id), 0);

        sms.sendTextMessage(address, null, text, sentPI, deliveredPI);


    }

    /*
        ------------------------------------------------------
        ------------ Divide multipart TEXT message -----------
        ------------------------------------------------------
     */

    public void sendMultipart(String appeal) {
        String address;
        if (appeal == null)
            address = name;
        else {
            this.name = appeal;
            address = appeal;
        }
        SmsManager sms = SmsManager.getDefault();

        //Сохраняем сообщение в исходящие (тип 6 - в очереди)
        Uri sendedSms = saveToOutbox(6);
        // The id keys the later outbox update and, as in send(), the PendingIntents.
        id = Integer.parseInt(sendedSms.getLastPathSegment());

        L.print(this, "Uri is: " + sendedSms.toString());

        // divideMessage splits text into parts that each fit one SMS.
        ArrayList<String> parts = sms.divideMessage(text);
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(parts.size());
        for (int i = 0; i < parts.size(); i++) {
            Intent sendIntent = new Intent(SmsSender.SENT).putExtra("id", id);
            // Every part uses the row id as request code and the same action, so all entries are
            // the same PendingIntent.
            sentIntents.add(PendingIntent.getBroadcast(context, id, sendIntent, 0));
        }
        // No delivery intents are passed, so receiverDelivered gets nothing from a multipart send.
        sms.sendMultipartTextMessage(address, null, parts, sentIntents, null);

    }


    BroadcastReceiver broadcastReceiverMultipart = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent.getIntExtra("id", -1) != id) return;
            // Any result code not listed keeps type 2 and counts as sent.
            int typeSend = 2;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(receiverContext, "SMS sent", Toast.LENGTH_SHORT).show();
                    typeSend = 2;
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Toast.makeText(receiverContext, "Error", Toast.LENGTH_SHORT).show();
                    typeSend = 5;
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(receiverContext, "Error", Toast.LENGTH_SHORT).show();
                    typeSend = 5;
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(receiverContext, "Error", Toast.LENGTH_SHORT).show();
                    typeSend = 5;
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Toast.makeText(receiverContext, "Error", Toast.LENGTH_SHORT).show();
                    typeSend = 5;
                    break;
            }

            // The receiver unregisters itself right after this, with receiverDelivered, which gets
            // nothing from a multipart send. Only the first SENT result updates the row.
            updateTypeToOutbox(typeSend);

            receiverContext.unregisterReceiver(this);
            receiverContext.unregisterReceiver(receiverDelivered);
        }


    };









    /*
    После отправки обновляем сообщение в outbox: тип 2 при успехе, тип 5 при ошибке.
     */
    BroadcastReceiver receiverSend = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent.getIntExtra("id", -1) != id) return;

            // Result codes not listed below leave type 2.
            int typeSend = 2;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(receiverContext, "SMS sent", Toast.LENGTH_SHORT).show();
                    typeSend = 2;
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Toast.makeText(receiverContext, "Generic failure", Toast.LENGTH_SHORT).show();
                    typeSend = 5;
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Toast.makeText(receiverContext, "No service", Toast.LENGTH_SHORT).show();
                    typeSend = 5;
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Toast.makeText(receiverContext, "Null PDU", Toast.LENGTH_SHORT).show();
                    typeSend = 5;
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Toast.makeText(receiverContext, "Radio off", Toast.LENGTH_SHORT).show();
                    typeSend = 5;
                    break;
            }

            updateTypeToOutbox(typeSend);

            // Ends the session; another send() needs initSession() again. A message that was not
            // sent gets no delivery report, so receiverDelivered goes too.
            context.unregisterReceiver(this);
            if (getResultCode() != Activity.RESULT_OK) context.unregisterReceiver(receiverDelivered);
        }
    };

    BroadcastReceiver receiverDelivered = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (intent.getIntExtra("id", -1) != id) return;
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Toast.makeText(context, "SMS delivered", Toast.LENGTH_SHORT).show();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(context, "SMS not delivered", Toast.LENGTH_SHORT).show();
                    break;
            }
            context.unregisterReceiver(this);
        }
    };


    //Возвращает Uri сообщения в inbox
    public Uri saveToInbox(long dateSent, int type) {
        // Inserted as unread and unseen. dateSent is stored as date_sent, and type is stored as a
        // string.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("address", name);
        values.put("body", text);
        values.put("date_sent", dateSent);
        values.put("read", false);
        values.put("type", type + "");
        values.put("seen", 0);

        return resolver.insert(RECEIVED_MESSAGE_CONTENT_PROVIDER, values);
    }


    //Возвращает Uri сообщения в outbox
    public Uri saveToOutbox(int type) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("address", name);
        values.put("body", text);
        values.put("date_sent", new Date().getTime());
        values.put("read", true);
        values.put("type", type + "");
        values.put("seen", 1);

        return resolver.insert(OUT_MESSAGE_CONTENT_PROVIDER, values);
    }
    /**
     * Rewrites address, body, date_sent (now) and the flags along with type, on the row whose _id
     * equals id. Returns the number of rows changed. Until a send sets id, the selection uses -1.
     */
    public int updateTypeToOutbox(int type) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("address", name);
        values.put("body", text);
        values.put("date_sent", new Date().getTime());
        values.put("read", true);
        values.put("type", type + "");
        values.put("seen", 1);

        return resolver.update(OUT_MESSAGE_CONTENT_PROVIDER, values, "_id = " + id, null);
    }


}
