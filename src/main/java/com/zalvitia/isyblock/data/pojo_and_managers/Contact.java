package com.zalvitia.isyblock.data.pojo_and_managers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.L;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row of the contacts table behind Const.URI_CONTACTS. The twelve numbers and their call and
 * SMS block flags are kept in slot order: mobile, home, work, other, then phone_5 to phone_12.
 * is_block_all holds 1 for all numbers blocked, 2 for the white list and 0 for neither.
 */
public class Contact implements Parcelable {
    private static final String[] PHONES = {Const.CONTACTS_MOBILE_PHONE, Const.CONTACTS_HOME_PHONE,
            Const.CONTACTS_WORK_PHONE, Const.CONTACTS_OTHER_PHONE, Const.CONTACTS_PHONE_5,
            Const.CONTACTS_PHONE_6, Const.CONTACTS_PHONE_7, Const.CONTACTS_PHONE_8,
            Const.CONTACTS_PHONE_9, Const.CONTACTS_PHONE_10, Const.CONTACTS_PHONE_11,
            Const.CONTACTS_PHONE_12};
    private static final String[] BLOCK_PHONES = {Const.CONTACTS_IS_BLOCK_MOBILE_PHONE,
            Const.CONTACTS_IS_BLOCK_HOME_PHONE, Const.CONTACTS_IS_BLOCK_WORK_PHONE,
            Const.CONTACTS_IS_BLOCK_OTHER_PHONE, Const.CONTACTS_IS_BLOCK_PHONE_5,
            Const.CONTACTS_IS_BLOCK_PHONE_6, Const.CONTACTS_IS_BLOCK_PHONE_7,
            Const.CONTACTS_IS_BLOCK_PHONE_8, Const.CONTACTS_IS_BLOCK_PHONE_9,
            Const.CONTACTS_IS_BLOCK_PHONE_10, Const.CONTACTS_IS_BLOCK_PHONE_11,
            Const.CONTACTS_IS_BLOCK_PHONE_12};
    private static final String[] BLOCK_SMS = {Const.CONTACTS_IS_BLOCK_MOBILE_SMS,
            Const.CONTACTS_IS_BLOCK_HOME_SMS, Const.CONTACTS_IS_BLOCK_WORK_SMS,
            Const.CONTACTS_IS_BLOCK_OTHER_SMS, Const.CONTACTS_IS_BLOCK_PHONE_5_SMS,
            Const.CONTACTS_IS_BLOCK_PHONE_6_SMS, Const.CONTACTS_IS_BLOCK_PHONE_7_SMS,
            Const.CONTACTS_IS_BLOCK_PHONE_8_SMS, Const.CONTACTS_IS_BLOCK_PHONE_9_SMS,
            Const.CONTACTS_IS_BLOCK_PHONE_10_SMS, Const.CONTACTS_IS_BLOCK_PHONE_11_SMS,
            Const.CONTACTS_IS_BLOCK_PHONE_12_SMS};

    private int id;
    private int contactId;
    private String name = "";
    private String photo = "";
    private String preferredPhone = "";
    private int isBlockAll;
    private String[] phones = new String[12];
    private boolean[] blockPhone = new boolean[12];
    private boolean[] blockSms = new boolean[12];

    public Contact() {
        Arrays.fill(phones, "");
    }

    private static String notNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * Slot of a type code: Phone.TYPE_MOBILE/HOME/WORK/OTHER give 0 to 3, Const.CONTACT_TYPE_5 to
     * CONTACT_TYPE_12 give 4 to 11, anything else -1.
     */
    private static int slotOfType(int type) {
        switch (type) {
            case Phone.TYPE_MOBILE:
                return 0;
            case Phone.TYPE_HOME:
                return 1;
            case Phone.TYPE_WORK:
                return 2;
            case Phone.TYPE_OTHER:
                return 3;
            default:
                return type >= Const.CONTACT_TYPE_5 && type <= Const.CONTACT_TYPE_12 ? type - 21 : -1;
        }
    }

