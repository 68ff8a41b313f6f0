// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonResource {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

	/**
	 * The message of the code with {0}, {1}, ... replaced by the values in one pass, literally.
	 * Other text (%ServiceName% and the like, apostrophes) stays as written. A missing key gives
	 * the code itself, so a daemon logging it keeps running.
	 */
	public static String getMessage(ResourceBundle inBundle, String inCode, String... inValues) {
		String tmpMessage;
		try {
			tmpMessage = inBundle.getString(inCode);
		} catch (MissingResourceException e) {
			tmpMessage = inCode;
		}
		if (inValues == null || inValues.length == 0) {
			return tmpMessage;
		}
		Matcher tmpMatcher = PLACEHOLDER.matcher(tmpMessage);
		StringBuffer tmpResult = new StringBuffer();
		while (tmpMatcher.find()) {
			int tmpIndex = tmpMatcher.group(1).length() < 4 ? Integer.parseInt(tmpMatcher.group(1)) : Integer.MAX_VALUE;
			String tmpValue = tmpIndex < inValues.length ? String.valueOf(inValues[tmpIndex]) : tmpMatcher.group();
			tmpMatcher.appendReplacement(tmpResult, Matcher.quoteReplacement(tmpValue));
		}
		tmpMatcher.appendTail(tmpResult);
		return tmpResult.toString();
	}
}
