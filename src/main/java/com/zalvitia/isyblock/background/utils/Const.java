/*
 * Shared constants: preference key names, provider table and column names with their content URIs,
 * UriMatcher codes, request codes, intent extra keys and numeric type codes. BlockUtils reads
 * several of them, such as the ringer keys, the contact phone block-flag columns and the log type
 * values. Static final strings and primitives are inlined into the classes that read them, so a
 * changed value takes effect only after those classes are recompiled. Preference keys are the
 * names values are stored under, so renaming one leaves earlier saved values unread.
 */
package com.zalvitia.isyblock.background.utils;

import android.net.Uri;

import com.zalvitia.isyblock.R;

public class Const {

    /**
     * Tag for every Log.d call in BlockUtils; filtering logcat by it shows the ringer and
     * forwarding traces.
     */
    public static final String LOG_TAG = "NewIsyBlock";

    /**
     * Account-related keys; the stored value is tied to the exact text, so editing a key strands
     * data saved under the old one.
     */
    public static final String PREFERENCE_LOGGED = "logged";
    public static final String PREFERENCE_IS_LOGIN = "is_login";
    public static final String PREFERENCE_USER_TOKEN = "user_token";
    public static final String PREFERENCE_USER_NUMBER = "user_number";
    public static final String PREFERENCE_USER_NAME = "name";
    public static final String PREFERENCE_REFERRER = "user_referrer";

    public static final String PACKAGE_NAME = "com.zalvitia.isyblock";

    /**
     * The value ends with '/', so any text appended to it forms the next path segment.
     */
    public static final String TRACKER_URL_INSTALL = "http://203.0.113.1:8080/tracking-system/resources/tracking/install/";
    // Overrides TRACKER_URL_INSTALL when set, e.g. to a tracking server on this machine.
    public static final String SHARED_TRACKER_URL = "tracker_url";
    public static final String PREFERENCE_SUBS_DATE = "subs_date";
    public static final String PREFERENCE_LAST_PURCHASE_TOKEN = "last_purchase";

    public static final String TYPE_LOGGED_GOOGLE = "g";

    public static final boolean ENABLE_LOGGING = true;

    public static final boolean TEST_STATUS = false;
    public static final int PAID_STATUS = 0;

    public static final int DB_VERSION = 9;

    /**
     * Here SMS is 1 and phone is 2, while the log type strings below use "1" for a blocked call
     * and "2" for SMS, so the two schemes cannot be converted by value.
     */
    public static final int BLOCK_TYPE_SMS = 1;
    public static final int BLOCK_TYPE_PHONE = 2;

