/*
 * Base for monitor records that are flattened into a positional BSTRX item list and rebuilt from
 * one. The typed constructor fills a shared header from the agent and instance settings, system
 * properties, a fresh GUID and the current UTC time. The no-argument constructor leaves every
 * field unset so that a subclass can fill it through setEncodeString. Subclasses call getParameter
 * to write the header into slots 0 onward, then place their own items starting at
 * getBaseItemCount; setParameter reads the same slots back. The record version picks one of three
 * header layouts of 12, 14 or 16 items.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.GUID;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INIInstanceENV;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.resource.UCSVersion;

//ベースになるモニターレコード
public abstract class AbstractUCSMonitorRecord {
	// ウォッチャーの種類
	public static final int WATCHER_TYPE_UCS_LINUX_WATCH = 110;
	public static final int WATCHER_TYPE_UCS_COMMAND = 181;


	// 付加情報の種類
	public static final int ADDITIONAL_INFO_NONE             = 100;
	public static final int ADDITIONAL_INFO_AMAZON           = 300;

	/**
	 * Written to slot 0 as a decimal string; setParameter parses it back with Integer.parseInt, so
	 * a non-numeric slot throws NumberFormatException.
	 */
	private int fRecType;
	private String fOSVersion;
	private String fWatcherName;
	private String fWatcherVersion;
	/**
	 * Selects the header layout. New records always take c_CurrentRecVersion, while decoded
	 * records keep the version read from slot 4, so an older record is re-encoded in its older
	 * layout.
	 */
	private String fRecVersion;
	private String fRecID;
	private String fFileCreateDate;
	private String fHostName;
	protected String fOwnerID;
	protected String fOwnerCD;
	protected String fNodeID;
	protected String fNodeInstanceID;
	protected String fNodeInstanceName;
	/**
	 * Holds ADDITIONAL_INFO_NONE or ADDITIONAL_INFO_AMAZON as a decimal string, "100" or "300".
	 */
	private String fAdditionalInfoTypeCode;
	private String fAdditionalInfo;
	protected String fRecordCreateDate;


	protected static final String c_RecVersion010100 = "010100";
	protected static final String c_RecVersion010200 = "010200";
	/**
	 * Changing this changes the header layout and getBaseItemCount for every newly built record,
	 * which moves every subclass item.
	 */
	protected static final String c_CurrentRecVersion  = c_RecVersion010200;


	//コンストラクタ
	public AbstractUCSMonitorRecord()
	{
		//処理無し。動的にインスタンスを生成し、エンコード済みの文字列を
		// setEncodeString()にて設定する場合に使用される。
	}

	//コンストラクタ
	public AbstractUCSMonitorRecord(int inRecTypeCode)
	{
		// The instance settings are only read on a multi-instance node or on node type 111.
		INIAgentENV tmpINI = INIAgentENV.getInstance();
		INIInstanceENV tmpINIInstance = INIInstanceENV.getInstance();

		fRecType = inRecTypeCode;

		// The three properties are joined with slashes in name/arch/version order.
		fOSVersion = System.getProperty("os.name") + "/" +
					 System.getProperty("os.arch") + "/" +
					 System.getProperty("os.version");

		// Every record starts as "110"; setWatcherTypeUCSCommand is the only shown way to switch
		// it to "181".
		fWatcherName = String.valueOf(WATCHER_TYPE_UCS_LINUX_WATCH);
		fWatcherVersion = UCSVersion.getVersionFixString();
		fRecVersion = c_CurrentRecVersion;

		fRecID = GUID.getGUID();

		// The file and record creation times come from separate clock reads, so they can differ by
		// a few milliseconds; setFileCreateDate and setRecordCreateDate can later replace either
		// one.
		fFileCreateDate = UTCDate.getNowUTCDateStringMill();
		
		fHostName = ProcessUtility.HOSTNAME;

		fOwnerID = tmpINI.getOwnerID();
		fOwnerCD = tmpINI.getOwnerCD();
		fNodeID = tmpINI.getNodeID();
		// Single-instance nodes store empty strings rather than null, so slots 11 and 12 always
		// hold a string in the newer layouts.
		if(tmpINI.isMultiInstanceNode()){
			fNodeInstanceID = tmpINIInstance.getNodeInstanceID();
			fNodeInstanceName = tmpINIInstance.getNodeInstanceName();
		}else{
			fNodeInstanceID = "";
			fNodeInstanceName = "";
		}
		// Amazonノードの場合はインスタンスIDを付加情報に設定
		if ( tmpINI.getAgentNodeType() == 111 ) {
			fAdditionalInfoTypeCode = String.valueOf(ADDITIONAL_INFO_AMAZON);
			BSTRX tmpBSTRX = new BSTRX(1);
			tmpBSTRX.setItems( new String[]{tmpINIInstance.getAmazonInstanceID()} );
			fAdditionalInfo = tmpBSTRX.getPlain();
		}else{
			fAdditionalInfoTypeCode = String.valueOf(ADDITIONAL_INFO_NONE);
			fAdditionalInfo = "";
		}
		fRecordCreateDate = UTCDate.getNowUTCDateStringMill();
	}
	
	//エンコード済みの文字列を設定する
	public abstract void setEncodeString(BSTRX inBSTRX);

	//エンコード済みの文字列を取得する
	public abstract String getEncodeString();
	

	/**
	 * Writes the header by index into a BSTRX that the caller must have sized to at least
	 * getBaseItemCount items; subclasses size it with getItemCount. Version 010100 puts instance
	 * ID, name and record date at 11 to 13. Version 010200 also puts the info type code and info
	 * at 13 to 14, which moves the date to 15. Any other version puts only the date at 11 and
	 * drops the instance fields.
	 */
	protected void getParameter(BSTRX inBSTRX) {
		inBSTRX.getItemList().set(0, Integer.toString(fRecType));
		inBSTRX.getItemList().set(1, fOSVersion);
		inBSTRX.getItemList().set(2, fWatcherName);
		inBSTRX.getItemList().set(3, fWatcherVersion);
		inBSTRX.getItemList().set(4, fRecVersion);
		inBSTRX.getItemList().set(5, fRecID);
		inBSTRX.getItemList().set(6, fFileCreateDate);
		inBSTRX.getItemList().set(7, fHostName);
		inBSTRX.getItemList().set(8, fOwnerID);
		inBSTRX.getItemList().set(9, fOwnerCD);
		inBSTRX.getItemList().set(10, fNodeID);
		if(fRecVersion.equals(c_RecVersion010100)){
			inBSTRX.getItemList().set(11,fNodeInstanceID);
			inBSTRX.getItemList().set(12,fNodeInstanceName);
			inBSTRX.getItemList().set(13, fRecordCreateDate);
		}else if(fRecVersion.equals(c_RecVersion010200)){
			inBSTRX.getItemList().set(11,fNodeInstanceID);
			inBSTRX.getItemList().set(12,fNodeInstanceName);
			inBSTRX.getItemList().set(13,fAdditionalInfoTypeCode);
			inBSTRX.getItemList().set(14,fAdditionalInfo);
			inBSTRX.getItemList().set(15, fRecordCreateDate);
		}else{
			inBSTRX.getItemList().set(11, fRecordCreateDate);
		}
	}


	/**
	 * Reverses getParameter. It needs enough items for the layout named in slot 4, or array
	 * indexing throws ArrayIndexOutOfBoundsException.
	 */
	protected void setParameter(BSTRX inBSTRX)
	{
		fRecType =   Integer.parseInt(inBSTRX.getItems()[0]);
		fOSVersion       = inBSTRX.getItems()[1];
		fWatcherName    = inBSTRX.getItems()[2];
		fWatcherVersion = inBSTRX.getItems()[3];
		fRecVersion         = inBSTRX.getItems()[4];
		fRecID                 = inBSTRX.getItems()[5];
		fFileCreateDate   = inBSTRX.getItems()[6];
		fHostName           = inBSTRX.getItems()[7];
		fOwnerID            = inBSTRX.getItems()[8];
		fOwnerCD            = inBSTRX.getItems()[9];
		fNodeID              = inBSTRX.getItems()[10];
		// These defaults are set first, so a record whose version matches neither constant ends
		// with empty instance fields and the NONE info code.
		fNodeInstanceID        = "";
		fNodeInstanceName      = "";
		fAdditionalInfoTypeCode = String.valueOf(ADDITIONAL_INFO_NONE);
		fAdditionalInfo        = "";
		// レコードバージョンによって項目の位置が異なる
		if(fRecVersion.equals(c_RecVersion010100)){
			fNodeInstanceID     = inBSTRX.getItems()[11];
			fNodeInstanceName   = inBSTRX.getItems()[12];
			fRecordCreateDate   = inBSTRX.getItems()[13];
		}else if(fRecVersion.equals(c_RecVersion010200)){
			fNodeInstanceID     = inBSTRX.getItems()[11];
			fNodeInstanceName   = inBSTRX.getItems()[12];
			fAdditionalInfoTypeCode = inBSTRX.getItems()[13];
			fAdditionalInfo     = inBSTRX.getItems()[14];
			fRecordCreateDate   = inBSTRX.getItems()[15];
		}else{
			fRecordCreateDate   = inBSTRX.getItems()[11];
		}

	}


	/**
	 * Does nothing at this level; it is a hook for subclasses to override.
	 */
	public void shrinkData(INIMonitorData inINIMonitorData)
	{
		//処理無し

	}


	public void setFileCreateDate(String value) {
		fFileCreateDate = value;
	}

	public int getRecType() {
		return fRecType;
	}

	public String getWatcherVersion() {
		return fWatcherVersion;
	}

	public String getWatcherName() {
		return fWatcherName;
	}

	public String getOSVersion() {
		return fOSVersion;
	}

	public String getRecVersion() {
		return fRecVersion;
	}

	public String getRecID() {
		return fRecID;
	}

	public String getFileCreateDate() {
		return fFileCreateDate;
	}

	public String getHostName() {
		return fHostName;
	}

	public String getOwnerID() {
		return fOwnerID;
	}

	public String getOwnerCD() {
		return fOwnerCD;
	}

	public String getNodeID() {
		return fNodeID;
	}

	public String getNodeInstanceID() {
		return fNodeInstanceID;
	}

	public String getNodeInstanceName() {
		return fNodeInstanceName;
	}

	public String getRecordCreateDate() {
		return fRecordCreateDate;
	}
	
	/**
	 * Merge uses this to carry the newer record's creation time into the merged record.
	 */
	public void setRecordCreateDate(String value) {
		fRecordCreateDate = value;
	}

	public String getAdditionalInfoCode() {
		return fAdditionalInfoTypeCode;
	}

	public String getAdditionalInfo() {
		return fAdditionalInfo;
	}
	

	/**
	 * Must run before getEncodeString for slot 2 to carry "181".
	 */
	public void setWatcherTypeUCSCommand() {
		fWatcherName = String.valueOf(WATCHER_TYPE_UCS_COMMAND);
	}	
	
	//ベースのアイテム数
	public final int getBaseItemCount() {
		// Final so that subclass offsets always match what getParameter writes; for example, a
		// 010200 record fills slots 0 to 15, and its subclass items start at 16.
		if(fRecVersion.equals(c_RecVersion010100)){
			return 14;
		}
		if(fRecVersion.equals(c_RecVersion010200)){
			return 16;
		}
		return 12;
	}
	
	//アイテム数
	public abstract int getItemCount();
}
