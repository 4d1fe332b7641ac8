/*
 * Decides whether an incoming number should be blocked and manages the phone's ringer state around
 * blocking. A single shared instance holds a Context, which setContext must supply before any
 * method that reads that field runs. The checks combine preference flags read through BlockUtils,
 * timing rows from a content provider parsed into Timing objects, group rows and contacts lookups.
 * Each check returns a boolean and leaves combining them to the caller. saveRingingMode,
 * setSilentRingerMode and restoreRingingMode share the ringer_mode and vibrate_mode preferences.
 */
package com.zalvitia.isyblock.background.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Group;
import com.zalvitia.isyblock.data.pojo_and_managers.Timing;
import com.zalvitia.isyblock.ui.activities.ISYActivity;

import java.util.regex.Pattern;

public class BlockManager {

    /**
     * Two placeholders, matched by the two values in WHERE_GROUP_ARGS.
     */
    public static final String WHERE_GROUP_CLAUSE = "block_phone=? OR block_sms=?";

    /**
     * Twelve placeholders. Together with the thirteen in WHERE_PHONE_CLAUSE they equal the 25
     * values in WHERE_ARGS.
     */
    public static final String WHERE_SMS_CLAUSE =
            "is_block_home_sms=? OR is_block_work_sms=? OR is_block_mobile_sms=? OR is_block_other_sms=? OR is_block_phone_5_sms=? OR is_block_phone_6_sms=? OR is_block_phone_7_sms=? OR is_block_phone_8_sms=? OR is_block_phone_9_sms=? OR is_block_phone_10_sms=? OR is_block_phone_11_sms=? OR is_block_phone_12_sms=?";

    public static final String WHERE_PHONE_CLAUSE =
            "is_block_all=? OR is_block_home_phone=? OR is_block_work_phone=? OR is_block_mobile_phone=? OR is_block_other_phone=? OR is_block_phone_5=? OR is_block_phone_6=? OR is_block_phone_7=? OR is_block_phone_8=? OR is_block_phone_9=? OR is_block_phone_10=? OR is_block_phone_11=? OR is_block_phone_12=?";

    public static final String[] WHERE_ARGS = {"1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1"};
    public static final String[] WHERE_GROUP_ARGS = {"1", "1"};

    /**
     * Created on the first getInstance call; its context stays null until setContext is called.
     */
    private static BlockManager instance;

    private Context context;

    private BlockManager() {
    }

    public static BlockManager getInstance() {
        if (instance == null) {
            instance = new BlockManager();
        }
        return instance;
    }

