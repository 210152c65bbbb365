/*
 * Supplies month names in two ways: a fixed Persian list and Gregorian names for the device's
 * default locale.
 */
package com.pelratia.bisphoneplus.util;

import java.text.DateFormatSymbols;

public final class MonthNames {
    /**
     * The months of the Persian calendar, indexed from 0.
     */
    public static final String[] names = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public static String monthName(int monthOfYear) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        // The month is 0-based, so 0 gives January. Values outside 0–11 give an empty string, not
        // an exception.
        return (monthOfYear >= 0 && monthOfYear <= 11) ? months[monthOfYear] : "";
    }
}
