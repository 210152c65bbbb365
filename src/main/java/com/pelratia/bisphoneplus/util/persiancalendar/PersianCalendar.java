package com.pelratia.bisphoneplus.util.persiancalendar;

import static com.pelratia.bisphoneplus.util.persiancalendar.arithmetic.PersianCalendarMath.floatMod;
import static com.pelratia.bisphoneplus.util.persiancalendar.arithmetic.PersianCalendarMath.toJulianDayNumber;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A class implementing a calendar for the Persian Calendar system.
 */
public final class PersianCalendar extends GregorianCalendar {

  // delimiter of date fields
  private String separator = "/";

  // persian date members
  private int year;

  /**
   * Zero-based, so toString prints month + 1.
   */
  public int month;

  public int dayOfMonth;

  // default constructor creates calendar representing current date

  public PersianCalendar(){
    // The Persian fields are computed in GMT, not the device zone.
    super();
    TimeZone tz = TimeZone.getTimeZone("GMT");
    setTimeZone(tz);
  }


  /**
   * Recomputes year, month and dayOfMonth from the current time. Each overridden mutator calls it
   * after changing the calendar.
   */
  private void updateFields() {

    long startTime;
    try {
      startTime = getTimeInMillis();
    } catch (Exception e) {
      startTime = 0l;
    }

    // days counted from the start of the Julian day count
    long absoluteDayCount = (long)Math.floor(startTime - (-210866803200000L)) / 86400000L;

    long remainingDays = absoluteDayCount -
        toJulianDayNumber(475, 0);

    // 1029983 days make one 2820-year cycle, per the year formula below.
    long cycleNumber = floatMod(remainingDays, 1029983);
    // The last day of a cycle is forced into year 2820 of that cycle.
    long yearWithinCycle =  cycleNumber == 1029983 - 1 ? 2820 :
            ((long) Math.floor(((double)cycleNumber * 2816 + 1031337) / 1028522));

    long year = 474 + (long)Math.floor((double) remainingDays  / 1029983) * 2820 +
            yearWithinCycle;

    long dayOfYear = absoluteDayCount + 1 - toJulianDayNumber(year, 0);

    // The first 186 days fall in six 31-day months, later ones in 30-day months. Day 187 gives
    // (181/30) rounded up, minus 1, which is month 6.
    int month = (int)  Math.ceil(
            (dayOfYear > 6 * 31 ? (double) dayOfYear -6 :  (double) dayOfYear) /
            (dayOfYear > 6 * 31 ? 30 : 31)) - 1;


    long date = (absoluteDayCount - (toJulianDayNumber(year, month)) + 1);
    // build result
    long result = ((year) << 16) |
            ((month) << 8) |
            (int) date;

    year = result >> 16;

    month = (int) (result & 0xff00L) >> 8;

    int day = (int) (result & 0xffL);


    //convert zero or negative years

    if (year <= 0) {
      year = (int) (year - 1);
    }

    this.year = (int) year;
    this.month = month;
    this.dayOfMonth = day;
  }


  /**
   * Converts an integer less than 100 to a String representing
   * an integer with leading zeros if needed, for instance 12 is
   * returned as a String "12" but zero is returned as a String
   * "00".
   *
   * @param x The integer to be converted to String
   *
   * @return A String representing number with possible leading zeros
   */
  private static String padTwoDigits(int x) {
    String result;
    if (x < 10) {
      result = "0" + x;
    }
    else {
      result = String.valueOf(x);
    }
    return result;
  }

  /**
   * returns and an standard xml date representation of calendar object
   *
   */
  public final String toString() {
    String result = super.toString();
    // Drops the closing ']' so the Persian date can be appended inside the brackets.
    result = result.substring(0, result.length() - 1);
    String persianDate = padTwoDigits(year) +
        separator + padTwoDigits(month + 1) +
        separator + padTwoDigits(dayOfMonth);

    result =  result + ",PersianDate=" + persianDate + "]";
    return result;
  }

  /**
   * The Persian fields are derived from the time, so equality and hashing follow
   * GregorianCalendar.
   */
  public final boolean equals(Object obj) {
    return super.equals(obj);
  }

  public final int hashCode() {
    return super.hashCode();
  }

  public final void set(int field, int value) {
    super.set(field,value);
    updateFields();
  }

  public final void setTimeInMillis(long millis) {
    super.setTimeInMillis(millis);
    updateFields();
  }

  public final void setTimeZone(TimeZone tz) {
    super.setTimeZone(tz);
    updateFields();
  }
}
