/*
 * Error condition that flags a file system with too little free space, measured both in absolute
 * bytes and as a percentage of capacity. Each threshold can be turned off with -1. Construction
 * and encoding follow the shared layout: three condition fields after the two base time slots, or
 * three bare fields when the times are passed separately. checkApply limits the condition to one
 * file system name unless that name is empty. checkIsGood fails the record if either active
 * threshold is missed.
 */
package com.sollerel.ucs.definition;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.DiskSpaceMonitorRecord;

public class DiskSpaceErrorCondition extends AbstractErrorCondition
{
	public static final int TYPECODE = 400;

	private String fDriveName;
	private long fFreeMinBytes;
	private int fFreeMinPercent;
	
	private static final int MY_FIELD_NUM = 3;
	
	
	public DiskSpaceErrorCondition(
			String inBase64,
			String startTime,
			String endTime)
	{
		super(startTime, endTime);
        
		// Items 0-2 are the drive name, the minimum free bytes (parsed as long) and the minimum
		// free percent.
		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);
		
		fDriveName = tmpBSTRX.getItems()[0];
		fFreeMinBytes = Long.parseLong(tmpBSTRX.getItems()[1]);
		fFreeMinPercent = Integer.parseInt(tmpBSTRX.getItems()[2]);
	}
	
	public DiskSpaceErrorCondition(String inBase64)
	{
		super(inBase64);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String getEncodeString()
	{
		// Minimum bytes is written with String.valueOf on a long, so setEncodeString must read it
		// back with parseLong.
		BSTRX tmpBSTRX = new BSTRX(FIELD_NUM + MY_FIELD_NUM);
		
		super.getParameter(tmpBSTRX);
		tmpBSTRX.getItemList().set(2, fDriveName);
		tmpBSTRX.getItemList().set(3, String.valueOf(fFreeMinBytes));
		tmpBSTRX.getItemList().set(4, String.valueOf(fFreeMinPercent));

		return tmpBSTRX.getBase64Extension();
	}
	
	@Override
	public void setEncodeString(String inBase64)
	{
		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);
		
		super.setParameter(tmpBSTRX);
		fDriveName = tmpBSTRX.getItems()[2];
		fFreeMinBytes = Long.parseLong(tmpBSTRX.getItems()[3]);
		fFreeMinPercent = Integer.parseInt(tmpBSTRX.getItems()[4]);
	}

	@Override
	public boolean checkApply(AbstractUCSMonitorRecord inRecord)
	{
		// A record of any other type throws ClassCastException here.
		DiskSpaceMonitorRecord inDSMR =(DiskSpaceMonitorRecord) inRecord;
		
		// An empty drive name applies to all file systems; otherwise the record's file system name
		// must match exactly.
		if (fDriveName.length() != 0 && fDriveName
				.equals(inDSMR.getFileSystemName()) == false)
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean checkIsGood(AbstractUCSMonitorRecord inRecord)
	{
		DiskSpaceMonitorRecord inDSMR =(DiskSpaceMonitorRecord) inRecord;
		
		// A value of -1 switches off the byte threshold, so only the percent check can fail the
		// record.
		if (fFreeMinBytes != -1
			&& inDSMR.getSpace_Average() < fFreeMinBytes)
		{
			return false;
		}
		
		// The percentage starts from 100L, so the product is computed in at least long precision.
		// For example, 250 free of 1000 capacity gives 25, which fails a minimum of 30 and passes
		// a minimum of 25. A value of -1 skips this check.
		if (fFreeMinPercent != -1
			&& 100L * inDSMR.getSpace_Average()
				/ inDSMR.getCapability_Average() < fFreeMinPercent)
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
	
	public long getFreeMinBytes()
	{
		return fFreeMinBytes;
	}
	
	public int getFreeMinPercent()
	{
		return fFreeMinPercent;
	}
}
