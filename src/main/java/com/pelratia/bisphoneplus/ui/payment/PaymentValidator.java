/*
 * Checks bill and payment identifiers with a weighted modulo-11 check digit and turns a payment id
 * into a displayed amount. Both checks rely on computeCheckDigit, which returns a character code
 * that is compared with a digit of the input.
 */
package com.pelratia.bisphoneplus.ui.payment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PaymentValidator {

    public static boolean isValidBillPair(String billId, String paymentId) {
        if(isNullOrEmpty(billId) || !isAllDigits(paymentId))
            return false;
        if(!isValidBillId(billId))
            return false;
        if(paymentId.length() < 6 || paymentId.length() > 13)
            return false;
        Pattern p = Pattern.compile("^[0-9]+$");
        Matcher m = p.matcher(billId);
        boolean b1 = m.matches();

        m = p.matcher(paymentId);
        boolean b2 = m.matches();
        if(!(b1 && b2))
            return false;
        String validationData = paymentId.substring(0, paymentId.length() - 2);
        int checkDigit = computeCheckDigit(validationData);
        // The second-to-last digit checks the payment id without its last two digits. The last
        // digit checks the bill id joined with the payment id without its last digit.
        boolean result1 = (checkDigit == paymentId.charAt(paymentId.length() - 2));

        validationData = billId + paymentId.substring(0, paymentId.length() - 1);
        checkDigit = computeCheckDigit(validationData);
        boolean result2 = (checkDigit == paymentId.charAt(paymentId.length() - 1));
        return result1 && result2;
    }

    public static boolean isValidBillId(String billId) {
        if(isNullOrEmpty(billId) || !isAllDigits(billId))
            return false;
        if(billId.length() < 6 || billId.length() > 13)
            return false;

        if(billId.charAt(billId.length() - 2) == '0')
            return false;

        // isAllDigits accepts any Unicode digit, so this ASCII-only pattern is what rejects digits
        // from other scripts.
        Pattern p = Pattern.compile("^[0-9]+$");
        Matcher m = p.matcher(billId);
        if(!m.matches())
            return false;

        String validationData = billId.substring(0, billId.length() - 1);
        int checkDigit = computeCheckDigit(validationData);
        return checkDigit == billId.charAt(billId.length() - 1);
    }

    public static String stripLeadingZeros(String text) {
        try {
            // Ids longer than ten digits can go past the int range and throw, and the loop then
            // removes zeros from the front one at a time.
            int value = Integer.valueOf(text);
            return String.valueOf(value);
        } catch(Exception e) {
            while(text.indexOf("0") == 0) {
                text = text.substring(1);
            }
            return text;
        }
    }

    public static String toRialAmount(String text) {
        if(text.length() < 6)
            return "0";
        // The last five digits are dropped and the rest is scaled by 1000: 12300123 gives 123 and
        // then 123000.
        long value = Long.parseLong(text.substring(0, text.length() - 5));
        value *= 1000L;
        return ""+value;
    }

    private static int computeCheckDigit(String stringBuffer) {

        int sum = 0;
        // main part of modulo 11 checksum calculation

        int i = 0, l = stringBuffer.length();
        int p = 2;

        // Weights 2 to 7 repeat from the rightmost digit leftward. For 12345 the sum is
        // 5*2+4*3+3*4+2*5+1*6 = 50, 50 % 11 = 6 and 11 - 6 = 5, so 123455 is a valid bill id.
        for (i = l - 1; i >= 0; i--) {
            sum += p * (stringBuffer.charAt(i) - '0');
            if (++p > 7)
                p = 2;
        }
        int result = sum % 11;
        if (result == 1 || result == 0)
            result = 0;
        else
            result = 11 - result;
        // Adding '0' turns the result into the character code of the digit, which matches charAt
        // in the callers.
        return result + '0';
    }

    static boolean isNullOrEmpty(CharSequence target) {
        return target == null || target.length() == 0;
    }

    private static boolean isAllDigits(CharSequence s) {
        int len = s.length();
        for (int i = 0; i < len; i += Character.charCount(Character.codePointAt(s, i))) {
            if (!Character.isDigit(Character.codePointAt(s, i)))
                return false;
        }

        return true;
    }

}
