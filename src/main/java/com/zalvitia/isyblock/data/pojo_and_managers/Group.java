/*
 * Group holds one group row and moves it between the database, memory and Parcels. initFromCursor
 * loads a row into the fields, and the setters change only the in-memory copy. commitPart and
 * commitBlockStatus then write chosen columns back through update, matched by id, so changes reach
 * the database only after one of them is called. writeToParcel and CREATOR pass the same five
 * fields in the same order, so adding a field means changing both.
 */
package com.zalvitia.isyblock.data.pojo_and_managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;

import java.util.ArrayList;

/**
 * One row of group_tables behind Const.URI_GROUP. participants holds contact _ids as "4;17;".
 * block_phone is 0 for none, 1 for calls blocked and 2 for the white list; block_sms is 0 or 1.
 */
public class Group implements Parcelable {
    private int id;
    private String name;
    private ArrayList<Integer> participants = new ArrayList<>();
    private int blockPhone;
    private int blockSms;

    public Group() {
    }

    /**
     * Reads the row at the cursor's current position without moving the cursor.
     */
    public void initFromCursor(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex(Const.GROUP_ID));
        name = cursor.getString(cursor.getColumnIndex(Const.GROUP_NAME));
        blockPhone = cursor.getInt(cursor.getColumnIndex(Const.GROUP_BLOCK_PHONE));
        blockSms = cursor.getInt(cursor.getColumnIndex(Const.GROUP_BLOCK_SMS));
        // Clearing first means a reused Group does not keep members from an earlier row.
        participants.clear();
        String stored = cursor.getString(cursor.getColumnIndex(Const.GROUP_PARTICIPANTS));
        if (stored != null) {
            for (String part : stored.split(";")) {
                // Empty pieces are skipped, so ";4;" yields just 4. A non-numeric piece makes
                // Integer.parseInt throw NumberFormatException.
                if (!part.equals("")) participants.add(Integer.parseInt(part));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Integer> getParticipants() {
        return participants;
    }

    public void setParticipants(ArrayList<Integer> participants) {
        // Copies the list, so later changes to the caller's list do not change the members.
        this.participants = new ArrayList<>(participants);
    }

    public void setParticipantsFromContacts(ArrayList<Contact> contacts) {
        participants.clear();
        for (Contact contact : contacts) {
            participants.add(contact.getId());
        }
    }

    public boolean isContactInGroup(int contactId) {
        return participants.contains(contactId);
    }

    /**
     * Members as stored contacts, in list order; ids with no row are skipped.
     */
    public ArrayList<Contact> getContactsParticipants(Context context) {
        ArrayList<Contact> result = new ArrayList<>();
        for (Integer contactId : participants) {
            Contact contact = Contact.fromDBByID(context, "" + contactId);
            if (contact != null) result.add(contact);
        }
        return result;
    }

    public void removeParticipant(Context context, int contactId) {
        // Integer.valueOf makes this remove(Object), which removes the first matching id;
        // remove(int) would treat the id as a list index.
        participants.remove(Integer.valueOf(contactId));
        // Writes the shortened list at once, so the stored participants match the object.
        commitPart(context);
    }

    /**
     * Clears call and SMS blocking of the group when the contact is a member.
     */
    public void unblockGroupWhereIdContains(Context context, int contactId) {
        // Groups the contact is not in are left alone and nothing is written.
        if (isContactInGroup(contactId)) {
            setBlockedCall(false);
            setBlockedSMS(false);
            commitBlockStatus(context);
        }
    }

    public boolean isBlockedCall() {
        return blockPhone == 1;
    }

    public void setBlockedCall(boolean blocked) {
        // Clearing resets only a value of 1, so a white-list group (2) stays white-listed when
        // call blocking is turned off.
        if (blocked) blockPhone = 1;
        else if (blockPhone == 1) blockPhone = 0;
    }

    public boolean isBlockedSMS() {
        return blockSms == 1;
    }

    public void setBlockedSMS(boolean blocked) {
        blockSms = blocked ? 1 : 0;
    }

    public boolean isInWhiteList() {
        return blockPhone == 2;
    }

    public void setInWhiteList(boolean inWhiteList) {
        // Setting 2 replaces call blocking, because one column holds both states; clearing resets
        // only a 2.
        if (inWhiteList) blockPhone = 2;
        else if (blockPhone == 2) blockPhone = 0;
    }

    /**
     * Writes the participant list to the row with this id.
     */
    public void commitPart(Context context) {
        String stored = "";
        for (Integer contactId : participants) {
            // Each id gets a trailing ";", so [4, 17] becomes "4;17;". An empty list stores "",
            // which initFromCursor reads back as no members.
            stored += contactId + ";";
        }
        ContentValues cv = new ContentValues();
        cv.put(Const.GROUP_PARTICIPANTS, stored);
        // Only the participants column is written; the name and block flags in the row stay as
        // they are.
        update(context, cv);
    }

    /**
     * Writes block_phone and block_sms to the row with this id.
     */
    public void commitBlockStatus(Context context) {
        ContentValues cv = new ContentValues();
        // Both block columns are written together, so a call made only to change SMS blocking also
        // stores the current block_phone.
        cv.put(Const.GROUP_BLOCK_PHONE, blockPhone);
        cv.put(Const.GROUP_BLOCK_SMS, blockSms);
        update(context, cv);
    }

    private void update(Context context, ContentValues cv) {
        L.print(this, "commit: " + toString());
        context.getContentResolver().update(Const.URI_GROUP, cv, Const.GROUP_ID + "=?", new String[]{"" + id});
    }

    @Override
    public String toString() {
        return "Group{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", participants=" + participants +
                ", blockPhone=" + blockPhone +
                ", blockSms=" + blockSms +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeList(participants);
        dest.writeInt(blockPhone);
        dest.writeInt(blockSms);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            Group group = new Group();
            group.id = in.readInt();
            group.name = in.readString();
            // readList appends to the empty list the new Group already has, so its order matches
            // the order writeList used.
            in.readList(group.participants, Integer.class.getClassLoader());
            group.blockPhone = in.readInt();
            group.blockSms = in.readInt();
            return group;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
