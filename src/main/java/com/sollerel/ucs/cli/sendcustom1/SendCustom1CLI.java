/*
 * Command-line entry point that checks the arguments for one custom watch value and writes them as
 * a single record to a monitor file. check reads the options registered in init, fills the fields
 * and rejects bad input with an error code; exec then builds the record through
 * createMonitorRecord, saves it and logs a debug line. Two flags set in check choose the usage
 * type. A watch code (-cd) gives type 2/4 instead of a status (-s) for type 1/3, and a start/end
 * time pair gives type 3/4 with a per-millisecond average. execBefore applies the call-count check
 * of the INICommandSendCustom1 settings that createINICommandExclusive returns.
 */
package com.sollerel.ucs.cli.sendcustom1;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.cli.common.AbstractCLIExclusive;
import com.sollerel.ucs.cli.common.CLIArguments;
import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.monitor.AbstractCustomWatchMonitorRecord;
import com.sollerel.ucs.monitor.CustomWatch1MonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;

import java.util.Date;

public class SendCustom1CLI extends AbstractCLIExclusive
{
	/**
	 * Accepted -s values, compared after lower-casing and mapped to the record's status constants
	 * in checkStatus.
	 */
	private static final String		STATUS_GOOD			= "good";
	private static final String		STATUS_WARNING		= "warning";
	private static final String		STATUS_ERROR		= "error";
	/**
	 * Accepted -gt values, compared after lower-casing in checkGraphType; plain is the default
	 * registered in init.
	 */
	private static final String		GRAPH_TYPE_PLAIN	= "plain";
	private static final String		GRAPH_TYPE_RATE		= "rate";
	/**
	 * Values passed to checkCommon2 may not begin with this prefix.
	 */
	private static final String 	RESERVED_PREFIX 	= "#R_";

	/**
	 * Upper-cased -cd value, set only for type 2/4.
	 */
	private String					m_WatchCode;
	private String					m_OrderName;
	private String					m_WatchStartTime;
	private String					m_WatchEndTime;
	/**
	 * Window length, end minus start, in milliseconds; set only for type 3/4 and always positive
	 * once check succeeds.
	 */
	private double					m_WatchMilliSeconds;
	private String					m_KeyString;
	private String					m_ValueString;
	/**
	 * Parsed -v value, written to the record unchanged.
	 */
	private float						m_Value_Total;
	private float						m_Value_Min;
	private float						m_Value_Max;
	/**
	 * One of CustomWatch1MonitorRecord's graph-type constants, chosen in checkGraphType.
	 */
	private int						m_GraphType;
	private String					m_Key1;
	private String					m_Key2;
	private String					m_Key3;
	private String					m_Key4;
	private String					m_Key5;
	/**
	 * Status constant from checkStatus; set and written only for type 1/3.
	 */
	private int							m_Status;

	/**
	 * Set to false once -cd is given (type 2/4) and left true for type 1/3.
	 */
	private boolean				m_UsageType1Or3 = true;
	/**
	 * Cleared when both -ws and -we are empty (type 1/2) and left true for type 3/4.
	 */
	private boolean				m_UsageType3Or4 = true;

	/**
	 * Reference value for the min/max checks and the rate check. It equals m_Value_Total, or for
	 * type 3/4 the total divided by the window in milliseconds; for example, -v 500 over a 1000 ms
	 * window gives 0.5.
	 */
	private float	m_Value_Average;



	public	void	init(String[] args)
	{
		// Every option defaults to empty except -gt, so an option that is left out reads back as
		// an empty string in check.
		m_Arguments.AddArgument("-cd", "");
		m_Arguments.AddArgument("-on", "");
		m_Arguments.AddArgument("-ks", "");
		m_Arguments.AddArgument("-vs", "");
		m_Arguments.AddArgument("-v", "");
		m_Arguments.AddArgument("-vmin", "");
		m_Arguments.AddArgument("-vmax", "");
		m_Arguments.AddArgument("-gt", GRAPH_TYPE_PLAIN);
		m_Arguments.AddArgument("-ws", "");
		m_Arguments.AddArgument("-we", "");
		m_Arguments.AddArgument("-k1", "");
		m_Arguments.AddArgument("-k2", "");
		m_Arguments.AddArgument("-k3", "");
		m_Arguments.AddArgument("-k4", "");
		m_Arguments.AddArgument("-k5", "");
		m_Arguments.AddArgument("-s", "");
	}

