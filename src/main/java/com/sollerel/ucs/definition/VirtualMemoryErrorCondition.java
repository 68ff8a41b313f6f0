/*
 * Holds a virtual-memory threshold condition (minimum free bytes, minimum free percent and a
 * minute limit) decoded from encoded text, and judges monitor records against it. There are two
 * encoded layouts. The result-data constructor reads the three values from items 0 to 2.
 * getEncodeString and setEncodeString place them at items 2 to 4, after the base parameters.
 */
package com.sollerel.ucs.definition;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.VirtualMemoryMonitorRecord;

public class VirtualMemoryErrorCondition extends AbstractErrorCondition
{
	public static final int TYPECODE = 610;
	private long fFreeMinBytes;
	private int fFreeMinPercent;
	private int fLimitMinutes;

	private static final int MY_FIELD_NUM = 3;

	// 結果データからのコンストラクタ
	public VirtualMemoryErrorCondition(String inBase64, String startTime, String endTime)
	{
		super(startTime, endTime);

		BSTRX tmpBSTRX = new BSTRX(inBase64, BSTRX.StringStyle.Base64Extension);

		fFreeMinBytes = Long.parseLong(tmpBSTRX.getItems()[0]);
		fFreeMinPercent = Integer.parseInt(tmpBSTRX.getItems()[1]);
		fLimitMinutes = Integer.parseInt(tmpBSTRX.getItems()[2]);
	}

	// 設定からのコンストラクタ
	public VirtualMemoryErrorCondition(String inBase64)
	{
		super(inBase64);
	}

	@Override
	public String getEncodeString()
	{

		BSTRX tmpBSTRX = new BSTRX(FIELD_NUM + MY_FIELD_NUM);

		super.getParameter(tmpBSTRX);

		// These slots must match the indexes read back in setEncodeString, or a round trip would
		// swap or lose values.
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

		// 特に制限なし
		return true;
	}

	@Override
	public boolean checkIsGood(AbstractUCSMonitorRecord inRecord)
	{
		// The caller must pass a VirtualMemoryMonitorRecord; any other record type makes this cast
		// throw ClassCastException.
		VirtualMemoryMonitorRecord inVMMR = (VirtualMemoryMonitorRecord) inRecord;

		// -1 は設定無しを表す
		if (fFreeMinBytes != -1 && inVMMR.getFreeBytes_Average() < fFreeMinBytes)
		{
			return false;
		}
		// Percent uses long integer division, so fractions are dropped: 300 free of 1000 max gives
		// 30, which passes a minimum of 25; 249 of 1000 gives 24, which fails 25.
		if (fFreeMinPercent != -1 && 100L * inVMMR.getFreeBytes_Average() / inVMMR.getMaxBytes() < fFreeMinPercent)
		{
			return false;
		}

		return true;
	}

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
