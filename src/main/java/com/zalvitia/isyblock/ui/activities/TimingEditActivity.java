/*
 * Edits one stored blocking timing, or a new one, and writes it back through the timing content
 * provider. setDefaultValues reads the row named by the "_id" extra, parses its descriptor into a
 * Timing, and copies days, times and block types into the views. From then on, checkbox,
 * day-button and text-watcher callbacks write each change straight into timingCurrent. Saving
 * turns timingCurrent into a descriptor, inserts or updates the row, sets the "block_timing"
 * preference, and schedules or cancels a pair of daily alarms for SilentModeReceiver. Deleting
 * removes the row and cancels the same alarm pair.
 */
package com.zalvitia.isyblock.ui.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.receivers.SilentModeReceiver;
import com.zalvitia.isyblock.background.utils.BlockUtils;
import com.zalvitia.isyblock.background.utils.Const;
import com.zalvitia.isyblock.background.utils.ContactImageUtil;
import com.zalvitia.isyblock.background.utils.L;
import com.zalvitia.isyblock.data.pojo_and_managers.Timing;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * For change parameters of current timing period
 */
public class TimingEditActivity extends ISYActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Tag values that markEditText stores on the four time fields. The error check reads back the
     * tag, not the text color.
     */
    private static final int OK_VALIDATE = 0, ERROR_VALIDATE = 1;

    /**
     * True only when a stored row with a non-empty descriptor was loaded. clearTimingPeriod does
     * nothing unless it is set.
     */
    private boolean flagFromHistory = false;
    /**
     * Set when the "_id" extra is not positive. It decides whether saving inserts a row or updates
     * one.
     */
    private boolean flagNewTiming = false;
    /**
     * Recomputed by markEditText each time any time field is marked, and read by saveTimingPeriod.
     */
    private boolean isHaveError = false;
    /**
     * Row id of the timing, which becomes the new row's id after an insert. Alarm request codes
     * are built from it as id*2 and id*2+1, so it must hold the final row id before alarms are set
     * or cancelled.
     */
    private int id;
    /**
     * Working copy that every view callback writes into. Its isLoaded flag stays false while the
     * views are filled, so callbacks fired by that filling don't write back.
     */
    private Timing timingCurrent;

    /**
     * Holds the seven day buttons. Each child's tag carries its Integer flag, 0 or 1.
     */
    private ViewGroup group;
    private CheckBox cbBlockAll, cbBlockAsWrong, cbBlockHidden, cbBlockNotContacts, cbBlockInternational, cbBlockSilentMode;
    private EditText etHHBegin, etHHEnd, etMMBegin, etMMEnd, etName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_edit);
        initTEViews();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setTimeAndType checks boxes before isLoaded is set. Those programmatic changes therefore
        // skip the exclusion rules and leave the flags parsed from the descriptor untouched.
        if (!timingCurrent.isLoaded)
            return;
        // changeSwitchers runs first. Each box it unchecks re-enters this method with isChecked
        // false, which clears that box's own slot in timingBlockType; only then is the clicked
        // box's slot written.
        changeSwitchers(buttonView.getId(), isChecked);
        updateTiming(buttonView.getId(), isChecked);
    }

    /**
     * Maps each checkbox to its slot in timingBlockType: cbBlockAll 0, cbBlockHidden 1,
     * cbBlockNotContacts 2, cbBlockInternational 3, cbBlockAsWrong 4, cbBlockSilentMode 5. A slot
     * holds 1 when its box is checked and 0 otherwise.
     */
    private void updateTiming(int id, boolean isChecked) {
        switch (id) {
            case R.id.cbBlockAllDialogTiming: {
                L.print(this, "all checked - " + isChecked);
                // cbBlockAll and cbBlockAsWrong exclude each other: checking either one unchecks
                // the other, here and in the as-wrong case below.
                if (isChecked) {
                    cbBlockAsWrong.setChecked(false);
                }
                timingCurrent.timingBlockType[0] = isChecked ? 1 : 0;
                break;
            }

            case R.id.cbBlockHiddenDialogTiming: {
                L.print(this, "hidden checked - " + isChecked);
                timingCurrent.timingBlockType[1] = isChecked ? 1 : 0;
                break;
            }

            case R.id.cbBlockNotFromContactDialogTiming: {
                L.print(this, "hidden checked - " + isChecked);
                timingCurrent.timingBlockType[2] = isChecked ? 1 : 0;
                break;
            }

            case R.id.cbBlockInternationalDialogTiming: {
                L.print(this, "hidden checked - " + isChecked);
                timingCurrent.timingBlockType[3] = isChecked ? 1 : 0;
                break;
            }

            case R.id.cbBlockAsWrongDialogTiming: {
                L.print(this, "as wrong checked - " + isChecked);
                if (isChecked) {
                    cbBlockAll.setChecked(false);
                }
                timingCurrent.timingBlockType[4] = isChecked ? 1 : 0;
                break;
            }

            case R.id.cbBlockSilentDialogTiming: {
                L.print(this, "hidden checked - " + isChecked);
                // Checking silent mode unchecks cbBlockAll but leaves cbBlockAsWrong alone, so
                // silent mode and as wrong can be on together.
                if (isChecked) {
                    cbBlockAll.setChecked(false);
                }
                timingCurrent.timingBlockType[5] = isChecked ? 1 : 0;
                break;
            }
        }
    }

    /**
     * Keeps the two groups of options apart. Example: with hidden and international checked,
     * checking cbBlockAll unchecks both; checking hidden afterwards unchecks cbBlockAll and
     * cbBlockAsWrong again. Unchecking a box never changes the others.
     */
    private void changeSwitchers(int id, boolean isChecked) {
        if (isChecked && (id == R.id.cbBlockAllDialogTiming || id == R.id.cbBlockAsWrongDialogTiming || id == R.id.cbBlockSilentDialogTiming)) {
            cbBlockHidden.setChecked(false);
            cbBlockNotContacts.setChecked(false);
            cbBlockInternational.setChecked(false);
        } else if (isChecked) {
            cbBlockAll.setChecked(false);
            cbBlockAsWrong.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // These text views and the menu items mSave and mDelete lead to the same two actions.
            case R.id.tvSaveActivityTimingEdit: {
                saveTimingPeriod();
                break;
            }

            case R.id.tvDeleteActivityTimingEdit: {
                clearTimingPeriod();
                break;
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.timing_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mSave: {
                saveTimingPeriod();
                return true;
            }

            case R.id.mDelete: {
                clearTimingPeriod();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * initElements must run before setDefaultValues, which fills the views that initElements looks
     * up.
     */
    void initTEViews() {
        setToolbar(this, R.string.timing_edit, false);
        initElements();
        setDefaultValues();
    }

    /**
     * Chooses between loading a stored timing and starting a new one. It sets isLoaded last, so
     * callbacks start writing only once the views hold the stored values.
     */
    private void setDefaultValues() {
        // A missing _id (or no extras) gives -1. Any id that is not positive opens the screen for
        // a new timing.
        id = getIntent().getIntExtra("_id", -1);
        Cursor mCursor = null;
        // The query is limited to type 'a' rows with this _id, and only the "days" descriptor and
        // the name are read.
        if (id > 0) {
            mCursor = getContentResolver().query(Const.URI_TIMING,
                    new String[]{"days", "name"}, "type='a' AND _id = " + id, null, null);
            flagNewTiming = false;
            L.print(this, "From history - " + id);
        } else {
            flagNewTiming = true;
            L.print(this, "New timing");
        }
        // A positive id with no matching row falls to the else branch. A blank Timing is used
        // there, but flagNewTiming stays false, so saving issues an update for that id rather than
        // an insert.
        if (mCursor != null && mCursor.getCount() > 0) {
            // from list
            mCursor.moveToFirst();
            String descriptor = mCursor.getString(mCursor.getColumnIndex("days"));
            String name = mCursor.getString(mCursor.getColumnIndex("name"));
            if (name!=null)
                etName.setText(name);
            L.print(this, "query cursor for timing start - " + mCursor.getCount() + " descriptor - " + descriptor);
            // Only a non-empty descriptor marks the screen as loaded from a stored row.
            // createTimingArrays runs before setDays and setTimeAndType because both read the
            // arrays it fills.
            if (descriptor != null && !descriptor.equals("")) {
                flagFromHistory = true;
                timingCurrent = new Timing(descriptor);
                timingCurrent.createTimingArrays();
                setDays();
                setTimeAndType();
            }
        } else { // add new
            timingCurrent = new Timing();
        }
        if (mCursor != null)
            mCursor.close();
        timingCurrent.isLoaded = true;
    }

    private void initElements() {
        etName = (EditText) findViewById(R.id.etNameDialogTiming);

        cbBlockAll = (CheckBox) findViewById(R.id.cbBlockAllDialogTiming);
        cbBlockAll.setOnCheckedChangeListener(this);
        cbBlockHidden = (CheckBox) findViewById(R.id.cbBlockHiddenDialogTiming);
        cbBlockHidden.setOnCheckedChangeListener(this);
        cbBlockNotContacts = (CheckBox) findViewById(R.id.cbBlockNotFromContactDialogTiming);
        cbBlockNotContacts.setOnCheckedChangeListener(this);
        cbBlockInternational = (CheckBox) findViewById(R.id.cbBlockInternationalDialogTiming);
        cbBlockInternational.setOnCheckedChangeListener(this);
        cbBlockAsWrong = (CheckBox) findViewById(R.id.cbBlockAsWrongDialogTiming);
        cbBlockAsWrong.setOnCheckedChangeListener(this);
        cbBlockSilentMode = (CheckBox) findViewById(R.id.cbBlockSilentDialogTiming);
        cbBlockSilentMode.setOnCheckedChangeListener(this);
        etHHBegin = (EditText) findViewById(R.id.etHHBeginDialogTiming);
        etHHBegin.addTextChangedListener(textWatcherHours);
        etMMBegin = (EditText) findViewById(R.id.etMMBeginDialogTiming);
        etMMBegin.addTextChangedListener(textWatcherMin);
        etHHEnd = (EditText) findViewById(R.id.etHHEndDialogTiming);
        etHHEnd.addTextChangedListener(textWatcherHours);
        etMMEnd = (EditText) findViewById(R.id.etMMEndDialogTiming);
        etMMEnd.addTextChangedListener(textWatcherMin);
        group = (ViewGroup) findViewById(R.id.llTimingDays);

        // Every day button starts with tag 0 (day off), and setDays replaces the tags for a loaded
        // timing. The click listener casts the tag to Integer, so the tag must always be an
        // Integer.
        for (int index = 0; index < group.getChildCount(); index++) {
            group.getChildAt(index).setOnClickListener(listener);
            group.getChildAt(index).setTag(0);
        }
    }

    /**
     * Walks the children by position, 0 to 6, against timingFlags. The click listener instead
     * picks the flag index by view id, Monday 0 through Sunday 6, so the two agree only if the
     * layout lists the days in that order. A selected day gets the rounded background tinted with
     * ContactImageUtil.getColor and white text; an unselected day gets a white background and
     * black text.
     */
    private void setDays() {
        for (int index = 0; index < 7; index++) {
            if (timingCurrent.timingFlags[index] == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    group.getChildAt(index).setBackgroundResource(R.drawable.rounded_button);
                    ((GradientDrawable) group.getChildAt(index).getBackground()).setColor(ContactImageUtil.getColor(this));
                    ((TextView) group.getChildAt(index)).setTextColor(getResources().getColor(android.R.color.white, getTheme()));
                } else {
                    group.getChildAt(index).setBackgroundResource(R.drawable.rounded_button);
                    ((GradientDrawable) group.getChildAt(index).getBackground()).setColor(ContactImageUtil.getColor(this));
                    ((TextView) group.getChildAt(index)).setTextColor(getResources().getColor(android.R.color.white));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    group.getChildAt(index).setBackgroundColor(getResources().getColor(android.R.color.white));
                    ((TextView) group.getChildAt(index)).setTextColor(getResources().getColor(android.R.color.black, getTheme()));
                } else {
                    group.getChildAt(index).setBackgroundColor(getResources().getColor(android.R.color.white));
                    ((TextView) group.getChildAt(index)).setTextColor(getResources().getColor(android.R.color.black));
                }
            }
            // The tag becomes the same 0 or 1 that the click listener toggles later.
            group.getChildAt(index).setTag(timingCurrent.timingFlags[index]);
        }
    }

    /**
     * Toggles a day button between selected and not, restyles it as setDays does, and stores the
     * new tag in timingFlags at the index its id maps to. Example: clicking Wednesday while its
     * tag is 0 sets the tag to 1 and timingFlags[2] to 1.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view id that matches no case leaves day at 0, so the click would write Monday's
            // flag.
            int day = 0;
            switch (v.getId()) {
                case R.id.btnSaturdayDialogTiming: {
                    day = 5;
                    break;
                }

                case R.id.btnSundayDialogTiming: {
                    day = 6;
                    break;
                }

                case R.id.btnMondayDialogTiming: {
                    day = 0;
                    break;
                }

                case R.id.btnTuesdayDialogTiming: {
                    day = 1;
                    break;
                }

                case R.id.btnWednethdayDialogTiming: {
                    day = 2;
                    break;
                }

                case R.id.btnThurthdayDialogTiming: {
                    day = 3;
                    break;
                }

                case R.id.btnFridayDialogTiming: {
                    day = 4;
                    break;
                }
            }
            Log.d("NewIsyBlock", "ISYActivity: click with tag - " + v.getTag());
            if ((Integer) v.getTag() == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    v.setBackgroundResource(R.drawable.rounded_button);
                    ((GradientDrawable) v.getBackground()).setColor(ContactImageUtil.getColor(TimingEditActivity.this));
                    ((TextView) v).setTextColor(getResources().getColor(android.R.color.white, getTheme()));
                } else {
                    v.setBackgroundResource(R.drawable.rounded_button);
                    ((GradientDrawable) v.getBackground()).setColor(ContactImageUtil.getColor(TimingEditActivity.this));
                    ((TextView) v).setTextColor(getResources().getColor(android.R.color.white));
                }
                v.setTag(1);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    v.setBackgroundColor(getResources().getColor(android.R.color.white, getTheme()));
                    ((TextView) v).setTextColor(getResources().getColor(android.R.color.black, getTheme()));
                } else {
                    v.setBackgroundColor(getResources().getColor(android.R.color.white));
                    ((TextView) v).setTextColor(getResources().getColor(android.R.color.black));
                }
                v.setTag(0);
            }
            // The tag was just flipped above, so this stores the new state.
            timingCurrent.timingFlags[day] = (Integer) v.getTag();
        }
    };

    /**
     * Runs only for a stored timing, where flagNewTiming is false, so a zero shows as "00" and any
     * other value shows unpadded, e.g. 7 as "7". Boxes are only ever checked here, never
     * unchecked, and their callbacks change nothing because isLoaded is still false. The setText
     * calls still reach the text watchers, which may mark a field red or move focus but write
     * nothing back.
     */
    private void setTimeAndType() {
        if (timingCurrent.timingTime[0] != 0)
            etHHBegin.setText(timingCurrent.timingTime[0] + "");
        else if (!flagNewTiming)
            etHHBegin.setText("00");
        if (timingCurrent.timingTime[1] != 0)
            etMMBegin.setText(timingCurrent.timingTime[1] + "");
        else if (!flagNewTiming)
            etMMBegin.setText("00");
        if (timingCurrent.timingTime[2] != 0)
            etHHEnd.setText(timingCurrent.timingTime[2] + "");
        else if (!flagNewTiming)
            etHHEnd.setText("00");
        if (timingCurrent.timingTime[3] != 0)
            etMMEnd.setText(timingCurrent.timingTime[3] + "");
        else if (!flagNewTiming)
            etMMEnd.setText("00");
        if (timingCurrent.timingBlockType[0] != 0)
            cbBlockAll.setChecked(true);
        if (timingCurrent.timingBlockType[1] != 0)
            cbBlockHidden.setChecked(true);
        if (timingCurrent.timingBlockType[2] != 0)
            cbBlockNotContacts.setChecked(true);
        if (timingCurrent.timingBlockType[3] != 0)
            cbBlockInternational.setChecked(true);
        if (timingCurrent.timingBlockType[4] != 0)
            cbBlockAsWrong.setChecked(true);
        if (timingCurrent.timingBlockType[5] != 0)
            cbBlockSilentMode.setChecked(true);
    }




    /**
     * Shared by etHHBegin and etHHEnd. It finds which field changed by comparing the hashCode of
     * each field's text with that of s.
     */
    TextWatcher textWatcherHours = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a field sets its time value to 0 and leaves the field's color and tag as
            // they were.
            if (s == null || s.toString().equals("")) {
                if (etHHBegin.getText().hashCode() == s.hashCode())
                    timingCurrent.timingTime[0] = 0;
                if (etHHEnd.getText().hashCode() == s.hashCode())
                    timingCurrent.timingTime[2] = 0;
            } else {
                L.print(TimingEditActivity.this, "after text change - " + s.toString());
                // Accepts 0 to 23. A non-digit entry or a value of 24 or more turns the field red
                // and keeps the stored value at its last accepted number. Example: "23" stores 23,
                // while "25" marks the field red and the stored hour stays as before.
                if (!isNumber(s.toString()) || Integer.parseInt(s.toString()) >= 24) {
                    if (etHHBegin.getText().hashCode() == s.hashCode())
                        markEditText(etHHBegin, false);
                    if (etHHEnd.getText().hashCode() == s.hashCode())
                        markEditText(etHHEnd, false);
                } else {
                    L.print(TimingEditActivity.this, "timing changed - " + timingCurrent.toString());
                    // Writes only after loading, so filling the fields from a stored timing
                    // neither marks nor rewrites them.
                    if (timingCurrent.isLoaded) {
                        if (etHHBegin.getText().hashCode() == s.hashCode()) {
                            markEditText(etHHBegin, true);
                            timingCurrent.timingTime[0] = Integer.parseInt(etHHBegin.getText().toString());
                            L.print(TimingEditActivity.this, "timing changed - " + timingCurrent.toString());
                        }
                        if (etHHEnd.getText().hashCode() == s.hashCode()) {
                            timingCurrent.timingTime[2] = Integer.parseInt(etHHEnd.getText().toString());
                            L.print(TimingEditActivity.this, "timing changed - " + timingCurrent.toString());
                            markEditText(etHHEnd, true);
                        }
                    }
                }
                // Any two-character entry, valid or not, moves focus to the matching minutes
                // field.
                if (s.toString().length() == 2) {
                    if (etHHBegin.getText().hashCode() == s.hashCode())
                        etMMBegin.requestFocus();
                    if (etHHEnd.getText().hashCode() == s.hashCode())
                        etMMEnd.requestFocus();
                }
            }
        }
    };

    /**
     * Works like textWatcherHours for etMMBegin and etMMEnd, with an accepted range of 0 to 59.
     * Example: "59" stores 59, and "60" turns the field red.
     */
    TextWatcher textWatcherMin = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s == null || s.toString().equals("")) {
                if (etMMBegin.getText().hashCode() == s.hashCode())
                    timingCurrent.timingTime[1] = 0;
                if (etMMEnd.getText().hashCode() == s.hashCode())
                    timingCurrent.timingTime[3] = 0;
            } else {
                L.print(TimingEditActivity.this, "after text change - " + s.toString());
                if (!isNumber(s.toString()) || Integer.parseInt(s.toString()) >= 60) {
                    if (etMMBegin.getText().hashCode() == s.hashCode())
                        markEditText(etMMBegin, false);
                    if (etMMEnd.getText().hashCode() == s.hashCode())
                        markEditText(etMMEnd, false);
                } else {
                    if (timingCurrent.isLoaded) {
                        if (etMMBegin.getText().hashCode() == s.hashCode()) {
                            markEditText(etMMBegin, true);
                            timingCurrent.timingTime[1] = Integer.parseInt(etMMBegin.getText().toString());
                            L.print(TimingEditActivity.this, "timing changed - " + timingCurrent.toString());
                        }
                        if (etMMEnd.getText().hashCode() == s.hashCode()) {
                            markEditText(etMMEnd, true);
                            timingCurrent.timingTime[3] = Integer.parseInt(etMMEnd.getText().toString());
                            L.print(TimingEditActivity.this, "timing changed - " + timingCurrent.toString());
                        }
                    }
                }
                // Two characters in the start minutes move focus on to the end hour. The end
                // minutes field keeps focus.
                if (s.toString().length() == 2) {
                    if (etMMBegin.getText().hashCode() == s.hashCode())
                        etHHEnd.requestFocus();
                }
            }
        }
    };


    /**
     * Sets the field's color and validation tag, then rebuilds isHaveError from the tags of all
     * four time fields.
     */
    private void markEditText(EditText et, boolean isOK) {
        if (isOK) {
            et.setTextColor(Color.BLACK);
            et.setTag(OK_VALIDATE);
        } else {
            et.setTextColor(Color.RED);
            et.setTag(ERROR_VALIDATE);
        }
        // isHaveError holds while any time field still shows a rejected entry.
        isHaveError = false;
        // An empty field does not count even if its tag still says ERROR_VALIDATE, because the
        // length check comes first.
        for (EditText field : new EditText[]{etHHBegin, etMMBegin, etHHEnd, etMMEnd}) {
            if (field.length() > 0 && Integer.valueOf(ERROR_VALIDATE).equals(field.getTag()))
                isHaveError = true;
        }
    }

    /**
     * True only when the whole string is one or more ASCII digits, since matches() must cover the
     * entire input. Signs, spaces and an empty string fail.
     */
    private boolean isNumber(String number) {
        Pattern pattern = Pattern.compile("^[0-9]+");
        return pattern.matcher(number).matches();
    }

    /**
     * Works only for a timing loaded from a stored row. For any other timing it does nothing and
     * the screen stays open.
     */
    private void clearTimingPeriod() {
        if (flagFromHistory) {
            ContentResolver cr = getContentResolver();
            cr.delete(Const.URI_TIMING, "type='a' AND _id = " + id, null);
            flagFromHistory = false;
            timingCurrent = null;
            // Runs while id still names the deleted row, so it cancels that row's alarm pair. It
            // then restores ringing mode if no timing rows are left.
            stopAlarmScheduler();
            finish();
        }
    }



    /**
     * The row is written before any alarm is set, so that an insert first yields the id the alarm
     * request codes are built from.
     */
    private void saveTimingPeriod() {
        // A name is required. Saving is refused while a time field is marked red.
        if (isHaveError || etName.getText().toString().equals(""))
            return;
        // an untouched timing has nothing to save
        if (!timingCurrent.save().equals("0000000;0:0:0:0;000000")) {
            // The same descriptor is rebuilt by setAlarmSilent and put into both alarm intents.
            String descriptor = timingCurrent.save();
            // Mirrors Timing.isEmpty into the "block_timing" preference. The same value is written
            // again after the row is saved.
            if (!timingCurrent.isEmpty()) {
                // enable preference
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("block_timing", true).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("block_timing", false).apply();
            }
            L.print(this, "saved after change - " + timingCurrent.toString());
            String name = etName.getText().toString();
            ContentValues contentValues = new ContentValues();
            contentValues.put("type", "a");
            contentValues.put("days", descriptor);
            contentValues.put("is_run", Const.TIMING_RUN);
            if (!name.equals(""))
                contentValues.put("name", name);
            if (!flagNewTiming) {
                // A timing opened with a positive id is updated by its _id. Every save keeps the
                // type at 'a' and sets is_run to Const.TIMING_RUN.
                int update = getContentResolver().update(Const.URI_TIMING, contentValues, "type='a' AND _id = " + id, null);
                L.print(this, "Update - " + update);
            } else {
                Uri insert = getContentResolver().insert(Const.URI_TIMING, contentValues);
                // The new row id is parsed from the last path segment of the returned URI, which
                // must be numeric.
                id = Integer.parseInt(insert.getLastPathSegment());
                L.print(this, "Insert - " + id);
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("block_timing", !timingCurrent.isEmpty()).apply();
            L.print(this, "saved - " + descriptor + " timing " + timingCurrent.toString());
            // With silent mode checked, this row's alarms are scheduled again from the saved
            // times; otherwise its alarm pair is cancelled.
            if (cbBlockSilentMode.isChecked()) {
                startAlarmScheduler(timingCurrent);
            } else {
                stopAlarmScheduler();
            }
            finish();
        } else
            return;
    }

    /**
     * Builds today's start and end instants from timingTime. Only hour and minute are set, so
     * seconds and milliseconds come from the current time.
     */
    private void startAlarmScheduler(Timing mTimingPeriod) {
        // for start
        Calendar mCurrentTime = Calendar.getInstance();
        L.print(this, "for MyIntentService Current time - " + mCurrentTime.getTime().toString());
        mCurrentTime.setTimeInMillis(System.currentTimeMillis());
        mCurrentTime.set(Calendar.HOUR_OF_DAY, mTimingPeriod.timingTime[0]);
        mCurrentTime.set(Calendar.MINUTE, mTimingPeriod.timingTime[1]);
        // for stop
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(System.currentTimeMillis());
        endTime.set(Calendar.HOUR_OF_DAY, mTimingPeriod.timingTime[2]);
        endTime.set(Calendar.MINUTE, mTimingPeriod.timingTime[3]);
        L.print(this, "for MyIntentService Is timing cross - " + mTimingPeriod.isCrossDay);
        // For a period that crosses midnight, the end moves one day ahead. Example: 22:00 to 06:00
        // checked at 23:00 gives an end of 06:00 tomorrow, still ahead, so nothing shifts and the
        // 22:00 start stays today.
        if (mTimingPeriod.isCrossDay)
            endTime.setTimeInMillis(endTime.getTimeInMillis() + 24 * 60 * 60 * 1000);
        // A period that is already over today starts tomorrow, since an alarm set in the past
        // fires at once. A start that is past while the end is still ahead fires at once and
        // silences the phone inside its period.
        if (endTime.getTimeInMillis() < System.currentTimeMillis()) {
            // Example: 08:00 to 17:00 checked at 23:00 has its end behind now, so both move to
            // 08:00 and 17:00 tomorrow.
            mCurrentTime.add(Calendar.DAY_OF_MONTH, 1);
            endTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        L.print(this, "for MyIntentService start - " + mCurrentTime.getTime().toString() +
                " stop - " + endTime.getTime().toString());
        // The request codes give each row its own two alarms: row 5 uses 10 and 11, row 6 uses 12
        // and 13, so no two rows share a code. Both alarms repeat every 24 hours.
        setAlarmSilent(mCurrentTime.getTimeInMillis(), endTime.getTimeInMillis(), id*2, id*2+1, 24 * 60 * 60 * 1000);
        L.print(this, "for MyIntentService Timing set " + mTimingPeriod.toString());
    }

    /**
     * Registers two repeating broadcasts to SilentModeReceiver, one with mode SILENT_MODE at
     * startTime and one with RINGING_MODE at endTime. Each carries the current descriptor.
     */
    private void setAlarmSilent(long startTime, long endTime, int startRequestCode, int stopRequestCode, long period) {

        AlarmManager mManagerStart = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent mIntentStart;
        PendingIntent pendingIntent;

        mIntentStart = new Intent(this, SilentModeReceiver.class);
        mIntentStart.putExtra("mode", Const.SILENT_MODE);
        mIntentStart.putExtra("descriptor", (timingCurrent.save()));
        // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same request code and replaces its
        // extras. Setting an alarm for an equal PendingIntent replaces the earlier one, so saving
        // again updates the descriptor instead of adding a second alarm.
        pendingIntent = PendingIntent.getBroadcast(this, startRequestCode, mIntentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        // Inexact repeating alarms may be delivered later than requested, so the switch to silent
        // need not happen at the exact minute.
        mManagerStart.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, period, pendingIntent);

        mIntentStart = new Intent(this, SilentModeReceiver.class);
        mIntentStart.putExtra("mode", Const.RINGING_MODE);
        mIntentStart.putExtra("descriptor", (timingCurrent.save()));
        pendingIntent = PendingIntent.getBroadcast(this, stopRequestCode, mIntentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        mManagerStart.setInexactRepeating(AlarmManager.RTC_WAKEUP, endTime, period, pendingIntent);

        L.print(this, "set silent alarm start - " + startTime + " end - " + endTime);

    }

    /**
     * Cancels this row's start and stop alarms. PendingIntent matching ignores extras, so intents
     * built with the same receiver and request codes id*2 and id*2+1 find the ones set by
     * setAlarmSilent.
     */
    private void stopAlarmScheduler() {
        AlarmManager mManagerStart = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent mIntentStart = new Intent(this, SilentModeReceiver.class);
        mIntentStart.putExtra("mode", Const.SILENT_MODE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, id*2, mIntentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        mManagerStart.cancel(pendingIntent);

        mIntentStart = new Intent(this, SilentModeReceiver.class);
        mIntentStart.putExtra("mode", Const.RINGING_MODE);
        pendingIntent = PendingIntent.getBroadcast(this, id*2+1, mIntentStart, PendingIntent.FLAG_UPDATE_CURRENT);
        mManagerStart.cancel(pendingIntent);

        // Counts every row of Const.URI_TIMING with no filter. Ringing mode is restored when there
        // are no rows or the query returns null.
        Cursor cursor = getContentResolver().query(Const.URI_TIMING, null, null, null, null);
        if (cursor==null||cursor.getCount()==0)
            BlockUtils.restoreRingingMode(this);
        if (cursor!=null)
            cursor.close();
    }

}
