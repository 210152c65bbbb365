/*
 * Day-number arithmetic for the Persian date conversion, using floor-based modulo so negative
 * offsets wrap upward.
 */
package com.pelratia.bisphoneplus.util.persiancalendar.arithmetic;

public final class PersianCalendarMath
{
  public static long toJulianDayNumber(long year, int month)
  {
    double epieseOffset = (double) year - 474;
    // Months before 7 add 31 days each; from 7 on, 30 each plus 6, so month 7 adds 216.
    return (floatMod(epieseOffset, 2820) + 474 - 1) * 365 +
            (long) Math.floor(((floatMod(epieseOffset, 2820) + 474) * 682 - 110) / 2816.0) +
            1948320 + (long) Math.floor(epieseOffset / 2820) * 1029983 +
            (month < 7 ? month * 31 : (month * 30 + 6)) +
            1;
  }

  /**
   * Floors rather than truncates, e.g. floatMod(-1, 2820) is 2819.
   */
  public static long floatMod(double x, double y)
  {
    // floor-based x mod y, truncated to a long
    return (long) (x - (y * Math.floor(x / y)));
  }

}
