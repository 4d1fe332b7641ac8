/*
 * Holds one shared, reusable summary cursor of SMS conversations, so a screen can reuse it instead
 * of regrouping the raw messages each time it returns. Callers first supply a context and a raw
 * message cursor, then call getGroupSMSCursor. It regroups only when no summary exists yet, or
 * when setUpdate or setUpdateWhenSend(1) has asked for a refresh, and it clears both requests
 * after the rebuild.
 */
package com.zalvitia.isyblock.background.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.zalvitia.isyblock.data.pojo_and_managers.Contact;
import com.zalvitia.isyblock.data.pojo_and_managers.Sms;
import com.zalvitia.isyblock.ui.activities.MessangerActivity;

import java.util.ArrayList;

/**
 * Singleton класс - который хранит в себе данные посланных и полученных
 * смс.
 * Позволяет не перечитывать данные каждый раз при переходе обратно.
 */
public class SMSBox
{

    /**
     * Created when the class loads, so getInstance hands back this same object on each call.
     */
    private static SMSBox instance = new SMSBox();

    ArrayList<ArrayList<Sms>> messageBox;
    private Context context;

    private MatrixCursor groupSMSCursor;
    private Cursor dataCursor;

    private boolean isNeedToUpdate = false;
    private int updateWhenSend = 0;

    public static SMSBox getInstance()
    {
        if (instance == null)
            instance = new SMSBox();
        return instance;
    }

    public void setContext(Context context)
    {
        this.context = context;
    }

    /**
     * Callers can check this to be sure setContext and setDataCursor have both run before asking
     * for the grouped cursor.
     */
    public boolean isNotInit()
    {
        return dataCursor == null || context == null;
    }

    public void setDataCursor(Cursor dataCursor)
    {
        this.dataCursor = dataCursor;
    }

    //Если установлено значение 1 - то, при следующей попытке получить groupSMSCursor
    //будет происходить его обновление.
    public int getUpdateWhenSend()
    {
        return updateWhenSend;
    }

    public void setUpdateWhenSend(int updateWhenSend)
    {
        this.updateWhenSend = updateWhenSend;
    }

    public void setUpdate()
    {
        isNeedToUpdate = true;
    }
    public boolean isNeedToUpdate()
    {
        return isNeedToUpdate;
    }

    public void reInitDataGroupSMS()
    {
        // Any one of three conditions triggers a rebuild: no cached cursor, a setUpdate request,
        // or updateWhenSend equal to 1. Otherwise the earlier cursor is returned unchanged, even
        // if dataCursor now has new rows.
        if (groupSMSCursor == null || isNeedToUpdate || updateWhenSend == 1) {
            groupSMSCursor = convertSmsToGroup(context, dataCursor);
            updateWhenSend = 0;
            isNeedToUpdate = false;
        }
    }

    public MatrixCursor getGroupSMSCursor()
    {
        reInitDataGroupSMS();
        return groupSMSCursor;
    }


    /**
     * Walks the raw cursor from its first row and keeps only the first row for each key. The key
     * is the contact name when the phone matches a stored contact, otherwise the raw phone, so two
     * numbers saved under one name share a row. Bodies of 25 or more characters become their first
     * 25 plus "...", so a 40-character body turns into 28 characters.
     */
    public static MatrixCursor convertSmsToGroup(Context context, Cursor c)
    {
        L.print(MessangerActivity.class, "-----------read new data");
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "sms_id", "address", "body", "date", "seen", "type", "read"});
        ArrayList<String> groupKeys = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                Object value[] = new Object[8];
                String phone = c.getString(c.getColumnIndex("address"));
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


}