    //константы таблицы контактов
    public static final String CONTACTS_TABLE_NAME = "contacts";
    /**
     * URI_CONTACTS repeats "contacts" as a literal, so renaming the table means changing both
     * places.
     */
    public static final String CONTACTS_TABLE_NAME_MAX = "contacts_max";
    /**
     * '_id' is the key column name that Android's CursorAdapter requires; the log, timing and
     * group tables use the same name.
     */
    public static final String CONTACTS_ID = "_id";
    public static final String CONTACTS_NAME = "name";
    public static final String CONTACTS_NAME_LOWER = "name_lower";
    public static final String CONTACTS_LOAD_ID = "id_load";
    public static final String CONTACTS_MOBILE_PHONE = "mobile_phone";
    public static final String CONTACTS_HOME_PHONE = "home_phone";
    public static final String CONTACTS_WORK_PHONE = "work_phone";
    public static final String CONTACTS_OTHER_PHONE = "other_phone";
    public static final String CONTACTS_PHOTO = "photo";
    /**
     * getBlockedContactCount does not read these SMS flags, so a contact that is blocked only for
     * SMS is left out of that count.
     */
    public static final String CONTACTS_IS_BLOCK_MOBILE_SMS = "is_block_mobile_sms";
    public static final String CONTACTS_IS_BLOCK_HOME_SMS = "is_block_home_sms";
    public static final String CONTACTS_IS_BLOCK_WORK_SMS = "is_block_work_sms";
    public static final String CONTACTS_IS_BLOCK_OTHER_SMS = "is_block_other_sms";
    /**
     * getBlockedContactCount compares these four flags with the string "1", so a blocked number
     * has 1 stored in its flag.
     */
    public static final String CONTACTS_IS_BLOCK_MOBILE_PHONE = "is_block_mobile_phone";
    public static final String CONTACTS_IS_BLOCK_HOME_PHONE = "is_block_home_phone";
    public static final String CONTACTS_IS_BLOCK_WORK_PHONE = "is_block_work_phone";
    public static final String CONTACTS_IS_BLOCK_OTHER_PHONE = "is_block_other_phone";
    /**
     * Numbers 5 to 12 each have a call flag and an _SMS flag; getBlockedContactCount reads none of
     * them.
     */
    public static final String CONTACTS_IS_BLOCK_PHONE_5 = "is_block_phone_5";
    public static final String CONTACTS_IS_BLOCK_PHONE_5_SMS = "is_block_phone_5_sms";
    public static final String CONTACTS_IS_BLOCK_PHONE_6 = "is_block_phone_6";
    public static final String CONTACTS_IS_BLOCK_PHONE_6_SMS = "is_block_phone_6_sms";
    public static final String CONTACTS_IS_BLOCK_PHONE_7 = "is_block_phone_7";
    public static final String CONTACTS_IS_BLOCK_PHONE_7_SMS = "is_block_phone_7_sms";
    public static final String CONTACTS_IS_BLOCK_PHONE_8 = "is_block_phone_8";
    public static final String CONTACTS_IS_BLOCK_PHONE_8_SMS = "is_block_phone_8_sms";
    public static final String CONTACTS_IS_BLOCK_PHONE_9 = "is_block_phone_9";
    public static final String CONTACTS_IS_BLOCK_PHONE_9_SMS = "is_block_phone_9_sms";
    public static final String CONTACTS_IS_BLOCK_PHONE_10 = "is_block_phone_10";
    public static final String CONTACTS_IS_BLOCK_PHONE_10_SMS = "is_block_phone_10_sms";
    public static final String CONTACTS_IS_BLOCK_PHONE_11 = "is_block_phone_11";
    public static final String CONTACTS_IS_BLOCK_PHONE_11_SMS = "is_block_phone_11_sms";
    public static final String CONTACTS_IS_BLOCK_PHONE_12 = "is_block_phone_12";
    public static final String CONTACTS_IS_BLOCK_PHONE_12_SMS = "is_block_phone_12_sms";
    public static final String CONTACTS_PHONE_5 = "phone_5";
    public static final String CONTACTS_PHONE_6 = "phone_6";
    public static final String CONTACTS_PHONE_7 = "phone_7";
    public static final String CONTACTS_PHONE_8 = "phone_8";
    public static final String CONTACTS_PHONE_9 = "phone_9";
    public static final String CONTACTS_PHONE_10 = "phone_10";
    public static final String CONTACTS_PHONE_11 = "phone_11";
    public static final String CONTACTS_PHONE_12 = "phone_12";
    public static final String CONTACTS_IS_BLOCK_ALL = "is_block_all";
    public static final String CONTACTS_MISSED_NUMBER = "missed_number";
    public static final String CONTACTS_BLOCKED_NUMBER = "blocked_number";


    //константы таблицы записей журнала
    public static final String LOG_TABLE_NAME = "log";
    public static final String LOG_ID = "_id";
    /**
     * getLogCount matches this column against the contact id string it is given.
     */
    public static final String LOG_CONTACT_ID = "contact_id";
    public static final String LOG_NAME = "name";
    public static final String LOG_PHONE = "phone";
    public static final String LOG_DATE_TIME = "date";
    public static final String LOG_DATE_TIME_MILLISECOND = "date_in_millisecond";
    public static final String LOG_TITLE_LOWER = "title_lower";
    /**
     * getLogCount filters on this column using LOG_TEXT_MESSAGE_BLOCK_CALL.
     */
    public static final String LOG_TEXT_MASSAGE_TYPE = "message_type";
    public static final String LOG_IS_READED = "is_readed";


    public static final String TIMING_TABLE_NAME = "timing";
    public static final String TIMING_ID = "_id";
    public static final String TIMING_NAME = "name";
    public static final String TIMING_TYPE = "type";
    public static final String TIMING_CONTACT_ID = "contact";
    public static final String TIMING_DATE_TIME = "date_time";
    public static final String TIMING_DATE_TIME_MILLISECOND = "date_time_mil";
    public static final String TIMING_DAYS = "days";
    public static final String TIMING_END_TIME = "end_time";
    public static final String TIMING_DURATION = "duration";
    public static final String TIMING_IS_RUN = "is_run";

    /**
     * The table is named group_tables, and URI_GROUP's path uses that full name.
     */
    public static final String GROUP_TABLE_NAME = "group_tables";
    public static final String GROUP_ID = "_id";
    public static final String GROUP_NAME = "name";
    public static final String GROUP_PARTICIPANTS = "participants";