	/**
	 * Checks the environment first and then the arguments in a fixed order, returning 0 on
	 * success. Environment failures return EXITCODE_ABORT_EXCEPTION and argument failures return
	 * EXITCODE_ABORT_ERROR, each after writing its own error code.
	 */
	public	int		check(String[] args)
	{
		//インストール確認
		if(!checkAgentInstalled())
		{
			writeErrorInformation("C999", new String[0]);
			return EXITCODE_ABORT_EXCEPTION;
		}

		//カスタム監視使用可否確認
		if(!INIAgentENV.getInstance().getUseCustomWatch())
		{
			writeErrorInformation("C996", new String[0]);
			return EXITCODE_ABORT_EXCEPTION;
		}

		//マルチインスタンス構成情報定義確認
		if(INIAgentENV.getInstance().isMultiInstanceNode()) //マルチインスタンスノードの場合は、マルチインスタンス環境であるかを確認
		{
			// Only a multi-instance node needs the instance configuration to exist.
			if(!ProcessUtility.checkInstanceConfigurated())	//マルチインスタンス環境未定義時
			{
				writeErrorInformation("C995", new String[0]);
				return EXITCODE_ABORT_EXCEPTION;
			}
		}

		//引数整合性チェック
		try
		{
			// Parses args against the options registered in init; a parse failure reports C998
			// with the exception message.
			m_Arguments.loadCLIArguments(args);
		}
		catch(CLIArguments.CLIArgumentsErrorException ex)
		{
			writeErrorInformation("C998", new String[]{ex.getMessage()});
			return EXITCODE_ABORT_ERROR;
		}

		m_OrderName		= m_Arguments.getCLIArgument("-on").getValue();
		m_KeyString		= m_Arguments.getCLIArgument("-ks").getValue();
		m_ValueString	= m_Arguments.getCLIArgument("-vs").getValue();
		m_Key1					= m_Arguments.getCLIArgument("-k1").getValue();
		m_Key2					= m_Arguments.getCLIArgument("-k2").getValue();
		m_Key3					= m_Arguments.getCLIArgument("-k3").getValue();
		m_Key4					= m_Arguments.getCLIArgument("-k4").getValue();
		m_Key5					= m_Arguments.getCLIArgument("-k5").getValue();

		// k1 defaults to the order name and k4 to the key string before validation, so the key
		// checks below also cover those defaulted values.
		if(m_Key1.length() == 0)		m_Key1	= m_OrderName;
		if(m_Key4.length() == 0)		m_Key4	= m_KeyString;

		if(!checkOrderName())						return EXITCODE_ABORT_ERROR;

		//監視コード指定時は type2/type4、未指定時は type1/type3
		String tmpWatchCode		= m_Arguments.getCLIArgument("-cd").getValue();
		// A non-empty -cd selects type 2/4, where -s must be absent; otherwise -s is required
		// (type 1/3).
		if(!CheckMethod.isNullOrEmpty(tmpWatchCode))
		{
			m_UsageType1Or3 = false;
			if(!checkType2Or4())					return EXITCODE_ABORT_ERROR;
		}
		else
		{
			if(!checkType1Or3())					return EXITCODE_ABORT_ERROR;
		}

		// The key string must pass the length and character rules and avoid the reserved prefix;
		// the value string only needs the length and character rules.
		if(!checkCommon2(m_KeyString))
		{
			writeErrorInformation("C820", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		if(!checkCommon1(m_ValueString))
		{
			writeErrorInformation("C830", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		// Must run before the time-window check, which replaces m_Value_Average with the
		// per-millisecond value derived from m_Value_Total.
		if(!checkValue())								return EXITCODE_ABORT_ERROR;

		//監視開始・終了時刻未指定時は type1/type2、指定時は type3/type4
		String	tmpWatchStartTime	= m_Arguments.getCLIArgument("-ws").getValue();
		String	tmpWatchEndTime	= m_Arguments.getCLIArgument("-we").getValue();
		// The joined string is empty only when both times are empty; giving either one makes this
		// type 3/4, where both become mandatory.
		if(CheckMethod.isNullOrEmpty(tmpWatchStartTime+tmpWatchEndTime))
			m_UsageType3Or4 = false;
		else
			if(!checkWatchStartEndTime())	return EXITCODE_ABORT_ERROR;

		// Min and max are required for type 3/4 and default to the average for type 1/2. Both are
		// compared with the average, so they must follow the time-window step.
		if(!checkValue_Min(m_UsageType3Or4))			return EXITCODE_ABORT_ERROR;
		if(!checkValue_Max(m_UsageType3Or4))			return EXITCODE_ABORT_ERROR;
		// Comes after the value checks because the rate graph type tests the average, min and max
		// already computed.
		if(!checkGraphType())							return EXITCODE_ABORT_ERROR;

		// The same rule applies to each key, with its own error code from C900 to C940.
		if(!checkCommon2(m_Key1))
		{
			writeErrorInformation("C900", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		if(!checkCommon2(m_Key2))
		{
			writeErrorInformation("C910", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		if(!checkCommon2(m_Key3))
		{
			writeErrorInformation("C920", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		if(!checkCommon2(m_Key4))
		{
			writeErrorInformation("C930", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		if(!checkCommon2(m_Key5))
		{
			writeErrorInformation("C940", new String[0]);
			return EXITCODE_ABORT_ERROR;
		}

		return 0;
	}

	/**
	 * Fails with C997 and EXITCODE_ABORT_CALLLIMITOVER when the INI settings' count check returns
	 * false.
	 */
	protected	int	execBefore(INICommandExclusive inINIFile)
	{
		if(!inINIFile.checkCount())
		{
			writeErrorInformation("C997", new String[0]);
			return EXITCODE_ABORT_CALLLIMITOVER;
		}
		return 0;
	}

	protected	int	exec(INICommandExclusive inINIFile)
	{
		//レコード登録
		UCSMonitorFile			monitorFile = new UCSMonitorFile();
		// Builds one record from the fields set in check and adds it to a new monitor file.
		CustomWatch1MonitorRecord	tmpRecord = createMonitorRecord();
		monitorFile.addRecord(tmpRecord);

		//セーブ
		UCSMonitorFile.SaveResult	saveResult = monitorFile.saveFile();
		// A failed lock-file release after saving is only logged as a warning (msg700 with the
		// saved file name), and the command still returns 0.
		if(!saveResult.getLockFileReleaseResult())
			writeWarningLog(getMessage("msg700", new String[]{saveResult.getSaveFileName()}));

		// Reports completion to the INI settings only after the record has been saved.
		inINIFile.saveComplete();

		String		tmpMessage	= null;
		// Chooses one of four debug messages. Type 1/3 messages end with the status and type 2/4
		// messages with the watch code; type 3/4 messages also carry the start and end times.
		if(m_UsageType1Or3)
		{
			if(m_UsageType3Or4)
			{
				tmpMessage	= getMessage("msg100",
						new String[]{m_OrderName, m_KeyString, m_ValueString,
									String.valueOf(m_Value_Total),
									String.valueOf(m_Value_Min), String.valueOf(m_Value_Max), 
									String.valueOf(m_GraphType),
									m_WatchStartTime, m_WatchEndTime,
									m_Key1, m_Key2, m_Key3, m_Key4, m_Key5,
									String.valueOf(m_Status)});
			}
			else
			{
				tmpMessage	= getMessage("msg000",
						new String[]{m_OrderName, m_KeyString, m_ValueString,
									String.valueOf(m_Value_Total),
									String.valueOf(m_Value_Min), String.valueOf(m_Value_Max), 
									String.valueOf(m_GraphType),
									m_Key1, m_Key2, m_Key3, m_Key4, m_Key5,
									String.valueOf(m_Status)});
			}
		}
		else
		{
			if(m_UsageType3Or4)
			{
				tmpMessage	= getMessage("msg110",
						new String[]{m_OrderName, m_KeyString, m_ValueString,
									String.valueOf(m_Value_Total),
									String.valueOf(m_Value_Min), String.valueOf(m_Value_Max), 
									String.valueOf(m_GraphType),
									m_WatchStartTime, m_WatchEndTime,
									m_Key1, m_Key2, m_Key3, m_Key4, m_Key5,
									m_WatchCode});
			}
			else
			{
				tmpMessage	= getMessage("msg010",
						new String[]{m_OrderName, m_KeyString, m_ValueString,
									String.valueOf(m_Value_Total),
									String.valueOf(m_Value_Min), String.valueOf(m_Value_Max), 
									String.valueOf(m_GraphType),
									m_Key1, m_Key2, m_Key3, m_Key4, m_Key5,
									m_WatchCode});
			}
		}

		writeDebugLog(tmpMessage);

		return 0;
	}

	public	static	void	main(String[] args)
	{
		int	tmpExitCode = 0;

		SendCustom1CLI	tmpCLI = new SendCustom1CLI();
		// The process exit code is whatever run returns.
		tmpExitCode	= tmpCLI.run(args);

		System.exit(tmpExitCode);
	}

	//type1/type3: CDは入れず、ステータスをチェック
	private	boolean	checkType1Or3()
	{
		if(!checkStatus())		return false;
		return true;
	}

	//type2/type4: CDは必須。ステータスが入力された場合、エラー
	private	boolean	checkType2Or4()
	{
		if(!checkWatchCode())			return false;
		// A status is not allowed alongside a watch code; this reuses C951, the same code
		// checkStatus reports for an unknown status.
		if(!CheckMethod.isNullOrEmpty(m_Arguments.getCLIArgument("-s").getValue()))
		{
			writeErrorInformation("C951", new String[0]);
			return false;
		}
		return true;
	}

	private	boolean	checkWatchCode()
	{
		// Upper-cased before the pattern test, so input such as ab_1 is accepted and stored as
		// AB_1.
		m_WatchCode = m_Arguments.getCLIArgument("-cd").getValue().toUpperCase();
		if(CheckMethod.isNullOrEmpty(m_WatchCode))
		{
			writeErrorInformation("C800", new String[0]);
			return false;
		}

		// Between 1 and 32 characters, each a digit, an upper-case letter or an underscore.
		if(!CheckMethod.checkRegularExpression(m_WatchCode, "^([0-9]|[A-Z]|_){1,32}$"))
		{
			writeErrorInformation("C801", new String[0]);
			return false;
		}
		return true;
	}

	private	boolean	checkOrderName()
	{
		// The order name is mandatory and must also satisfy checkCommon2.
		if(CheckMethod.isNullOrEmpty(m_OrderName))
		{
			writeErrorInformation("C810", new String[0]);
			return false;
		}

		if(!checkCommon2(m_OrderName))
		{
			writeErrorInformation("C811", new String[0]);
			return false;
		}

		return true;
	}

	private	boolean	checkGraphType()
	{
		// Case-insensitive, so RATE or Rate also select the rate graph type.
		String tmpStatsType	= m_Arguments.getCLIArgument("-gt").getValue().toLowerCase();
		if(tmpStatsType.equals(GRAPH_TYPE_PLAIN))
		{
			m_GraphType	= CustomWatch1MonitorRecord.GRAPH_TYPE_PLAIN;
			return true;
		}

		if(tmpStatsType.equals(GRAPH_TYPE_RATE))
		{
			m_GraphType	= CustomWatch1MonitorRecord.GRAPH_TYPE_RATE;

			// Rate graphs need the average, min and max all within 0 to 100 inclusive; the error
			// codes match those for an unparsable value, min and max.
			if(!isPercentage(m_Value_Average))
			{
				writeErrorInformation("C841", new String[0]);
				return false;
			}

			if(!isPercentage(m_Value_Min))
			{
				writeErrorInformation("C851", new String[0]);
				return false;
			}

			if(!isPercentage(m_Value_Max))
			{
				writeErrorInformation("C861", new String[0]);
				return false;
			}

			return true;
		}

		writeErrorInformation("C870", new String[0]);
		return false;
	}

	/**
	 * True for 0 through 100 inclusive; for example, 100 passes and 100.5 fails.
	 */
	private	boolean	isPercentage(float value)
	{
		if(value < 0)				return false;
		if(value > 100)				return false;
		return true;
	}

	private	boolean	checkWatchStartEndTime()
	{
		Date	tmpStartDate = null;
		Date	tmpEndDate	= null;

		//----------------------------
		//watch-start-time
		//----------------------------
		m_WatchStartTime = m_Arguments.getCLIArgument("-ws").getValue();
		// The start time is required here and must pass the millisecond date-time format check
		// before conversion.
		if(CheckMethod.isNullOrEmpty(m_WatchStartTime))
		{
			writeErrorInformation("C880", new String[0]);
			return false;
		}

		if(!CheckMethod.isDateTimeMillisecond(m_WatchStartTime))
		{
			writeErrorInformation("C881", new String[0]);
			return false;
		}

		try{tmpStartDate	= UTCDate.UTCDateString2Date(m_WatchStartTime);}
		catch(Exception ex){};

		//----------------------------
		//watch-end-time
		//----------------------------
		m_WatchEndTime = m_Arguments.getCLIArgument("-we").getValue();
		if(CheckMethod.isNullOrEmpty(m_WatchEndTime))
		{
			writeErrorInformation("C890", new String[0]);
			return false;
		}

		if(!CheckMethod.isDateTimeMillisecond(m_WatchEndTime))
		{
			writeErrorInformation("C891", new String[0]);
			return false;
		}

		try{tmpEndDate	= UTCDate.UTCDateString2Date(m_WatchEndTime);}
		catch(Exception ex){};

		// An end time later than the current clock is rejected with the same code as a malformed
		// end time.
		if(tmpEndDate.getTime() > (new Date()).getTime())
		{
			writeErrorInformation("C891", new String[0]);
			return false;
		}

		m_WatchMilliSeconds = tmpEndDate.getTime() - tmpStartDate.getTime();
		// A zero or negative length (the end not after the start) is reported as C881, the
		// start-time format code.
		if(m_WatchMilliSeconds <= 0)
		{
			writeErrorInformation("C881", new String[0]);
			return false;
		}

		//ミリ秒に対する平均の算出
		m_Value_Average	= m_Value_Total / (float)m_WatchMilliSeconds;

		return true;
	}

	private	boolean	checkValue()
	{
		String	tmpValue = m_Arguments.getCLIArgument("-v").getValue();
		// -v is mandatory and must parse as a float.
		if(CheckMethod.isNullOrEmpty(tmpValue))
		{
			writeErrorInformation("C840", new String[0]);
			return false;
		}

		if(!CheckMethod.isFloat(tmpValue))
		{
			writeErrorInformation("C841", new String[0]);
			return false;
		}

		m_Value_Total	= Float.parseFloat(tmpValue);
		// The average starts as the total; checkWatchStartEndTime overwrites it for type 3/4.
		m_Value_Average	= m_Value_Total;

		return true;
	}

	///////////////////////////////
	//必須でない場合、未指定時は平均値を設定
	///////////////////////////////
	private	boolean	checkValue_Min(boolean isEssential)
	{
		String	tmpValue = m_Arguments.getCLIArgument("-vmin").getValue();
		if(CheckMethod.isNullOrEmpty(tmpValue))
		{
			if(isEssential)
			{
				writeErrorInformation("C850", new String[0]);
				return false;
			}
			else
			{
				m_Value_Min	= m_Value_Average;
				return true;
			}
		}

		if(!CheckMethod.isFloat(tmpValue))
		{
			writeErrorInformation("C851", new String[0]);
			return false;
		}

		m_Value_Min	= Float.parseFloat(tmpValue);
		// Min may not exceed the average; for example, an average of 0.5 with -vmin 1 fails with
		// C852.
		if(m_Value_Average < m_Value_Min)
		{
			writeErrorInformation("C852", new String[0]);
			return false;
		}

		return true;
	}

	///////////////////////////////
	//必須でない場合、未指定時は平均値を設定
	///////////////////////////////
	private	boolean	checkValue_Max(boolean isEssential)
	{
		String	tmpValue = m_Arguments.getCLIArgument("-vmax").getValue();
		if(CheckMethod.isNullOrEmpty(tmpValue))
		{
			if(isEssential)
			{
				writeErrorInformation("C860", new String[0]);
				return false;
			}
			else
			{
				m_Value_Max	= m_Value_Average;
				return true;
			}
		}

		if(!CheckMethod.isFloat(tmpValue))
		{
			writeErrorInformation("C861", new String[0]);
			return false;
		}

		m_Value_Max	= Float.parseFloat(tmpValue);
		// Max may not be below the average; for example, an average of 0.5 with -vmax 0.2 fails
		// with C862.
		if(m_Value_Average > m_Value_Max)
		{
			writeErrorInformation("C862", new String[0]);
			return false;
		}

		return true;
	}

	private	boolean	checkStatus()
	{
		// Lower-cased, so GOOD, Warning and error all match.
		String tmpStatus = m_Arguments.getCLIArgument("-s").getValue().toLowerCase();
		if(CheckMethod.isNullOrEmpty(tmpStatus))
		{
			writeErrorInformation("C950", new String[0]);
			return false;
		}

		if(tmpStatus.equals(STATUS_GOOD))
		{
			m_Status	= AbstractCustomWatchMonitorRecord.CUSTOM_STATUS_GOOD;
			return true;
		}

		if(tmpStatus.equals(STATUS_WARNING))
		{
			m_Status	= AbstractCustomWatchMonitorRecord.CUSTOM_STATUS_WARNING;
			return true;
		}

		if(tmpStatus.equals(STATUS_ERROR))
		{
			m_Status	= AbstractCustomWatchMonitorRecord.CUSTOM_STATUS_ERROR;
			return true;
		}

		writeErrorInformation("C951", new String[0]);
		return false;
	}

	private	boolean	checkCommon1(String inValue)
	{
		// The limit is 128 UTF-16 chars, as counted by String.length.
		if(inValue.length() > 128)				return false;
		if(!CheckMethod.isExcludeSurrogatePair(inValue))				return false;
		if(!CheckMethod.isExcludeControlChar(inValue))						return false;

		return true;
	}

	private	boolean	checkCommon2(String inValue)
	{
		if(!checkCommon1(inValue))		return false;

		// The reserved-prefix test is case-sensitive.
		if(inValue.startsWith(RESERVED_PREFIX))	return false;	

		return true;
	}

	/**
	 * Copies the validated fields into a new record; it depends on check having set them first.
	 */
	public	CustomWatch1MonitorRecord	createMonitorRecord()
	{
		CustomWatch1MonitorRecord tmpRecord	= new CustomWatch1MonitorRecord(m_OrderName);

		tmpRecord.setGraphType(m_GraphType);

		tmpRecord.setCustomKeyString(m_KeyString);

		tmpRecord.setCustomValueString(m_ValueString);

		tmpRecord.setCustomValue_Total(m_Value_Total);
		tmpRecord.setCustomValue_Minimum(m_Value_Min);
		tmpRecord.setCustomValue_Maximum(m_Value_Max);

		tmpRecord.setCustomKey1(m_Key1);
		tmpRecord.setCustomKey2(m_Key2);
		tmpRecord.setCustomKey3(m_Key3);
		tmpRecord.setCustomKey4(m_Key4);
		tmpRecord.setCustomKey5(m_Key5);

		tmpRecord.setWatcherTypeUCSCommand();

		//type 1/3: ステータスを保持し、監視コードはレコードには保持しない
		if(m_UsageType1Or3)
		{
			tmpRecord.setCustomStatus(m_Status);
		}
		else
		{
			tmpRecord.setCustomWatchCD(m_WatchCode);
		}

		//type 3/4: 時刻系
		if(m_UsageType3Or4)
		{
			// The record keeps the start time and the duration; the end time itself is not stored.
			tmpRecord.setWatchStartTime(m_WatchStartTime);
			tmpRecord.setWatchMilliSeconds(m_WatchMilliSeconds);
		}

		return tmpRecord;
	}

	/**
	 * Returns the send-custom-1 INI settings, whose file name and call limit come from
	 * INICommandSendCustom1.
	 */
	protected	INICommandExclusive		createINICommandExclusive()
	{
		return new INICommandSendCustom1();
	}
}
