/*
 * Holds one line found in a text log, together with its folder, file name, description and a
 * local-judge flag, and converts it to and from a BSTRX item list. The five own items follow the
 * base record's items in a fixed order shared by getEncodeString, setEncodeString and
 * getItemCount. shrinkData lets monitor settings shorten the stored log line before it is kept.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

public class TextLogMonitorRecord extends AbstractUCSMonitorRecord {
	public static final int RECTYPECODE = 800;

	private String fFolderPath;
	private String fFileName;
	private String fDescription;
	private String fTextLogLine;
	private boolean fLocalJudge;

	// コンストラクタ
	public TextLogMonitorRecord(String folderPath, String fileName, String description, String textLogLine, String inOccurredTime) {
		super(RECTYPECODE);
		this.fFolderPath = folderPath;
		this.fFileName = fileName;
		this.fDescription = description;
		this.fTextLogLine = textLogLine;
		// Records built here are marked with local judge true; decoded lists that lack the item
		// get false instead.
		this.fLocalJudge = true;
		// The record's create date is taken from the caller's occurrence time, not from the moment
		// of construction.
		this.fRecordCreateDate = inOccurredTime;
	}

	public TextLogMonitorRecord(BSTRX inBSTRX) {
		this.setEncodeString(inBSTRX);
	}

	// エンコードメソッド
	@Override
	public String getEncodeString() {
		BSTRX tmpBSTRX = new BSTRX(this.getItemCount());
		// 親クラスらエンコードパラメータ作成
		super.getParameter(tmpBSTRX);
		// クラス独自のエンコードパラメータ作成
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 0, this.fFolderPath);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 1, this.fFileName);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 2, this.fDescription);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 3, this.fTextLogLine);
		// The flag is written as "true" or "false" and read back with Boolean.parseBoolean, which
		// yields false for any other text.
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 4, String.valueOf(this.fLocalJudge));
		return tmpBSTRX.getBase64Extension();
	}

	@Override
	public void setEncodeString(BSTRX inBSTRX) {
		// 親クラスへの値セット
		super.setParameter(inBSTRX);
		// クラス独自のエンコードパラメータの所得
		this.fFolderPath = inBSTRX.getItems()[this.getBaseItemCount() + 0];
		this.fFileName = inBSTRX.getItems()[this.getBaseItemCount() + 1];
		this.fDescription = inBSTRX.getItems()[this.getBaseItemCount() + 2];
		this.fTextLogLine = inBSTRX.getItems()[this.getBaseItemCount() + 3];
		// An item list shorter than base plus 5 has no flag item, so local judge defaults to
		// false.
		if (inBSTRX.getItems().length < this.getItemCount()) {
			this.fLocalJudge = false;
		} else {
			this.fLocalJudge = Boolean.parseBoolean(inBSTRX.getItems()[this.getBaseItemCount() + 4]);
		}
	}

	public String getTextlogLine() {
		return this.fTextLogLine;
	}
	public void setTextlogLine(String value) {
		this.fTextLogLine = value;
	}

	public String getFolderPath() {
		return fFolderPath;
	}
	public String getFileName() {
		return this.fFileName;
	}
	public String getDescription() {
		return this.fDescription;
	}
	public boolean getLocalJudge() {
		return this.fLocalJudge;
	}
	@Override
	public int getItemCount() {
		return this.getBaseItemCount() + 5;
	}
	/**
	 * Only the log line is replaced, with whatever shortened form INIMonitorData returns; the
	 * other fields are kept.
	 */
	@Override
	public void shrinkData(INIMonitorData inINIMonitorData) {
		fTextLogLine = inINIMonitorData.getShrinkTextLog(fTextLogLine);
	}
}
