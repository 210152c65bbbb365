/*
 * Turns timestamps into display text: a day label for message lists, a full date and time, hour
 * and minute, an mm:ss duration, and a coarse last-seen phrase. Month and weekday names come from
 * string resources. The message day label uses a Persian calendar when the language flag is 0 and
 * the Gregorian month otherwise.
 */
package com.pelratia.bisphoneplus.util;

import android.content.Context;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.locale.LocaleConfig;
import com.pelratia.bisphoneplus.util.persiancalendar.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class TimeFormatter {
	public static String formatMessageTime(final Context context, long timestamp) {
		final long time;
		// Values of 16 or more decimal digits are taken as microseconds and divided by 1000.
		// Example: 1234567890123456 becomes 1234567890123 ms. Epoch milliseconds for current times
		// have 13 digits.
		if (String.valueOf(timestamp).length() >= 16) {
			time = TimeUnit.MILLISECONDS.convert(timestamp, TimeUnit.MICROSECONDS);
		} else {
			time = timestamp;
		}
		final Calendar timestampCalendar = Calendar.getInstance();
		final Calendar current = Calendar.getInstance();
		timestampCalendar.setTimeInMillis(time);
		current.setTimeInMillis(System.currentTimeMillis());
		// Compares year and day of year in the default time zone, so the label follows local
		// midnight.
		final boolean sameDay = timestampCalendar.get(Calendar.YEAR) == current.get(Calendar.YEAR) && timestampCalendar.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR);
		// Calendar.add carries into the year, so on the first day of a year this lands on the last
		// day of the previous year.
		final Calendar yesterday = (Calendar) current.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		if (sameDay) {
			return context.getString(R.string.conversation_today);
		} else if (timestampCalendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && timestampCalendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return context.getString(R.string.conversation_yesterday);
		} else {
			if (LocaleConfig.getLanguageFlag() == 0) {
				// The label is the Persian day of month, then the name that MonthNames holds at
				// pc.month.
				final PersianCalendar pc = new PersianCalendar();
				pc.setTimeInMillis(time);
				return pc.dayOfMonth + " " + MonthNames.names[pc.month];

			} else {
				// The date is formatted as yyyyMMdd and month and day are cut out by position, so
				// the day keeps its leading zero, as in "05". The method returns null when the
				// month name is shorter than two characters.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				String documentDate = dateFormat.format(new Date(time));
				documentDate.substring(0, 4);
				String month = documentDate.substring(4, 6);
				String day = documentDate.substring(6, 8);
				if (getMonthName(context, Integer.valueOf(month)).length() >= 2) {
					// The localized pattern receives the month name first and the day second.
					return String.format(Locale.getDefault(), context.getString(R.string.time_chat_time_stamp), getMonthName(context, Integer.valueOf(month)), day);
				}
				return null;
			}
		}
	}

	public static String formatDateTime(final Context context, final Long dvalue) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dvalue);
		final int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so 1 is added to match the 1-based input of getMonthName.
		final int month = calendar.get(Calendar.MONTH) + 1;
		final int day = calendar.get(Calendar.DATE);
		final int dayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int min = calendar.get(Calendar.MINUTE);
		String minString = String.valueOf(min);
		// Only the minute is padded: hour 9 and minute 7 give "9:07".
		if (min < 10) {
			minString = String.format(Locale.getDefault(), "0%d", min);
		}
		return getWeekdayName(context, dayOfTheWeek) + ", " + day + " " + getMonthName(context, month) + " " + year + ", " + hour + ":" + minString;
	}

	public static String formatHourMinute(final Long dvalue) {
		// Uses the default time zone and a 24-hour clock.
		return new SimpleDateFormat("HH:mm").format(new Date(dvalue));
	}

	public static String formatDuration(Long dvalue) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
		// GMT keeps the mm:ss fields equal to the duration itself rather than shifted by the local
		// offset. Hours are not shown, so 3,725,000 ms shows "02:05".
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Anything under one second, including zero and negative values, shows as "00:01".
		if (dvalue < 1000L) {
			dvalue = 1000L;
		}
		return dateFormat.format(new Date(dvalue));
	}

	public static String formatLastSeen(final Context context, final long timeNow, long lastSeenTime) {
		// return empty data
		if (lastSeenTime < 0) {
			return "";
		}

		// Integer division means a gap under 1000 ms counts as online. A lastSeenTime later than
		// timeNow by 1 s or more gives a negative count, which lands in the moments-ago branch.
		final long milliseconds = timeNow - lastSeenTime;
		final long seconds = milliseconds / 1000;
		if (seconds == 0) {
			return context.getString(R.string.time_online);
		} else if (seconds < 60) { // one second to  1 Minute
			return context.getString(R.string.time_online_moments_ago);
		} else if (seconds < 600) { // 1 Minute To 10 Minutes
			return context.getString(R.string.time_online_few_minutes_ago);
		} else if (seconds < 3600) { // 10 Minutes To 1 hour
			// Minutes come from integer division: 1500 s gives 25.
			return String.format(context.getString(R.string.time_online_some_minutes_ago), seconds / 60);
		} else if (seconds < 7200) { // in between 1 and 2 hours
			return context.getString(R.string.time_online_an_hour_ago);
		} else if (seconds < 86400) { // in between 2 hour to  1 day
			// Example: 9000 s lies between 7200 and 86400 and gives 9000 / 3600 = 2 hours.
			return String.format(context.getString(R.string.time_online_some_hours_ago), seconds / 3600);
		} else if (seconds < 172800) { // in between 1 day to 2 days
			return context.getString(R.string.time_online_day_ago);
		} else if (seconds < 604800) { // in between 2 day to  1 week
			return String.format(context.getString(R.string.time_online_some_days_ago), seconds / 86400);
		} else if (seconds < 1209600) { // in between 1 week to 2 week
			return context.getString(R.string.time_online_week_ago);
		} else if (seconds < 2592000) { // in between 2 week to  1 month
			// Weeks are 604800 s: 20 days (1,728,000 s) gives 2.
			return String.format(context.getString(R.string.time_online_some_weeks_ago), seconds / 604800);
		} else if (seconds < 5184000) { // in between 1 month to 2 month
			return context.getString(R.string.time_online_month_ago);
		} else if (seconds < 31536000) { // in between 2 months to 1 year
			// Months are counted as 30 days (2,592,000 s): 100 days gives 8,640,000 / 2,592,000 =
			// 3.
			return String.format(context.getString(R.string.time_online_some_month_ago), seconds / 2592000);
		} else if (seconds < 63072000) { // in between 1 year to 2 years
			return context.getString(R.string.time_online_year_ago);
		} else {
			// Years are counted as 365 days (31,536,000 s), without leap days.
			return String.format(context.getString(R.string.time_online_some_years_ago), seconds / 31536000);
		}
	}

	/**
	 * Takes a 1-based month. A value outside 1 to 12 falls back to the number itself as text.
	 */
	private static String getMonthName(Context context, int month) {
		String monthString;
		// The array is rebuilt from resources on every call, so it follows the current locale.
		final String[] monthNames = {
				context.getString(R.string.time_January),
				context.getString(R.string.time_February),
				context.getString(R.string.time_March),
				context.getString(R.string.time_April),
				context.getString(R.string.time_May),
				context.getString(R.string.time_June),
				context.getString(R.string.time_July),
				context.getString(R.string.time_August),
				context.getString(R.string.time_September),
				context.getString(R.string.time_October),
				context.getString(R.string.time_November),
				context.getString(R.string.time_December)
		};
		try {
			monthString = monthNames[month - 1];
			return monthString;
		} catch (ArrayIndexOutOfBoundsException e) {
			monthString = String.valueOf(month);
		}
		return monthString;
	}

	private static String getWeekdayName(Context context, int day) {
		String dayOfTheWeek;
		// Starting the list at Saturday lets Calendar's Sunday = 1 through Friday = 6 index it
		// directly. A negative day gives a negative index and falls back to the number as text.
		final String[] weekdayNames = {
				context.getString(R.string.time_Saturday),
				context.getString(R.string.time_Sunday),
				context.getString(R.string.time_Monday),
				context.getString(R.string.time_Tuesday),
				context.getString(R.string.time_Wednesday),
				context.getString(R.string.time_Thursday),
				context.getString(R.string.time_Friday)
		};
		try {
			// Calendar.SATURDAY is 7, which maps to index 0
			dayOfTheWeek = weekdayNames[day % 7];
			return dayOfTheWeek;
		} catch (ArrayIndexOutOfBoundsException e) {
			dayOfTheWeek = String.valueOf(day);
		}
		return dayOfTheWeek;
	}
}
