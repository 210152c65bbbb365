package com.pelratia.bisphoneplus.util;

import java.text.DateFormatSymbols;

public final class MonthNames {
    public static String monthName(int monthOfYear) {
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        return (monthOfYear >= 0 && monthOfYear <= 11) ? months[monthOfYear] : "";
    }
}