    /**
     * Reads the row at the cursor's current position without moving the cursor.
     */
    public static Contact fromCursor(Cursor cursor) {
        Contact result = new Contact();
        result.id = cursor.getInt(cursor.getColumnIndex(Const.CONTACTS_ID));
        result.contactId = cursor.getInt(cursor.getColumnIndex(Const.CONTACTS_LOAD_ID));
        result.name = notNull(cursor.getString(cursor.getColumnIndex(Const.CONTACTS_NAME)));
        result.photo = notNull(cursor.getString(cursor.getColumnIndex(Const.CONTACTS_PHOTO)));
        result.isBlockAll = cursor.getInt(cursor.getColumnIndex(Const.CONTACTS_IS_BLOCK_ALL));
        for (int i = 0; i < PHONES.length; i++) {
            result.phones[i] = notNull(cursor.getString(cursor.getColumnIndex(PHONES[i])));
            result.blockPhone[i] = cursor.getInt(cursor.getColumnIndex(BLOCK_PHONES[i])) == 1;
            result.blockSms[i] = cursor.getInt(cursor.getColumnIndex(BLOCK_SMS[i])) == 1;
        }
        return result;
    }

    private static Contact fromDB(Context context, String selection, String[] args) {
        Contact result = null;
        Cursor cursor = context.getContentResolver().query(Const.URI_CONTACTS, null, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) result = fromCursor(cursor);
            cursor.close();
        }
        return result;
    }

    private static Contact fromDBByPhoneColumns(Context context, String operator, String value) {
        String selection = "";
        String[] args = new String[PHONES.length];
        for (int i = 0; i < PHONES.length; i++) {
            selection += (i == 0 ? "" : " OR ") + PHONES[i] + operator + "?";
            args[i] = value;
        }
        return fromDB(context, selection, args);
    }

    /**
     * First contact with one of its twelve numbers equal to phone; null when none or phone is
     * empty.
     */
    public static Contact fromDBByPhone(Context context, String phone) {
        if (phone == null || phone.equals("")) return null;
        return fromDBByPhoneColumns(context, "=", phone);
    }

    /**
     * First contact with one of its numbers containing phone; null when none or phone is empty.
     */
    public static Contact fromDBLikePhone(Context context, String phone) {
        if (phone == null || phone.equals("")) return null;
        return fromDBByPhoneColumns(context, " LIKE ", "%" + phone + "%");
    }

    public static Contact fromDBByID(Context context, String id) {
        return fromDB(context, Const.CONTACTS_ID + "=?", new String[]{id});
    }

    public int getId() {
        return id;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = notNull(name);
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = notNull(photo);
    }

    public String getMobilePhone() {
        return phones[0];
    }

    public void setMobilePhone(String phone) {
        phones[0] = notNull(phone);
    }

    public String getHomePhone() {
        return phones[1];
    }

    public String getWorkPhone() {
        return phones[2];
    }

    public String getOtherPhone() {
        return phones[3];
    }

    public String getPhone5() {
        return phones[4];
    }

    public String getPhone6() {
        return phones[5];
    }

    public String getPhone7() {
        return phones[6];
    }

    public String getPhone8() {
        return phones[7];
    }

    public String getPhone9() {
        return phones[8];
    }

    public String getPhone10() {
        return phones[9];
    }

    public String getPhone11() {
        return phones[10];
    }

    public String getPhone12() {
        return phones[11];
    }

    /**
     * The number in use, not stored in the table. Falls back to the first number when unset.
     */
    public String getPreferredPhone() {
        if (!preferredPhone.equals("")) return preferredPhone;
        ArrayList<String> numbers = getAllNumbers();
        return numbers.size() > 0 ? numbers.get(0) : "";
    }

    public void setPreferredPhone(String preferredPhone) {
        this.preferredPhone = notNull(preferredPhone);
    }

    /**
     * Non-empty numbers in slot order.
     */
    public ArrayList<String> getAllNumbers() {
        ArrayList<String> result = new ArrayList<>();
        for (String phone : phones) {
            if (!phone.equals("")) result.add(phone);
        }
        return result;
    }

    /**
     * Puts the number into the slot of an Android phone type (mobile, home, work or other).
     */
    public void setPhoneByType(String phone, int type) {
        int slot = slotOfType(type);
        if (slot >= 0) phones[slot] = notNull(phone);
    }

    /**
     * Adds further numbers of the type at typeIndex (0-3 typed, 4 main) into the first free of
     * phone_5 to phone_12. The first number of a typed list is already in its slot. Numbers already
     * held are skipped and those beyond the last slot dropped.
     */
    public void addNumbers(ArrayList<String> numbers, int typeIndex) {
        for (int i = typeIndex < 4 ? 1 : 0; i < numbers.size(); i++) {
            String number = numbers.get(i);
            if (number == null || number.equals("") || Arrays.asList(phones).contains(number))
                continue;
            for (int slot = 4; slot < phones.length; slot++) {
                if (phones[slot].equals("")) {
                    phones[slot] = number;
                    break;
                }
            }
        }
    }

    public boolean isBlockAllNumbers() {
        return isBlockAll == 1;
    }

    public void setBlockAllNumbers(boolean block) {
        if (block) isBlockAll = 1;
        else if (isBlockAll == 1) isBlockAll = 0;
    }

    /**
     * Blocked for everything: the is_block_all flag, which covers calls and SMS of every number.
     */
    public void setAllBlocked(boolean block) {
        setBlockAllNumbers(block);
    }

    /**
     * Sets or clears the call and SMS flags of every number; is_block_all is left as it is.
     */
    public void setAllBlockedWithSMS(boolean block) {
        Arrays.fill(blockPhone, block);
        Arrays.fill(blockSms, block);
    }

    public boolean isInWhiteList() {
        return isBlockAll == 2;
    }

    public void setIsInWhiteList(boolean inWhiteList) {
        if (inWhiteList) isBlockAll = 2;
        else if (isBlockAll == 2) isBlockAll = 0;
    }

    /**
     * True when all numbers or any single number is blocked for calls or SMS. The white list is not
     * a block.
     */
    public boolean isContactBlocked() {
        if (isBlockAllNumbers()) return true;
        for (int i = 0; i < phones.length; i++) {
            if (blockPhone[i] || blockSms[i]) return true;
        }
        return false;
    }

    /**
     * Type codes: phone types and 25-32 for a number's call flag, the same plus 40 for its SMS
     * flag, 33 for all numbers and 34 for the white list.
     */
    public boolean isContactBlockedByType(int type) {
        if (type == Const.CONTACT_TYPE_ALL_NUMBERS) return isBlockAllNumbers();
        if (type == Const.CONTACT_TYPE_WHITE_LIST) return isInWhiteList();
        int slot = slotOfType(type >= 40 ? type - 40 : type);
        if (slot < 0) return false;
        return type >= 40 ? blockSms[slot] : blockPhone[slot];
    }

    public void setBlockWithType(int type, boolean block) {
        if (type == Const.CONTACT_TYPE_ALL_NUMBERS) {
            setBlockAllNumbers(block);
        } else if (type == Const.CONTACT_TYPE_WHITE_LIST) {
            setIsInWhiteList(block);
        } else {
            int slot = slotOfType(type >= 40 ? type - 40 : type);
            if (slot < 0) return;
            if (type >= 40) blockSms[slot] = block;
            else blockPhone[slot] = block;
        }
    }

    /**
     * Label of a number row: the system label for the phone types, "Other" for 25-32.
     */
    public String getTextOfType(Context context, int type) {
        int phoneType = slotOfType(type) > 3 ? Phone.TYPE_OTHER : type;
        return Phone.getTypeLabel(context.getResources(), phoneType, "").toString();
    }

    /**
     * Sets the call flag of every number matching phone (one ends with the other).
     */
    public void blockContactByPhone(String phone, boolean block) {
        for (int i = 0; i < phones.length; i++) {
            if (matches(phones[i], phone, false)) blockPhone[i] = block;
        }
    }

    /**
     * Whether a number is blocked for blockType (Const.BLOCK_TYPE_PHONE or BLOCK_TYPE_SMS): all
     * numbers blocked, or a flagged number matching phone. A stored number matches when one of
     * the two ends with the other.
     */
    public boolean isContactBlocked(String phone, int blockType) {
        return isNumberBlocked(phone, blockType, false);
    }

    /**
     * Same as isContactBlocked(String, int), but a number matches when one contains the other.
     */
    public boolean isContactBlockedContaints(String phone, int blockType) {
        return isNumberBlocked(phone, blockType, true);
    }

    private boolean isNumberBlocked(String phone, int blockType, boolean contains) {
        if (isBlockAllNumbers()) return true;
        if (phone == null) return false;
        for (int i = 0; i < phones.length; i++) {
            if (matches(phones[i], phone, contains)
                    && (blockType == Const.BLOCK_TYPE_SMS ? blockSms[i] : blockPhone[i])) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String number, String phone, boolean contains) {
        if (number.equals("")) return false;
        return contains ? number.contains(phone) || phone.contains(number)
                : number.endsWith(phone) || phone.endsWith(number);
    }

    /**
     * Writes every field back to the row whose _id equals this contact's id.
     */
    public void commit(Context context) {
        L.print(this, "before commit: " + toString());
        context.getContentResolver().update(Const.URI_CONTACTS, toContentValues(),
                Const.CONTACTS_ID + "=?", new String[]{"" + id});
    }

    /**
     * After a reload of the table the rows have new ids: copies this old row's block and white
     * list flags onto the new row with the same id_load.
     */
    public void commitContactId(Context context) {
        ContentValues cv = new ContentValues();
        putBlocks(cv);
        context.getContentResolver().update(Const.URI_CONTACTS, cv,
                Const.CONTACTS_LOAD_ID + "=?", new String[]{"" + contactId});
    }

    /**
     * All columns; _id only when positive, so an insert lets the database assign it.
     */
    public ContentValues toContentValues() {
        ContentValues cv = toContentValuesWithoutBlocks();
        if (id > 0) {
            cv.put(Const.CONTACTS_ID, id);
        }
        putBlocks(cv);
        return cv;
    }

    /**
     * id_load, name, photo and numbers only, so an update keeps the stored flags.
     */
    public ContentValues toContentValuesWithoutBlocks() {
        ContentValues cv = new ContentValues();
        cv.put(Const.CONTACTS_LOAD_ID, contactId);
        cv.put(Const.CONTACTS_NAME, name);
        cv.put(Const.CONTACTS_PHOTO, photo);
        for (int i = 0; i < PHONES.length; i++) {
            cv.put(PHONES[i], phones[i]);
        }
        return cv;
    }

    private void putBlocks(ContentValues cv) {
        cv.put(Const.CONTACTS_IS_BLOCK_ALL, isBlockAll);
        for (int i = 0; i < PHONES.length; i++) {
            cv.put(BLOCK_PHONES[i], blockPhone[i] ? 1 : 0);
            cv.put(BLOCK_SMS[i], blockSms[i] ? 1 : 0);
        }
    }

    @Override
    public String toString() {
        return "Contact{" +
                "id=" + id +
                ", contactId=" + contactId +
                ", name='" + name + '\'' +
                ", preferredPhone='" + preferredPhone + '\'' +
                ", isBlockAll=" + isBlockAll +
                ", phones=" + Arrays.toString(phones) +
                ", blockPhone=" + Arrays.toString(blockPhone) +
                ", blockSms=" + Arrays.toString(blockSms) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(contactId);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeString(preferredPhone);
        dest.writeInt(isBlockAll);
        dest.writeStringArray(phones);
        dest.writeBooleanArray(blockPhone);
        dest.writeBooleanArray(blockSms);
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            Contact contact = new Contact();
            contact.id = in.readInt();
            contact.contactId = in.readInt();
            contact.name = in.readString();
            contact.photo = in.readString();
            contact.preferredPhone = in.readString();
            contact.isBlockAll = in.readInt();
            contact.phones = in.createStringArray();
            contact.blockPhone = in.createBooleanArray();
            contact.blockSms = in.createBooleanArray();
            return contact;
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
