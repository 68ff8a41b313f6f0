/*
 * Error condition that flags a host whose average free physical memory drops below a byte count or
 * a percentage of the maximum. Either threshold is disabled when set to -1. Unlike the
 * device-based conditions it has no name to scope by, so every record applies. Its three fields
 * sit after the two base time slots when encoded. The three-argument constructor takes them bare,
 * at items 0-2.
 */
package com.sollerel.ucs.definition;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.PhysicalMemoryMonitorRecord;

public class PhysicalMemoryErrorCondition extends AbstractErrorCondition
{
	public static final int TYPECODE = 600;
	
	private long fFreeMinBytes;
	private int fFreeMinPercent;
	private int fLimitMinutes;
	
	private static final int MY_FIELD_NUM = 3;


	public PhysicalMemoryErrorCondition(
			String inBase64,
			String startTime,
			String endTime)
	{
		super(startTime, endTime);

		// Items 0-2 are minimum free bytes (long), minimum free percent and limit minutes.
		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);

		fFreeMinBytes = Long.parseLong(tmpBSTRX.getItems()[0]);
		fFreeMinPercent = Integer.parseInt(tmpBSTRX.getItems()[1]);
		fLimitMinutes = Integer.parseInt(tmpBSTRX.getItems()[2]);
	}

	public PhysicalMemoryErrorCondition(String inBase64)
	{
		super(inBase64);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String getEncodeString()
	{
		// The layout is two base slots plus three, and setEncodeString reads indexes 2-4 in the
		// same order.
		BSTRX tmpBSTRX = new BSTRX(FIELD_NUM + MY_FIELD_NUM);

		super.getParameter(tmpBSTRX);
		tmpBSTRX.getItemList().set(2, String.valueOf(fFreeMinBytes));
		tmpBSTRX.getItemList().set(3, String.valueOf(fFreeMinPercent));
		tmpBSTRX.getItemList().set(4, String.valueOf(fLimitMinutes));

		return tmpBSTRX.getBase64Extension();
	}

	@Override
	public void setEncodeString(String inBase64)
	{
		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);
		
		super.setParameter(tmpBSTRX);
		fFreeMinBytes = Long.parseLong(tmpBSTRX.getItems()[2]);
		fFreeMinPercent = Integer.parseInt(tmpBSTRX.getItems()[3]);
		fLimitMinutes = Integer.parseInt(tmpBSTRX.getItems()[4]);
	}

	@Override
	public boolean checkApply(AbstractUCSMonitorRecord inRecord)
	{
		// With no device or name field, the condition covers every memory record.
		return true;
	}

	@Override
	public boolean checkIsGood(AbstractUCSMonitorRecord inRecord)
	{
		// Only a PhysicalMemoryMonitorRecord passes this cast.
		PhysicalMemoryMonitorRecord inPMMR = (PhysicalMemoryMonitorRecord) inRecord;
		
		// -1 disables the byte threshold; otherwise an average strictly below the minimum fails.
		if (fFreeMinBytes != -1
			&& inPMMR.getFreeBytes_Average() < fFreeMinBytes)
		{
			return false;
		}
		
		// Free percent is 100 times the average free bytes divided by the maximum. For example,
		// 200 of 800 gives 25, which fails a minimum of 30. -1 skips the check.
		if (fFreeMinPercent != -1
			&& 100L * inPMMR.getFreeBytes_Average()
				/ inPMMR.getMaxBytes() < fFreeMinPercent)
		{
			return false;
		}
		
		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	
	public long getFreeMinBytes()
	{
		return fFreeMinBytes;
	}

	public int getFreeMinPercent()
	{
		return fFreeMinPercent;
	}

	public int getLimitMinutes()
	{
		return fLimitMinutes;
	}
}