    /**
     * Reads back what saveRingingMode stored, and falls back to a silent ringer with vibration off
     * when nothing is stored. setSilentRingerMode saves only ringer_mode, so a restore after it
     * reuses the last saved vibrate_mode or the off default.
     */
    public void restoreRingingMode() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = PreferenceManager.getDefaultSharedPreferences(context).getInt("ringer_mode", AudioManager.RINGER_MODE_SILENT);
        int vibrateMode = PreferenceManager.getDefaultSharedPreferences(context).getInt("vibrate_mode", AudioManager.VIBRATE_SETTING_OFF);
        audioManager.setRingerMode(ringerMode);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateMode);
        Log.d("NewIsyBlock", "BlockUtils: ringing mode restored ringerMode - " + ringerMode + " vibrateMode - " + vibrateMode);
    }

    public void saveRingingMode() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        int vibrateMode = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        Log.d("NewIsyBlock", "BlockUtils: ringing mode saved ringerMode - " + ringerMode + " vibrateMode - " + vibrateMode);

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ringer_mode", ringerMode).putInt("vibrate_mode", vibrateMode).apply();
    }

    /**
     * Scans every timing row and returns true if any running, non-empty timing matches one of four
     * rule kinds. With no rows or a null cursor it returns false.
     */
    public boolean isBlockWithTiming(String contactPhone) {

        L.print(this, "hello from timing");

        Cursor cursor = context.getContentResolver().query(Const.URI_TIMING, null, null, null, null);

        boolean res = false;

        if (cursor != null && cursor.getCount() > 0) {


            cursor.moveToFirst();

            L.print(this, "cursor length - " + cursor.getCount());

            boolean isNeedBlock = false;

            do {

                String descriptor = cursor.getString(cursor.getColumnIndex("days"));
                L.print(this, "we have timing, descriptor " + descriptor);

                boolean isRun = cursor.getInt(cursor.getColumnIndex("is_run")) == Const.TIMING_RUN;

                // Inside a do-while, continue jumps to the moveToNext condition, so skipped rows
                // still advance the cursor and the loop still ends.
                if (!isRun) continue;

                if (descriptor.equals(Timing.EMPTY_TEMPLATE)) continue;


                Log.d("NewIsyBlock", "BBBBBBBBBBBBBBBBBBB");


                Timing timing = new Timing(descriptor);
                timing.createTimingArrays();

                L.print(this, "Timing now - " + timing);

                // Once a timing matches, later rows are still parsed but not tested. The rules run
                // in the order all, undefined, non-contact, international, and stop at the first
                // true.
                if (!isNeedBlock) {
                    isNeedBlock = isBlockAllTypeTiming(timing) ||
                            isBlockUndefinedTypeTiming(contactPhone, timing) ||
                            isBlockNonContactTypeTiming(contactPhone, timing) ||
                            isBlockInternationalTypeTiming(contactPhone, timing);
                }
            } while (cursor.moveToNext());
            res = isNeedBlock;

        } else {

            L.print(this, "timing is empty");

        }
        if (cursor != null) cursor.close();

        return res;
    }

    public boolean isBlockInternationalTypeTiming(String contactPhone, Timing timing) {
        boolean res = false;
        // index 3: international block type
        if (timing.timingBlockType[3] == 1) {
            res = isPhoneInternational(contactPhone) && timing.isBlockNow();

            L.print(this, "timing block as international " + res);
        }

        return res;
    }

    /**
     * Takes the first four characters of the saved own number as a prefix and counts a number as
     * international when it does not start with that prefix. For example, own number +4412345
     * gives the prefix +441: +4419876 starts with it and is not international, while +3312345 is.
     * With no saved number it returns false.
     */
    public boolean isPhoneInternational(String contactPhone) {
        boolean isInternational = false;
        String userPhone = getUserPhone();
        if (!userPhone.equals("")) {
            String prefix = userPhone.substring(0, 4);
            if (prefix.length() != 0) {
                Log.d("NewIsyBlock", "PhoneUtils: International blocked!! - " + prefix);
                isInternational = contactPhone.indexOf(prefix) != 0;
            }
        }

        return isInternational;
    }

    public String getUserPhone() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("phone_profile", "");
    }

    private boolean isBlockNonContactTypeTiming(String contactPhone, Timing timing) {
        boolean res = false;
        // index 2: non-contact block type
        if (timing.timingBlockType[2] == 1) {
            // Equivalent to non-contact and (blocking now or no time and day set); the contact
            // check may run twice.
            res = (shouldBlockAsNonContact(contactPhone) && timing.isBlockNow()) ||
                    shouldBlockAsNonContact(contactPhone) && timing.isEmptyTimeAndDay();

            L.print(this, "timing block as non contact " + res);
        }

        return res;
    }

    private boolean isBlockUndefinedTypeTiming(String contactPhone, Timing timing) {
        boolean res = false;
        // index 1: undefined number block type
        if (timing.timingBlockType[1] == 1) {
            // && binds tighter than ||, so this reads (undefined and blocking now) or (empty
            // number and (blocking now or no time and day set)). An empty number also counts as
            // undefined, so the first part already covers it while blocking is active.
            res = isPhoneUndefined(contactPhone) && timing.isBlockNow()
                    || contactPhone.equals("") && (timing.isBlockNow() || (timing.isEmptyTimeAndDay()));

            L.print(this, "timing block undef " + res);
            L.print(this, "we need block now " + timing.isBlockNow());
        }

        return res;
    }

    public boolean isPhoneUndefined(String incomingNumber) {
        // matches requires the whole string to be digits or plus signs. So +123 is defined, while
        // Unknown, 12-34 or an empty string are undefined.
        boolean res = !Pattern.compile("^[0-9\\+]+").matcher(incomingNumber).matches();

        L.print(this, "is undefined - " + res);

        return res;
    }

    private boolean isBlockAllTypeTiming(Timing timing) {

        L.print(this, "timing is empty type  " + timing.isEmptyType());
        L.print(this, "we need block now 1 " + (timing.timingBlockType[0] == 1));
        L.print(this, "we need block now 2 " + (timing.timingBlockType[4] == 1));

        // Applies when flag 0 or flag 4 is set, or when no type is chosen at all.
        boolean isTimingOnAllType = timing.timingBlockType[0] == 1 ||
                timing.timingBlockType[4] == 1 || timing.isEmptyType();

        L.print(this, "is all blocked - " + isTimingOnAllType);

        boolean res = false;

        // check is all type is block for call or SMS
        if (isTimingOnAllType) {
            // With no type chosen, only an active time window blocks. A timing with no time and
            // day set blocks only when flag 0 or 4 is set.
            res = timing.isBlockNow() || (timing.isEmptyTimeAndDay() &&
                    (timing.timingBlockType[0] == 1 ||
                            timing.timingBlockType[4] == 1));

            L.print(this, "timing block as all " + res);
        }

        L.print(this, "is timing block - " + res);

        return res;
    }

    /**
     * Starts from whether the full number is missing from the phone's contacts. For a non-empty
     * number, it then looks up app-stored contacts by the number without its first three
     * characters, then without its first two. Each contact found replaces the result with its own
     * phone block setting. For +12345678 the lookups use 345678 and then 2345678, and a hit on the
     * second decides.
     */
    private boolean shouldBlockAsNonContact(String contactPhone) {
        boolean isBlockNonContact = !isPhoneInContactList(context, contactPhone);
        if (contactPhone.length() > 0) {
            Contact contactShort = Contact.fromDBByPhone(context, contactPhone.substring(3, contactPhone.length()));
            Log.d("NewIsyBlock", "BlockCallReceiver: contact short number - " + contactPhone.substring(3, contactPhone.length()));
            if (contactShort != null) {
                Log.d("NewIsyBlock", "BlockCallReceiver: contactShort - " + contactShort.toString());
                isBlockNonContact = contactShort.isContactBlocked(contactPhone, Const.BLOCK_TYPE_PHONE);
            }

            Contact contactShort8 = Contact.fromDBByPhone(context, contactPhone.substring(2, contactPhone.length()));
            Log.d("NewIsyBlock", "BlockCallReceiver: contact short 8 number - " + contactPhone.substring(2, contactPhone.length()));
            if (contactShort8 != null) {
                Log.d("NewIsyBlock", "BlockCallReceiver: contactShort - " + contactShort8.toString());
                isBlockNonContact = contactShort8.isContactBlocked(contactPhone, Const.BLOCK_TYPE_PHONE);
            }
        }
        L.print(this, "block with non contact - " + isBlockNonContact);


        return isBlockNonContact;
    }

    /**
     * True means the lookup matched at least one contact. The context parameter is used, not the
     * field.
     */
    public boolean isPhoneInContactList(Context context, String phoneNumber) {
        boolean isInContacts = false;
        Log.d("NewIsyBlock", "PhoneUtils: Non contacts blocked!!");
        // Only the row count matters, so the projection asks for the display name alone.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        Log.d("NewIsyBlock", "PhoneUtils: Non contacts value first - " + (cursor == null));
        Log.d("NewIsyBlock", "PhoneUtils: Non contacts value second - " + (cursor == null || cursor.getCount() == 0));
        Log.d("NewIsyBlock", "PhoneUtils: Non contacts value - " + (cursor != null && cursor.getCount() != 0));
        if (cursor != null && cursor.getCount() != 0)
            isInContacts = true;
        if (cursor != null) cursor.close();

        return isInContacts;
    }

    /**
     * True when any of the four preference flags is set, checked in order until the first set one.
     */
    public boolean getAllBlockStatus() {
        boolean isAllBlock = false;
        if (BlockUtils.getBlockStatus(context, "block_all")
                || BlockUtils.getBlockStatus(context, "block_forward_wrong")
                || BlockUtils.getBlockStatus(context, "block_forward_undefined")
                || BlockUtils.getBlockStatus(context, "block_drive")) {
            isAllBlock = true;
        }

        L.print(this, "ALL block all status - " + isAllBlock);
        return isAllBlock;
    }

    /**
     * Checked in the order undefined, non-contact, international, stopping at the first true. So
     * the contacts lookup runs only when the undefined check returned false.
     */
    public boolean isBlockWithOtherTypesOfBlock(String incomingNumber) {
        boolean res = isBlockAsUndefined(incomingNumber) ||
                isBlockAsNonContacts(incomingNumber) ||
                isBlockAsInternational(incomingNumber);

        L.print(this, "other all type of block - " + res);

        return res;
    }

    private boolean isBlockAsInternational(String incomingNumber) {
        boolean isBlockPhone = false;
        if (BlockUtils.getBlockStatus(context, "block_international")) {
            isBlockPhone = isPhoneInternational(incomingNumber);
        }
        Log.d("NewIsyBlock", "BlockCallReceiver: is we need 3 - " + (isBlockPhone));
        return isBlockPhone;
    }

    private boolean isBlockAsNonContacts(String incomingNumber) {
        boolean isBlockPhone = false;
        if (BlockUtils.getBlockStatus(context, "block_non_contacts")) {
            isBlockPhone = shouldBlockAsNonContact(incomingNumber);
        }
        Log.d("NewIsyBlock", "BlockCallReceiver: is we need 2 - " + (isBlockPhone));
        return isBlockPhone;
    }

    private boolean isBlockAsUndefined(String incomingNumber) {
        boolean isBlockPhone = false;
        if (BlockUtils.getBlockStatus(context, "block_undefined")) {
            // An empty number counts as undefined both here and through the pattern check.
            isBlockPhone = isPhoneUndefined(incomingNumber) || incomingNumber.equals("");
            Log.d("NewIsyBlock", "BlockCallReceiver: undefined - " + isBlockPhone);
        }
        return isBlockPhone;
    }

    /**
     * Returns false when either argument is null. Otherwise it defers to the contact's containment
     * check for the given block type, which runs a second time for the log line.
     */
    public boolean isBlockInContactBlocked(Contact contact, String phone, int blockType) {
        L.print(this, "hello before! contact - " + contact);
        boolean isBlock = false;
        if (contact != null && phone != null) {
            L.print(this, "hello after!");
            Log.d("NewIsyBlock", "BlockCallReceiver: contact - " + contact.toString());
            isBlock = contact.isContactBlockedContaints(phone, blockType);
            L.print(this, "contains test - " + contact.isContactBlockedContaints(phone, blockType));
        }
        Log.d("NewIsyBlock", "BlockCallReceiver: is we need 5 - " + (isBlock));
        return isBlock;
    }

    /**
     * Saves only the current ringer mode, not the vibrate setting, then silences the ringer and
     * turns ringer vibration off. Uses the context parameter rather than the field.
     */
    public void setSilentRingerMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ringer_mode", ringerMode).apply();
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        Log.d("NewIsyBlock", "BlockUtils: ringing mode silent ringerMode - " + AudioManager.RINGER_MODE_SILENT + " vibrateMode - " + AudioManager.VIBRATE_SETTING_OFF);
    }

    public boolean isBlockingAsShortNumber(String incomingNumber) {
        if (BlockUtils.getBlockStatus(context, "block_short")) {
            // Numbers shorter than six characters count as short: 12345 is blocked and 123456 is
            // not. With the flag off, this returns false.
            return incomingNumber.length() < 6;
        }
        return false;
    }

    /**
     * Reads every group row and returns true if any group containing the contact blocks the
     * requested type: calls for BLOCK_TYPE_PHONE, messages for BLOCK_TYPE_SMS. Any other block
     * type, a null contact or no groups gives false. The loop does not stop early.
     */
    public boolean isBlockInGroup(Contact contact, int blockType) {

        if (contact == null) return false;

        int contactId = contact.getId();

        Cursor cursorGroup = context.getContentResolver().query(Const.URI_GROUP, null, null, null, null);

        boolean res = false;

        if (cursorGroup != null && cursorGroup.getCount() != 0) {

            cursorGroup.moveToFirst();

            do {
                Group group = new Group();
                group.initFromCursor(cursorGroup);
                if (group.isContactInGroup(contactId) && blockType == Const.BLOCK_TYPE_PHONE && group.isBlockedCall()) {
                    res = true;
                }
                if (group.isContactInGroup(contactId) && blockType == Const.BLOCK_TYPE_SMS && group.isBlockedSMS()) {
                    res = true;
                }
            } while (cursorGroup.moveToNext());

        }
        if (cursorGroup != null) cursorGroup.close();

        return res;
    }

    public boolean isInWhiteGroup(Contact contact) {
        if (contact == null) return false;

        int contactId = contact.getId();

        // Reads only the groups whose block_phone column equals "2". The contact counts as white
        // if any of those groups contains it.
        Cursor cursorGroup = context.getContentResolver()
                .query(Const.URI_GROUP, null, "block_phone=?", new String[]{"2"}, null);

        boolean res = false;

        if (cursorGroup != null && cursorGroup.getCount() != 0) {

            cursorGroup.moveToFirst();

            do {
                Group group = new Group();
                group.initFromCursor(cursorGroup);
                if (group.isContactInGroup(contactId)) {
                    res = true;
                }
                L.print(this, "group - " + group.toString() + " id - " + contactId + " res - " + res);
            } while (cursorGroup.moveToNext());

        }
        if (cursorGroup != null) cursorGroup.close();

        return res;
    }

    /**
     * The context must be an Activity, since both buttons cast it to restart ISYActivity. Tapping
     * outside the dialog does not dismiss it.
     */
    public static void startDialogSetMyNumber(final Context context, String currentPhone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.enter_phone_message))
                .setMessage(R.string.enter_phone_text);

        View view = LayoutInflater.from(context).inflate(R.layout.phone_layout, null, false);

        final EditText etPhone = (EditText) view.findViewById(R.id.etPhoneLayout);

        if (currentPhone != null && !currentPhone.equals("")) {
            etPhone.setText(currentPhone);
        }

        builder.setView(view);

        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String phone = etPhone.getText().toString();
                // Keeps only digits, dots and plus signs, so "+1 (555) 010-2" becomes "+15550102".
                // The result is saved as phone_profile, the value that getUserPhone and the
                // international check read.
                phone = phone.replaceAll("[^\\d.+]", "");
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("phone_profile", phone).apply();

                ISYActivity.restartActivity((Activity) context, true);
            }
        });

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ISYActivity.restartActivity((Activity) context, true);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Must be called before any method that uses the context field. Because the instance is
     * shared, the latest context set applies to every caller.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
