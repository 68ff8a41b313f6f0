/*
 * Error condition that flags a disk device whose average busy ratio rises above a maximum
 * percentage, optionally limited to one drive name. The three-argument constructor takes the three
 * condition fields as items 0-2 and the times as separate arguments. getEncodeString and
 * setEncodeString use a five-item layout, with the base times in front. checkApply scopes a
 * DiskBusyMonitorRecord by its device name, and checkIsGood compares its average against the
 * maximum.
 */
package com.sollerel.ucs.definition;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.DiskBusyMonitorRecord;

public class DiskBusyErrorCondition extends AbstractErrorCondition
{
	public static final int TYPECODE = 410;
	
	private String fDriveName;
	private int fBusyMaxPercent;
	private int fLimitMinutes;
	
	private static final int MY_FIELD_NUM = 3;
	
	
	public DiskBusyErrorCondition(
			String inBase64,
			String startTime,
			String endTime)
	{
		super(startTime, endTime);
        
		// Items 0-2 here are drive name, maximum percent and limit minutes; a non-numeric item
		// makes parseInt throw NumberFormatException.
		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);
		
		fDriveName = tmpBSTRX.getItems()[0];
		fBusyMaxPercent = Integer.parseInt(tmpBSTRX.getItems()[1]);
		fLimitMinutes = Integer.parseInt(tmpBSTRX.getItems()[2]);
	}
	
	public DiskBusyErrorCondition(String inBase64)
	{
		super(inBase64);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String getEncodeString()
	{
		// The item order must stay in step with setEncodeString, which reads indexes 2-4 back in
		// the same sequence.
		BSTRX tmpBSTRX = new BSTRX(FIELD_NUM + MY_FIELD_NUM);
		
		super.getParameter(tmpBSTRX);
		tmpBSTRX.getItemList().set(2, fDriveName);
		tmpBSTRX.getItemList().set(3, String.valueOf(fBusyMaxPercent));
		tmpBSTRX.getItemList().set(4, String.valueOf(fLimitMinutes));

		return tmpBSTRX.getBase64Extension();
	}
	
	@Override
	public void setEncodeString(String inBase64)
	{
		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);
		
		super.setParameter(tmpBSTRX);
		fDriveName = tmpBSTRX.getItems()[2];
		fBusyMaxPercent = Integer.parseInt(tmpBSTRX.getItems()[3]);
		fLimitMinutes = Integer.parseInt(tmpBSTRX.getItems()[4]);
	}

	@Override
	public boolean checkApply(AbstractUCSMonitorRecord inRecord)
	{
		// Callers must pass a DiskBusyMonitorRecord, or the cast throws.
		DiskBusyMonitorRecord inDBMR =(DiskBusyMonitorRecord) inRecord;
		
		// An empty drive name matches every device; otherwise the record's device name must equal
		// it exactly.
		if (fDriveName.length() != 0 && fDriveName.equals(inDBMR.getDeviceName()) == false)
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean checkIsGood(AbstractUCSMonitorRecord inRecord)
	{
		DiskBusyMonitorRecord inDBMR =(DiskBusyMonitorRecord) inRecord;
		
		// Only a value strictly above the maximum fails: a maximum of 90 with an average of 90 is
		// still good.
		if (inDBMR.getDiskBusyRatio_Average() > fBusyMaxPercent)
		{
			return false;
		}
			
		return true;
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	
	public String getDriveName()
	{
		return fDriveName;
	}
	
	public int getBusyMaxPercent()
	{
		return fBusyMaxPercent;
	}
	
	public int getLimitMinutes()
	{
		return fLimitMinutes;
	}
}
