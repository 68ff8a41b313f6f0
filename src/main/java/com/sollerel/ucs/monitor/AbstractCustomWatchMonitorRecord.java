/*
 * Holds the extra fields a monitor record carries when it acts as a custom watch, and moves them
 * to and from a BSTRX item list. getParameter lets the superclass fill the base items first, then
 * writes fifteen values at fixed offsets after getBaseItemCount(). setParameter reads the same
 * offsets back in the same order, and getItemCount gives the list size both need. The two-argument
 * constructor gives every field a default. The no-argument one leaves strings null and numbers
 * zero until setParameter or the setters fill them. Subclasses must implement getEncodeString and
 * setEncodeString.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.UTCDate;

import java.util.Date;

/**
 * カスタムウォッチとして振る舞う場合のモニター情報
 */
public abstract class AbstractCustomWatchMonitorRecord extends AbstractUCSMonitorRecord
{
	// ステータスは数値で判定する
	public final static int CUSTOM_STATUS_GOOD = 100;
	/**
	 * The codes ascend GOOD 100, WARNING 200, ERROR 900, then the private UNKNOWN 999.
	 * setCustomStatus and setParameter accept any int, so a stored status need not be one of these
	 * four.
	 */
	public final static int CUSTOM_STATUS_WARNING = 200;
	public final static int CUSTOM_STATUS_ERROR = 900;
	private final static int CUSTOM_STATUS_UNKNOWN = 999;

	// フィールド定義
	private String fWatchStartTime;
	/**
	 * Stored as a double, so String.valueOf writes the constructor default of 1 as "1.0".
	 * setParameter reads it back with parseDouble.
	 */
	private double fWatchMilliSeconds;
	private String fCustomOrderName;
	private String fCustomKeyString;
	private String fCustomValueString;
	private String fCustomKey1;
	private String fCustomKey2;
	private String fCustomKey3;
	private String fCustomKey4;
	private String fCustomKey5;
	private int fCustomStatus;
	private String fCustomWatchCD;
	/**
	 * The total is a double, while minimum and maximum are floats. Each is written by
	 * String.valueOf and parsed at its own type.
	 */
	private double fCustomValue_Total;
	private float fCustomValue_Minimum;
	private float fCustomValue_Maximum;

	// 引数無しコンストラクタ
	public AbstractCustomWatchMonitorRecord()
	{
	}

	// コンストラクタ
	public AbstractCustomWatchMonitorRecord(int inRecTypeCode, String inCustomOrderName)
	{

		// The superclass gets the record type code before any custom field is set.
		super(inRecTypeCode);

		Date tmpWatchStartTime = new Date();
		// Start is set one millisecond before now, to pair with a duration of 1 ms, so start plus
		// duration equals the construction time.
		tmpWatchStartTime.setTime(new Date().getTime() - 1);

		// The start time is kept only as the UTC string from UTCDate. setWatchStartTime stores its
		// argument as given, with no format check.
		fWatchStartTime = UTCDate.Date2UTCDateString(tmpWatchStartTime);
		fWatchMilliSeconds = 1;
		fCustomOrderName = inCustomOrderName;
		fCustomKeyString = "";
		fCustomValueString = "";
		// The first key defaults to the order name. The other keys start empty.
		fCustomKey1 = inCustomOrderName;
		fCustomKey2 = "";
		fCustomKey3 = "";
		fCustomKey4 = "";
		fCustomKey5 = "";
		// UNKNOWN is private, so a new record matches none of GOOD, WARNING or ERROR until
		// setCustomStatus is called.
		fCustomStatus = CUSTOM_STATUS_UNKNOWN;
		fCustomWatchCD = "";
		fCustomValue_Total = 0;
		fCustomValue_Minimum = 0;
		fCustomValue_Maximum = 0;
	}

	// 表示用文字列の生成
	@Override
	public abstract String getEncodeString();

	// 表示用文字列からの設定
	@Override
	public abstract void setEncodeString(BSTRX inBSTRX);

	// 表示用文字列の生成
	@Override
	public void getParameter(BSTRX inBSTRX)
	{

		// The superclass fills items 0 to getBaseItemCount() - 1 first, so every offset below
		// depends on that count staying fixed.
		super.getParameter(inBSTRX);

		// These 15 slots follow the base items, and their order must match setParameter. The list
		// must already hold getItemCount() entries, because set does not grow it.
		inBSTRX.getItemList().set(getBaseItemCount() + 0, fWatchStartTime);
		inBSTRX.getItemList().set(getBaseItemCount() + 1, String.valueOf(fWatchMilliSeconds));
		inBSTRX.getItemList().set(getBaseItemCount() + 2, fCustomOrderName);
		inBSTRX.getItemList().set(getBaseItemCount() + 3, fCustomKeyString);
		inBSTRX.getItemList().set(getBaseItemCount() + 4, fCustomValueString);
		inBSTRX.getItemList().set(getBaseItemCount() + 5, fCustomKey1);
		inBSTRX.getItemList().set(getBaseItemCount() + 6, fCustomKey2);
		inBSTRX.getItemList().set(getBaseItemCount() + 7, fCustomKey3);
		inBSTRX.getItemList().set(getBaseItemCount() + 8, fCustomKey4);
		inBSTRX.getItemList().set(getBaseItemCount() + 9, fCustomKey5);
		// The status is written as a decimal int so that setParameter can parse it back with
		// Integer.parseInt.
		inBSTRX.getItemList().set(getBaseItemCount() + 10, String.valueOf(fCustomStatus));
		inBSTRX.getItemList().set(getBaseItemCount() + 11, fCustomWatchCD);
		inBSTRX.getItemList().set(getBaseItemCount() + 12, String.valueOf(fCustomValue_Total));
		// Minimum and maximum are floats, so they round-trip through String.valueOf and parseFloat
		// at float precision.
		inBSTRX.getItemList().set(getBaseItemCount() + 13, String.valueOf(fCustomValue_Minimum));
		inBSTRX.getItemList().set(getBaseItemCount() + 14, String.valueOf(fCustomValue_Maximum));
	}

