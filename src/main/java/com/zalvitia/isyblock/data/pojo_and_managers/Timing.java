/*
 * Describes a blocking schedule as a descriptor string of three ';'-separated parts: seven day
 * flags, start and stop hour and minute, and six block-type digits. createTimingArrays parses the
 * descriptor into the public arrays, and save writes them back in the same form. isBlockNow
 * re-parses the descriptor and sets startTime and stopTime for the present day. It then decides
 * from the day flags and the time window whether blocking applies at this moment, with extra
 * handling for windows that cross midnight. getTimeForList formats the schedule for a list row.
 */
package com.zalvitia.isyblock.data.pojo_and_managers;

import android.content.Context;

import com.zalvitia.isyblock.R;
import com.zalvitia.isyblock.background.utils.BlockManager;
import com.zalvitia.isyblock.background.utils.L;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Timing {
    /**
     * Source string read by createTimingArrays; only the String constructor sets it.
     */
    private String descriptor;

    /**
     * One 0/1 flag per weekday, with index 0 as Monday, as the DAY_OF_WEEK arithmetic in
     * isWeNeedBlockByDay shows.
     */
    public int[] timingFlags = new int[7];
    /**
     * Start hour, start minute, stop hour, stop minute.
     */
    public int[] timingTime = new int[4];
    /**
     * Parsed, saved and tested for emptiness in this class, but not used by isBlockNow.
     */
    public int[] timingBlockType = new int[6];

    public boolean isLoaded;
    public boolean isCrossDay;  // is timing cross day or not

    private Date beginBlockTime;
    private Date endBlockTime;

    /**
     * Epoch milliseconds set by initStartAndStopBlock on each isBlockNow call.
     */
    private long startTime;
    private long stopTime;

    public static final String EMPTY_TEMPLATE = "0000000;0:0:0:0;000000";

    // initialize and create arrays for save
    public Timing() {
        // descriptor stays null here, so createTimingArrays and isBlockNow need an instance built
        // with the String constructor.
        timingFlags = new int[] {0, 0, 0, 0, 0, 0, 0};
        timingTime = new int[] {0, 0, 0, 0};
        timingBlockType = new int[] {0, 0, 0, 0, 0, 0};
        beginBlockTime = new Date();
        endBlockTime = new Date();
    }

    /**
     * The arrays stay all zero until createTimingArrays fills them from the descriptor.
     */
    public Timing(String descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return "Timing{" +
                "timingFlags=" + Arrays.toString(timingFlags) +
                ", timingTime=" + Arrays.toString(timingTime) +
                ", timingBlockType=" + Arrays.toString(timingBlockType) +
                '}';
    }

    /**
     * Writes the arrays back in descriptor form: flags [1,0,1,0,0,0,0], times [9,30,17,0] and
     * types [1,0,0,0,0,0] give "1010000;9:30:17:0;100000". Numbers are not padded, so 9:05 is
     * written as 9:5.
     */
    public String save() {
        String result = "";
        for ( int i = 0; i < timingFlags.length; i++) {
            result += timingFlags[i];
        }
        result += ";";
        result += timingTime[0];
        for ( int i = 1; i < timingTime.length; i++) {
            result += ":" + timingTime[i];
        }
        result += ";";
        for ( int i = 0; i < timingBlockType.length; i++) {
            result += timingBlockType[i];
        }
        return result;
    }

    public boolean isEmpty() {
        // True only when every entry is 0, since any other value changes at least one character of
        // the saved string.
        boolean result = save().equals(EMPTY_TEMPLATE);
        L.print(this, "empty - " + result + " save - " + save());
        return  result;
    }

    public boolean isEmptyTime() {
        boolean result = true;
        for (int i = 0; i < timingTime.length; i++) {
            // Only positive entries count as set, so a window of 0:0 to 0:0 counts as no time
            // window.
            if (timingTime[i] > 0) {
                result = false;
            }
        }
        return result;
    }

    public boolean isEmptyDays() {
        boolean result = true;
        for (int i = 0; i < timingFlags.length; i++) {
            if (timingFlags[i] > 0) {
                result = false;
            }
        }
        return result;
    }

    public boolean isEmptyType() {
        boolean result = true;
        L.print(BlockManager.class, "types - " + Arrays.toString(timingBlockType));
        for (int i = 0; i < timingBlockType.length; i++) {
            if (timingBlockType[i] > 0) {
                result = false;
            }
        }
        return result;
    }

    public boolean isEmptyTimeAndDay() {
        return isEmptyTime() && isEmptyDays();
    }

    /**
     * Re-parses the descriptor on every call, which overwrites any changes made to the arrays
     * since. With no days and no time the result is false, and with no days only the time window
     * decides. With days set, the relevant day flag must be on, and then the window decides, or
     * the whole day blocks if no time is set.
     */
    public boolean isBlockNow() {
        boolean result = false;
        createTimingArrays();
        initStartAndStopBlock();

        if (isEmptyDays()) {
            if (!isEmptyTime()) {
                result = isWeNeedBlockByTime();
            }
            L.print(this, "days empty, result - " + result);
        } else {
            L.print(this, "days not empty");
            if (isWeNeedBlockByDay()) {
                if (isEmptyTime()) {
                    result = true;
                } else {
                    result = isWeNeedBlockByTime();
                }
                L.print(this, "days not empty, we need block by day result - " + result);
            }
        }
        // A window spanning midnight also blocks from its start until midnight of its own day.
        if (isCrossDay && !result) {
            Calendar now = Calendar.getInstance();
            // Uses the same Monday-first index as isWeNeedBlockByDay: Sunday's DAY_OF_WEEK of 1
            // gives (1+5)%7 = 6.
            boolean today = isEmptyDays() || timingFlags[(now.get(Calendar.DAY_OF_WEEK) + 5) % 7] == 1;
            // startTime was moved back a day for a cross-day window, so adding a day gives today's
            // start. For 22:00–06:00, checked at 23:00, this holds once today's flag allows it.
            result = today && now.getTimeInMillis() >= startTime + TimeUnit.DAYS.toMillis(1);
        }
        return result;
    }

    /**
     * Expects seven single-digit flags, four ':'-separated integers and up to six type digits.
     * Block-type entries past the third part's length keep their previous values.
     */
    public void createTimingArrays() {
        String parts[] = descriptor.split(";");

        for ( int i = 0; i < timingFlags.length; i++) {
            timingFlags[i] = Integer.parseInt(parts[0].substring(i, i + 1));
        }


        String times[] = parts[1].split(":");

        for ( int i = 0; i < timingTime.length; i++) {
            timingTime[i] = Integer.parseInt(times[i]);
        }

        // Compares hours only: 22:00–06:00 crosses midnight, but 10:30–10:10 does not, because the
        // hours are equal.
        isCrossDay = timingTime[0] > timingTime[2] ? true : false;


        for ( int i = 0; i < parts[2].length(); i++) {
            timingBlockType[i] = Integer.parseInt(parts[2].substring(i, i + 1));
        }
    }

    private boolean isWeNeedBlockByTime() {
            //  true - блокировать; false - не блокировать
        boolean result = true;
        Calendar cal = Calendar.getInstance();
        // Both bounds are inclusive, so the exact start and stop instants still block.
        if (cal.getTimeInMillis() < startTime || cal.getTimeInMillis() > stopTime) {
            result = false;
        }
        return result;
    }

    /**
     * Builds start and stop on the current date from timingTime, keeping the seconds and
     * milliseconds of now. For a cross-day window the start moves to yesterday: with 22:00–06:00,
     * start is yesterday 22:00 and stop is today 06:00.
     */
    private void initStartAndStopBlock() {
        Calendar start = Calendar.getInstance();

        if (isCrossDay) {
            start.add(Calendar.DAY_OF_MONTH, -1);
        }
        Calendar stop = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, timingTime[0]);
        start.set(Calendar.MINUTE, timingTime[1]);

        // A stop of 0:0 means until 23:59 today; a window begun yesterday ends at midnight.
        if (timingTime[2] == 0 && timingTime[3] == 0 && !isCrossDay) {
            stop.set(Calendar.HOUR_OF_DAY, 23);
            stop.set(Calendar.MINUTE, 59);
        } else {
            stop.set(Calendar.HOUR_OF_DAY, timingTime[2]);
            stop.set(Calendar.MINUTE, timingTime[3]);
        }

        startTime = start.getTimeInMillis();
        stopTime = stop.getTimeInMillis();
        isLoaded = false;
    }

    private boolean isWeNeedBlockByDay() {
        boolean result = false;
        // true - входит в список блокируемых дней, false - в список не входит
        Calendar cal = Calendar.getInstance();
        if (isCrossDay) {
            // A cross-day window checks the previous day's flag, because the window now in force
            // began yesterday; on a Monday (DAY_OF_WEEK 2) the index is (2+4)%7 = 6, Sunday.
            result = timingFlags[(cal.get(Calendar.DAY_OF_WEEK) + 4) % 7] == 1;
        } else {
            // Same-day index: Monday gives (2+5)%7 = 0.
            result = timingFlags[(cal.get(Calendar.DAY_OF_WEEK) + 5) % 7] == 1;
        }
        return result;
    }

    /**
     * Pads to two digits: 5 becomes "05", and 12 stays "12".
     */
    private String convertData(int number) {
        if (number < 10)
            return "0" + number;
        return "" + number;
    }

    /**
     * Builds text such as "09:30 - 17:00 (x, y)", where the day names come from the days_name
     * array at each set flag's index. Either part is left out when it is empty, and the time part
     * ends with a space.
     */
    public String getTimeForList(Context context) {
        String result = "";
        if (!isEmptyTime()) {
            result += String.format("%s:%s - %s:%s ",
                    convertData(timingTime[0]), convertData(timingTime[1]),
                    convertData(timingTime[2]), convertData(timingTime[3]));
        }
        if (!isEmptyDays()) {
            String[] weekDays = context.getResources().getStringArray(R.array.days_name);
            boolean isFirst = true;
            result += "(";
            for (int i = 0; i < timingFlags.length; i++) {
                if (timingFlags[i] == 1) {
                    if (isFirst) {
                        result += weekDays[i];
                        isFirst = false;
                    } else {
                        result += ", " + weekDays[i];
                    }
                }
            }
            result += ")";
        }
        return result;
    }
}
