/*
 * Holds the time window shared by every error condition and defines what subclasses must supply:
 * encoding to and decoding from a BSTRX item list, and the checkApply and checkIsGood tests on a
 * monitor record. The base class owns BSTRX slots 0 and 1, which hold the start and end time. Each
 * subclass stores its own fields from index FIELD_NUM onward. checkTime filters by occurrence
 * time, separately from the subclass checks.
 */
package com.sollerel.ucs.definition;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;

import java.util.Calendar;

public abstract class AbstractErrorCondition
{
	private String fStartTime;
	private String fEndTime;
	
	/**
	 * Count of leading BSTRX slots used by the base class; subclasses size their item lists as
	 * FIELD_NUM plus their own field count.
	 */
	protected static final int FIELD_NUM = 2;

	
	/** 
	 * @param inStartTime - UTC date time string (millisecond)
	 * @param inEndTime - UTC date time string (millisecond)
	 */
	public AbstractErrorCondition(String inStartTime, String inEndTime)
	{
		fStartTime = inStartTime;
		fEndTime = inEndTime;
	}
	
	public AbstractErrorCondition(String inBase64)
	{
		// setEncodeString is the subclass override, and it runs before any subclass constructor
		// body or field initializer.
		setEncodeString(inBase64);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	
	protected void getParameter(BSTRX inBSTRX)
	{
		// The BSTRX must already hold at least two items, because set replaces entries rather than
		// appending them.
		inBSTRX.getItemList().set(0, fStartTime);
		inBSTRX.getItemList().set(1, fEndTime);
	}
	
	protected void setParameter(BSTRX inBSTRX)
	{
		fStartTime = inBSTRX.getItems()[0];
		fEndTime = inBSTRX.getItems()[1];
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public boolean checkTime(String inOccurredTimeUTC)
	{
		// An occurrence equal to either bound gives a zero difference and is not rejected, so both
		// bounds are inclusive.
		if (UTCDate.getDifference(fStartTime, inOccurredTimeUTC,
				Calendar.MILLISECOND) < 0)
		{
			return false;
		}
		
		// An empty end time leaves the window open after the start.
		if (fEndTime.length() == 0)
		{
			return true;
		}
		
		if (UTCDate.getDifference(inOccurredTimeUTC, fEndTime,
				Calendar.MILLISECOND) < 0)
		{
			return false;
		}

		return true;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public String getStartTime()
	{
		return fStartTime;
	}
	
	public String getEndTime()
	{
		return fEndTime;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	abstract public String getEncodeString();
	
	abstract public void setEncodeString(String inBase64);
	
	abstract public boolean checkApply(AbstractUCSMonitorRecord inRecord);
	
	abstract public boolean checkIsGood(AbstractUCSMonitorRecord inRecord);
}
