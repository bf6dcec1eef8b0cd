package com.dorlalor.business.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

/**
 * Number helpers for prices and phone numbers.
 */
public class NumberUtils {

	/** Mainland mobile numbers: 11 digits, starting with 13 to 19. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Formats a price with at most two decimals and no trailing zeros, rounding half up, e.g.
	 * 28.0 gives "28", 12.5 gives "12.5" and 3.456 gives "3.46". The value may be a String or a
	 * number; its text form is read, so a float such as 21.300001f gives "21.3". An empty text
	 * gives "".
	 */
	public static String format(Object value) {
		String text = String.valueOf(value).trim();
		if (text.equals("")) {
			return "";
		}
		BigDecimal d = new BigDecimal(text).setScale(2, RoundingMode.HALF_UP);
		return d.stripTrailingZeros().toPlainString();
	}

	/**
	 * Formats a value with exactly the given number of decimals, rounding half up and keeping
	 * trailing zeros, e.g. (37.5, 2) gives "37.50", (3, 1) gives "3.0" and (4.5, 0) gives "5".
	 * Callers that want the zeros gone pass the result through DemoApplication.getNoZero. An
	 * empty text gives "".
	 */
	public static String format(Object value, int scale) {
		String text = String.valueOf(value).trim();
		if (text.equals("")) {
			return "";
		}
		BigDecimal d = new BigDecimal(text).setScale(scale, RoundingMode.HALF_UP);
		return d.toPlainString();
	}

	/**
	 * Whether the text is a mainland mobile number (11 digits starting with 13 to 19).
	 */
	public static boolean isMobileNO(String mobiles) {
		return MOBILE.matcher(mobiles).matches();
	}
}
