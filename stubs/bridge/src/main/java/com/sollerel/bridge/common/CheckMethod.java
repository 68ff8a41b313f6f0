// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.util.regex.Pattern;

public class CheckMethod {

	/** Owner and node codes go into URL paths, lock and pool file names: letters, digits, '_' and '-'. */
	private static final Pattern CODE_PATTERN = Pattern.compile("^[0-9A-Za-z_\\-]{1,64}$");

	public static boolean isNullOrEmpty(String inValue) {
		return inValue == null || inValue.length() == 0;
	}

	public static boolean isInt(String inValue) {
		try {
			Integer.parseInt(inValue);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLong(String inValue) {
		try {
			Long.parseLong(inValue);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** A finite number that Float.parseFloat reads. */
	public static boolean isFloat(String inValue) {
		try {
			float tmpValue = Float.parseFloat(inValue);
			return !Float.isNaN(tmpValue) && !Float.isInfinite(tmpValue);
		} catch (NumberFormatException | NullPointerException e) {
			return false;
		}
	}

	public static boolean isBooleanString(String inValue) {
		return "true".equalsIgnoreCase(inValue) || "false".equalsIgnoreCase(inValue);
	}

	public static boolean isExcludeControlChar(String inValue) {
		for (int i = 0; i < inValue.length(); i++) {
			if (Character.isISOControl(inValue.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isExcludeSurrogatePair(String inValue) {
		for (int i = 0; i < inValue.length(); i++) {
			if (Character.isSurrogate(inValue.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** The UTC millisecond form of UTCDate (yyyyMMddHHmmssSSS), a real date and time. */
	public static boolean isDateTimeMillisecond(String inValue) {
		try {
			UTCDate.UTCDateString2Date(inValue);
			return true;
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	public static boolean isValidOwnerCD(String inValue) {
		return inValue != null && CODE_PATTERN.matcher(inValue).matches();
	}

	public static boolean isValidNodeCD(String inValue) {
		return inValue != null && CODE_PATTERN.matcher(inValue).matches();
	}

	/** True when the expression is found in the value (Matcher.find). */
	public static boolean checkRegularExpression(String inValue, String inRegularExpression) {
		return checkRegularExpression(inValue, Pattern.compile(inRegularExpression));
	}

	public static boolean checkRegularExpression(String inValue, String inRegularExpression, boolean inIgnoreCase) {
		return checkRegularExpression(inValue, getAdjustedPattern(inRegularExpression, inIgnoreCase, false));
	}

	public static boolean checkRegularExpression(String inValue, Pattern inPattern) {
		return inPattern.matcher(inValue).find();
	}

	public static Pattern getAdjustedPattern(String inRegularExpression) {
		return getAdjustedPattern(inRegularExpression, false, false);
	}

	/**
	 * @param inIgnoreCase matches without regard to case (Unicode aware)
	 * @param inLiteral takes the expression as literal text
	 */
	public static Pattern getAdjustedPattern(String inRegularExpression, boolean inIgnoreCase, boolean inLiteral) {
		int tmpFlags = (inIgnoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0) | (inLiteral ? Pattern.LITERAL : 0);
		return Pattern.compile(inRegularExpression, tmpFlags);
	}
}
