// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Calendar;
import java.util.Date;

/**
 * Date strings: yyyyMMddHHmmss (14 digits) and the millisecond form yyyyMMddHHmmssSSS (17 digits),
 * in UTC or in the default time zone ("Default").
 */
public class UTCDate {

	private static final DateTimeFormatter SECOND_FORM = DateTimeFormatter.ofPattern("uuuuMMddHHmmss");
	private static final DateTimeFormatter MILLISECOND_FORM = DateTimeFormatter.ofPattern("uuuuMMddHHmmssSSS").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter DISPLAY_FORM = DateTimeFormatter.ofPattern("uuuu/MM/dd HH:mm:ss");

	private static String format(DateTimeFormatter inForm, Date inDate, ZoneId inZone) {
		return inForm.format(LocalDateTime.ofInstant(inDate.toInstant(), inZone));
	}

	public static String getNowUTCDateString() {
		return format(SECOND_FORM, new Date(), ZoneOffset.UTC);
	}

	public static String getNowUTCDateStringMill() {
		return Date2UTCDateString(new Date());
	}

	/** The UTC millisecond form. */
	public static String Date2UTCDateString(Date inDate) {
		return format(MILLISECOND_FORM, inDate, ZoneOffset.UTC);
	}

	/** Reads the UTC millisecond form. */
	public static Date UTCDateString2Date(String inDateString) throws ParseException {
		if (inDateString == null || !inDateString.matches("[0-9]{17}")) {
			throw new ParseException("Not a yyyyMMddHHmmssSSS date: " + inDateString, 0);
		}
		try {
			return Date.from(LocalDateTime.parse(inDateString, MILLISECOND_FORM).toInstant(ZoneOffset.UTC));
		} catch (DateTimeParseException e) {
			throw new ParseException("Not a yyyyMMddHHmmssSSS date: " + inDateString, e.getErrorIndex());
		}
	}

	/**
	 * to minus from, in whole units of the Calendar field (MILLISECOND, SECOND, MINUTE,
	 * HOUR_OF_DAY/HOUR or DATE). Throws IllegalArgumentException for a string that is not of the
	 * millisecond form.
	 */
	public static long getDifference(String inFrom, String inTo, int inCalendarField) {
		long tmpMilliseconds;
		try {
			tmpMilliseconds = UTCDateString2Date(inTo).getTime() - UTCDateString2Date(inFrom).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		switch (inCalendarField) {
		case Calendar.MILLISECOND:
			return tmpMilliseconds;
		case Calendar.SECOND:
			return tmpMilliseconds / 1000L;
		case Calendar.MINUTE:
			return tmpMilliseconds / 60000L;
		case Calendar.HOUR:
		case Calendar.HOUR_OF_DAY:
			return tmpMilliseconds / 3600000L;
		case Calendar.DATE:
			return tmpMilliseconds / 86400000L;
		default:
			throw new IllegalArgumentException("Unsupported calendar field: " + inCalendarField);
		}
	}

	public static String getMinDateString() {
		return "00010101000000000";
	}

	public static String getMaxDateString() {
		return "99991231235959999";
	}

	/** Local time for messages: yyyy/MM/dd HH:mm:ss. */
	public static String convertDate2DefaultDateFormatString(Date inDate) {
		return format(DISPLAY_FORM, inDate, ZoneId.systemDefault());
	}

	/** Local time, 14 digits. */
	public static String convertDate2DefaultDateString(Date inDate) {
		return format(SECOND_FORM, inDate, ZoneId.systemDefault());
	}

	/** Local time now, 17 digits. */
	public static String getNowDefaultDateStringMill() {
		return format(MILLISECOND_FORM, new Date(), ZoneId.systemDefault());
	}
}
