/*
 * Reduces phone numbers to digits with a country prefix, and checks that a password has an
 * accepted length.
 */
package com.pelratia.bisphoneplus.util;

public final class PhoneUtils {
	public static String normalizePhoneNumber(final String phoneNumber, final String cid) {
		if (phoneNumber == null || phoneNumber.length() == 0) {
			return null;
		}

		String _phoneNumber = phoneNumber;
		// Every non-digit is stripped. Examples: "00 44 123" becomes "44123", "0123" with cid "44"
		// becomes "44123", and digits without a leading 0 are kept.
		_phoneNumber = _phoneNumber.replaceAll("[^\\d]", "");
		if (_phoneNumber.length() == 0 || _phoneNumber.equals("0") || _phoneNumber.equals("00")) {
			return null;
		} else if (_phoneNumber.length() > 1 && _phoneNumber.substring(0, 2).equals("00")) {
			_phoneNumber = _phoneNumber.substring(2);
		} else if (_phoneNumber.length() > 0 && _phoneNumber.startsWith("0")) {
			_phoneNumber = cid + _phoneNumber.substring(1);
		}
		return _phoneNumber;
	}

	public static boolean isValidPassword(String mobile) {
		// Length is checked after trimming and must be 4 to 20 characters inclusive.
		return mobile != null && mobile.trim().length() >= 4 && mobile.trim().length() <= 20;
	}
}