    //константы UriMatcher
    public static final int CONTACTS_CODE = 1;
    /**
     * A UriMatcher returns one code per registered path and uses NO_MATCH (-1) for no hit, so
     * these codes must stay distinct and never be -1.
     */
    public static final int LOG_CODE = 2;
    public static final int TIMING_CODE = 3;
    public static final int CONTACTS_MAX_CODE = 4;
    public static final int SMS_CODE = 5;
    public static final int GROUP_CODE = 6;

    //константы адрес базовый
    public static final String PROVIDER_AUTORITY = "com.zalvitia.black_list_provider";
    public static final String SMS_PROVIDER = "sms";
    /**
     * Each URI spells the authority out as a literal instead of building on PROVIDER_AUTORITY, so
     * a change to the authority must be made in all five; the sms path equals SMS_PROVIDER.
     */
    public static final Uri URI_CONTACTS = Uri.parse("content://com.zalvitia.black_list_provider/contacts");
    public static final Uri URI_LOG = Uri.parse("content://com.zalvitia.black_list_provider/log");
    public static final Uri URI_TIMING = Uri.parse("content://com.zalvitia.black_list_provider/timing");
    public static final Uri URI_SMS = Uri.parse("content://com.zalvitia.black_list_provider/sms");
    public static final Uri URI_GROUP = Uri.parse("content://com.zalvitia.black_list_provider/group_tables");

    public static final String SHARED_THEME = "theme";
    public static final String SHARED_LOCALE = "locale";
    public static final String SHARED_BLOCK_INTERNATIONAL = "block_international";
    public static final String SHARED_BLOCK_UNDEFINED = "block_undefined";
    public static final String SHARED_BLOCK_DRIVE = "block_drive";
    public static final String SHARED_BLOCK_NON_CONTACTS = "block_non_contacts";
    /**
     * setDeliver sets this to true once a forwarding number is saved from its dialog.
     */
    public static final String SHARED_BLOCK_FORWARD_UNDEFINED = "block_forward_undefined";
    public static final String SHARED_BLOCK_FORWARD_WRONG = "block_forward_wrong";
    public static final String SHARED_BLOCK_SILENT = "block_silent";
    public static final String SHARED_FIRST_TIME_IN_APP = "is_first_time";
    public static final String SHARED_AUTO_ANSWER = "auto_answer";
    /**
     * setDeliver writes END_CALL_PREFERENCE_VALUE here when the user closes the number dialog.
     */
    public static final String SHARED_BLOCK_TYPE = "block_type";
    public static final String SHARED_LOADED_CONTACTS = "is_loaded_contacts";
    public static final String SHARED_NAME_PROFILE = "name_profile";
    /**
     * Holds the forwarding number with only digits, '.' and '+' kept; an empty value makes
     * setDeliver ask for a number.
     */
    public static final String SHARED_PHONE_PROFILE = "phone_profile";
    /**
     * These two keys hold AudioManager int values written by saveRingingMode and read by
     * restoreRingingMode; restoreNormalRingingMode rewrites only the ringer key.
     */
    public static final String SHARED_RINGER_MODE = "ringer_mode";
    public static final String SHARED_VIBRATE_MODE = "vibrate_mode";
    public static final String SHARED_PASSWORD = "password";
    public static final String SHARED_BLOCK_ALL = "block_all";
    public static final String SHARED_BLOCK_SHORT_NUMBERS = "block_short";
    public static final String SHARED_END_TUTORIAL = "is_loaded_contacts";
    public static final String SHARED_TUTORIAL_POSITION = "position_tutorial";
    public static final String SHARED_BLOCK_TIMING = "block_timing";
    public static final String SHARED_RESTART_ACTIVITY = "restart_activity";
    public static final String SHARED_PHOTO_PROFILE = "photo";
    public static final String SHARED_ID_PROFILE = "id";
    public static final String SHARED_VERSION_CODE = "version_code";
    public static final String SHARED_FACEBOOK_COUNTER = "facebook_counter";

    public static final String GROUP_BLOCK_SMS = "block_sms";
    public static final String GROUP_BLOCK_PHONE = "block_phone";
    /**
     * onActivityResult tells requests apart by code, so this 15 must stay different from 14, 123,
     * 3 and 4 below.
     */
    public static final int BLOCK_ALL_REQUEST = 15;

    //константы request code
    public static final int ATTACH_VCARD_REQUEST_CODE = 14;
    public static final int SETTINGS_REQUEST = 123;
    public static final int NEW_ACTIVITY_REQUEST = 3;
    public static final int NEW_FROM_HISTORY_ACTIVITY_REQUEST = 4;

