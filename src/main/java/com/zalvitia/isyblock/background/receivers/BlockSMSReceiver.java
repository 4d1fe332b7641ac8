/*
 * Decides, for each received SMS, whether to block it or deliver it. On Android M and later it
 * acts only while this package is the default SMS app; on older versions it always acts. The
 * message parts are joined and the first part's sender is looked up as a contact. The same block
 * checks as for calls then run, with BLOCK_TYPE_SMS. A blocked message is written to the block
 * log, reported to analytics and its broadcast aborted. Otherwise, on M and later, the receiver
 * shows a notification and writes the message to the inbox itself.
 */
package com.zalvitia.isyblock.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.SMSBox;
import com.zalvitia.isyblock.background.utils.SmsUtils;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

import java.util.ArrayList;
import java.util.Calendar;

public class BlockSMSReceiver extends BroadcastReceiver {
    /**
     * Replaced on each broadcast by the parts read from the intent.
     */
    private ArrayList<SmsMessage> smsMessages;
    private BlockManager blockManager;

    /**
     * Only the BlockManager singleton is fetched here; its context is set in each onReceive.
     */
    public BlockSMSReceiver() {
        blockManager = BlockManager.getInstance();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        blockManager.setContext(context);
        // Taken once, so the block log, the notification and the inbox row all share the receipt
        // time.
        long time = Calendar.getInstance().getTimeInMillis();

        boolean isDefaultSmsMessanger;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isDefaultSmsMessanger = (SmsUtils.getDefaultSmsMessanger(context).equals("com.zalvitia.isyblock"));
        } else {
            isDefaultSmsMessanger = true;
        }

        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED") && isDefaultSmsMessanger) {
            SMSBox smsBox = SMSBox.getInstance();
            // The SMS box is flagged for update only when it has already been set up.
            if (!smsBox.isNotInit()) {
                smsBox.setUpdate();
            }

            // A broadcast with no extras is ignored.
            if (intent.getExtras() != null) {
                smsMessages = getMessagesFromBundle(intent);
                String message = getTextFromMessages(smsMessages);
                // The first part's sender stands for the whole multi-part message.
                String phone_number = smsMessages.get(0).getDisplayOriginatingAddress();

                Contact contact = getContactForBlocking(context, smsMessages.get(0).getDisplayOriginatingAddress());

                boolean isNeededToBlock = false;
                if (contact == null) {
                    contact = new Contact();
                    contact.setMobilePhone(phone_number);
                    contact.setName(phone_number);
                }

                // Called for every SMS, before the block decision is made.
                blockManager.saveRingingMode();
                // Same chain as for calls, but with BLOCK_TYPE_SMS instead of BLOCK_TYPE_PHONE. The
                // raw sender number is passed, not the trimmed preferred phone.
                isNeededToBlock = blockManager.getAllBlockStatus() || blockManager.isBlockWithTiming(phone_number) ||
                        blockManager.isBlockingAsShortNumber(phone_number) ||
                        blockManager.isBlockWithOtherTypesOfBlock(phone_number) ||
                        blockManager.isBlockInContactBlocked(contact, phone_number, Const.BLOCK_TYPE_SMS) ||
                        blockManager.isBlockInGroup(contact, Const.BLOCK_TYPE_SMS);

                if (isNeededToBlock) {
                    SmsUtils.addMessageToLog(context, smsMessages.get(0).getDisplayOriginatingAddress(), message, time);
                    L.print(this, "time - " + time + " message - " + message);
                    FirebaseHelperManager.getInstance(context).send("2", "block_sms", "action_block");
                    // Stops an ordered broadcast from reaching lower-priority receivers, so other
                    // SMS apps do not get the blocked message.
                    this.abortBroadcast();

                } else {
                    // Below M this receiver neither notifies nor stores the message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // A separate "like" lookup, used only to pick the display name; the sender
                        // number is used when no contact matches.
                        Contact senderContact = Contact.fromDBLikePhone(context, smsMessages.get(0).getDisplayOriginatingAddress());
                        SmsUtils.showNotification(context, senderContact == null ? smsMessages.get(0).getDisplayOriginatingAddress() :
                                senderContact.getName(), message, time); // show notification about received sms
                        try {
                            SmsUtils.addMessageToInbox(context, smsMessages.get(0).getDisplayOriginatingAddress(), message, time, 1); // add message to inbox
                        } catch (Exception e) {
                            // The notification has already been shown when saving fails; only a
                            // toast reports the failure.
                            Toast.makeText(context, "Error with saving", Toast.LENGTH_SHORT).show();
                        }
                    }


                }
            }
        }
    }

    /**
     * Joins the bodies in part order; an empty list gives "".
     */
    private String getTextFromMessages(ArrayList<SmsMessage> smsMessages) {
        String message = "";
        for (int i = 0; i < smsMessages.size(); i++) {
            message += smsMessages.get(i).getMessageBody();
        }
        return message;
    }

    /**
     * KitKat and later use the Telephony helper; older versions build each message from the raw
     * "pdus" byte arrays.
     */
    private ArrayList<SmsMessage> getMessagesFromBundle(Intent intent) {
        ArrayList<SmsMessage> smsMessages = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            L.print(this, "message array lenght - " + msgs.length);
            for (int id = 0; id < msgs.length; id++) {
                smsMessages.add(id, msgs[id]);
            }
        } else {
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");
            for (int id = 0; id < pdus.length; id++) {
                smsMessages.add(id, SmsMessage.createFromPdu((byte[]) pdus[id]));
            }
        }
        return smsMessages;
    }

    /**
     * Same lookup as in the call receiver: the full number first, then its last 10 characters,
     * with null when neither matches.
     */
    private Contact getContactForBlocking(Context context, String phone_number) {
        Contact contact = Contact.fromDBByPhone(context, phone_number);
        if (contact != null) {
            contact.setPreferredPhone(phone_number);
            L.print(this, "contact - " + contact.toString());
            return contact;
        } else {
            if (phone_number.length() >= 10) {
                contact = Contact.fromDBByPhone(context, phone_number.substring(phone_number.length() - 10, phone_number.length()));
                if (contact != null) {
                    contact.setPreferredPhone(phone_number.substring(phone_number.length() - 10, phone_number.length()));
                    L.print(this, "contact - " + contact.toString());
                    return contact;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
