/*
 * Decides, for each phone-state broadcast, whether an incoming call is blocked. Idle and off-hook
 * states restore the ringing mode through the shared BlockManager. A ringing state looks up the
 * caller as a stored contact, using a placeholder contact when none is found, and runs the block
 * checks. If a check hits and neither the contact nor its group is white-listed, it starts the
 * block action in MyIntentService, may send an auto-reply SMS and logs an analytics event.
 * onReceive stores the context and number in fields before getContactForBlocking reads them, so
 * that order must hold.
 */
package com.zalvitia.isyblock.background.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalvitia.isyblock.background.background_services.MyIntentService;
import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.FirebaseHelperManager;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.background.utils.SmsSender;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;

public class BlockCallReceiver extends BroadcastReceiver {
    /**
     * Both fields are overwritten on each broadcast and read by getContactForBlocking, so they
     * hold values only from the current call.
     */
    private Context mContext;
    private String incomingNumber;
    private BlockManager blockManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        mContext = context;
        // The BlockManager singleton gets this context before any check runs, because every later
        // blockManager call depends on it.
        blockManager = BlockManager.getInstance();
        blockManager.setContext(context);
        try {
            // Defaults to false when the extra is absent, and is only forwarded to the block
            // action.
            boolean test = intent.getBooleanExtra("test_status", false);

            // Other actions are ignored.
            if(intent.getAction().equals("android.intent.action.PHONE_STATE")) {
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                Log.d("NewIsyBlock", "state - " + state);
                // Idle and off-hook both undo the ringing-mode change made while ringing.
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    blockManager.restoreRingingMode();
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    blockManager.restoreRingingMode();
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    L.print(this, "---------------------------------------------------------------------------------");
                    incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    Contact contact = getContactForBlocking();

                    // Runs for every ringing call, before the block decision is known.
                    BlockUtils.saveRingingMode(context);

                    boolean isBlocked = false;
                    // The placeholder carries the number as both phone and name, so every check
                    // below gets a non-null contact.
                    if (contact == null) {
                        contact = new Contact();
                        contact.setMobilePhone(incomingNumber);
                        contact.setName(incomingNumber);
                        Log.d("NewIsyBlock", "false");
                    }
                    // The checks short-circuit in this order. BLOCK_TYPE_PHONE is passed for
                    // calls, where the SMS receiver passes BLOCK_TYPE_SMS. The contact check gets
                    // the form of the number that matched in the lookup.
                    isBlocked = blockManager.getAllBlockStatus() || blockManager.isBlockWithTiming(incomingNumber) ||
                            blockManager.isBlockingAsShortNumber(incomingNumber) ||
                            blockManager.isBlockWithOtherTypesOfBlock(incomingNumber) ||
                            blockManager.isBlockInContactBlocked(contact, contact.getPreferredPhone(), Const.BLOCK_TYPE_PHONE) ||
                            blockManager.isBlockInGroup(contact, Const.BLOCK_TYPE_PHONE);

                    // Checked apart from isBlocked, so a white group overrides any block reason,
                    // including the global block status.
                    boolean isInWhiteGroup = blockManager.isInWhiteGroup(contact);
                    L.print(this, "we need block - " + isBlocked);
                    // Used only in the log line below; the condition at the if re-reads the same
                    // two flags.
                    boolean isInWhiteList = contact.isInWhiteList() || isInWhiteGroup;

                    L.print(this, "we need block with groups - " + (isBlocked && !isInWhiteList) +
                            " is in white group - " + isInWhiteGroup +
                            " is in white list - " + isInWhiteList);
                    // Blocking needs a positive check and neither white-list flag.
                    if (isBlocked && !contact.isInWhiteList() && !isInWhiteGroup) {
                        blockManager.saveRingingMode();
                        MyIntentService.startActionBlockContact(context, incomingNumber, contact, test);
                        // The auto-reply is sent only while the "block_drive" status is on; its
                        // text is the "auto_answer" preference, "" if unset.
                        if (BlockUtils.getBlockStatus(context, "block_drive")) {
                            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String text = sharedPreferences.getString("auto_answer", "");
                            sendSimpleSMS(context, incomingNumber, text);
                        }
                        FirebaseHelperManager.getInstance(context).send("1", "block_call", "action_block");
                        try {
                            // Pauses the receiving thread for two seconds after the block action
                            // is started; an interruption is only printed.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Log.d("NewIsyBlock", "MyIntentService: killcall");
                    } else {
                        Log.d("NewIsyBlock", "false block message");
                    }
                    L.print(this, "---------------------------------------------------------------------------------");
                }
            }

        } catch (Exception e) {
            // failures while handling the broadcast are only printed
            e.printStackTrace();
        }
    }

    /**
     * Tries the number as received, then its last 10 characters, and sets the preferred phone to
     * whichever form matched. For "+15551234567" (12 characters) the fallback is substring(2, 12)
     * = "5551234567". It returns null if neither form matches or if the number is shorter than 10
     * characters.
     */
    private Contact getContactForBlocking() {
        Contact contact = Contact.fromDBByPhone(mContext, incomingNumber);
        if (contact != null) {
            contact.setPreferredPhone(incomingNumber);
            L.print(this, "contact - " + contact.toString());
            return contact;
        } else {
            if (incomingNumber.length() >= 10) {
                contact = Contact.fromDBByPhone(mContext, incomingNumber.substring(incomingNumber.length() - 10, incomingNumber.length()));
                if (contact != null) {
                    contact.setPreferredPhone(incomingNumber.substring(incomingNumber.length() - 10, incomingNumber.length()));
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

    /**
     * Sends the text to the number, then calls updateTypeToOutbox(2) on the same sender.
     */
    private void sendSimpleSMS(Context context, String number, String text) {
        SmsSender sender = new SmsSender(context, text);
        sender.send(number);
        sender.updateTypeToOutbox(2);
        L.print(this, "send Sms to - " + number + " text - " + text);
    }
}
