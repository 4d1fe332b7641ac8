package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;

/**
 * Switches the global call-block mode (pref block_type) between end call ("e") and wrong number
 * ("w"), which forwards blocked calls, and counts what is still blocked for calls.
 */
public class WrongBlockHelper {

    private Context context;
    private SharedPreferences sharedPreferences;

    /**
     * The context must be an Activity: the forwarding may ask for the own number in a dialog.
     */
    public WrongBlockHelper(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Stores "w" and turns call forwarding on, unless the mode is already "w".
     */
    public void changeStatusToWrong() {
        if (isWrong()) {
            return;
        }
        sharedPreferences.edit().putString(Const.SHARED_BLOCK_TYPE, Const.WRONG_NUMBER_PREFERENCE_VALUE).apply();
        // setDeliver checks its switch only from the dialog that asks for the own number; the
        // callers' switches are already set, so a detached one takes that call.
        BlockUtils.setDeliver(context, true, new SwitchCompat(context));
    }

    /**
     * Stores "e" and cancels call forwarding, when the mode was "w".
     */
    public void changeStatusToEnd() {
        if (!isWrong()) {
            return;
        }
        sharedPreferences.edit().putString(Const.SHARED_BLOCK_TYPE, Const.END_CALL_PREFERENCE_VALUE).apply();
        BlockUtils.callforward(context, "#67#");
    }

    public int getBlockedContactCount() {
        return BlockUtils.getBlockedContactCount(context);
    }

    /**
     * Groups whose block_phone is 1 (2 is the white list).
     */
    public int getBlockedGroupCount() {
        Cursor cursor = context.getContentResolver().query(Const.URI_GROUP, null,
                Const.GROUP_BLOCK_PHONE + "=?", new String[]{"1"}, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private boolean isWrong() {
        return sharedPreferences.getString(Const.SHARED_BLOCK_TYPE, Const.END_CALL_PREFERENCE_VALUE)
                .equals(Const.WRONG_NUMBER_PREFERENCE_VALUE);
    }
}
