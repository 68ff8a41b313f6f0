/*
 * Error condition that matches text log lines by regular expression, with separate patterns for
 * folder path, file name, file description and line text. Each pattern has its own ignore-case
 * flag. The string patterns are decoded from a BSTRX item list, and loadPatterns then compiles
 * them into Pattern fields; the check methods rely on those compiled Pattern fields. Callers first
 * use checkApply to see whether a log file is in scope. They then use checkTextPattern on each
 * line, and a match marks the line as an error. isExpired uses the end time to tell when the
 * condition has lapsed. getKickerErrorConditions builds a fixed condition for FATAL-level
 * timestamped lines.
 */
package com.sollerel.ucs.definition;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.TextLogMonitorRecord;
import com.sollerel.ucs.watch.textlog.INITextLogWatch;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class TextLogErrorCondition extends AbstractErrorCondition
{
	public static final int TYPECODE = 800;
	
	private String fFolderPathPattern;
	private boolean fFolderPathIgnoreCase;
	
	private String fFileNamePattern;
	private boolean fFileNameIgnoreCase;
	
	private String fFileDescriptionPattern;
	private boolean fFileDescriptionIgnoreCase;
	
	private String fTextPattern;
	private boolean fTextIgnoreCase;
	
	/**
	 * Eight items: the four patterns, each followed by its ignore-case flag.
	 */
	private static final int MY_FIELD_NUM = 8;

	// TextLog calculate
	private String fConvertedFolderPathPattern;
	/**
	 * These compiled patterns are set only by loadPatterns, so any change to a string pattern or
	 * flag needs a new loadPatterns call before checking.
	 */
	private Pattern fPatternOfFolderPath;
	private Pattern fPatternOfFileName;
	private Pattern fPatternOfDescription;
	private Pattern fPatternOfText;
	
	/**
	 * Matches lines that begin with a date, a time with millisecond fraction after a comma, and
	 * then the word FATAL.
	 */
	private static final String s_KickerTextLogErrorPattern =
			"^[0-9]{4,4}-[0-9]{2,2}-[0-9]{2,2} [0-9]{2,2}:[0-9]{2,2}:[0-9]{2,2},[0-9]{3,3} FATAL";

	
	public TextLogErrorCondition(
			String inBase64,
			String inStartTime,
			String inEndTime)
	{
		super(inStartTime, inEndTime);

		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);

		// Items 0-7 alternate pattern and flag; Boolean.parseBoolean treats anything but a
		// case-insensitive "true" as false.
		fFolderPathPattern = tmpBSTRX.getItems()[0];
		fFolderPathIgnoreCase = Boolean.parseBoolean(tmpBSTRX.getItems()[1]);
		
		fFileNamePattern = tmpBSTRX.getItems()[2];
		fFileNameIgnoreCase = Boolean.parseBoolean(tmpBSTRX.getItems()[3]);
		
		fFileDescriptionPattern = tmpBSTRX.getItems()[4];
		fFileDescriptionIgnoreCase = Boolean.parseBoolean(tmpBSTRX.getItems()[5]);
		
		fTextPattern = tmpBSTRX.getItems()[6];
		fTextIgnoreCase = Boolean.parseBoolean(tmpBSTRX.getItems()[7]);
		
		// Must follow the field assignments, because it compiles from them.
		loadPatterns();
	}

	public TextLogErrorCondition(String inBase64)
	{
		super(inBase64);
	}
	
	private TextLogErrorCondition()
	{
		// The widest possible window and empty patterns, so this instance matches everything until
		// a pattern is assigned. This constructor does not compile patterns, so whoever creates
		// the instance must call loadPatterns.
		super(UTCDate.getMinDateString(), UTCDate.getMaxDateString());
		
		fFolderPathPattern = "";
		fFolderPathIgnoreCase = false;
		
		fFileNamePattern = "";
		fFileNameIgnoreCase = false;
		
		fFileDescriptionPattern = "";
		fFileDescriptionIgnoreCase = false;
		
		fTextPattern = "";
		fTextIgnoreCase = false;
	}
	
    //////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getEncodeString()
	{
		// Ten slots in total: two base times, then pattern and flag pairs at 2-9. The derived
		// converted pattern is not stored; it is rebuilt on decode.
		BSTRX tmpBSTRX = new BSTRX(FIELD_NUM + MY_FIELD_NUM);

		super.getParameter(tmpBSTRX);
		tmpBSTRX.getItemList().set(2, fFolderPathPattern);
		tmpBSTRX.getItemList().set(3, String.valueOf(fFolderPathIgnoreCase));
		tmpBSTRX.getItemList().set(4, fFileNamePattern);
		tmpBSTRX.getItemList().set(5, String.valueOf(fFileNameIgnoreCase));
		tmpBSTRX.getItemList().set(6, fFileDescriptionPattern);
		tmpBSTRX.getItemList().set(7, String.valueOf(fFileDescriptionIgnoreCase));
		tmpBSTRX.getItemList().set(8, fTextPattern);
		tmpBSTRX.getItemList().set(9, String.valueOf(fTextIgnoreCase));

		return tmpBSTRX.getBase64Extension();
	}

	@Override
	public void setEncodeString(String inBase64)
	{
		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);
		
		super.setParameter(tmpBSTRX);
		
		// Indexes are shifted by two from the three-argument constructor because the base times
		// occupy 0-1 here.
		fFolderPathPattern = tmpBSTRX.getItems()[2];
		fFolderPathIgnoreCase = Boolean.parseBoolean(tmpBSTRX.getItems()[3]);
		
		fFileNamePattern = tmpBSTRX.getItems()[4];
		fFileNameIgnoreCase = Boolean.parseBoolean(tmpBSTRX.getItems()[5]);
		
		fFileDescriptionPattern = tmpBSTRX.getItems()[6];
		fFileDescriptionIgnoreCase = Boolean.parseBoolean(tmpBSTRX.getItems()[7]);
		
		fTextPattern = tmpBSTRX.getItems()[8];
		fTextIgnoreCase = Boolean.parseBoolean(tmpBSTRX.getItems()[9]);
		
		loadPatterns();
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	
	private boolean doCheck(
			String inValue,
			String inRegular,
			Pattern inPattern)
	{
		// An empty pattern string means "no restriction" and matches without consulting the
		// compiled pattern.
		if (inRegular.length() == 0)
		{
			return true;
		}
		
		return CheckMethod.checkRegularExpression(inValue, inPattern);
	}
	
	private String convertFolderPath(String inFolderPath)
	{
		// Only under the "010101" folder path match version, a trailing slash is appended so paths
		// line up with patterns rewritten by convertFolderPathPattern. For example, "/var/logs"
		// becomes "/var/logs/".
		if (INITextLogWatch.getInstance().getFolderPathMatchVersion()
				.equals("010101")
			&& inFolderPath.endsWith("/") == false)
		{
			return inFolderPath + "/";
		}
		
		return inFolderPath;
	}
	
	private String convertFolderPathPattern(String inFolderPathPattern)
	{
		// Under the "010101" version, a pattern anchored with "$" is made to expect a trailing
		// slash. For example, "logs$" becomes "logs/$". A bare "$" or a pattern already ending in
		// "/$" is left as is. The version is read when patterns load, so a later version change
		// needs another loadPatterns call.
		if (INITextLogWatch.getInstance().getFolderPathMatchVersion()
				.equals("010101")
			&& inFolderPathPattern.endsWith("$"))
		{
			if (inFolderPathPattern.equals("$"))
			{
				return inFolderPathPattern;
			}
			
			if (inFolderPathPattern.endsWith("/$"))
			{
				return inFolderPathPattern;
			}
			
			StringBuffer tmpBuffer = new StringBuffer(inFolderPathPattern);
			// Drops the final "$" before appending "/$", so the anchor is not doubled.
			tmpBuffer.setLength(inFolderPathPattern.length() - 1);
			tmpBuffer.append("/$");
			
			return tmpBuffer.toString();
		}
		
		return inFolderPathPattern;
	}
	
	@Deprecated
	@Override
	public boolean checkApply(AbstractUCSMonitorRecord inRecord)
	{
		TextLogMonitorRecord tmpRecord = (TextLogMonitorRecord)inRecord;
		
		return checkApply(
				tmpRecord.getFolderPath(),
				tmpRecord.getFileName(),
				tmpRecord.getDescription());
	}
	
	@Deprecated
	@Override
	public boolean checkIsGood(AbstractUCSMonitorRecord inRecord)
	{
		TextLogMonitorRecord tmpRecord = (TextLogMonitorRecord)inRecord;
		
		// Inverted: a line that matches the text pattern is not good. With an empty text pattern
		// every line matches, so this always returns false.
		return ! checkTextPattern(tmpRecord.getTextlogLine());
	}
	
	public boolean checkFolderPathPattern(String inFolderPath)
	{
		String tmpFolderPath = convertFolderPath(inFolderPath);
		
		// Checks emptiness on the converted pattern, so the converted pattern and the compiled
		// pattern come from the same source.
		return doCheck(tmpFolderPath, fConvertedFolderPathPattern, fPatternOfFolderPath);
	}
	
	public boolean checkFileNamePattern(String inFileName)
	{
		return doCheck(inFileName, fFileNamePattern, fPatternOfFileName);
	}
	
	public boolean checkDescriptionPattern(String inDescription)
	{
		return doCheck(inDescription, fFileDescriptionPattern, fPatternOfDescription);
	}
	
	public boolean checkApply(
			String inFolderPath,
			String inFileName,
			String inDescription)
	{
		// All three tests must pass, and the first failure ends the check.
		if (! checkFolderPathPattern(inFolderPath))
		{
			return false;
		}
		
		if (! checkFileNamePattern(inFileName))
		{
			return false;
		}
		
		if (! checkDescriptionPattern(inDescription))
		{
			return false;
		}
		
		return true;
	}
	
	public boolean checkTextPattern(String inTextLogLine)
	{
		return doCheck(inTextLogLine, fTextPattern, fPatternOfText);
	}
	
	public boolean isExpired(Date inDate)
	{
		String tmpTimeStringUTC = UTCDate.Date2UTCDateString(inDate);
		
		return isExpired(tmpTimeStringUTC);
	}
	
	public boolean isExpired(String inUTCDateStringMillisecond)
	{
		// An empty end time means the condition never expires.
		if (getEndTime().length() == 0)
		{
			return false;
		}
		
		// A time equal to the end time gives zero and is not yet expired.
		if (UTCDate.getDifference(inUTCDateStringMillisecond, getEndTime(),
				Calendar.MILLISECOND) < 0)
		{
			return true;
		}
		
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	private void loadPatterns()
	{
		// The converted folder pattern is derived here rather than decoded, so it always follows
		// the current pattern and match version.
		fConvertedFolderPathPattern = convertFolderPathPattern(fFolderPathPattern);
		
		fPatternOfFolderPath = CheckMethod.getAdjustedPattern(
				fConvertedFolderPathPattern, fFolderPathIgnoreCase, false);
		
		fPatternOfFileName = CheckMethod.getAdjustedPattern(
				fFileNamePattern, fFileNameIgnoreCase, false);
		
		fPatternOfDescription = CheckMethod.getAdjustedPattern(
				fFileDescriptionPattern, fFileDescriptionIgnoreCase, false);
		
		fPatternOfText = CheckMethod.getAdjustedPattern(
				fTextPattern, fTextIgnoreCase, false);
	}
	
	static public TextLogErrorCondition[] getKickerErrorConditions()
	{
		TextLogErrorCondition[] tmpKickerErrorConditions = new TextLogErrorCondition[1];
		
		tmpKickerErrorConditions[0] = new TextLogErrorCondition();
		// Only the text pattern is set, so the empty folder, file and description patterns leave
		// this condition applying to every file.
		tmpKickerErrorConditions[0].fTextPattern = s_KickerTextLogErrorPattern;
		tmpKickerErrorConditions[0].fTextIgnoreCase = false;
		// Compiles the kicker pattern just assigned, because the private constructor left the
		// Pattern fields unset.
		tmpKickerErrorConditions[0].loadPatterns();
		
		return tmpKickerErrorConditions;
	}
}
