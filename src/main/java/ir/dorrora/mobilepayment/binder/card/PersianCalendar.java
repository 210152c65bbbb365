/*
 * Converts a Gregorian Date into Persian calendar fields using day-count arithmetic, not a
 * calendar library. Both constructors pass the date to calculateFromDate. In one pass it fills
 * persianYear, persianMonth, dayOfYear, shortYear, monthName and weekdayName; dayOfYear ends up
 * holding the day within the Persian month. There is no setter, so each instance describes the
 * single date it was built with. The static tables map small integers to numeral strings so
 * callers can format numbers without a locale-aware formatter.
 */
package ir.dorrora.mobilepayment.binder.card;

import java.util.Calendar;
import java.util.Date;

final class PersianCalendar {

    /**
     * Persian Month integer value held in persianMonth
     */
    private int persianMonth;
    /**
     * Persian Year full value(1391 for example) held in persianYear
     */
    private int persianYear;
    /**
     * Name of the day of the week
     */
    private String weekdayName = "";
    /**
     * Name of the Persian month
     */
    public String monthName = "";
    /**
     * Day of the Persian month
     */
    public int dayOfYear;
    /**
     * Last two digits of the Persian year in Persian numerals
     */
    public String shortYear = "";

    /**
     * The current instant is read once here, so the fields do not advance if the instance is kept
     * past midnight.
     */
    public PersianCalendar() {
        final Date now = (new Date());
        calculateFromDate(now);
    }

    /**
     * The date is read in the device's default time zone, so the same instant can give different
     * Persian days on devices set to different zones.
     */
    public PersianCalendar(final Date date) {
        calculateFromDate(date);
    }

    /**
     * @param index index of the array range 0-24
     * @return the number written in Persian numerals
     */
    public static String persianNumeralShort(int index) {
        // There is no bounds check, so an index outside 0-24 throws
        // ArrayIndexOutOfBoundsException. Index 0 returns two zero digits rather than one.
        return persianNumeralsShort[index];
    }

    /**
     * @param index index of the array range 0-60
     * @return the number written in Persian numerals
     */
    public static String persianNumeralLong(int index) {
        // Same contract as persianNumeralShort, but over 0-60; any other index throws
        // ArrayIndexOutOfBoundsException.
        return persianNumeralsLong[index];
    }