	// 表示用文字列からの設定
	@Override
	public void setParameter(BSTRX inBSTRX)
	{

		// The superclass restores the base items first. If it throws, none of the custom fields
		// below change.
		super.setParameter(inBSTRX);

		// Any missing item or malformed number makes this throw. Fields set before the failure
		// keep their new values.
		fWatchStartTime = inBSTRX.getItems()[getBaseItemCount() + 0];
		// For example, if getBaseItemCount() returns 10, items 10 to 24 are read here, and
		// getItemCount returns 25.
		fWatchMilliSeconds = Double.parseDouble(inBSTRX.getItems()[getBaseItemCount() + 1]);
		fCustomOrderName = inBSTRX.getItems()[getBaseItemCount() + 2];
		fCustomKeyString = inBSTRX.getItems()[getBaseItemCount() + 3];
		fCustomValueString = inBSTRX.getItems()[getBaseItemCount() + 4];
		fCustomKey1 = inBSTRX.getItems()[getBaseItemCount() + 5];
		fCustomKey2 = inBSTRX.getItems()[getBaseItemCount() + 6];
		fCustomKey3 = inBSTRX.getItems()[getBaseItemCount() + 7];
		fCustomKey4 = inBSTRX.getItems()[getBaseItemCount() + 8];
		fCustomKey5 = inBSTRX.getItems()[getBaseItemCount() + 9];
		fCustomStatus = Integer.parseInt(inBSTRX.getItems()[getBaseItemCount() + 10]);
		fCustomWatchCD = inBSTRX.getItems()[getBaseItemCount() + 11];
		fCustomValue_Total = Double.parseDouble(inBSTRX.getItems()[getBaseItemCount() + 12]);
		fCustomValue_Minimum = Float.parseFloat(inBSTRX.getItems()[getBaseItemCount() + 13]);
		fCustomValue_Maximum = Float.parseFloat(inBSTRX.getItems()[getBaseItemCount() + 14]);
	}

	@Override
	public int getItemCount()
	{

		// 15 matches offsets 0 to 14 used in getParameter and setParameter. Change all three
		// together.
		return getBaseItemCount() + 15;
	}

	public String getWatchStartTime()
	{
		return fWatchStartTime;
	}

	public void setWatchStartTime(String inValue)
	{
		fWatchStartTime = inValue;
	}

	public double getWatchMilliSeconds()
	{
		return fWatchMilliSeconds;
	}

	public void setWatchMilliSeconds(double inValue)
	{
		fWatchMilliSeconds = inValue;
	}

	/**
	 * There is no setter for the order name. Only the constructor and setParameter assign it, so
	 * it keeps its constructed value unless a BSTRX overwrites it.
	 */
	public String getCustomOrderName()
	{
		return fCustomOrderName;
	}

	public String getCustomKeyString()
	{
		return fCustomKeyString;
	}

	public void setCustomKeyString(String inValue)
	{
		fCustomKeyString = inValue;
	}

	public String getCustomValueString()
	{
		return fCustomValueString;
	}

	public void setCustomValueString(String inValue)
	{
		fCustomValueString = inValue;
	}

	public String getCustomKey1()
	{
		return fCustomKey1;
	}

	/**
	 * Replacing key 1 drops the constructor default of the order name. The order name itself stays
	 * unchanged.
	 */
	public void setCustomKey1(String inValue)
	{
		fCustomKey1 = inValue;
	}

	public String getCustomKey2()
	{
		return fCustomKey2;
	}

	public void setCustomKey2(String inValue)
	{
		fCustomKey2 = inValue;
	}

	public String getCustomKey3()
	{
		return fCustomKey3;
	}

	public void setCustomKey3(String inValue)
	{
		fCustomKey3 = inValue;
	}

	public String getCustomKey4()
	{
		return fCustomKey4;
	}

	public void setCustomKey4(String inValue)
	{
		fCustomKey4 = inValue;
	}

	public String getCustomKey5()
	{
		return fCustomKey5;
	}

	public void setCustomKey5(String inValue)
	{
		fCustomKey5 = inValue;
	}

	public int getCustomStatus()
	{
		return fCustomStatus;
	}

	/**
	 * The value is stored without a range check. A value outside the four codes round-trips
	 * through getParameter and setParameter unchanged.
	 */
	public void setCustomStatus(int inValue)
	{
		fCustomStatus = inValue;
	}

	public String getCustomWatchCD()
	{
		return fCustomWatchCD;
	}

	public void setCustomWatchCD(String inValue)
	{
		fCustomWatchCD = inValue;
	}

	public double getCustomValue_Total()
	{
		return fCustomValue_Total;
	}

	/**
	 * Nothing ties the total to the minimum or maximum. Each setter stores its own value, and no
	 * method recomputes the others.
	 */
	public void setCustomValue_Total(double inValue)
	{
		fCustomValue_Total = inValue;
	}

	public float getCustomValue_Minimum()
	{
		return fCustomValue_Minimum;
	}

	public void setCustomValue_Minimum(float inValue)
	{
		fCustomValue_Minimum = inValue;
	}

	public float getCustomValue_Maximum()
	{
		return fCustomValue_Maximum;
	}

	public void setCustomValue_Maximum(float inValue)
	{
		fCustomValue_Maximum = inValue;
	}
}