    public static final String TIMING_TYPE_ALL = "a";
    public static final String TIMING_TYPE_CONTACT = "c";

    public static final String BLOCK_DIALOG_TYPE = "block_dialog_type";

    //константы типов диалога
    public static final int BLOCK_DIALOG_TYPE_HISTORY = 1;

    //константы типов фрагментов
    public static final int FRAGMENT_CONTACTS = 0;
    public static final int FRAGMENT_WHITE_CONTACTS = 0;
    public static final int FRAGMENT_BLOCKED_CONTACTS = 1;
    public static final int FRAGMENT_LOG = 2;

    //константы для перименных в бандлах или интентах
    public static final String CONTACT_EXTRA = "contact";
    /**
     * Sender and receiver must use the same constant; the text "contact" is also a timing column
     * name, which does not clash because extras and columns are separate namespaces.
     */
    public static final String EXTRA_TEST_STATUS = "test_status";
    public static final String FROM_BLOCK_EXTRA = "from_block";
    public static final String EXTRA_SMS_PHONE = "sms_phone";
    public static final String EXTRA_SMS_NAME = "sms_name";
    public static final String EXTRA_TYPE_MODE = "mode";
    public static final String EXTRA_NEW_NAME = "new_name";
    public static final String EXTRA_TIME_DESCRIPTOR = "descriptor";
    public static final String NUMBER_EXTRA = "number";
    public static final String GROUP_EXTRA = "group_extra";

    //константы таипов блокировок контакт
    public static final int CONTACT_TYPE_5 = 25;
    /**
     * The codes follow the number suffix as CONTACT_TYPE_n = 20 + n, so CONTACT_TYPE_9 is 29; the
     * all-numbers and white-list codes continue at 33 and 34.
     */
    public static final int CONTACT_TYPE_6 = 26;
    public static final int CONTACT_TYPE_7 = 27;
    public static final int CONTACT_TYPE_8 = 28;
    public static final int CONTACT_TYPE_9 = 29;
    public static final int CONTACT_TYPE_10 = 30;
    public static final int CONTACT_TYPE_11 = 31;
    public static final int CONTACT_TYPE_12 = 32;
    public static final int CONTACT_TYPE_ALL_NUMBERS = 33;
    public static final int CONTACT_TYPE_WHITE_LIST = 34;

    //константы типов блокировки режима звонка
    public static final int SILENT_MODE = 0;
    /**
     * These app codes are separate from the AudioManager values that BlockUtils stores under
     * SHARED_RINGER_MODE. AudioManager uses 1 for vibrate and 2 for normal, so RINGING_MODE must
     * not be passed to setRingerMode.
     */
    public static final int RINGING_MODE = 1;

    //константы состояния тайминга
    public static final int TIMING_NOT_RUN = 0;
    public static final int TIMING_RUN = 1;

    //константы журнала для разграничения типов блокировки
    public static final String LOG_TEXT_MESSAGE_BLOCK_CALL = "1";
    /**
     * These are strings because they are bound as selection arguments; getLogCount puts
     * LOG_TEXT_MESSAGE_BLOCK_CALL directly into its args array.
     */
    public static final String LOG_TEXT_MESSAGE_BLOCK_SMS = "2";

    public static final String MESSAGE_BLOCK_UNDEFINED_START = "undefined start";
    public static final String MESSAGE_BLOCK_UNDEFINED_STOP = "undefined stop";
    /**
     * setDeliver stores this as the SHARED_BLOCK_TYPE value when no forwarding number is given.
     */
    public static final String END_CALL_PREFERENCE_VALUE = "e";
    public static final String WRONG_NUMBER_PREFERENCE_VALUE = "w";

    public static final int TUTORIAL_PAGES_COUNT = 7;

    //константы туториала
    public static final String TUTORIAL_EXTRA_IMAGE = "image";
    public static final String TUTORIAL_EXTRA_TEXT = "text";
    public static final String TUTORIAL_EXTRA_BUTTON_TEXT = "tutorial_button_text";
    public static final String TUTORIAL_EXTRA_POSITION = "position";
    /**
     * The array is indexed from 0 and lists tutorial_6 before tutorial_5, so from the fifth entry
     * on the index no longer follows the drawable's number.
     */
    public static final int[] TUTORIAL_ICON_ARRAY = new int[]{
            R.drawable.tutorial_1,
            R.drawable.tutorial_2,
            R.drawable.tutorial_3,
            R.drawable.tutorial_4,
            R.drawable.tutorial_6,
            R.drawable.tutorial_5
    };
}
