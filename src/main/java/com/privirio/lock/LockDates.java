/*
 * Produces zero-padded month and day strings for the lock's birthday pickers, with a map from each
 * month to its days in calendar order.
 */
package com.privirio.lock;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class LockDates {

    private static int[] MONTHS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /**
     * Padding keeps lexical order the same as numeric order: "09" sorts before "10", where "9"
     * would sort after it.
     */
    private static String padTwoDigits(int n) {
        return n < 10 ? "0" + String.valueOf(n) : String.valueOf(n);
    }

    /**
     * February always gets 28 days, since no year is involved, and any value outside 1 to 12 falls
     * to the 31-day branch. daysInMonth(4) gives "01" through "30".
     */
    public static ArrayList<String> daysInMonth(int month) {
        ArrayList<String> days = new ArrayList<String>();

        int numOfDays;

        if (month == 2) {
            numOfDays = 28;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            numOfDays = 30;
        } else {
            numOfDays = 31;
        }
        for (int i = 1; i <= numOfDays; i++) {
            days.add(padTwoDigits(i));
        }

        return days;
    }

    public static String formatMonth(int m) {
        return padTwoDigits(m);
    }

    public static ArrayList<String> getMonths() {
        ArrayList<String> months =  new ArrayList<String>();
        for (int i = 0; i < MONTHS.length; i++) {
            months.add(formatMonth(MONTHS[i]));
        }

        return months;
    }

    /**
     * The LinkedHashMap keeps keys in insertion order "01" to "12", matching getMonths, so a
     * picked month string looks up its days directly.
     */
    public static LinkedHashMap<String, ArrayList<String>> getMonthDays() {
        LinkedHashMap<String, ArrayList<String>> monthDays = new LinkedHashMap<String, ArrayList<String>>();
        for (int i = 0; i < MONTHS.length; i++) {
            monthDays.put(formatMonth(MONTHS[i]), daysInMonth(MONTHS[i]));
        }

        return monthDays;
    }

}
