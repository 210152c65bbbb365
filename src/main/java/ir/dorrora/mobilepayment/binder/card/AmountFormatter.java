package ir.dorrora.mobilepayment.binder.card;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats amounts, card numbers and dates for the payment screens, and hides the soft keyboard.
 */
public final class AmountFormatter {

    /**
     * Groups the digits of an amount by thousands, e.g. "2500000" becomes "2,500,000". Text that
     * is not a whole number is returned as it is.
     */
    public static String formatAmount(String amount) {
        try {
            return new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US)).format(Long.parseLong(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public static String format(String amount) {
        return formatAmount(amount);
    }

    /**
     * The Persian day, month name and short year, then the hour and minute, in Persian numerals.
     */
    public static String formatDate(Date date) {
        PersianCalendar persianDate = new PersianCalendar(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return PersianCalendar.persianDayNumbers[persianDate.dayOfYear] + " " + persianDate.monthName + " " + persianDate.shortYear
                + " - " + PersianCalendar.persianNumeralShort(calendar.get(Calendar.HOUR_OF_DAY))
                + ":" + PersianCalendar.persianNumeralLong(calendar.get(Calendar.MINUTE));
    }

    /**
     * Keeps only the digits of a typed card number, e.g. "6037-9912-3456-7890" becomes
     * "6037991234567890".
     */
    public static String cleanCardNumber(String cardNumber) {
        return cardNumber.replaceAll("[^0-9]", "");
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