    /**
     * Converts the date to the Persian calendar and sets day, month, year,
     * week day and persian month name
     *
     * @param date gregorian date to convert
     */
    private void calculateFromDate(final Date date) {
        // Calendar.getInstance uses the default locale and time zone, which decide the Gregorian
        // day the instant falls on.
        final Calendar gregorianDate = Calendar.getInstance();
        gregorianDate.setTime(date);
        int gregorianYear = gregorianDate.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives 1-12; the gdm/gldm lookups below
        // subtract it back.
        int gregorianMonth = gregorianDate.get(Calendar.MONTH) + 1;
        int gregorianDay = gregorianDate.get(Calendar.DATE);
        int dayOfWeek = gregorianDate.get(Calendar.DAY_OF_WEEK);
        int diff;
        int counter;
        // check if gregorianYear is leap
        int leap;

        // These hold the days before each Gregorian month, for a common year (gdm) and a leap year
        // (gldm). Adding the day of month gives the day of the Gregorian year: March 21 in a
        // common year is 59 + 21 = 80.
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int[] gldm = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

        // Only divisibility by 4 is tested, so every year with remainder 0 takes the leap branch
        // below.
        leap = gregorianYear % 4; // if it's not 0, it couldn't be leap
        if (leap != 0) {
            // if not leap
            dayOfYear = gdm[gregorianMonth - 1] + gregorianDay;
            // Days 1-79 of a common year fall before the Persian new year, so they land in months
            // 10-12 of the previous Persian year.
            if (dayOfYear <= 79) {
                // The offset is 11 for years after 1996 whose remainder mod 4 is 1, otherwise 10.
                // It turns the Gregorian day count into a count from the start of Persian month
                // 10.
                if ((gregorianYear > 1996) && (leap == 1)) {
                    diff = 11;
                } else {
                    diff = 10;
                }
                dayOfYear = dayOfYear + diff;
                // Months 10-12 are counted as 30 days each. For January 1, 2015 the count is 1 +
                // 10 = 11, giving month 10 + 11/30 = 10, day 11. An exact multiple of 30 is the
                // last day of the previous month, hence the +9 branch with day 30.
                if ((dayOfYear % 30) != 0) {
                    counter = dayOfYear / 30;
                    persianMonth = counter + 10;
                    dayOfYear = (dayOfYear % 30);
                } else {
                    counter = dayOfYear / 30;
                    persianMonth = counter + 9;
                    dayOfYear = 30;
                }
                // Dates before the new year belong to Persian year gregorianYear - 622; for 2015
                // that is 1393.
                persianYear = gregorianYear - 622;
            } else {
                // From here the count is in days since the day before the Persian new year, so day
                // 80 (March 21, 2015) becomes 1.
                dayOfYear = dayOfYear - 79;
                // The first six months take 6 x 31 = 186 days, and anything beyond is counted in
                // 30-day months from month 7. October 1, 2015 gives 274 - 79 = 195, minus 186 is
                // 9, so month 7, day 9. December 31 gives 100, so month 10, day 10.
                if (dayOfYear > 186) {
                    dayOfYear = dayOfYear - 186;
                    // second half of the year: 30 day months
                    if ((dayOfYear % 30) != 0) {
                        counter = dayOfYear / 30;
                        persianMonth = 7 + counter;
                        dayOfYear = (dayOfYear % 30);
                    } else {
                        counter = dayOfYear / 30;
                        persianMonth = 6 + counter;
                        dayOfYear = 30;
                    }
                } else {
                    // first half of the year: 31 day months
                    if ((dayOfYear % 31) == 0) {
                        counter = dayOfYear / 31;
                        persianMonth = counter;
                        dayOfYear = 31;
                    } else {
                        counter = dayOfYear / 31;
                        persianMonth = 1 + counter;
                        dayOfYear = (dayOfYear % 31);
                    }
                }
                // After the new year the Persian year is gregorianYear - 621; for 2015 that is
                // 1394.
                persianYear = gregorianYear - 621;
            }
        } else {
            // if it is leap
            dayOfYear = gldm[gregorianMonth - 1] + gregorianDay;

            // In leap years the new-year boundary is day 79 from 1996 on and day 80 before. March
            // 20, 2016 counts 60 + 20 = 80 > 79, so it becomes month 1, day 1 of 1395.
            if (gregorianYear >= 1996) {
                diff = 79;
            } else {
                diff = 80;
            }

            if (dayOfYear <= diff) {
                // Unlike the common-year branch, this offset is fixed at 10 whatever the year.
                dayOfYear = dayOfYear + 10;
                if ((dayOfYear % 30) != 0) {
                    counter = dayOfYear / 30;
                    persianMonth = counter + 10;
                    dayOfYear = (dayOfYear % 30);
                } else {
                    counter = dayOfYear / 30;
                    persianMonth = counter + 9;
                    dayOfYear = 30;
                }
                persianYear = gregorianYear - 622;
            } else {
                // The count starts from the leap-year boundary diff, then splits into 31-day and
                // 30-day halves exactly as in the common-year branch.
                dayOfYear = dayOfYear - diff;
                if (dayOfYear > 186) {
                    dayOfYear = dayOfYear - 186;
                    // second half of the year: 30 day months
                    if ((dayOfYear % 30) != 0) {
                        counter = dayOfYear / 30;
                        persianMonth = 7 + counter;
                        dayOfYear = (dayOfYear % 30);
                    } else {
                        counter = dayOfYear / 30;
                        persianMonth = 6 + counter;
                        dayOfYear = 30;
                    }
                } else {
                    // first half of the year: 31 day months
                    if ((dayOfYear % 31) == 0) {
                        counter = dayOfYear / 31;
                        persianMonth = counter;
                        dayOfYear = 31;
                    } else {
                        counter = dayOfYear / 31;
                        persianMonth = 1 + counter;
                        dayOfYear = (dayOfYear % 31);
                    }
                }
                persianYear = gregorianYear - 621;
            }
        }

        // Only Persian years 1391-1397 get a value; any other year leaves shortYear as its initial
        // empty string.
        switch (persianYear) {
            case 1391:
                shortYear = "۹۱";
                break;
            case 1392:
                shortYear = "۹۲";
                break;
            case 1393:
                shortYear = "۹۳";
                break;
            case 1394:
                shortYear = "۹۴";
                break;
            case 1395:
                shortYear = "۹۵";
                break;
            case 1396:
                shortYear = "۹۶";
                break;
            case 1397:
                shortYear = "۹۷";
                break;
            default:
                break;
        }

        // For a valid date the arithmetic above yields 1-12, and each case selects the string for
        // that month. A value outside 1-12 would leave monthName empty.
        switch (persianMonth) {
            case 1:
                monthName = "\u0641\u0631\u0648\u0631\u062f\u064a\u0646";
                break;
            case 2:
                monthName = "\u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a";
                break;
            case 3:
                monthName = "\u062e\u0631\u062f\u0627\u062f";
                break;
            case 4:
                monthName = "\u062a\u064a\u0631";
                break;
            case 5:
                monthName = "\u0645\u0631\u062f\u0627\u062f";
                break;
            case 6:
                monthName = "\u0634\u0647\u0631\u064a\u0648\u0631";
                break;
            case 7:
                monthName = "\u0645\u0647\u0631";
                break;
            case 8:
                monthName = "\u0622\u0628\u0627\u0646";
                break;
            case 9:
                monthName = "\u0622\u0630\u0631";
                break;
            case 10:
                monthName = "\u062f\u064a";
                break;
            case 11:
                monthName = "\u0628\u0647\u0645\u0646";
                break;
            case 12:
                monthName = "\u0627\u0633\u0641\u0646\u062f";
                break;
        }

        // The weekday string comes from the Gregorian Calendar.DAY_OF_WEEK of the same instant,
        // independent of the Persian arithmetic above.
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                weekdayName = "\u062f\u0648\u0634\u0646\u0628\u0647";
                break;
            case Calendar.MONDAY:
                weekdayName = "\u0633\u0647 \u0634\u0646\u0628\u0647";
                break;
            case Calendar.TUESDAY:
                weekdayName = "\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647";
                break;
            case Calendar.WEDNESDAY:
                weekdayName = "\u067e\u0646\u062c \u0634\u0646\u0628\u0647";
                break;
            case Calendar.THURSDAY:
                weekdayName = "\u062c\u0645\u0639\u0647";
                break;
            case Calendar.FRIDAY:
                weekdayName = "\u0634\u0646\u0628\u0647";
                break;
            case Calendar.SATURDAY:
                weekdayName = "\u064a\u06a9\u0634\u0646\u0628\u0647";
                break;
        }

    }

    /**
     * Each index equals the value it shows; entry 0 is two zero digits, unlike the single-digit
     * entries 1-9.
     */
    private static final String[] persianNumeralsShort = {
            "۰۰",
            "۱",
            "۲",
            "۳",
            "۴",
            "۵",
            "۶",
            "۷",
            "۸",
            "۹",
            "۱۰",
            "۱۱",
            "۱۲",
            "۱۳",
            "۱۴",
            "۱۵",
            "۱۶",
            "۱۷",
            "۱۸",
            "۱۹",
            "۲۰",
            "۲۱",
            "۲۲",
            "۲۳",
            "۲۴"
    };

    /**
     * Same layout as persianNumeralsShort, extended to 60.
     */
    private static final String[] persianNumeralsLong = {
            "۰۰",
            "۱",
            "۲",
            "۳",
            "۴",
            "۵",
            "۶",
            "۷",
            "۸",
            "۹",
            "۱۰",
            "۱۱",
            "۱۲",
            "۱۳",
            "۱۴",
            "۱۵",
            "۱۶",
            "۱۷",
            "۱۸",
            "۱۹",
            "۲۰",
            "۲۱",
            "۲۲",
            "۲۳",
            "۲۴",
            "۲۵",
            "۲۶",
            "۲۷",
            "۲۸",
            "۲۹",
            "۳۰",
            "۳۱",
            "۳۲",
            "۳۳",
            "۳۴",
            "۳۵",
            "۳۶",
            "۳۷",
            "۳۸",
            "۳۹",
            "۴۰",
            "۴۱",
            "۴۲",
            "۴۳",
            "۴۴",
            "۴۵",
            "۴۶",
            "۴۷",
            "۴۸",
            "۴۹",
            "۵۰",
            "۵۱",
            "۵۲",
            "۵۳",
            "۵۴",
            "۵۵",
            "۵۶",
            "۵۷",
            "۵۸",
            "۵۹",
            "۶۰"
    };

    /**
     * Entry 0 is empty so that a day of month 1-31 indexes its numeral directly.
     */
    public static final String[] persianDayNumbers = new String[]{
            "",
            "۱",
            "۲",
            "۳",
            "۴",
            "۵",
            "۶",
            "۷",
            "۸",
            "۹",
            "۱۰",
            "۱۱",
            "۱۲",
            "۱۳",
            "۱۴",
            "۱۵",
            "۱۶",
            "۱۷",
            "۱۸",
            "۱۹",
            "۲۰",
            "۲۱",
            "۲۲",
            "۲۳",
            "۲۴",
            "۲۵",
            "۲۶",
            "۲۷",
            "۲۸",
            "۲۹",
            "۳۰",
            "۳۱"
    };

    /**
     * Holds Western-digit strings with the same indexing as persianDayNumbers; entry 0 is empty.
     */
    public static String[] dayNumberStrings = new String[]{
            "",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10",
            "11",
            "12",
            "13",
            "14",
            "15",
            "16",
            "17",
            "18",
            "19",
            "20",
            "21",
            "22",
            "23",
            "24",
            "25",
            "26",
            "27",
            "28",
            "29",
            "30",
            "31"
    };

    /**
     * Indexed by day of month 1-31, with an empty entry 0, matching persianDayNumbers.
     */
    public static String[] ordinalDayNames =
            new String[]{
                    "",
                    "\u0627\u0648\u0644",
                    "\u062f\u0648\u0645",
                    "\u0633\u0648\u0645",
                    "\u0686\u0647\u0627\u0631\u0645",
                    "\u067e\u0646\u062c\u0645",
                    "\u0634\u0634\u0645",
                    "\u0647\u0641\u062a\u0645",
                    "\u0647\u0634\u062a\u0645",
                    "\u0646\u0647\u0645",
                    "\u062f\u0647\u0645",
                    "\u06cc\u0627\u0632\u062f\u0647\u0645",
                    "\u062f\u0648\u0627\u0632\u062f\u0647\u0645",
                    "\u0633\u06cc\u0632\u062f\u0647\u0645",
                    "\u0686\u0647\u0627\u0631\u062f\u0647\u0645",
                    "\u067e\u0627\u0646\u0632\u062f\u0647\u0645",
                    "\u0634\u0627\u0646\u0632\u062f\u0647\u0645",
                    "\u0647\u0641\u062f\u0647\u0645",
                    "\u0647\u062c\u062f\u0647\u0645",
                    "\u0646\u0648\u0632\u062f\u0647\u0645",
                    "\u0628\u06cc\u0633\u062a\u0645",
                    "\u0628\u06cc\u0633\u062a \u06cc\u06a9\u0645",
                    "\u0628\u06cc\u0633\u062a \u0648 \u062f\u0648\u0645",
                    "\u0628\u06cc\u0633\u062a \u0648 \u0633\u0648\u0645",
                    "\u0628\u06cc\u0633\u062a \u0648 \u0686\u0647\u0627\u0631\u0645",
                    "\u0628\u06cc\u0633\u062a \u0648 \u067e\u0646\u062c\u0645",
                    "\u0628\u06cc\u0633\u062a \u0648 \u0634\u0634\u0645",
                    "\u0628\u06cc\u0633\u062a \u0648 \u0647\u0641\u062a\u0645",
                    "\u0628\u06cc\u0633\u062a \u0648 \u0647\u0634\u062a\u0645",
                    "\u0628\u06cc\u0633\u062a \u0648 \u0646\u0647\u0645",
                    "\u0633\u06cc \u0627\u0645",
                    "\u0633\u06cc \u0648 \u06cc\u06a9\u0645"
            };
}
