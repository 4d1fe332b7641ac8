/*
 * Static helpers that store the blocker's settings in the app's default SharedPreferences, switch
 * the ringer between silent and a saved mode, dial call-forwarding codes, and count rows in the
 * app's content provider. The ringer methods depend on call order: saveRingingMode stores the
 * current ringer and vibrate settings, setSilentRingerMode mutes the device, and
 * restoreRingingMode reads the stored pair back. If save never ran, restore falls back to
 * defaults. setDeliver picks a dial code and, when no forwarding number is stored, asks for one in
 * a dialog before passing the code to callforward.
 */
package com.zalvitia.isyblock.background.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.ui.activities.ISYActivity;

public class BlockUtils {

    /**
     * apply() updates the in-memory map at once and writes to disk later, so a getBlockStatus call
     * made right after already sees the value.
     */
    public static void setBlockStatus(Context context, String name, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(name, value).apply();
    }

    /**
     * A key that was never written reads as false, so an unset block is off.
     */
    public static boolean getBlockStatus(Context context, String name) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(name, false);
    }

    /**
     * The current mode is read only for logging and is not saved, so saveRingingMode must run
     * first if the mode is to be restored.
     */
    public static void setSilentRingerMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int ringerMode = audioManager.getRingerMode();
        Log.d(Const.LOG_TAG, "BlockUtils: ringing mode silent ringerMode - " + ringerMode + " vibrateMode - ");
        L.print(BlockUtils.class, "mode BEFORE is - " + ringerMode);

        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, AudioManager.VIBRATE_SETTING_OFF);
        Log.d(Const.LOG_TAG, "BlockUtils: ringing mode silent ringerMode - " + AudioManager.RINGER_MODE_SILENT + " vibrateMode - " + AudioManager.VIBRATE_SETTING_OFF);
    }

    public static void saveRingingMode(Context context) {
        Log.d(Const.LOG_TAG, "BlockUtils: AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA ");
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        int ringerMode = audioManager.getRingerMode();
        int vibrateMode = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        Log.d(Const.LOG_TAG, "BlockUtils: ringing mode saved ringerMode - " + ringerMode + " vibrateMode - " + vibrateMode);

        // commit() writes synchronously, so both values are on disk before this method returns and
        // a restore that runs right after reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Const.SHARED_RINGER_MODE, ringerMode).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Const.SHARED_VIBRATE_MODE, vibrateMode).commit();
    }

    public static void restoreRingingMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Without an earlier save this falls back to normal ringing with vibrate off, which
        // unmutes the phone.
        int ringerMode = PreferenceManager.getDefaultSharedPreferences(context).getInt(Const.SHARED_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
        int vibrateMode = PreferenceManager.getDefaultSharedPreferences(context).getInt(Const.SHARED_VIBRATE_MODE, AudioManager.VIBRATE_SETTING_OFF);

        audioManager.setRingerMode(ringerMode);
        L.print(BlockUtils.class, "mode AFTER is - " + ringerMode);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, vibrateMode);
        Log.d(Const.LOG_TAG, "BlockUtils: ringing mode restored ringerMode - " + ringerMode + " vibrateMode - " + vibrateMode);
    }

    /**
     * Also overwrites the saved ringer mode with RINGER_MODE_NORMAL, so a later restoreRingingMode
     * cannot bring back an older silent mode; the saved vibrate value is left as it was.
     */
    public static void restoreNormalRingingMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(Const.SHARED_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL).commit();
    }

    /**
     * If simpleBlock is false, only the cancel code "#67#" is dialed. swMain changes only on the
     * dialog path. context must be an Activity when the dialog can appear, because the close
     * button casts it.
     */
    public static void setDeliver(final Context context, boolean simpleBlock, final SwitchCompat swMain) {
        String phone;

        // An empty string means no number is saved and selects the dialog branch.
        phone = PreferenceManager.getDefaultSharedPreferences(context).getString(Const.SHARED_PHONE_PROFILE, "");
        if (simpleBlock) {
            if (!phone.equals("")) {
                callforward(context, "**67*" + phone.substring(0, phone.length() - 1) + "#  ");
                Log.d(Const.LOG_TAG, "BlockUtils: call with number");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(context.getResources().getString(R.string.enter_phone_message))
                        .setMessage(R.string.enter_phone_text);
                final View v = LayoutInflater.from(context).inflate(R.layout.phone_layout, null, false);
                final EditText etPhone = (EditText) v.findViewById(R.id.etPhoneLayout);
                builder.setView(v);
                builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String number = etPhone.getText().toString();
                        // Keeps only digits, '.' and '+', so "+1 2-3" becomes "+123"; input with
                        // none of these becomes empty.
                        number = number.replaceAll("[^\\d.+]", "");
                        // The number is saved before dialing, so the next setDeliver call finds it
                        // and skips the dialog.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Const.SHARED_PHONE_PROFILE, number).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Const.SHARED_BLOCK_FORWARD_UNDEFINED, true).apply();
                        // Math.max keeps the substring end at 0 for an empty entry, so a blank
                        // field dials the bare prefix instead of throwing.
                        callforward(context, "**67*" + number.substring(0, Math.max(number.length() - 1, 0)) + "#  ");
                        swMain.setChecked(true);
                    }
                });
                builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing switches the stored block type to END_CALL_PREFERENCE_VALUE and
                        // restarts the activity so that the screen shows that mode.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Const.SHARED_BLOCK_TYPE, Const.END_CALL_PREFERENCE_VALUE).apply();
                        swMain.setChecked(false);
                        ISYActivity.restartActivity((Activity) context, true);
                    }
                });
                AlertDialog dialog = builder.create();
                // A tap outside is ignored, but the back key can still cancel the dialog; neither
                // listener then runs and swMain keeps its state.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            callforward(context, "#67#");
            Log.d(Const.LOG_TAG, "BlockUtils: call stop forward");
        }
    }

    /**
     * ACTION_CALL dials at once and needs the CALL_PHONE permission; FLAG_ACTIVITY_NEW_TASK allows
     * the start from a non-Activity context.
     */
    public static void callforward(Context context, String code) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // fromParts percent-encodes the scheme-specific part, so a '#' inside the code stays part
        // of the number and does not start the fragment.
        intent.setData(Uri.fromParts("tel", code, "#"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Counts a contact row once if any of its home, work, mobile or other phone flags is "1". SMS
     * flags and the flags for numbers 5 to 12 are not checked.
     */
    public static int getBlockedContactCount(Context context) {
        String where = Const.CONTACTS_IS_BLOCK_HOME_PHONE + "=? OR " +
                Const.CONTACTS_IS_BLOCK_WORK_PHONE + "=? OR " +
                Const.CONTACTS_IS_BLOCK_MOBILE_PHONE + "=? OR " +
                Const.CONTACTS_IS_BLOCK_OTHER_PHONE + "=?";
        String[] args = {"1", "1", "1", "1"};
        Cursor cursor = context.getContentResolver().query(Const.URI_CONTACTS, null, where, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts the log rows for one contact whose message type is the blocked-call value "1";
     * returns 0 when the provider returns no cursor.
     */
    public static int getLogCount(Context context, String contactId, int type){
        String where = Const.LOG_CONTACT_ID + "=? AND " +
                Const.LOG_TEXT_MASSAGE_TYPE + "=?";
        String[] args = {contactId, Const.LOG_TEXT_MESSAGE_BLOCK_CALL};
        Cursor cursor = context.getContentResolver().query(Const.URI_LOG, null, where, args, null);
        if(cursor != null){
            int count = cursor.getCount();
            cursor.close();
            return count;
        }else{
            return 0;
        }
    }

}
